/*
 * Reads a stream to its end into a new byte array, turning any I/O failure into a
 * BadResourceException and closing the buffer and the stream afterwards.
 */
package com.ibm.assetlocator.extractor;

import com.ibm.assetlocator.BadResourceException;
import com.ibm.assetlocator.util.AssertUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Converter {
	private Converter() {
	}

	public static byte[] getBytes(InputStream is) throws BadResourceException {
		AssertUtil.doAssert(is != null);
		
		ByteArrayOutputStream baos = null;
			try {
				final int BUFF_SIZE = 2048;
				
				baos = new ByteArrayOutputStream();
				byte buff[] = new byte[BUFF_SIZE];
				int currentSize = 0;
				int readSize = 0;
				
				readSize = is.read(buff, 0, BUFF_SIZE);
				// InputStream.read returns -1 only at end of stream, so the loop keeps going over
				// zero-length reads and stops on -1.
				while (readSize >= 0) {
					baos.write(buff, 0, readSize);
					currentSize += readSize;
					readSize = is.read(buff, 0, BUFF_SIZE);
				}
				return baos.toByteArray();
			} catch (IOException e) {
				throw new BadResourceException(e);
		} finally {
			// Close failures are swallowed so they never hide the returned bytes or the original
			// exception.
			try {
				baos.close();
				is.close();
			} catch (Throwable ignored) {
			}
		}
	}
}
