package com.ibm.assetlocator.util;

import com.ibm.assetlocator.util.pathaccess.PathAccess;
import com.ibm.dmh.logger.Logger;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.wsaa.util.ConfigMgr;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Holds only static helpers; being abstract it cannot be instantiated directly.
 */
public abstract class Util {
	static final boolean DEBUG = false;
	static final char EOL = '\n';

	// formats timestamp for insertion into db
	private static final SimpleDateFormat sqlDateFormat =
		new SimpleDateFormat("yyyy-MM-dd-HH.mm.ss.SSS");

	// Constants
	private static final int BUFF_SIZE = 256;

	/**
	 * When getTime() carries no milliseconds but the nanos do, they are added: nanos 123456789
	 * give 123, so a time ending in 000 is printed ending in .123.
	 */
	public static String formatSqlTimeStamp(Timestamp time) {
		int miliFromNano = time.getNanos() / 1000000;
		int mili = (int) (time.getTime() % 1000);
		if (miliFromNano == mili)
			return sqlDateFormat.format(time);
		if (mili == 0)
			return sqlDateFormat.format(new Date(time.getTime() + miliFromNano));
		else
			return sqlDateFormat.format(time);
	}

	/** run external process with 'exec', process return message and exit code in a ProcessRunResult */
	public static ProcessRunResult runProcess(String[] exec, String inputToProcess) throws IOException, InterruptedException {
		LoggerMgr.getMainLogger().log(1, "Util.runProcess: " + Arrays.asList(exec).toString());

		ProcessRunResult prr = null;
		Process p = null;
		p = Runtime.getRuntime().exec(exec);
		if (inputToProcess != null) {
			// Closing the writer signals end of input to the process.
			OutputStreamWriter osw = new OutputStreamWriter(p.getOutputStream());
			osw.write(inputToProcess);
			osw.flush();
			osw.close();
		}
		//extract the process's error and input streams (using the ErrorStreamReaderThread to handle the error stream).
		prr = updateProcessResult(p);

		// Waits only after both streams have been read to the end.
		p.waitFor();
		prr.exitCode = p.exitValue();

		p.destroy();
		return prr;
	}

	public static ProcessRunResult runProcess(String[] exec) throws IOException, InterruptedException {
		return Util.runProcess(exec, null);
	}

	private static ProcessRunResult updateProcessResult(Process p) throws IOException, InterruptedException {
		ProcessRunResult prr = new ProcessRunResult();
		IOException ioe = null;

		// stderr is drained on its own thread while stdout is read here, so neither pipe fills up
		// and stalls the process.
		ErrorStreamReaderThread esrt =
			new ErrorStreamReaderThread(p.getErrorStream(), prr.errorMessages, ioe);
		Thread errorReadThread = new Thread(esrt, "errorStreamReader");
		errorReadThread.start();

		readStream(p.getInputStream(), prr.inputMessages);

		try {
			errorReadThread.join();
			if (ioe != null) {
				throw ioe;
			}
		} catch (InterruptedException ie) {
			// Rethrown with the thread name added to the message.
			throw new InterruptedException("while joining the errorStreamReader thread " + ie);
		}

		p.getInputStream().close();
		p.getErrorStream().close();

		return prr;
	}

	// mmh probably there is a standard way to do this but ...
	public static void readStream(InputStream from, StringBuffer to) throws IOException {
		int character = 0;
		while ((character = from.read()) != -1) {
			// Each byte becomes one char of equal value, so multi-byte encodings are not decoded.
			to.append((char) character);
		}
	}

	public static String SQLDateToSQLJDBCString(Date d) {
		String temp = d.toString();
		// Date.toString() is yyyy-mm-dd, reordered here to mm/dd/yyyy.
		return new String(temp.substring(5, 7) + "/" + temp.substring(8, 10) + "/" + temp.substring(0, 4));
	}

	public static String SQLDateToTCString(Date d) {
		String temp = d.toString();
		// Gives yyyy/mm/dd.
		temp = temp.replace('-', '/');
		return temp;
	}

	/**
	 *
	 * Helper method to get an image from inside a jar file
	 * @param name      name of the files (just the name of the gif)
	 * @param fromClass which class to get the image from
	 */
     public static Image getImageFromJar(String name, Class fromClass) {
		Image image = null;

		if (name != null) {
			byte[] imageBytes = null;

			InputStream in = fromClass.getResourceAsStream(name);
			if (in != null) {
				try {
					// The resource is read fully into bytes before the image is created.
					imageBytes = getImageBytes(in);
					image = Toolkit.getDefaultToolkit().createImage(imageBytes);
				} catch (Exception e) {
					System.err.println("error in getImageFromJar()");
					e.printStackTrace(System.err);
					image = null;
				} finally {
					try {
						in.close();
					} catch (IOException e) {
					}
				}
			}
		}

		if (image == null) {
			System.err.println("unable to find image \"" + name + "\" for loading");
		}

		return image;
	}

	private static byte[] getImageBytes(InputStream is) throws IOException {
		ByteArrayOutputStream accumulator = new ByteArrayOutputStream();
		byte[] buffer = new byte[BUFF_SIZE];
		int currentSize = 0;

		// Loops until read returns -1, and a read of 0 bytes just loops again.
		for (int readSize = is.read(buffer, 0, BUFF_SIZE); readSize >= 0; readSize = is.read(buffer, 0, BUFF_SIZE)) {
			accumulator.write(buffer, 0, readSize);
			currentSize += readSize;
		}

		return accumulator.toByteArray();
	}

	public static String searchAndReplace(String inputString, String findSubStr, String replaceWith) {
		int beginReplace = inputString.indexOf(findSubStr);

		// Only the first occurrence is replaced.
		if (beginReplace != -1) {
			int endReplace = beginReplace + findSubStr.length();
			return inputString.substring(0, beginReplace) + replaceWith + inputString.substring(endReplace);
		} else
			return inputString;
	}


/** extract the stack trace from a throwable in a String */
    public static String getStackTrace(Throwable t) {
    	if (t == null) return "";
    	ByteArrayOutputStream baos = new ByteArrayOutputStream(10000);
    	t.printStackTrace(new PrintStream(baos)); 
    	return baos.toString();
    }

	public static String normalizePath(String url) {
		// Inputs shorter than two characters become "//" before PathAccess; then one leading and
		// one trailing '/' are removed.
		if (url.length() < 2)
			url = "//";
		url = new PathAccess(url).toString();

		if (url.charAt(0) == '/')
			url = url.substring(1);

		if (url.charAt(url.length() - 1) == '/')
			url = url.substring(0, url.length() - 1);

		return url;
	}

	public static String getDirFromPath(String fullPath) {
		fullPath = Util.normalizePath(fullPath);
		// The extractor separator counts as a separator like '/', and the later of the two wins;
		// with neither an empty string is returned.
		int index = Math.max(fullPath.lastIndexOf('/'), fullPath.lastIndexOf(extractorSeparator()));
		if (index == -1) //if we fail, we return empty string
			return "";
		return fullPath.substring(0, index);
	}

	public static String getFileFromPath(String fullPath) {
		fullPath = Util.normalizePath(fullPath);
		int index = Math.max(fullPath.lastIndexOf('/'), fullPath.lastIndexOf(extractorSeparator()));
		// A path ending in a separator is returned whole.
		if (index == -1 || index == fullPath.length() - 1) {
			return fullPath;
		}

		return fullPath.substring(index + 1);
	}

	public static String getFileWOExtensionFromPath(String fullPath) {
		String file = getFileFromPath(fullPath);
		// Cuts at the first dot, so "a.tar.gz" gives "a".
		if (file.indexOf('.') != -1)
			return file.substring(0, file.indexOf('.'));
		else
			return file;
	}

	public static String getExtension(String file) {
		int index = file.lastIndexOf('.');

		// Without a dot the whole string is returned, not an empty one.
		if (index > -1) {
			return file.substring(index + 1);
		} else
			return file;
	}

	public static String getExtension(PathAccess path) {
		return getExtension(path.toString());
	}
	
	public static String stripExtension(String file) {
		int index = file.lastIndexOf('.');

		if (index > -1) {
			return file.substring(0, index);
		} else
			return file;
	}

	// returns everything to the left of the right most / or empty string if no / is found
	public static String stripFilename(String pathname) {
		int index = pathname.lastIndexOf('/');

		if (index > -1) {
			return pathname.substring(0, index);
		} else
			return "";
	}

	public static String getInternalPath(String URI, String extension) {
		int index = URI.lastIndexOf("." + extension + extractorSeparator());
		if (index > -1) {
			// Skips the "." + extension + separator marker: "x.jar$/a/b" with "jar" gives index 1,
			// 1+2+3=6, so "/a/b".
			return URI.substring(index + 2 + extension.length());
		} else
			return URI;
	}

	/** The separator between an archive's path and the path of an entry inside it. */
	private static char extractorSeparator() {
		return ConfigMgr.get("InternalConfiguration.SeparatingChars.EXTRACTOR_SEPARATOR", "$").charAt(0);
	}

	public static String getClassFromPackageClass(String packageClass) {
		if (packageClass.indexOf('.') != -1) {
			return packageClass.substring(packageClass.lastIndexOf('.') + 1);
		} else
			return packageClass;
	}

	/**
	 * Gives "type:name" with the name trimmed; a blank name returns the type as is; both blank
	 * give "".
	 */
	public static String getPresentationShortName(String resourceName, String resourceType) {
		if (null != resourceName && 0 != resourceName.trim().length()) {
			if (null != resourceType && 0 != resourceType.trim().length()) {
				resourceType = resourceType + ":" + resourceName.trim();
			} else {
				resourceType = resourceName.trim();
			}
		} else {
			if (null == resourceType || 0 == resourceType.trim().length()) {
				resourceType = "";
			}
		}

		return resourceType;
	}

	public static String getPackageFromPackageClass(String packageClass) {
		if (packageClass.indexOf('.') != -1) {
			return packageClass.substring(0, packageClass.lastIndexOf('.'));
		} else
			return "";
	}

	public static Vector tokenizeBdList(String listString) {
		Vector v = new Vector();
		if (listString == null)
			return v;
		int bIndex = listString.indexOf('[');
		int eIndex = listString.indexOf(']');
		// "[a][b]" gives [a, b]; stops once either bracket is missing.
		while (bIndex != -1 && eIndex != -1) {
			v.add(listString.substring(bIndex + 1, eIndex));
			bIndex = listString.indexOf('[', eIndex + 1);
			eIndex = listString.indexOf(']', eIndex + 1);
		}
		return v;
	}

	public static String getTableFromTableIndex(String tableIndex) {
		if (tableIndex.indexOf('-') != -1)
			return tableIndex.substring(0, tableIndex.indexOf('-'));
		else
			return "";
	}

	public static String getIndexFromTableIndex(String tableIndex) {
		if (tableIndex.indexOf('-') != -1)
			return tableIndex.substring(tableIndex.indexOf('-') + 1);
		else
			return "";
	}

	// assumes s = "[field1][field2][field3]"
	// returns field i
	// assumes 0 <= fieldNum
	public static String getListField(int fieldNum, String s, char delim) {
		// short circuit
		if (s == null)
			return "";

		int bIndex = 0;
		int eIndex = -1;
		// Fields count from 1: for "[a][b]" with delim ']', 1 gives "a" and 2 gives "b"; 0 leaves
		// eIndex at -1.
		for (int i = 0; i < fieldNum; i++) {
			bIndex = eIndex + 1;
			// check if bIndex is out of bounds
			if (bIndex >= s.length())
				return ""; // out of bounds
			eIndex = s.indexOf(delim, bIndex);
			// make sure that the last element of the string is successfully obtained
			// for fieldNum = s.length()-1, s.indexOf(delim, bIndex) returns -1 since there is no
			// delim following bIndex, so we just set eIndex to s.length() instead
			if (eIndex == -1)
				eIndex = s.length();
		}

		// take off brackets
		if (s.charAt(bIndex) == '[')
			bIndex++;
		if (s.charAt(eIndex - 1) == ']')
			eIndex--;

		return s.substring(bIndex, eIndex);
	}

	/**
	* Returns List from a separated string
	* @param str string to be redivided. Must contain delimeters at every token: "string1-string2-string3" will result in a List with 3 Strings.
	* @param delim The delimeter
	*/
	public static List getListFrom(String str, String delim) {
		List result = new LinkedList();
		// Runs of delimiters collapse, so no empty entries are produced.
		StringTokenizer st = new StringTokenizer(str, delim);
		while (st.hasMoreElements()) {
			result.add(st.nextElement());
		}

		return result;
	}

	/**
	* @param list The list of objects that create the string
	* @param delim toString() of this char will become the delim.
	*/
	public static String getListAsString(List list, char delim) {
		return getCollectionAsString(list, new Character(delim).toString());
	}

	/**
		* @param col The Collection of objects that create the string
		* @param delim toString() of this char will become the delim.
		*/
	public static String getCollectionAsString(Collection col, String delim) {
		boolean addedAny = false;
		StringBuffer sb = new StringBuffer();
		for (Iterator iter = col.iterator(); iter.hasNext();) {
			sb.append(iter.next()).append(delim);
			addedAny = true;
		}
		if (addedAny)
			sb.setLength(sb.length() - delim.length());

		return sb.toString();
	}

	/**
	* @param array The array of objects that create the string
	* @param delim toString() of this char will become the delim.
	*/
	public static String getArrayAsString(String[] array, char delim) {
		return getCollectionAsString(Arrays.asList(array), new Character(delim).toString());
	}

	/** searches for pattern "XXXXX/../"* and replaces them with "/"
	 * once there is no such pattern left in the string the method returns
	 * e.g. XXXXX -> /asdf/fasdf  no change
	 * e.g. XXXXX -> tutorial/d2w/fgs/foe.jar@/com/ibm/../foe.xml gives you tutorial/d2w/fgs/foe.jar@/foe.xml
	 * @param path directory path with separators, IMPORTANT .. can only be the following with '/' being any single characted
	**/
	public synchronized static String normalizePathString(String path) {

		// Each pass removes one "name/../" after a separator; a name ending in '.' does not match,
		// so the unchanged check ends the loop.
		while (path.matches("^[^\\.].*[/@\\\\]\\.\\.[/@\\\\].*")) {
			String replaced = path.replaceFirst("([/@\\\\])[^/@\\\\]*[^\\.][/@\\\\]\\.\\.[/@\\\\]", "$1");
			// stop when a remaining ".." cannot be resolved any further
			if (replaced.equals(path)) {
				break;
			}
			path = replaced;
		}
		return path;
	}

	/**
	 * builds up and returns the absolute classpaths from the given paths by replacing any appearance of
	 * "../" with normalized path and adding the warPathname in front of each path.
	 *
	 * @param relativeClassPaths String containing the classpath entries separated by ","
	 * @param warPathname prefix to be added to any entry of relativeClassPaths
	 *
	 * @return all to class path entries reduced to their unique form and converted to absolute values.
	 */
	public synchronized static String getAbsoluteClassPaths(String relativeClassPaths, String warPathname) {
		StringBuffer absClassPaths = new StringBuffer();
		StringTokenizer st = new StringTokenizer(relativeClassPaths, ",");

		while (st.hasMoreTokens()) {
			absClassPaths.append(normalizePathString(warPathname + "@" + st.nextToken()));
			if (st.hasMoreTokens()) {
				absClassPaths.append(",");
			}
		}

		return absClassPaths.toString();
	}

	/**
	 * This method replaces all occurences of %varName% in the string with valueOfVar
	 */
	public static StringBuffer replaceVarsIn(String original, String varName, String valueOfVar) {
		return replaceVarsIn(new StringBuffer(original), varName, valueOfVar);
	}

	/**
	 * This method replaces all occurences of %varName% in the string with valueOfVar
	 */
	public static StringBuffer replaceVarsIn(StringBuffer original, String varName, String valueOfVar) {
		//to use replace, separate varName with % from all sides
		String varString = "%" + varName + "%";
		String originalString = original.toString();

		//use replace since multiple occurences may be there
		int begin = originalString.indexOf(varString);

		// Each call replaces the first occurrence and recurses on a new buffer; the passed buffer
		// is returned only when nothing matched.
		if (begin < 0) {
			return original;
		} else {
			//Recursive call to eventually replace multiple occurences of this variable in the String
			// otherwise begin = begin + varString.length() must be done
			return replaceVarsIn(
				new StringBuffer(originalString).replace(begin, begin + varString.length(), valueOfVar),
				varName,
				valueOfVar);
		}
	}

	//replaces multiple appearance of either "\\" or "//" with "\" or "/"
	public static String replaceSeparator(String str) {
		//particular to windows
		int indexOf;
		// Each pass drops one character of a doubled separator, so a run of three becomes one.
		while ((indexOf = str.indexOf("\\\\")) != -1) {
			str = str.substring(0, indexOf) + str.substring(indexOf + 1);
		}

		//particular to unix
		int index;
		while ((index = str.indexOf("//")) != -1) {
			str = str.substring(0, index) + str.substring(index + 1);
		}
		return str;
	}

	public static StringBuffer getMinimumSizedName(String name, int minimumSize) {
		StringBuffer result = new StringBuffer(name);
		// A negative delta adds nothing, so names are padded but never cut.
		int delta = minimumSize - result.length();
		for (int i = 0; i < delta; i++) {
			result.append(' ');
		}
		return result;
	}

	public static String preparedStatementToString(PreparedStatement ps) {
		final String requestedToken = "SQL";
		final StringTokenizer st = new StringTokenizer(ps.toString(), "\n");
		while (st.hasMoreTokens()) {
			final String line = st.nextToken().trim();
			if (line.startsWith(requestedToken.toLowerCase()) || line.startsWith(requestedToken.toUpperCase())) {
				// Takes the first line that starts with "SQL" or "sql" and drops its first six
				// characters; otherwise the full toString() is returned.
				return line.substring(6);
			}
		}
		return ps.toString();
	}

	public static String preparedStatementToString(PreparedStatement ps, List values) {
		AssertUtil.pre(ps != null, "ps=null");
		AssertUtil.pre(values != null, "values=null");
		try {
			final String requestedToken = "SQL";
			StringTokenizer st = new StringTokenizer(ps.toString(), "\n");
			while (st.hasMoreTokens()) {
				final String line = st.nextToken().trim();
				if (line.startsWith(requestedToken.toLowerCase()) || line.startsWith(requestedToken.toUpperCase())) {
					String sql = line.substring(6);

					for (Iterator iter = values.iterator(); iter.hasNext();) {
						Object paramObj = iter.next();
						String param = paramObj == null ? "null" : paramObj.toString();

						// Values fill the next '?' in order, so a '?' inside an inserted value is
						// taken by the following value. Any exception falls back to the raw form
						// below.
						sql =
							sql.substring(0, sql.indexOf("?"))
								+ param
								+ sql.substring(sql.indexOf("?") + 1);
					}
					return sql.replaceAll("[\r\n]", "\\n");
				}
			}
		} catch (Exception ignored) {
		}
		return ps.toString() + "\n" + values.toString();
	}
	
	/** 
	 * This isnt meant to be used in production. The statement substitutes every occurrence of
	 * the question mark ? with the given value, What you need is given in the method <b>preparedStatementToString</b>
	 *
	 * @param pStatementQuery e.g. SELECT * FROM ASSETS WHERE ASET_NAME = ?
	 * @param values e.g. 25  (the order needs to correspond to the order of questionmarks in the query)
	 * @return SELECT * FROM ASSETS WHERE ASET_NAME = 25 (corrects all the ? by replacing them) BUt it is possible that replaced values themselves
	 * have again "?" which doesnt matter
	 * @see preparedStatementToString
	 */
	public static String preparedStatementToString(String pStatementQuery, List values) {
		if (pStatementQuery == null)
			pStatementQuery = "null";
		if (values == null)
			values = new LinkedList();

		final StringBuffer sql = new StringBuffer();
		int lastIndex = -1;
		for (Iterator iter = values.iterator(); iter.hasNext();) {
			Object paramObj = iter.next();
			String param = paramObj == null ? "null" : paramObj.toString();
			// Scanning resumes after the last '?', so inserted values are never scanned; there
			// must be no more values than '?'s, and any '?' left over stays as is.
			int indexOfParam = pStatementQuery.indexOf("?", lastIndex + 1);
			String leftToQuestionMark = pStatementQuery.substring(lastIndex + 1, indexOfParam);
			sql.append(leftToQuestionMark);
			sql.append(param);
			lastIndex = indexOfParam;
		}

		String afterLastQuestionMark = "";
		if (lastIndex + 1 < pStatementQuery.length())
			afterLastQuestionMark = pStatementQuery.substring(lastIndex + 1);
		sql.append(afterLastQuestionMark);

		return sql.toString();
	}

	
	/** executes a prepared statement by updating. Pass values only for debugging */
	public static int executeUpdate(Logger logger, PreparedStatement ps, List values) throws SQLException {
		System.currentTimeMillis();

		int results = 0;
		try {
			results = ps.executeUpdate();
			return results;
			
		} catch (SQLException e) {
			// The statement is closed only on failure; on success the caller still owns it.
			ps.close();
			throw e;
		}
	}
	
	
	public static void main(String[] args) {
		String path = "asdfasdf/asdf";
		
		String extension = path.substring(path.lastIndexOf(".")+1);
		
		System.out.println(extension);
	}

	/**
	 * flag is always 1, so this never throws; the throws clause lets callers keep a catch for the
	 * checked exception.
	 */
	public static void throwException(AssetLocatorException pTh) throws AssetLocatorException {

        // switch flag to test method signature statically
        int flag = 1;

        if (flag == 0) {
          throw pTh;
        }
	}
	
	/**
	 * Same as above, for ConfigException.
	 */
	public static void throwConfiException(ConfigException pException) throws ConfigException {

        // switch flag to test method signature statically
        int flag = 1;

        if (flag == 0) {
          throw pException;
        }
		
	}
}
