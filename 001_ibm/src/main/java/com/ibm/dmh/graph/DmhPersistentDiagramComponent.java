package com.ibm.dmh.graph;

/** -------------------------------------------------------------------------
<P>

This class is used during the serialization output of the diagram component information.  The SVG representing the segments and nodes are persistent and a separate
object description is also persisted in order to maintain state/restore state.

<P>------------------------------------------------------------------------- */
public class DmhPersistentDiagramComponent
{

static final String copyright = "Licensed Material - Property of Example Vendor\n5655-D92\n(C) Copyright Example Vendor 2000, 2002\nThe source code for this program is not published or otherwise\ndivested of its trade secrets, irrespective of what has been\ndeposited with the U.S. Copyright Office.";

	/**
	 Constructor.


	 @param cmpntTypeId The DmhComponentType.
	 @param id1 The database id .
	 */
	public DmhPersistentDiagramComponent(int cmpntTypeId, int id1)
	{
		// Ids that are not given default to 0. Every constructor ends in the four-argument one, so
		// the -1 field defaults are always overwritten.
		this(cmpntTypeId,id1,0,0);
	}

	/**
	 Constructor.


	 @param cmpntTypeId The DmhComponentType.
	 @param id1 The database id .
	 @param id2 The (optional) database id.
	 */
	public DmhPersistentDiagramComponent(int cmpntTypeId, int id1, int id2)
	{
		this(cmpntTypeId,id1,id2,0);
	}

	/**
	 Constructor.


	 @param cmpntTypeId The DmhComponentType.
	 @param id1 The database id .
	 @param id2 The (optional) database id.
	 @param id3 The (optional) database id.
	 */
	public DmhPersistentDiagramComponent(int cmpntTypeId, int id1, int id2, int id3)
	{
		// All four values are stored as given, with no check against the component type.
		this.cmpntTypeId = cmpntTypeId;
		this.id1 = id1;
		this.id2 = id2;
		this.id3 = id3;
	}


	public int getComponentTypeId( )
	{
		return cmpntTypeId;
	}

	public int getId1()
	{
		return id1;
	}

	public int getId2()
	{
		return id2;
	}

	public int getId3()
	{
		return id3;
	}

	// instance variables
	int cmpntTypeId = -1;
	/**
	 * The -1 defaults are never observable, because every constructor assigns each field.
	 */
	int id1         = -1;
	int id2         = -1;
	int id3         = -1;

}
