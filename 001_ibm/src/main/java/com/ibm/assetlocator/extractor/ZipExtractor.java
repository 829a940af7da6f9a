/*
 * Reads a zip archive entry by entry, turning each into an ExtractedResource whose ID is the
 * archive ID, the separator and the entry name. init must run first. For an archive that was
 * itself extracted, init copies its held-open stream to a temp file while hashing it, stores that
 * hash on the archive resource, and reads the zip from the copy. nextResource then returns a
 * directory, a file that keeps the open zip stream for further extraction, or a file with hash,
 * byte count and line count measured by reading it. It returns null once the entries run out.
 */
package com.ibm.assetlocator.extractor;

import com.ibm.assetlocator.BadResourceException;
import com.ibm.assetlocator.ResourceExtractable;
import com.ibm.assetlocator.crawler.Crawler;
import com.ibm.assetlocator.resource.FinalResource;
import com.ibm.assetlocator.util.md.MdHash;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipExtractor implements ResourceExtractable {
	protected String originResourceUniqueID;
	protected ZipInputStream extractingStream = null;
	protected ZipEntry currentEntry = null;
	protected File tmpFile = null;
	final static String metaInfString = "MANIFEST.MF";
	static final int BUFF_SIZE = 1024;
	char separator;

	/**
	 * Byte count and newline count of the entry last read by calcMDforEntry.
	 */
	long mCurrentSize = 0;
	long mLineCounter = 0;

	private String calcMDforEntry() throws IOException, NoSuchAlgorithmException {
		int readSize = 0;
		byte[] buff = new byte[BUFF_SIZE];
		MdHash md = new MdHash();
		mCurrentSize = 0;
		mLineCounter = 0;

		// Reads the current entry to its end; a file "a\nb\n" gives 4 bytes and 2 lines, while
		// "a\nb" counts only 1 line.
		while ((readSize = extractingStream.read(buff, 0, BUFF_SIZE)) > 0) {
			mCurrentSize += readSize;
			for (int i = 0; i < readSize; i++) {
				if (buff[i] == '\n')
					mLineCounter++;
			}
			md.update(buff, 0, readSize);
		}

		return md.getHashAndReset();
	}

	public void init(FinalResource origResource, char separatingChar) throws BadResourceException {
		separator = separatingChar;

		InputStream inputStreamToUse;
		try {
			inputStreamToUse = origResource.getInputStream();
		} catch (IOException e1) {
			throw new BadResourceException("");
		}

		// while we're at it, calculate the hash of the zip.
		try {
			MdHash md = new MdHash();
			byte[] buff = new byte[BUFF_SIZE];

			// Archives that were not extracted are read straight from getInputStream, and their
			// hash is not recomputed here.
			if (origResource instanceof ExtractedResource) {
				inputStreamToUse = ((ExtractedResource) origResource).getInputStreamForExtraction();
				String nameForTemp = new File(origResource.getName()).getName();
				tmpFile = File.createTempFile("tmp", nameForTemp);
				tmpFile.deleteOnExit();
				java.io.OutputStream larchiveTmpSink = new FileOutputStream(tmpFile);
				boolean copied = false;
				try {
					int readSize = -1;
					readSize = inputStreamToUse.read(buff, 0, BUFF_SIZE);
					while ( readSize >= 0) {
						md.update(buff, 0, readSize);
						larchiveTmpSink.write(buff, 0, readSize);
						larchiveTmpSink.flush();
						readSize = inputStreamToUse.read(buff, 0, BUFF_SIZE);
					}
					copied = true;
				} finally {
					larchiveTmpSink.close();
					// A failed copy deletes the partial temp file before the exception surfaces as
					// BadResourceException.
					if (!copied) {
						tmpFile.delete();
					}
				}

				String hashForZip = md.getHashAndReset();
				// The source stream is used up by the copy, so the zip is read from the temp file.
				inputStreamToUse = new FileInputStream(tmpFile.getAbsolutePath());
				origResource.setMD(hashForZip);
			}
		} catch (NoSuchAlgorithmException e) {
			throw new BadResourceException("");
		} catch (IOException ioe) {
			throw new BadResourceException("");
		}

		extractingStream = new ZipInputStream(inputStreamToUse);
		originResourceUniqueID = origResource.getUniqueID();
	}

	public boolean hasMoreResources() {
		throw new RuntimeException("not implemented!");
	}

	public ExtractedResource nextResource() throws BadResourceException {
		ExtractedResource currentResource = null;
		this.currentEntry = null;

		try {
			this.currentEntry = this.extractingStream.getNextEntry();

			if (currentEntry == null) {
				// End of archive: a nested archive's temp copy is closed and deleted.
				this.extractingStream.closeEntry();
				// A nested archive's temp copy is no longer needed once all its entries are read.
				if (tmpFile != null) {
					this.extractingStream.close();
					tmpFile.delete();
				}
			} else {
				Date currentDate = new Date(currentEntry.getTime());

				// E.g. "a.zip" + '$' + "dir/" gives "a.zip$dir/", which ExtractedResource shortens
				// to "a.zip$dir".
				String currentUniqueID = originResourceUniqueID + separator + currentEntry.getName();

				if (currentEntry.isDirectory()) {
					currentResource = new ExtractedResource(currentDate, currentUniqueID, originResourceUniqueID, currentEntry
							.getName());
					this.extractingStream.closeEntry();
				} else {
					currentResource = new ExtractedResource(currentDate, currentUniqueID, originResourceUniqueID, currentEntry
							.getName(), currentEntry.getSize(), null);
					// The returned resource shares this stream positioned at its entry, so it must
					// be consumed before the next call here, because getNextEntry moves the stream
					// on.
					if (Crawler.isExtractable(currentResource)) {
						// pass an extractable resource with open input stream
						currentResource.setInputStreamForExtraction(extractingStream);
					}
					else {
						String hashCode = null;
						hashCode = this.calcMDforEntry();
						extractingStream.closeEntry();
						currentResource.setMD(hashCode);
						currentResource.setLength(mCurrentSize);
						currentResource.setNumOfLines(mLineCounter);
					}
				}
			}
		} catch (java.io.IOException ioExc) {
			throw new BadResourceException("read entry failed ");
		} catch (java.security.NoSuchAlgorithmException ex) {
			throw new BadResourceException("read entry failed ");
		}

		return currentResource;
	}

}
