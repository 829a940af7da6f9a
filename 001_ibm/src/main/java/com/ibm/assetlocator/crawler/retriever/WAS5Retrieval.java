/*
 * Retrieval subclass that adds nothing to the inherited behaviour.
 */
package com.ibm.assetlocator.crawler.retriever;

public class WAS5Retrieval extends Retrieval {

	/**
	 * Constructor for WAS5Retrieval.
	 */
	public WAS5Retrieval() {
		super();
	}
}
