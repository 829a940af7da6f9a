package com.ibm.dmh.external.services;

/**
 * Which page of a query result to return. Pages count from 1; a page size of 0 or less
 * returns all rows.
 */
public class WsaaPagingData {

	protected int pageNumber = 1;

	protected int pageSize = 0;

	public WsaaPagingData()
	{
		super();
	}

	public int getPageNumber() {
		return pageNumber;
	}

	public void setPageNumber(int newPageNumber) {
		this.pageNumber = newPageNumber;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int newPageSize) {
		this.pageSize = newPageSize;
	}

} // WsaaPagingData
