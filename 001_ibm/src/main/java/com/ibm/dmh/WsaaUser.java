/*
 * Holds a user ID, a password and a name as plain mutable fields that are read and written through
 * getters and setters, with no checks on any value.
 */
package com.ibm.dmh;

public class WsaaUser {
	
	final static String copyright = "Licensed Material - Property of Examplesoft\n5655-D92\n(C) Copyright Examplesoft 2004\nThe source code for this program is not published or otherwise\ndivested of its trade secrets, irrespective of what has been\ndeposited with the U.S. Copyright Office.";

	private String userID = null;
	private String password = null;
	/**
	 * Neither constructor sets this field, so it stays null until setName is called.
	 */
	private String Name = null;
	
	public String getName() {
		return Name;
	}

	
	public WsaaUser() {
		
		super();
		setUserID(null);
		setPassword(null);
	}

	/**
	 * Stores both values as given, null included, through the setters.
	 */
	public WsaaUser(String pUserId, String pPassword) {
		
		super();
		setUserID(pUserId);
		setPassword(pPassword);       
	}
	
	public String getPassword() {
		return password;
	}
	public String getUserID() {
		return userID;
	}
	public void setName(String name) {
		Name = name;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	
	public void setUserID(String userID) {
		this.userID = userID;
	}
	
}
