package com.ibm.dmh.external.wsaadata;

import java.util.ArrayList;
import java.util.List;

/**
 * A named relationship of an Asset and the assets it leads to.
 */
public class Relationship {

	private String name ;
	private List<Asset> assets = new ArrayList<Asset> () ;

	/**
	 * Create a Relationship.  clients can use com.ibm.dmh.external.wsaadata.WsaaDataFactory to create one.
	 */
	protected Relationship () {
	}

	public String getName () {
		return name ;
	}

	public void setName (String name) {
		this.name = name ;
	}

	public List<Asset> getAssets () {
		return assets ;
	}
}
