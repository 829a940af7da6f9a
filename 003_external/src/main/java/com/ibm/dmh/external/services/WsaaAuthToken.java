package com.ibm.dmh.external.services;

/**
 * The security token handed out by login and passed back on every later call.
 */
public class WsaaAuthToken {

	/**
	 * The token text.
	 */
	protected String authToken = null;

	public WsaaAuthToken()
	{
		super();
	}

	public String getAuthToken() {
		return authToken;
	}

	public void setAuthToken(String newAuthToken) {
		this.authToken = newAuthToken;
	}

} // WsaaAuthToken
