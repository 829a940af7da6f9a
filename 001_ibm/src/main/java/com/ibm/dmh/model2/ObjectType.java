package com.ibm.dmh.model2;

/**
 * The superclass of all the objects in the data model.
 */
public abstract class ObjectType
{
	/** The Id of this data model object. Not all types use this. */
	public Integer id=new Integer(0);
	
	/** The name of this data model object. Not all types use this. */
	public String name = "";
	
	/** The UI label of this data model object. */
	public String label = "";
	
	/**
	 * This returns this object's Id.
	 * @return The object's Id.
	 */
	public Integer getId()
	{
		return this.id;
	}
	
	/**
	 * This returns this object's label.
	 * @return The object's label.
	 */
	public String getLabel()
	{
		return this.label;
	}
	
	/**
	 * This returns this object's name.
	 * @return The object's name.
	 */
	public String getName()
	{
		return this.name;
	}
	
	/**
	 * This determines if two objects are of the same class, and have the same Id, and the same name (not labels, though)
	 * IMPORTANT: This method may not be meaningful for objects without Ids or names, and it may need to be overridden for these subclasses.
	 */
	public boolean equals(Object obj)
	{
		// Labels are ignored, and classes must match exactly, so a subclass instance never equals
		// a superclass instance. id and name start non-null, so a new instance can call equals on
		// them.
		if( (obj != null) && (this.getClass().equals(obj.getClass())) && (this.id.equals(((ObjectType)obj).id)) &&
		(this.name.equals(((ObjectType)obj).name)) )
		{
			return true;
		}
		return false;
	}
	
	/**
	 * This returns the hash code of this object. It simply uses the default hash code value described by the
	 * Object.hashCode() method.
	 * @return The hash code value.
	 */
	public int hashCode()
	{
		return super.hashCode();
	}

}
