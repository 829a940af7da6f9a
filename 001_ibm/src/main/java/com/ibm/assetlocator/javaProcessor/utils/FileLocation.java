package com.ibm.assetlocator.javaProcessor.utils;

/**
 * The class store the location of a single file and the file
 * location in the class path.
 */
public interface FileLocation {
	/**
	 * Get the location in the classpath.
	 * @return class path location.
	 */
	public String getClassPathElementLocation();
	
	/**
	 *@return wether the location is a directory 
	 */
	public boolean isDir();
	
	/**
	 * @return wether the location is a jar file.
	 */
	public boolean isJar();
	
	/**
	 * @return the file location with the class path location as base.
	 */
	public String getFileLocation();
	
	
	/**
	 * The class store the location of a single file and the file
	 * location in the class path.
	 */
	static class FileLocationImpl implements FileLocation {

		/**
		 * Create a new file location. 
		 * @param elementLocation location of the class path element (file or dir)
		 * @param fileLoc location of the file (relative to the class path element).
		 * @param isDir wether the file is in a jar or dir
		 */
		public FileLocationImpl(String elementLocation, String fileLoc, boolean isDir) {
			// isJar() is always the negation of this flag, so a location is either a directory or
			// a jar, never both or neither.
			this.isDir = isDir;
			this.elementLocation = elementLocation;
			this.fileLoc = fileLoc;
		}

		/**
		 * Get the location in the class path.
		 * @return java.lang.String
		 */
		public String getClassPathElementLocation() {
			return elementLocation;
		}

		/**
		 * @return wether the location is a directory.
		 */
		public boolean isDir() {
			return isDir;
		}

		/**
		 * @return wether the location is a jar file.
		 */
		public boolean isJar() {
			return !isDir;
		}

		/**
		 * @return the file location with the class path location as base.
		 */
		public String getFileLocation() {
			return fileLoc;
			
		}

		/**
		 * The format is:
		 * classPathElementLocation&lt;tab&gt;fileLocationWithinElement
		 * @return String
		 */
		public String toString() {
			// Tab-separated, e.g. element "lib/a.jar" and file "com/x/A.class" give
			// "lib/a.jar<tab>com/x/A.class".
			return new StringBuffer().
			append(elementLocation).
			append("\t").
			append(fileLoc).
			toString();
		}

		/**
		 * file is located in a directory.
		 */
		boolean isDir;

		/**
		 * Dir or Jar file of the class path.
		 */
		String elementLocation;

		/**
		 * Path of file from archive root.
		 */
		String fileLoc;
	}
}
