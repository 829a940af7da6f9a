package com.ibm.dmh.qp;

import com.ibm.dmh.util.MutableBoolean;

import java.io.Serializable;

/** A WorkFlag has a user friendly name (label), and internal name (name),
* and a flag value.  The work should define them and set their
* MutableBoolean values as they see fit. */
public class WorkFlag implements Serializable
{
	public String name;
	public String label;
	public MutableBoolean isSet;
	
	public WorkFlag(String name, String label, boolean isSet)
	{
		this.name = name;
		this.label = label;
		// Each flag gets its own MutableBoolean, and getFlag hands it out, so setting it changes
		// the flag in place.
		this.isSet = new MutableBoolean(isSet);
	}
}
