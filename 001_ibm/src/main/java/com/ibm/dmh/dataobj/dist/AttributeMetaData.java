/*
 * Pairs an attribute name with its value type and its slot index in a data object. AttributeType
 * is a closed set of five constants. Each one wraps the Java class that a value must be an
 * instance of, and isInstanceOfType tests a candidate value against that class.
 */
package com.ibm.dmh.dataobj.dist;

/**
 * Metadata description for the data implementation.
 */
public class AttributeMetaData 
{
    String name;
    AttributeType type;
    int index;
    
    /**
     * Constructor.
     */
    public AttributeMetaData(String _name, AttributeType _type, int _index)
	{
		name = _name;
		type = _type;
		index = _index;
	}

    public static class AttributeType
	{
		/**
		 * Because the constructor is private, only the constants below exist, and
		 * Attribute.validateType can compare types with != by identity.
		 */
		private AttributeType(int _id, Class _class)
		{
		    id = _id;
		    clazz = _class;
		}

		public boolean isInstanceOfType(Object oType)
		{
		    return clazz.isInstance(oType);
		}
		
		private final int id;
		public final Class clazz;
		
		// Lazily resolved classes of the attribute types
		private static Class stringClass;
		private static Class integerClass;
		private static Class longClass;
		private static Class stringArrayClass;
		private static Class linkEndClass;
		
		/**
		 * The cache fields above have no initializer, so each is still null here and gets filled
		 * through classForName while the class initializes.
		 */
		public static final AttributeType ATTRIBUTE_STRING = 
		    new AttributeType(1, AttributeType.stringClass == null ? (AttributeType.stringClass = classForName("java.lang.String")) : AttributeType.stringClass);
		public static final AttributeType ATTRIBUTE_INT = 
		    new AttributeType(2, AttributeType.integerClass == null ? (AttributeType.integerClass = classForName("java.lang.Integer")) : AttributeType.integerClass);
		public static final AttributeType ATTRIBUTE_LONG = 
			new AttributeType(3, AttributeType.longClass == null ? (AttributeType.longClass = classForName("java.lang.Long")) : AttributeType.longClass);
		public static final AttributeType ATTRIBUTE_ARRAY_OF_STRING = 
		    new AttributeType(4, AttributeType.stringArrayClass == null ? (AttributeType.stringArrayClass = classForName("[Ljava.lang.String;")) : AttributeType.stringArrayClass);
		public static final AttributeType ATTRIBUTE_LINK_END = 
			new AttributeType(5, AttributeType.linkEndClass == null ? (AttributeType.linkEndClass = classForName(
																		"com.ibm.dmh.dataobj.dist.DistLinkDOImpl$LinkEnd")) : AttributeType.linkEndClass);
	}
	
    static Class classForName(String className)
    {
		try
		{
			return Class.forName(className);
		}
		catch (ClassNotFoundException e)
		{
			// A checked ClassNotFoundException cannot leave a static initializer, so it is
			// rethrown as an Error during class initialization.
			throw new NoClassDefFoundError(e.getMessage());
		}
    }
}
