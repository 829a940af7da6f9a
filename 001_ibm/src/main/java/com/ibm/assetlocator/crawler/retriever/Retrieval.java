/*
 * Reads a resource's whole contents into an in-memory byte buffer. The source is a plain file, or
 * the shared ZipRetrieval when the path contains the configured extractor separator character.
 * Each constructor call resets the static separator and ZipRetrieval, so every instance of every
 * subclass shares the values set most recently.
 */
package com.ibm.assetlocator.crawler.retriever;

import com.ibm.assetlocator.crawler.persistencyObjects.CrawlRootResourceDO;
import com.ibm.assetlocator.runtime.AssetLocatorRunTimeException;
import com.ibm.assetlocator.util.mix.ZipRetrieval;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.msg.WsaaException;
import com.ibm.wsaa.util.ConfigMgr;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public abstract class Retrieval {
	protected static ZipRetrieval zipRetrievalObject = null;

	protected static char EXTRACTOR_SEPARATOR = 0;

	public Retrieval() {
		// charAt(0) takes only the first character of the configured value, and an empty value
		// makes it throw StringIndexOutOfBoundsException.
		EXTRACTOR_SEPARATOR =
			ConfigMgr.get(
				"InternalConfiguration.SeparatingChars.EXTRACTOR_SEPARATOR")
				.charAt(
				0);
		zipRetrievalObject = new ZipRetrieval(EXTRACTOR_SEPARATOR);
	}

	/**
	 * Method getResource.
	 * @param pathName	String
	 * @return ByteArrayOutputStream
	 */
	protected ByteArrayOutputStream getResource(String pathName)
		throws AssetLocatorRunTimeException, WsaaException {
		InputStream inputStream = null;
		try {
			// A path holding the separator anywhere goes through ZipRetrieval; any other path is
			// opened as a file.
			if (pathName.indexOf(EXTRACTOR_SEPARATOR) != -1) {
				inputStream = zipRetrievalObject.getResource(pathName);
			} else {
				inputStream = new FileInputStream(pathName);
			}
		} catch (FileNotFoundException filenfd) {
			throw new WsaaException(MsgMgr.dmh5464w(pathName));
		}
		ByteArrayOutputStream accomulator = null;
		try {
			accomulator = new ByteArrayOutputStream();
			byte[] buffer = new byte[BUFF_SIZE];
			int readSize = 0;
			int currentSize = 0;
			readSize = inputStream.read(buffer, 0, BUFF_SIZE);
			// read returns -1 at end of stream, which ends the loop; a 0-byte read just loops
			// again.
			while (readSize >= 0) {
				accomulator.write(buffer, 0, readSize);
				currentSize += readSize;
				readSize = inputStream.read(buffer, 0, BUFF_SIZE);
			}
		} catch (IOException ioe) {
			throw new AssetLocatorRunTimeException(
				"INTERNAL_ERROR",
				"Can't read file:  " + pathName,
				"presentResourceContent");
		} finally {
			// Close failures are swallowed, so they never replace the result or an exception
			// already thrown.
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException closeEx) {
				}
			}
		}
		return accomulator;
	}

	protected ByteArrayOutputStream getResource(
		CrawlRootResourceDO crawlRoot,
		String pathName)
		throws AssetLocatorRunTimeException, WsaaException {
		// The crawl root is ignored here and the read uses only the path.
		return getResource(pathName);
	}

	/**
	 * Constant for i/o buffers size.
	 */
	public final static int BUFF_SIZE = 4096;

}
