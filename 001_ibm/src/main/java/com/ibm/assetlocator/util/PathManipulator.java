package com.ibm.assetlocator.util;

import com.ibm.wsaa.util.ConfigMgr;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.ListIterator;
import java.util.StringTokenizer;

public class PathManipulator {
	private String pathName = null;
	
	private static char arcSeparator;
	private static Hashtable extractables;
	
	static {
		// Only the first character of the configured separator value is used.
		arcSeparator = ConfigMgr.get("InternalConfiguration.SeparatingChars.EXTRACTOR_SEPARATOR").charAt(0);
		extractables = ConfigMgr.getSection("InternalConfiguration.Extractors");
	}
	
	private PathManipulator() {
		// only used internally, pathName is set by the caller
	}

	public PathManipulator(String pathName) {
		this.pathName = pathName;
	}
	
	/**
	 * Returns the last position of '/', '\' or the archive separator, or -1 when the path has
	 * none.
	 */
	private int getLastSeparatorIndex() {
		int index = pathName.lastIndexOf('/');
		int tIndex = pathName.lastIndexOf('\\');
		// windows paths use \
		if (tIndex > index) {
			index = tIndex;
		}
		
		// extracted files may use a different path separator, also
		tIndex = pathName.lastIndexOf(arcSeparator);
		if (tIndex > index) {
			index = tIndex;
		}
		
		return index;
	}
	
	public String getFileName() {
		int separatorIndex = getLastSeparatorIndex();
		
		// With no separator the index is -1, so the whole path is returned.
		return pathName.substring(separatorIndex+1);
	}
	
	public String getPathName() {
		int separatorIndex = getLastSeparatorIndex();
		
		// Needs at least one separator, because an index of -1 makes substring throw.
		return pathName.substring(0, separatorIndex);
	}
	
        /**
         * @return the FULL path name, including the file name
         */
        public String getFullPathName() {
          return pathName;    
        }
        
	public PathManipulator resolveRelatives() {
		// we're using both arcSeparator and \ and / so it is evident in our jar files
		String delimiters = "\\/"+arcSeparator;
		// Separators are kept as tokens, so a ".." at i has its separator at i-1 and the name at
		// i-2.
		StringTokenizer st = new StringTokenizer(pathName, delimiters, true);
		ArrayList list = new ArrayList();
		while (st.hasMoreTokens()) {
			list.add(st.nextToken());
		}
		
		for (int i=0; i<list.size(); i++) {
			// have we got a .. yet?
			String token = (String)list.get(i);
			// E.g. [a,/,b,/,..,/,c]: the three removals leave i at 1, then the following "/" goes,
			// giving "a/c"; a ".." in the first two tokens is kept.
			if (token.equalsIgnoreCase("..")) {
				// leave the drives alone
				if (i>1) {
					// get rid of the .., the preceding separator and the preceding name
					list.remove(i--);
					list.remove(i--);
					list.remove(i--);
					// may not be out of the list
					if ((i+1) < list.size()) {
						// we need to remove the separator chars
						list.remove(i+1);
					}
				}
			}
			// "a/./b" drops "." and the next separator, giving "a/b".
			if (token.equalsIgnoreCase(".")) {
				// kill it
				list.remove(i--);
				// may not be at the end of the list
				if ((i+1) < list.size()) {
					// we need to remove the separator chars
					list.remove(i+1);
				}
			}
		}
		
		// now build
		StringBuffer sb = new StringBuffer();
		ListIterator iter = list.listIterator();
		while (iter.hasNext()) {
			sb.append(iter.next());
		}
		
		// Changes this object and returns it, so calls can be chained.
		pathName = sb.toString();
		
		return this;
	}
	
	public String getFileExtention() {
		String fileName = getFileName();
		int index = fileName.lastIndexOf('.');
		return (	index == -1 ? 
				new String() :
				fileName.substring(index+1)
		);
	}
	
	/**
	 * Gets the correct separating char for the indicated file.
	 * Extractable files use the configured archive separator, all others use '/'.
	 * @return the separating char
	 */
	public char getSeparatingChar() {
		// get the extention
		String ext = getFileExtention();
		// The extension is the lookup key in the Extractors section; a listed extension joins
		// children with the archive separator.
		if (extractables.get(ext) == null) {
			return '/';
		} else {
			return arcSeparator;
		}
	}

	public PathManipulator concatenate(PathManipulator concatPath) {
		PathManipulator result = new PathManipulator();
		// getClean drops one trailing separator so the join does not double it.
		result.pathName = 	getClean() + getSeparatingChar() +
							concatPath.pathName;
		
		// Only this overload resolves "..": the String overload keeps the joined path as it is.
		result.resolveRelatives();	
		return result;
	}
	
	public PathManipulator concatenate(String concatPath) {
		PathManipulator result = new PathManipulator();
		result.pathName = 	getClean() + getSeparatingChar() +
							concatPath;
		return result;
	}
	
	public String getClean() {
		if (	pathName.endsWith("\\") || 
				pathName.endsWith("/") || 
				pathName.endsWith(String.valueOf(arcSeparator))
		) {
			// Only one trailing separator is removed.
			return pathName.substring(0, pathName.length()-1);
		}
		
		return pathName;
	}
}
