/*
 * Keeps an in-memory registry that maps token strings to users. login makes a random 128-bit
 * token, stores a new user under it and returns the token. getUser and validateToken look the user
 * up by that string, and removeSecurityToken drops it. The map is synchronized and belongs to one
 * instance, while the random source is shared by all instances.
 */
package com.ibm.dmh.external.util;

import com.ibm.dmh.WsaaUser;
import com.ibm.dmh.external.services.WsaaAuthToken;
import com.ibm.dmh.external.services.WsaaExternalException;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class WsaaAuthorization 
{ 

	static final String copyright =
	    "Licensed Material - Property of Example Corp\n" +
	    "5655-D92\n" +
	    "(C) Copyright Example Corp. 2004\n" +
	    "The source code for this program is not published or otherwise\n" +
	    "divested of its trade secrets, irrespective of what has been\n" +
	    "deposited with the U.S. Copyright Office.";

	/**
	 * Keys are token strings and values are WsaaUser objects; adding the same token string again
	 * replaces the earlier user.
	 */
	private Map tokensMap;
	private static Random rand = new SecureRandom();
 
	public WsaaAuthorization()
	{
		tokensMap = Collections.synchronizedMap(new HashMap());
	}

	public void addSecurityToken(WsaaAuthToken token, WsaaUser user)
	{ 
		if (token != null)
		{
			tokensMap.put(token.getAuthToken(), user);
		}
	} 

	public WsaaUser getUser(WsaaAuthToken token)
	{ 
		WsaaUser user = null;
		if (token != null)
		{
			user = (WsaaUser)tokensMap.get(token.getAuthToken());
		}

		return user;
	} 

	public WsaaUser removeSecurityToken(WsaaAuthToken token)
	{ 
		WsaaUser user = null;
		if (token != null)
		{
			user = (WsaaUser)tokensMap.remove(token.getAuthToken());
		}

		return user;
	} 

	public WsaaAuthToken login(String pUser, String pPassword)
	{ 
		// create a new token from a random number
		WsaaAuthToken aToken = new WsaaAuthToken();
		// Draws 128 random bits and writes them in decimal, up to 39 digits.
		aToken.setAuthToken(new BigInteger(128, getRand()).toString());

		// add this token to the security tokens map 
		WsaaUser user = new WsaaUser(pUser, pPassword); 
		addSecurityToken(aToken, user); 
		return aToken; 
	} 

	private	Random getRand() { 
		if (rand == null) rand = new SecureRandom();
		return rand;
	} 

	public void validateToken(WsaaAuthToken securityToken) throws WsaaExternalException
	{ 
		WsaaUser user = getUser(securityToken);
		// Fails for a null token, an unknown token, or one already removed.
		if (user == null) {
			throw new WsaaExternalException("Invalid Security Token");
		} 
	} 

}
