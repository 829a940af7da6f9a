package com.ibm.assetlocator.util.fileutil;

/**
 * A file operation run through an outside command failed.
 */
public class FileUtilException extends Exception {

	public FileUtilException(String msg) {
		super(msg);
	}
}
