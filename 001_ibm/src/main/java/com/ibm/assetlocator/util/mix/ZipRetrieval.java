/*
 * Reads an entry that may sit inside zips nested within zips, addressed by one string whose parts
 * are split by a caller-chosen separator character. getResource opens the file named before the
 * first separator, and findRecEntity then walks each level: it finds the entry by case-insensitive
 * name, buffers its whole content in memory and, if more parts remain, reads that buffer as a new
 * zip. The last level returns a ZipData holding the buffered bytes and the entry.
 */
package com.ibm.assetlocator.util.mix;

import com.ibm.assetlocator.runtime.AssetLocatorRunTimeException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipRetrieval{

	/**
	 * Constructor for ZipRetrieval.
	 */
	public ZipRetrieval(char seperator)
	{
		// The private no-argument constructor forces callers to supply this separator.
		SEPERATOR = seperator;
	}

	private ZipRetrieval(){}

	public InputStream getResource(String fileName) throws FileNotFoundException,AssetLocatorRunTimeException
	{
		int seperation ;
		if ((seperation = fileName.indexOf(SEPERATOR)) == -1)
			throw new AssetLocatorRunTimeException("SYNTAX_ERROR","No '" + SEPERATOR + "' found - this is not a zip file or bad format","Class ZipRetrieval method getResource");

		// Thrown FileNotFoundException happens before the try, when nothing is open yet.
		InputStream input = new FileInputStream(fileName.substring(0,seperation));
		ZipInputStream inputStream = new ZipInputStream( input );
		try
		{
			return findRecEntity(inputStream,fileName.substring(seperation + 1)).getInputStream();
		}
		finally
		{
			// Closing here is fine because the returned stream is an in-memory copy; close
			// failures are printed, not propagated.
			try { inputStream.close(); } catch (IOException ioe) {ioe.printStackTrace();}
		}
	}

	/**
	 * The caller's stream is read from but not closed here, and fileName names only entries inside
	 * it.
	 */
	public ZipData getResourceFromZip(InputStream zipStream, String fileName) throws FileNotFoundException,AssetLocatorRunTimeException
	{
		ZipInputStream inputStream = new ZipInputStream( zipStream );
		return findRecEntity(inputStream,fileName);
	}

	protected ZipData findRecEntity(ZipInputStream inputStream, String fileName) throws AssetLocatorRunTimeException
	{
		int seperation ;
		if ((seperation = fileName.indexOf(SEPERATOR)) == -1)
		{//last level needs conversion to stream
			// findEntity leaves the stream positioned on the match, so readEntity reads just that
			// entry's data.
			ZipEntry entry = findEntity(inputStream,fileName);
			InputStream content = readEntity(inputStream);
			// readEntity returns null when reading failed with an IOException.
			if (content == null)
				throw new AssetLocatorRunTimeException("SYNTAX_ERROR","Could not read entry in zip file " + fileName,"Class ZipRetrieval method findRecEntity");
			return  new ZipData(content,entry);
		}
		findEntity(inputStream,fileName.substring(0,seperation));
		InputStream input = readEntity(inputStream);
		if (input == null)
			throw new AssetLocatorRunTimeException("SYNTAX_ERROR","Could not read entry in zip file " + fileName.substring(0,seperation),"Class ZipRetrieval method findRecEntity");

		// The buffered inner archive is read as a fresh zip stream, and recursion goes one level
		// deeper per separator.
		inputStream = new ZipInputStream( input );
		return findRecEntity(inputStream,fileName.substring(seperation + 1));
	}

	private ZipEntry findEntity(ZipInputStream inputStream, String fileName) throws AssetLocatorRunTimeException
	{
		ZipEntry entity = null;
		try
		{
			entity = inputStream.getNextEntry();
			// The stream only moves forward, so this is a single pass that stops at the first
			// case-insensitive name match.
			while(entity != null && (!entity.getName().equalsIgnoreCase(fileName)))
				entity = inputStream.getNextEntry();
		}
		catch (IOException ioe)
		{ioe.printStackTrace();}

		// Null here means the archive ended without a match.
		if (entity == null)
			throw new AssetLocatorRunTimeException("SYNTAX_ERROR","Class not found in zip file " + fileName,"Class ZipRetrieval method findEntity");
		return entity;
	}

	private InputStream readEntity(ZipInputStream inputStream)
	{
		if (inputStream == null) return null;
		ByteArrayInputStream content = null;
		try
		{
			ByteArrayOutputStream accomulator = new ByteArrayOutputStream();
			byte[] buffer = new byte[BUFF_SIZE];
			int readSize;
			int currentSize = 0;
			// Reads in BUFF_SIZE chunks until the entry reports end, holding the whole entry in
			// memory.
			readSize = inputStream.read(buffer, 0, BUFF_SIZE);
			while (readSize >= 0)
			{
				accomulator.write(buffer, 0, readSize);
				currentSize = currentSize + readSize;
				readSize = inputStream.read(buffer, 0, BUFF_SIZE);
			}
			content = new ByteArrayInputStream(accomulator.toByteArray());
		}
		catch (IOException ioe)
		{ioe.printStackTrace();}
		return content;
	}

	/**
	 * Pairs the buffered content with its entry metadata; the package-private constructor keeps
	 * creation within this package.
	 */
	public static class ZipData
	{
		private InputStream inputStream = null;
		private ZipEntry zipEntry = null;
		ZipData(InputStream inputStream, ZipEntry zipEntry)
		{
			this.inputStream = inputStream;
			this.zipEntry = zipEntry;
		}
		public InputStream getInputStream(){return inputStream;}
		public ZipEntry getZipEntry(){return zipEntry;}
	}

	private char SEPERATOR;
	static final int BUFF_SIZE = 4096;

}
