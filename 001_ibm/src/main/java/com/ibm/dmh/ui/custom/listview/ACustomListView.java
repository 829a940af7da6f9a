/*
 * Defines the contract for a custom list view: one method builds the DataSet to show from a
 * ListViewInput, the other runs a named action on selected rows.
 */
package com.ibm.dmh.ui.custom.listview;

import com.ibm.dmh.msg.WsaaException;
import com.ibm.dmh.msg.WsaaMessage;
import com.ibm.dmh.ui.DataSet;
import com.ibm.dmh.ui.ListViewInput;

import javax.servlet.ServletRequest;

/**
 * Subclasses must implement both methods.
 */
abstract public class ACustomListView {

	// Must be implemented
	abstract public DataSet getResults(ListViewInput lvi) throws WsaaException;

	// Must be implemented
	abstract public WsaaMessage performAction(String userId, String password, String action,
			String[] data, ServletRequest req) throws WsaaException;

}
