/*
 * Extends the server bridge with a visibility query and defines ModuleVisibility, a set of five
 * shared instances that each pair a name with a number from 0 to 4. The numbers come from a
 * name-to-number map built on first use. Instances can be looked up by number, by a numeric string
 * or by name, and isEqualVisibility compares two of them by number. A number outside 0 to 4 raises
 * IllegalVisibilityException.
 */
package com.ibm.assetlocator.pp.javaProcessor.bridge.j2ee;

import com.ibm.assetlocator.javaProcessor.JavaProcessorRuntimeException;
import com.ibm.assetlocator.javaProcessor.bridge.j2eeBridge.J2eeServerBridge;
import com.ibm.dmh.msg.WsaaException;
import com.ibm.dmh.msg.WsaaMessage;

import java.util.HashMap;
import java.util.Map;

/**
 * IBM specific extension of the J2eeServerBridge interface.
 *
 */
public interface Was4ServerBridge extends J2eeServerBridge
{
	/**
	 *
	 * This Class represents WAS module visibility
	 */
	public static class ModuleVisibility
	{
		public final static String J2EE_APPLICATION = "J2eeApplication" ;
		public final static String MODULE = "Module" ;
		public final static String SERVER = "Server" ;
		public final static String APPLICATION = "Application" ;
		public final static String COMPATABILITY = "Compatability" ;

		/**
		 * Declared before the instances below so that its null initializer runs first; the first
		 * constructor call then builds the map and later calls reuse it.
		 */
		private static Map visibilityMapping = null ;

		public static ModuleVisibility J2EE_APPLICATION_VISIBILITY = new ModuleVisibility(J2EE_APPLICATION) ;
		public static ModuleVisibility MODULE_VISIBILITY = new ModuleVisibility(MODULE) ;
		public static ModuleVisibility SERVER_VISIBILITY = new ModuleVisibility(SERVER) ;
		public static ModuleVisibility APPLICATION_VISIBILITY = new ModuleVisibility(APPLICATION) ;
		public static ModuleVisibility COMPATABILITY_VISIBILITY = new ModuleVisibility(COMPATABILITY) ;

		/**
		 * The number mapped from the name, 0 to 4.
		 */
		private int visibility ;
		protected String visibilityString ;

		private ModuleVisibility()
		{

		}

		private static void initVisibilityMapping()
		{
			if (visibilityMapping == null)
				{
					visibilityMapping = new HashMap() ;
					visibilityMapping.put(J2EE_APPLICATION, new Integer(4)) ;
					visibilityMapping.put(MODULE, new Integer(3)) ;
					visibilityMapping.put(SERVER, new Integer(2)) ;
					visibilityMapping.put(APPLICATION, new Integer(1)) ;
					visibilityMapping.put(COMPATABILITY, new Integer(0)) ;

				}
		}

		private ModuleVisibility(String visibilityString)
		{
			if (visibilityMapping == null)
				initVisibilityMapping() ;
			this.visibilityString = visibilityString ;
			// The name is trimmed for the lookup but stored untrimmed; an unknown name gets null
			// from the map, and unboxing it throws NullPointerException.
			this.visibility = ((Integer) visibilityMapping.get(visibilityString.trim())).intValue() ;
		}

		public boolean isEqualVisibility(ModuleVisibility moduleVisibility)
		{
			// Compares the numbers only, not whether the two are the same object.
			return this.visibility == moduleVisibility.visibility ;
		}

		public static ModuleVisibility getModuleVisibility(int visibility)
		{
			// Returns the shared instances, so equal numbers give the same object; for example 2
			// gives SERVER_VISIBILITY.
			switch (visibility)
				{
					case 0 :
						return COMPATABILITY_VISIBILITY ;
					case 1 :
						return APPLICATION_VISIBILITY ;
					case 2 :
						return SERVER_VISIBILITY ;
					case 3 :
						return MODULE_VISIBILITY ;
					case 4 :
						return J2EE_APPLICATION_VISIBILITY ;
					default :
						throw new ModuleVisibility.IllegalVisibilityException(visibility) ;
				}
		}

		public static ModuleVisibility getModuleVisibility(String visibility)
		{
			// For example " 3 " trims to 3 and gives MODULE_VISIBILITY; text that isn't a number
			// makes Integer.parseInt throw NumberFormatException.
			return getModuleVisibility(Integer.parseInt(visibility.trim())) ;
		}

		public static ModuleVisibility getModuleVisibilityByName(String visibilityName)
		{
			if (visibilityMapping == null)
				initVisibilityMapping() ;
			// Goes from name to number to shared instance, so "Server" gives 2 and then
			// SERVER_VISIBILITY; an unknown name throws NullPointerException on unboxing.
			return getModuleVisibility(((Integer) visibilityMapping.get(visibilityName.trim())).intValue()) ;
		}

		/**
		 * The constructors pass their argument to JavaProcessorRuntimeException; the int form
		 * passes the number as text, and the visibility form passes its stored name.
		 */
		public static class IllegalVisibilityException extends JavaProcessorRuntimeException
		{

			public IllegalVisibilityException(ModuleVisibility visibility)
			{
				super(visibility.visibilityString) ;
			}

			public IllegalVisibilityException(int visibility)
			{
				super(Integer.toString(visibility)) ;
			}

			public IllegalVisibilityException(String visibility)
			{
				super(visibility) ;
			}

			public IllegalVisibilityException(WsaaMessage message, Throwable cause)
			{
				super(message, cause) ;
			}

			public IllegalVisibilityException(WsaaMessage message)
			{
				super(message) ;
			}

			public IllegalVisibilityException(WsaaException cause)
			{
				super(cause) ;
			}

		}

	}

	/**
	 *	Get the servers visibility
	 * 
	 * @return the server's visibility		
	 */
	public ModuleVisibility getServerVisibility() ;

}
