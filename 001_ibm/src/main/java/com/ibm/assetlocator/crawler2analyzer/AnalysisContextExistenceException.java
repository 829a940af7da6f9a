/*
 * Checked exception thrown by AnalysisContext when setContext meets a key that is already mapped,
 * or getContextSure finds no value. The constructors forward message, WsaaMessage and cause
 * combinations to AssetLocatorException.
 */
package com.ibm.assetlocator.crawler2analyzer;

import com.ibm.assetlocator.util.AssetLocatorException;
import com.ibm.dmh.msg.WsaaMessage;

public class AnalysisContextExistenceException extends AssetLocatorException
{

	public AnalysisContextExistenceException() {
		super();
	}

	public AnalysisContextExistenceException(String message) {
		super(message);
	}

	public AnalysisContextExistenceException(String message, Throwable cause) {
		super(message, cause);
	}
	public AnalysisContextExistenceException(WsaaMessage message,Throwable cause) {
		super(message,cause);
	}
	public AnalysisContextExistenceException(WsaaMessage message) {
		super(message);
	}

	public AnalysisContextExistenceException(Throwable cause) {
		super(cause);
	}
	

}
