package com.ibm.dmh.ui.resolvers;

import com.ibm.dmh.msg.WsaaException;
import com.ibm.dmh.ui.DataSet;

import java.util.Map;

/**
 * Abstract class for resolvers which convert raw data to display format prior to its output.
 * See AssetNameResolver2 for example.
 *
 */
public abstract class IResolver {

	private Map params;

	public IResolver(Map params) throws WsaaException {
		this.params = params;
	}

	/**
	 * Implementations rewrite column columnNum of the display table using values from the raw
	 * table.
	 */
	public abstract void resolveColumnEntries(DataSet dset, int columnNum, Map extraInfo) throws WsaaException;

}
