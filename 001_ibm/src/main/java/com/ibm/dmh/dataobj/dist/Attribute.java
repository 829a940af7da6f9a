package com.ibm.dmh.dataobj.dist;

import com.ibm.assetlocator.util.AssertUtil;
import com.ibm.dmh.dataobj.DataObjectException;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.msg.WsaaMessage;

/**
 * Holds one attribute value with its metadata. The value is checked against the metadata type only
 * here, so the typed getters below can cast directly.
 */
final class Attribute
{
    /**
     * Construct an attribute object. 
     * 
     * @param _metadata Metadata description for this attribute.
     * @param _value The "real" value.
     * @throws DataObjectException if the type of this value doesn't match the metadata's class type
     */
    Attribute(AttributeMetaData _metadata, Object _value)
        throws DataObjectException
    {
    	AssertUtil.pre(_metadata != null);
        metadata = _metadata;

        // Validate the type of the value.
        if (_value != null && !metadata.type.isInstanceOfType(_value))
		{
		    // A null value is accepted for any type. Only a non-null value of the wrong class is
		    // rejected.
		    throw new DataObjectException(
					MsgMgr.dmh5247e(metadata.type.clazz.getName(),
									_value.getClass().getName()));
		}
        value = _value;
    }
  
/* --------------------------------------------------------------------------------- */
    
	/**
	 * Return the string value of the specified attribute.
	 */
	String getString() throws DataObjectException
	{
		validateType(AttributeMetaData.AttributeType.ATTRIBUTE_STRING);
		return (String)value;
	}
	
	/**
	 * Return the integer value of the specified attribute.
	 */
	int getInt() throws DataObjectException
	{
		validateType(AttributeMetaData.AttributeType.ATTRIBUTE_INT);
		// An attribute created with a null value has no int to return, so it is rejected here.
		// getString and getArrayOfString return null in the same case.
		if (value == null)
			throw new DataObjectException(MsgMgr.dmh5247e(metadata.type.clazz.getName(), "null"));
		return ((Integer)value).intValue();
	}

	/**
	 * Return the long value of the specified attribute.
	 */
	long getLong() throws DataObjectException
	{
		validateType(AttributeMetaData.AttributeType.ATTRIBUTE_LONG);
		if (value == null)
			throw new DataObjectException(MsgMgr.dmh5247e(metadata.type.clazz.getName(), "null"));
		return ((Long)value).longValue();
	}

    /**
     * Return the String[] value of the specified attribute.
     */
	String[] getArrayOfString() throws DataObjectException
	{
		validateType(AttributeMetaData.AttributeType.ATTRIBUTE_ARRAY_OF_STRING);
		return (String[])value;
	}
	
	/**
	 * Return the value as an "object" to be used in conjunction with "AttributeMetaData".
	 */
	public Object getValue()
	{
		return value;
	}

	private void validateType(AttributeMetaData.AttributeType type) throws DataObjectException
	{
		// Types are compared by reference. This holds because AttributeType instances exist only
		// as the constants in AttributeMetaData.
		if ( metadata.type != type )
		{
			WsaaMessage msg = MsgMgr.dmh5239e(type.clazz.getName(), metadata.type.clazz.getName());
			throw new DataObjectException(msg);
		}
	}

	public String toString()
	{
		StringBuffer s = new StringBuffer();
		s.append(metadata.name).append(":").append(value);
		return s.toString();
	}
    
    /* ---------------------------------------------------------------------------------- */
	
    // Real attributes.
	final AttributeMetaData metadata;
    private Object value;
}
