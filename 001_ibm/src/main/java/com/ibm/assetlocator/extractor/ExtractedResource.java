/*
 * Represents one entry taken out of an archive as a Resource that is either a file or a directory
 * (collection). Entries built from bytes keep them in memory, serve them through a rewound stream
 * and hash them on creation; entries built without bytes get empty contents and take their hash
 * from the caller, or null for directories. A trailing separator is removed from the unique ID,
 * and IDs and names pass through PathAccess when read. Parent lookups join the parent archive ID,
 * the separator and the directory part of the entry name.
 */
package com.ibm.assetlocator.extractor;

import com.ibm.assetlocator.BadResourceException;
import com.ibm.assetlocator.Resource;
import com.ibm.assetlocator.resource.CollectionResource;
import com.ibm.assetlocator.resource.FinalResource;
import com.ibm.assetlocator.resource.ResourceIterator;
import com.ibm.assetlocator.util.BaseRuntimeException;
import com.ibm.assetlocator.util.md.MdHash;
import com.ibm.assetlocator.util.pathaccess.PathAccess;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.wsaa.util.ConfigMgr;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.zip.ZipInputStream;

public class ExtractedResource extends Resource {
	private Date lastUpdatedOn;
	private String uniqueID;
	private String parentUniqueID;
	private boolean isCollection = false;
	private String name;
	private long length;
	/**
	 * First character of the configured separator, "$" if not set; used both to strip a trailing
	 * separator and to join the archive ID with an inner directory.
	 */
	private static final char SEPARATOR = ConfigMgr.get("InternalConfiguration.SeparatingChars.EXTRACTOR_SEPARATOR","$").toCharArray()[0];
	/**
	 * Open zip stream positioned at this entry, set by an extractor for nested archives; otherwise
	 * null.
	 */
	private ZipInputStream mInputStreamForExtraction = null;

	public ExtractedResource(byte[] contents, Date inputLastUpdatedOn, String inputUniqueID, String parentUniqueID, String inputName, long inputLength) { 
		super();
		init(contents, inputLastUpdatedOn, inputUniqueID, parentUniqueID, inputName, inputLength);
	}

	private void init(byte[] contents, Date inputLastUpdatedOn, String inputUniqueID,
			String parentUniqueID, String inputName, long inputLength) {
		contentByteArray = contents;
		contentsInputStream = new ByteArrayInputStream(contents);		
		lastUpdatedOn = inputLastUpdatedOn;
		// Only one trailing character is removed, e.g. "a.zip$dir/" becomes "a.zip$dir", which
		// lets a directory's ID match the inner parent name of its files.
		if (inputUniqueID.endsWith(File.separator) || inputUniqueID.endsWith(String.valueOf(SEPARATOR)) || inputUniqueID.endsWith("\\") || inputUniqueID.endsWith("/")) {
			uniqueID = inputUniqueID.substring(0, inputUniqueID.length() - 1);
		} else 
			uniqueID = inputUniqueID;
		name = inputName;
		length = inputLength;
		this.parentUniqueID = parentUniqueID;
		isCollection = false;
		try {
			// If the hash algorithm is unavailable the exception is dropped and no hash is set
			// here.
			setMdFromContents();
		} catch (NoSuchAlgorithmException e) {
			;
		}
	}

	private void init(Date inputLastUpdatedOn, String inputUniqueID,
			String parentUniqueID, String inputName, long pLength, String pHash, boolean pIsCollection) {
		// Empty contents keep getInputStream usable for entries whose bytes are not held in
		// memory.
		byte [] contents = new byte[0];
		contentByteArray = contents;
		contentsInputStream = new ByteArrayInputStream(contents); 		
		lastUpdatedOn = inputLastUpdatedOn;
		if (inputUniqueID.endsWith(File.separator) || inputUniqueID.endsWith(String.valueOf(SEPARATOR)) || inputUniqueID.endsWith("\\") || inputUniqueID.endsWith("/")) {
			uniqueID = inputUniqueID.substring(0, inputUniqueID.length() - 1);
		} else 
			uniqueID = inputUniqueID;
		name = inputName;
		length = pLength;
		this.parentUniqueID = parentUniqueID;
		isCollection = pIsCollection;
		setMD(pHash);
	}
	
	private void setMdFromContents() throws NoSuchAlgorithmException {
		MdHash md = new MdHash();
		md.update(this.contentByteArray);
		setMD(md.getHashAndReset());
	}

	public ExtractedResource(byte[] contents, Date inputLastUpdatedOn, String inputUniqueID, String parentUniqueID, String inputName) {
		this(contents, inputLastUpdatedOn, inputUniqueID, parentUniqueID, inputName, contents.length);
	}
	
	public ExtractedResource(Date inputLastUpdatedOn, String inputUniqueID, String parentUniqueID, String inputName) {
		super();
		// Directory form: a collection with length 0 and a null hash.
		init(inputLastUpdatedOn, inputUniqueID, parentUniqueID, inputName, 0, null, true);
	}

	public ExtractedResource(Date inputLastUpdatedOn, String inputUniqueID, String parentUniqueID, String inputName, long pLength, String pHashCode) {
		super();
		init(inputLastUpdatedOn, inputUniqueID, parentUniqueID, inputName, pLength, pHashCode, false);
	}
	
	/**
	 * Lower-cased text after the last dot of the name, or "" when there is none, e.g. "lib/A.JAR"
	 * gives "jar".
	 */
	private String extension() {
		String suffix = "";
		int start = name.lastIndexOf(".");
		if (start != -1) {
			suffix = name.substring(start + 1).toLowerCase();
		}
		return suffix;
	}

	public long length() {
		return length;
	}

	public Timestamp getLastUpdatedOn() {
		return new Timestamp(this.lastUpdatedOn.getTime());
	}

	public String getContentType() {
		return extension();
	}

	public String getUniqueID() {
		return new PathAccess(uniqueID).toString();
	}

	public String getParentContainerName() {
		return new PathAccess(parentUniqueID).toString();
	}

	public String getInnerParentContainerName() {
		//get only the parent - not the total parent dirs
		String parentName = new File(name).getParent();
		
		if ( parentName == null) { //no parent
			return getParentContainerName();
		}
		
		return new PathAccess(parentUniqueID + SEPARATOR + parentName).toString();
	}
	
	/*
	 * returns the name of the resource with only the parent directory
	 */
	public String getRelativeParentContainerName() {
		// Entries at the archive root report "/".
		String parentName = new File(name).getParent();
		if ( parentName == null) { //no parent
			return "/";
		}
		return new PathAccess(parentName).toString();
	}

	public String getFileName() {
		return new File(name).getName();
	}

	public boolean isCollection() {
		return isCollection;
	}

	public String getName() {
		return new PathAccess(name).toString();
	}

	public InputStream getInputStream() {
		// No mark is set, so reset rewinds to the first byte; every caller gets the same stream
		// object, rewound.
		contentsInputStream.reset();
		return contentsInputStream;
	}

	public String getDisplayName() {
		return getUniqueID();
	}

	public boolean isFileResource() {
		return !isCollection;
	}

	public CollectionResource asCollectionResource() throws BadResourceException {
		if (!isCollection) {
			throw new BadResourceException(MsgMgr.dmh7636e(getUniqueID()));
		}
		return this;
	}

	public FinalResource asFinalResource() throws BadResourceException {
		if (isCollection) {
			throw new BadResourceException(MsgMgr.dmh7635e(getUniqueID()));
		}
		return this;
	}

	public ResourceIterator getSubResources() throws BadResourceException {
		// Extracted resources never enumerate children themselves; the composer attaches them
		// through addChild.
		throw new BaseRuntimeException(MsgMgr.dmh5830e(getUniqueID()));
	}
	
	public InputStream getInputStreamForExtraction() {
		return mInputStreamForExtraction;
	}
	public void setInputStreamForExtraction(ZipInputStream pZipInputStream) {
		mInputStreamForExtraction = pZipInputStream;
	}
	
	protected int getContentLength() {
		// The long length is cast to int, so lengths above Integer.MAX_VALUE do not fit.
		return (int)this.length();
	}

	/***
	 * Sets the length of the resource.
	 * For cases when the extracted resource is not simply the byte-array of the stream we get in
	 * constructor, but some independent byte array whose length is different than the original files' length.
	 * @param pLength
	 */
	public void setLength(long pLength) {
		this.length = pLength;
	}

	public void setNumOfLines(long pLineCounter) {
		// -1 means the count is unknown, so the existing line count is kept.
		if (pLineCounter != -1) 
			this.mPhysicalNumOfLines = pLineCounter;
	}
}
