package com.ibm.assetlocator.crawler.filesystem;

import com.ibm.assetlocator.resource.ResourceHelper;
import com.ibm.assetlocator.util.PathManipulator;
import com.ibm.assetlocator.util.pathaccess.PathAccess;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Timestamp;

/**
 * Wraps one File. Every query goes to the file system at call time; nothing is cached.
 */
public class FileSystemResourceHelper extends ResourceHelper {

	/**
	 * The associated file system file
	 */
	protected File file = null;

	/**
	 * Creates a new <code>FileSystemResourceHelper</code> instance.
	 *
	 * @param f
	 *            the associated file
	 */
	public FileSystemResourceHelper(File f) {
		this.file = f;
	}

	/**
	 * Method getExtension.
	 * @return String
	 */
	public String getExtension() {
		return new PathManipulator(file.getName()).getFileExtention();
	}

	/**
	 * Method getFile.
	 * @return File
	 */
	public File getFile() {
		return this.file;
	}

	/**
	 * Method getNameWithoutExtension.
	 * @return String
	 */
	public String getNameWithoutExtension() {

		String name = file.getName();
		// Splits at the last dot, so "a.tar.gz" gives "a.tar" and ".profile" gives "".
		int dotIndex = name.lastIndexOf('.');
		String baseName = null;

		if (dotIndex != -1) {
			// handle file name with extension
			baseName = name.substring(0, dotIndex);
		} else {
			// handle file name with no extension
			baseName = name;
		}
		return baseName;
	}

	/**
	 * Method isDirectory.
	 * @return boolean
	 */
	public boolean isDirectory() {
		return file.isDirectory();
	}

	/**
	 * Method isFile.
	 * @return boolean
	 */
	public boolean isFile() {
		return file.isFile();
	}

	/**
	 * Method length.
	 * @return long
	 */
	public long length() {
		return file.length();
	}

	/**
	 * Method getInputStream.
	 * @return InputStream
	 * @throws IOException
	 */
	public InputStream getInputStream() throws IOException {
		return new FileInputStream(file);
	}

	/**
	 * Method getLastUpdatedOn.
	 * @return Timestamp
	 */
	public Timestamp getLastUpdatedOn() {
		// File.lastModified returns 0 for a missing file, which gives the epoch timestamp.
		return new Timestamp(file.lastModified());
	}

	/**
	 * Method getFullName.
	 * @return String
	 */
	public String getFullName() {

		String pathName = null;
		try {
			// The canonical form resolves links and "." or ".." segments. The absolute path is
			// used only when resolution fails.
			pathName = file.getCanonicalPath();
		} catch (IOException e) {
			// fall back to the absolute path
			pathName = file.getAbsolutePath();
		}

		return new PathAccess(pathName).toString();
	}

	/**
	 * Method getName.
	 * @return String
	 */
	public String getName() {
		return new PathAccess(file.getName()).toString();
	}

	/**
	 * Method getParentContainerName.
	 * @return String
	 */
	public String getParentContainerName() {

		String path = getFullName();
		path = new File(path).getParent();
		// getParent returns null for a root such as "/", and that becomes an empty name.
		if (path == null) {
			path = "";
		}
		return new PathAccess(path).toString();
	}

	/**
	 * Method isSoftLink.
	 * @return boolean
	 * @throws IOException
	 */
	public boolean isSoftLink() throws IOException {
		// The canonical path resolves links in every path component. A file reached through a
		// linked directory therefore also counts as a soft link. "." and ".." segments are
		// dropped from the absolute path, as the canonical path drops them.
		PathAccess absolutePath = new PathAccess(file.toPath().toAbsolutePath().normalize().toString());
		PathAccess canonicalPath = new PathAccess(file.getCanonicalPath());

		return !absolutePath.equals(canonicalPath);
	}

	public String getPath() {
		return file.getPath();
	}

	/**
	 * Method list.
	 * @return File[]
	 * @throws IOException
	 */
	public File[] list() throws IOException {

		// File.list returns null for a non-directory or on an I/O error; callers treat null as
		// failure.
		String[] fileNames = file.list();
		if (fileNames == null) {
			return null;
		}
		File[] result = new File[fileNames.length];
		for (int i = 0; i < fileNames.length; i++) {
			// Children are built under the canonical parent path, so their own link check looks
			// only at their own names.
			result[i] =
				new File(
					new String(
						file.getCanonicalPath()
							+ File.separator
							+ fileNames[i]));
		}
		return result;
	}

}
