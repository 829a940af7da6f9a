/*
 * Retrieval subclass that adds nothing to the inherited behaviour.
 */
package com.ibm.assetlocator.crawler.retriever;

public class WAS4AERetrieval extends Retrieval {

	/**
	 * Constructor for WAS4AERetrieval.
	 */
	public WAS4AERetrieval() {
		super();
	}
}
