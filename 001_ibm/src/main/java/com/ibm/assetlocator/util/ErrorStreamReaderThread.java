package com.ibm.assetlocator.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a process's error stream to its end into a buffer, on a thread of its own.
 */
public class ErrorStreamReaderThread implements Runnable {

	private InputStream from;
	private StringBuffer to;
	IOException ioe;

	public ErrorStreamReaderThread(InputStream from, StringBuffer to, IOException ioe) {
		this.from = from;
		this.to = to;
		this.ioe = ioe;
	}

	public void run() {
		try {
			Util.readStream(from, to);
		} catch (IOException e) {
			ioe = e;
		}
	}
}
