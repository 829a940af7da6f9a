package com.ibm.assetlocator.crawler.filesystem;

import com.ibm.assetlocator.BadResourceException;
import com.ibm.assetlocator.Resource;
import com.ibm.assetlocator.resource.CollectionResource;
import com.ibm.assetlocator.resource.FinalResource;
import com.ibm.assetlocator.resource.ResourceIterator;
import com.ibm.dmh.msg.MsgMgr;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Timestamp;
import java.util.LinkedList;
import java.util.List;

/**
 * A resource backed by a file or directory on the local file system.
 */
public  class FileSystemResource extends Resource {

	/**
	 * The file system resource helper
	 */
	protected FileSystemResourceHelper fsh = null;

	/**
	 * Creates a new <code>FileSystemResource</code> instance.
	 *
	 * @param file
	 *            the underlying file; soft links are rejected
	 *
	 * @throws BadResourceException
	 *             if the file is a soft link or its path cannot be resolved
	 */
	public FileSystemResource(File file) throws BadResourceException {
		fsh = new FileSystemResourceHelper(file);
		try {
			// Soft links are rejected when the resource is built, so no instance ever wraps a path
			// that isSoftLink reports as a link. An I/O error while resolving the path is wrapped
			// the same way.
			if (fsh.isSoftLink()) {
				throw new BadResourceException(MsgMgr.dmh5237e(file.toString()));
			}
		} catch (IOException e) {
			throw new BadResourceException(e);
		}
	}

	/**
	 * Method length.
	 *
	 * @return long
	 */
	public long length() {
		return fsh.length();
	}

	/**
	 * Method getInputStream.
	 *
	 * @return InputStream
	 *
	 * @throws IOException
	 */
	public InputStream getInputStream() throws IOException {
		return fsh.getInputStream();
	}

	/**
	 * Method getLastUpdatedOn.
	 *
	 * @return Timestamp
	 */
	public Timestamp getLastUpdatedOn() {
		return fsh.getLastUpdatedOn();
	}

	/**
	 * Method getContentType.
	 *
	 * @return String
	 */
	public String getContentType() {
		// The content type is the file extension as PathManipulator extracts it, not a MIME type.
		return fsh.getExtension();
	}

	/**
	 * Method getUniqueID.
	 *
	 * @return String
	 */
	public String getUniqueID() {
		// The ID is the canonical path, or the absolute path if that fails, passed through
		// trimBase. Overriding trimBase changes the ID, the display name and the parent name
		// together.
		return trimBase(fsh.getFullName());
	}



	/**
	 * Method isCollection.
	 *
	 * @return boolean
	 */
	public boolean isCollection() {
		// Anything that is not a regular file counts as a collection, including a path that no
		// longer exists.
		return !fsh.isFile();
	}

	/**
	 * Method getName.
	 *
	 * @return String
	 */
	public String getName() {
		return fsh.getName();
	}

	/**
	 * Identity here; subclasses override it to shorten paths.
	 */
	protected String trimBase(String path) {
		return path;
	}

	/**
	 * Method getParentContainerName.
	 *
	 * @return String
	 */
	public String getParentContainerName() {
		return trimBase(fsh.getParentContainerName());
	}


	/**
	 * Method getDisplayName.
	 *
	 * @return String
	 */
	public String getDisplayName() {
		return getUniqueID();
	}

	/**
	 * Method isFileResource.
	 *
	 * @return boolean
	 */
	public boolean isFileResource() {
		return !isCollection();
	}

	/**
	 * Method asCollectionResource.
	 *
	 * @return CollectionResource
	 *
	 * @throws BadResourceException
	 *             if this resource is a file
	 */
	public CollectionResource asCollectionResource()
		throws BadResourceException {
		if (fsh.isFile()) {
			throw new BadResourceException(MsgMgr.dmh7641e(fsh.getFile().toString()));
		}

		return this;
	}

	/**
	 * Method asFinalResource.
	 *
	 * @return FinalResource
	 *
	 * @throws BadResourceException
	 *             if this resource is not a file
	 */
	public FinalResource asFinalResource() throws BadResourceException {
		if (!fsh.isFile()) {
			throw new BadResourceException(MsgMgr.dmh7640e(fsh.getFile().toString()));
		}

		return this;
	}

	/**
	 * Subclasses override this so their children are created as the same subclass.
	 */
	protected FileSystemResource createWith(File f) throws BadResourceException {
		return new FileSystemResource(f);
	}

	/**
	 * Returns true if the file should be kept, i.e. it is not a soft link.
	 */
	protected boolean filterOut(File f) {

		FileSystemResourceHelper fsrh = new FileSystemResourceHelper(f);

		// An entry whose path cannot be resolved is dropped instead of failing the whole listing.
		try {
			return !fsrh.isSoftLink();
		} catch (IOException e) {
			return false;
		}

	}

	/**
	 * Method getSubResources.
	 * @return ResourceIterator
	 * @throws BadResourceException
	 */
	public ResourceIterator getSubResources() throws BadResourceException {

		List resources = new LinkedList();

		File[] inner = null;
		try {
			inner = fsh.list();
			// A null result means the path is not a readable directory, and that is an error. An
			// empty directory yields an empty iterator.
			if (inner == null) {
				throw new BadResourceException(MsgMgr.dmh5601e(fsh.getName()));
			}
		} catch (IOException e) {
			throw new BadResourceException(e);
		}

		for (int i = 0; i < inner.length; i++) {
			// Links are skipped silently, but a child that createWith rejects aborts the whole
			// listing.
			if(filterOut(inner[i])) {
				resources.add(createWith(inner[i]));
			}
		}
		return new ResourceIterator(resources.iterator());
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		// A leading "*" marks a resource for which isNew() is true.
		return new StringBuffer()
					.append(isNew() ? "*" : "")
					.append(fsh.getFullName())
					.toString();
	}

	/**
	 * Method getContentLength.
	 * @return int
	 */
	protected int getContentLength() {
		return (int)fsh.file.length();
	}

}
