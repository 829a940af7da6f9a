/*
 * Models a jar or other archive on the classpath. Construction lists the archive once through
 * findClassFiles and getMembersOfJarFile, keeps the names of class entries, and closes the
 * archive. Each getClassFileInputStream call reopens the archive, copies the requested entry fully
 * into memory with toByteArray, and closes it again, so the returned stream stays usable without
 * an open archive.
 */
package com.ibm.assetlocator.javaProcessor.javaLayer.scope;

import com.ibm.assetlocator.javaProcessor.JavaProcessorException;
import com.ibm.assetlocator.javaProcessor.JavaProcessorRuntimeException;
import com.ibm.assetlocator.javaProcessor.javaLayer.analysis.jan.operation.JavaProcessorConfiguration;
import com.ibm.assetlocator.util.AssertUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Represents element in the classpath
 */
public class JarElement extends ClassPathElement
{
	
	public JarElement(String location, boolean interesting) throws JavaProcessorRuntimeException
	{
	    super(location, interesting);
	}

    protected Set findClassFiles(String location, Set excludedFiles) throws JavaProcessorRuntimeException
    {
        throw new JavaProcessorRuntimeException("method not implemented yet");
    }
    
    protected Set findClassFiles(String location)
    {
		AssertUtil.pre(location != null);

		Set classFiles = new HashSet();
		JarFile jar;
		// A missing file leaves the element with an empty class set; any other failure to open is
		// rethrown unchecked with the location appended.
		try
		{
		    jar = new JarFile(location);    
		}
		catch (FileNotFoundException fnfe)
		{
		    // invalid jar file name
		    return classFiles;
		}
		catch (Exception e)
		{
			throw new JavaProcessorRuntimeException(e + "\t" + location);
		}
        
		try
        {
            getMembersOfJarFile(jar, classFiles);
            return classFiles;
        }
        catch (JavaProcessorException e)
        {
            throw new JavaProcessorRuntimeException(e);
        }
        finally
        {
            // The archive is closed whether or not listing succeeds, and a close failure is
            // ignored so that it cannot replace the result.
            try
            {
                jar.close();
            }
            catch (IOException ioe)
            {
                // nothing more can be done if closing fails
            }
        }
    }
    
	public InputStream getClassFileInputStream(String classFileName) throws JavaProcessorException
	{
		try
		{
			// Names are converted to '/' form because archive entry names use that separator.
			classFileName = ClassPathElement.getConventionFileName(classFileName);
			JarFile jf = new JarFile(this.getLocation());
			try
			{
				JarEntry je = (JarEntry) jf.getEntry(classFileName);
				// The entry is copied into memory before the finally block closes the archive. A
				// missing entry or a read error surfaces as JavaProcessorException through the
				// catch below.
				InputStream tempInput = new BufferedInputStream(jf.getInputStream(je));			
				InputStream safeInput = toSafeInputStream(tempInput);
				tempInput.close();			
				return safeInput;
			}
			finally
			{
				// We close the underlying JarFile
				jf.close();
			}
		} catch (Exception e)
		{
			throw new JavaProcessorException(e);
		}		
	}
	
	/*
	 * The following methods copy the stream content into memory.
	 */
	private static InputStream toSafeInputStream(InputStream is) throws JavaProcessorException
	{
		return new ByteArrayInputStream(toByteArray(is));
	}
	
	/**
	 * Reads to the end of the stream into a buffer that starts at 5 KB and grows by 5 KB whenever
	 * it is full, then trims it to the bytes read. For example, a 12,000-byte entry fills 5,120
	 * bytes, grows to 10,240, then to 15,360, reaches the end at offset 12,000, and comes back as
	 * a 12,000-byte array.
	 */
	private static byte[] toByteArray(InputStream is) throws JavaProcessorException
	{
		int INIT_BUFFER = 5*1024;
		int BUFFER_INCREMENT = 5*1024;
		byte[] buff = new byte[INIT_BUFFER];
		boolean bReachedEOF = false;
		
		int iOffset = 0;
		
		while (true)
		{
			if (iOffset < buff.length)
			{
				int iRead = -1;
				try
				{
					iRead = is.read(buff, iOffset, (buff.length - iOffset));
				} catch (IOException ioe)
				{
							throw new JavaProcessorException(ioe);
				}
				
				if (iRead != -1)
				{
					iOffset += iRead;
					continue;
				}
				else
					bReachedEOF = true;
			} // end if
			
			if (bReachedEOF)
			{
				if (iOffset < buff.length)
				{
					byte[] tmpBuff = new byte[iOffset];
					System.arraycopy(buff, 0, tmpBuff, 0, iOffset);
					buff = tmpBuff;
				}
				return buff;
			} // end if

			// This step is reached only when the buffer is full and the end of the stream has not
			// been seen, so a stream that exactly fills the buffer gets one more read, which
			// returns -1.
			byte[] tmpBuff = new byte[buff.length + BUFFER_INCREMENT];
			System.arraycopy(buff, 0, tmpBuff, 0, buff.length);
			buff = tmpBuff;
		} // end while

	}
	
	
	private void getMembersOfJarFile(JarFile jarFile, Set classFiles) throws JavaProcessorException
	{
		Enumeration entries = jarFile.entries();
		while (entries.hasMoreElements())
		{
			JarEntry entry = (JarEntry) entries.nextElement();
			
			// Directory entries are skipped. Other entries are kept only when the configuration
			// recognises them as class files, and they are stored in the '/' form that contains
			// expects.
			if (entry.isDirectory())
			{
				continue;
			} // end if
			
			String name = entry.getName();
			
			if (JavaProcessorConfiguration.isClassfile(name))
			{
			    classFiles.add(ClassPathElement.getConventionFileName(name));
			}
		}
	}




	public boolean isDirectoryElement()
	{
	    return false;
	}

	public boolean isJarElement()
	{
	    return true;

	}
}
