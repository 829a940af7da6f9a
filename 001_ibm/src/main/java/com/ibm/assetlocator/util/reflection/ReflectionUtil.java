/*
 * Creates objects from a fully qualified class name by finding the public constructor that matches
 * the given parameter types and invoking it. Any failure is wrapped in an AssetLocatorException
 * whose message carries the class name.
 */
package com.ibm.assetlocator.util.reflection;

import com.ibm.assetlocator.util.AssetLocatorException;
import com.ibm.dmh.msg.MsgMgr;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class ReflectionUtil
{
	public static Object createObject (String classQName, Class[] argsClass, Object [] args) throws AssetLocatorException
	{
		try
		{
			Class classDefinition = Class.forName(classQName);
			Constructor theConstructor = classDefinition.getConstructor(argsClass);
			return createObject (theConstructor, args);
		}
		catch (InvocationTargetException e)
		{
			// An exception thrown inside the constructor arrives wrapped in
			// InvocationTargetException, so the underlying exception is passed on as the cause
			// instead.
			Throwable t = e.getTargetException();
			throw new AssetLocatorException(MsgMgr.dmh7540e(classQName), t);	
		}
		catch (Exception e)
		{
			throw new AssetLocatorException(MsgMgr.dmh7540e(classQName), e);
		}
	}
	
	public static String getClassName (Class c)
	{
		// Drops the package prefix: "java.util.List" gives "List". A name with no dot is returned
		// whole, since lastIndexOf yields -1.
		String name = c.getName();
		return name.substring(name.lastIndexOf(".")+1,name.length());	
	}

	private static Object createObject (Constructor constructor, Object[] arguments) 
	throws
		NoSuchMethodException,
		ClassNotFoundException,
		InstantiationException,
		IllegalAccessException,
		InvocationTargetException 
	{ 
		Object object = null;

		object = constructor.newInstance(arguments);

		return object;
	}
}
