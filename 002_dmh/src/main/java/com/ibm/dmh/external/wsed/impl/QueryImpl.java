/*
 * A plain holder of three query criteria for the Query interface. Every field starts null and
 * changes only through its setter, with no checks, so a caller may set any subset, as
 * WsaaClientTest sets only the name pattern.
 */
package com.ibm.dmh.external.wsed.impl;

import com.ibm.dmh.external.wsed.Query;

/**
 * The name pattern, container name pattern and type of a query.
 */
public class QueryImpl implements Query {

	private String namePattern ;
	private String containerNamePattern ;
	private String type ;

	public QueryImpl () {
		super () ;
	}

	public String getNamePattern () {
		return namePattern ;
	}

	public void setNamePattern (String namePattern) {
		this.namePattern = namePattern ;
	}

	public String getContainerNamePattern () {
		return containerNamePattern ;
	}

	public void setContainerNamePattern (String containerNamePattern) {
		this.containerNamePattern = containerNamePattern ;
	}

	public String getType () {
		return type ;
	}

	public void setType (String type) {
		this.type = type ;
	}
}
