package com.ibm.assetlocator.resource;

import com.ibm.assetlocator.BadResourceException;
import com.ibm.assetlocator.crawler2analyzer.ResourceDescriptor;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Timestamp;

/**
 * Common view of crawled resources. Comparable is raw, so compareTo receives an Object.
 */
public interface ResourceReference extends ResourceDescriptor, Comparable
{
	public boolean isFileResource();

	public java.lang.String getMD();

	public void setMD(java.lang.String md);

	/**
	 * These views are declared to throw BadResourceException, which may happen when the resource
	 * is not of the requested kind. Check isCollection or isFileResource first.
	 */
	public CollectionResource asCollectionResource() throws BadResourceException;

	public FinalResource asFinalResource() throws BadResourceException;

	public InputStream getInputStream() throws IOException;

	public Timestamp getLastUpdatedOn();

	public String getParentContainerName() throws BadResourceException;

	public String getContentType();

	public boolean isCollection();

	/**
	 * This method returns the number of bytes contained
	 * in the resource.
	 */
	public long length();

	/**
	 * This method returns the version information of the resource.
	 */
	public String getVersion();
	
	/**
	 * Set this resource as a resource that 
	 * needs to be inserted into the database
	 * when flushing is required, or if a new
	 * resource has been created.
	 */
	public void setAsNew();
	
	/**
	 * Set this resource as a resource that 
	 * doesn't need to be inserted into the database
	 * when flushing is required, or if a new
	 * resource has not been created.
	 */
	public void setAsExisting();
	
	/**
	 * Get the number of physical lines in this file
	 * 
	 * @return Number of physical lines in this file
	 */
	public long getNumOfPhysicalLines();
	
}
