package com.ibm.assetlocator.analyzer.cpp;

public abstract class Scope {

	/*
	 * a StringBuffer containing all the comments
	 * found within this scope
	 */
	protected StringBuffer comments = null;

	public Scope()
	{
	}
	

	/**
	 * Comments are joined with single spaces. getComments returns "" when none were added.
	 */
	public void addComment(String comment) {
		if (comments == null)
			comments = new StringBuffer(comment);
		else
			comments.append(" "+ comment);
	}

	public String getComments()
	{
		if (comments != null)
		{
			return comments.toString();
		}
		else
		{
			return "";
		}
	}
}
