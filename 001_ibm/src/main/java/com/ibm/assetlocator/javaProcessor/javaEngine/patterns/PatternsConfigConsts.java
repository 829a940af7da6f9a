package com.ibm.assetlocator.javaProcessor.javaEngine.patterns;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

 /**
 * This class holds consts used by the java processor to locate the pattern config file
 * within a directory in the file system
 * 
 */

public class PatternsConfigConsts {
	
	protected static final int BUF_SIZE = 1024;
	
	/**
	 * ctor is not public on purpose
	 */
	protected PatternsConfigConsts(){}
	
	/**
	 * Gives patterns/Java/ with the platform separator and a trailing separator, so a file name
	 * can be appended directly.
	 */
	protected static String getRelativeLocation(){
		return new StringBuffer().append("patterns")
			.append(File.separatorChar)
			.append("Java")
			.append(File.separatorChar).toString();
	}
	
	/**
	 * Returns the contents of the named pattern configuration file under the given location
	 * @return a stream holding the file contents
	 */
	public static InputStream getPatternConfiguration(String location, String name) throws IOException {
		// location is joined as is, so it must end with a separator. For example, "/opt/x/" and
		// "a.xml" give "/opt/x/patterns/Java/a.xml".
		return getPatternConfiguration(new StringBuffer().append(location)
		.append(getRelativeLocation())
		.append(name).toString());
	}

	/**
	 * Reads the whole file into memory and closes it before returning, so the returned stream
	 * holds no file handle.
	 */
	protected static InputStream getPatternConfiguration(String fullName) throws IOException {
		byte[] buffer = new byte[BUF_SIZE];
		FileInputStream fileIn = new FileInputStream(fullName);
		
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		
		int read;
		try {
			while((read = fileIn.read(buffer, 0, BUF_SIZE))!=-1){
				out.write(buffer, 0, read);
			}
		} finally {
			fileIn.close();
		}
	
		return new ByteArrayInputStream(out.toByteArray());
	}

}
