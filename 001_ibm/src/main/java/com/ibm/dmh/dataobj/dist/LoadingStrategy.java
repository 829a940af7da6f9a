package com.ibm.dmh.dataobj.dist;

/**
 * defining a strategy for loading a data object from the store.
 * 
 */
public class LoadingStrategy {

	/** ID of this strategy */
	private final int id;

	/**
	 * constructs a new instance with the loading strategy id.
	 * 
	 * @param _id
	 */
	private LoadingStrategy(int _id) {
		// Private, so the constants declared here are the only instances.
		this.id = _id;
	}

	/** single key loading strategy */
	public static final LoadingStrategy KEY_ONLY_LOADING_STRATEGY = new LoadingStrategy(1);
}
