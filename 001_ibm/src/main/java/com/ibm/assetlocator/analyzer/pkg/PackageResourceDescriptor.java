package com.ibm.assetlocator.analyzer.pkg;

import com.ibm.assetlocator.BadResourceException;
import com.ibm.assetlocator.crawler2analyzer.ResourceDescriptor;
import com.ibm.wsaa.util.ConfigMgr;

import java.util.List;

/**
 * Describes one package inside an archive. Its unique ID is the archive ID, so all packages of one
 * archive share it.
 */
public class PackageResourceDescriptor implements ResourceDescriptor {
	private String archiveId; 
	private String name;
	private List classes;

	private static final String separator = ConfigMgr.get("InternalConfiguration.SeparatingChars.EXTRACTOR_SEPARATOR");
	
	/** Create PackageResourceDescriptor
	 *
	 *  @param	_name		Package name.
	 *  @param	_archiveId	ID of archive that contains this package.
	 *  @param	_classes 	List of classes in the package.
	 */
	public PackageResourceDescriptor(String _name, String _archiveId, List _classes) {
		
		archiveId = _archiveId; 
		name = _name;
		// The caller's list is kept as given, so later changes to it show through getClasses().
		classes = _classes;
	}
		
	/** Get the resource name
	 * 
	 * @return	The name of this resource 
	 * **/
	public String getName() {
		return name;
	}
	
	/** Get the unique resource id (the archive id)
	 *
	 * @return a <code>String</code> with the resource unique id.
	 * @throws BadResourceException if there is an error reading the unique resource ID.
	 **/
	 public String getUniqueID() throws BadResourceException {
	 	return archiveId;
	 }
	 
	/** Returns true if the resource is new
	 *
	 * @return <code>true</code> if the resource is new.
	 **/
	public boolean isNew() {
		// Package resources are never reported as new.
		return false;
	}
	
	/** Returns the type of the analyzer this resource will be analyzed by
	 *
	 * @return The name of the analyzer to be invoked.
	 **/
	public String getAnalyzerType() {
		// Fixed for every package; this name selects the analyzer that handles it.
		return "Package";
	}

	/** Get classes in the package
	 *
	 * @return <code>List</code> of classes
	 */
	public List getClasses() {
		return classes;
	}
	
	/**
	 *  Method getDisplayName.
	 *  @return String
	 */
	public String getDisplayName() {
		// Same as the package name.
		return getName();
	}
}
