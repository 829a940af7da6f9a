/*
 * Defines the integer work states and either maps a state to localized text or tests whether it is
 * in a list of states.
 */
package com.ibm.dmh.qp;

import java.util.ResourceBundle;

public class WorkStatus
{

	public static final int UNKNOWN = 0;
	public static final int ACCEPTED = 1;
	public static final int REJECTED = 2;
	public static final int STARTED = 3;
	public static final int COMPLETED = 4;
	public static final int ABORTED = 5;
	public static final int INDETERMINATE = 6;
	
	/**
	 * Loaded once when the class initializes, for the default locale; a missing bundle makes class
	 * initialization fail.
	 */
	private static ResourceBundle i18n = ResourceBundle.getBundle("com.ibm.dmh.qp.WorkStatus");
    
	public static String getLocalizedStatusText(int status)
	{
		switch (status)
		{
			case ACCEPTED:
				return i18n.getString("ACCEPTED");
			case REJECTED:
				return i18n.getString("REJECTED");
			case STARTED:
				return i18n.getString("STARTED");
			case COMPLETED:
				return i18n.getString("COMPLETED");
			case ABORTED:
				return i18n.getString("ABORTED");
			case INDETERMINATE:
				return i18n.getString("INDETERMINATE");
			default:
				// Any value not matched above, including 0 and out-of-range numbers, gets the
				// UNKNOWN text.
				return i18n.getString("UNKNOWN");
		}	
	}
	
	/**
	 * Linear scan, so the array need not be sorted; an empty array gives false.
	 */
	public static boolean statusIsIn(int status, int[] s)
	{
		for (int i=0; i<s.length; i++)
		{
			if (status == s[i])
				return true;
		}
		
		return false;
	}
	
}
