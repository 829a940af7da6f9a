package com.ibm.assetlocator.javaProcessor.bridge.j2eeBridge;

import com.ibm.assetlocator.javaProcessor.JavaProcessorException;
import com.ibm.assetlocator.javaProcessor.bridge.AnalyzableUnitBridge;
import com.ibm.assetlocator.javaProcessor.bridge.Component;

/**
 * Bridge representing a J2ee server that can be analysed.
 */
public interface J2eeServerBridge extends Component, AnalyzableUnitBridge {

	/**
	 * The major number for the version of the server.
	 */
	public final static int WAS5 = 5;

	/**
	 * The major number for the version of the server.
	 */
	public final static int WAS4AE = 4;
	
	/**
	 * Resource type names for the resourceType argument of getComponentByJNDI. The values differ
	 * from the constant names: mail sessions use "Session". Pass these constants rather than
	 * retyping the strings, since a spelling slip would give a different type.
	 */
	public final static String EjbType="Ejb";
	public final static String JmsType="Jms";
	public final static String JdbcType="Jdbc";
	public final static String MailSessionType="Session";
	public final static String URLType="Url";
	public final static String UknownResourceType="UknownResource";

		/**
		 * Returns the EJB jar bridges of this server.
		 *
		 * @return an array of EjbJarBridge objects.
		 */
		public EarBridge.EjbJarBridge[] getEjbJars() throws JavaProcessorException;

		/**
		 * Returns the WAR bridges of this server.
		 *
		 * @return an array of WarBridge objects.
		 */
		public EarBridge.WarBridge[] getWars() throws JavaProcessorException;

		/*
		 * Returns WebSphere version
		 */
		public int getWasVersion();

		/**
		 * Get the application reference in this scope for the given environment entry name.
		 *
		 * @param bridge component on which resource-ref link will be created
		 * @param resourceType resource type
		 * @param jndi JNDI name
		 * @return An application bridge for the given environment entry name.
	     */
		public Component getComponentByJNDI(Component bridge, String resourceType, String jndi) throws AssetNotFoundException;

		/**
		 * Returns the ejb delegation mode
		 *
		 * @return the ejb delegation mode
		 */
		public boolean getEjbDelegationMode();

		/**
		 * Returns the war delegation mode
		 *
		 * @return the war delegation mode
		 */
		public boolean getWarDelegationMode();
}
