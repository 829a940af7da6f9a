package com.ibm.assetlocator.javaProcessor.bridge.j2eeBridge;

import com.ibm.assetlocator.javaProcessor.bridge.Component;
import com.ibm.assetlocator.javaProcessor.utils.FileLocation;

/**
 * Interface for EAR 
 * (Enterprise Archive File)
 */
public interface EarBridge extends Component {
	/**
	 * Retrieves a list War Bridge
	 * @return the list of a WAR Bridge
	 */
	public WarBridge[] getWars();

	/**
	 * Retrieves a list EJB Jar Bridge
	 * @return the list of a EJB Jar Bridge
	 */
	public EjbJarBridge[] getEjbJars();

	/**
	 * Retrieves a list J2EE Client Bridge
	 * @return the list of a J2EE Client Bridge
	 */
	public J2eeClientBridge[] getJ2eeClients();

	/**
	 * Returns the war isolation policy specified by the ear's web application
	 * extension for wars (ibm-web-ext.xml)
	 *
	 * @return <code>true</code> if wars in this EAR are isolated;
         *         <code>false</code> otherwise
	 */
	public boolean getWarIsolationPolicy();

	/**
	 * Returns the delegation mode
	 *
	 * @return the delegation mode
	 */
	public boolean getDelegationMode();
	
	/**
	 * No format is given for this value. Unlike ModuleBridge.getFileName, it declares no
	 * AssetNotFoundException.
	 */
	public String getLocation();

	/**
	 * Interface for EJB Jar
	 */
	public interface EjbJarBridge extends ModuleBridge{

		/**
		 * Interface for EJB Bean
		 */
		public interface EjbBridge extends Component{
			/**
			 * retrieves the name of the EJB bean
			 * @return the EJB Bean name
			 */
			public String getName();

			/**
			 * Retrieves the fully qualified class name of the EJB bean
			 * @return the class name
			 */
			public String getClassName();

			/**
			 * Retrieves the fully qualified name of the home interface of the EJB bean
			 * @return the home interface name
			 */
			public String getHomeInterface();

			/**
			 * Retrieves the fully qualified name of the remote interface of the EJB bean
			 * @return the remote interface name
			 */
			public String getRemoteInterface();

			/**
			 * Determines whether the given <code>location</code> is the location of this ejb
			 *
			 * @param location the location to compare this ejb to
			 * @return true if the given location is the location of this ejb, else false
			 */
			public boolean isSame(FileLocation location) throws AssetNotFoundException;
		}

		
		/**
		 * Retrieves the EJB JAR name
		 * @return the EJB Jar Name
		 */
		public String getName();
		
		/**
		 * Retrieves the list of the EJB Bean
		 * 
		 * @return the list of an EJB Bean
		 */
		public EjbBridge[] getEjbs();
	}

	/**
	 * Interface for WAR
	 */
	public interface WarBridge extends ModuleBridge{

		/**
		 * Interface for Servlet
		 */
		public interface ServletBridge extends UrlAssetBridge{
			/**
			 * Retrieves the fully qualified class name of the servlet
			 * @return the fully qualified class name
			 */
			public String getClassName();

			/**
			 * Retrieves the name of the servlet
			 * @return the servlet name
			 */
			public String getName();

			/**
			 * Determines whether the given <code>location</code> is the location of this servlet
			 *
			 * @param location the location to compare this class to
			 * @return true if the given location is the location of this servlet, else false
			 */
			public boolean isSame(FileLocation location) throws AssetNotFoundException;
		}

		/**
		 * Interface for JSP
		 */
		public interface JspBridge extends UrlAssetBridge{
			/**
			 * Retrieves the JSP name
			 * @return jsp name
			 */
			public String getName();
		}
		
		/**
		 * Interface for Url Asset
		 */
		public interface UrlAssetBridge extends Component {
			/**
			 * retrieves the parent war
			 * @return the parent war
			 */
			public WarBridge getParentWar();

			/**
			 * Retrieves url-pattern of the asset are presented by the WAR's web.xml
			 * for this JSP or Servlet.
			 *
			 * @return the url-pattern of the asset represented by this asset
			 * or <code>null</code> if this asset does not have an entry in the
			 * WAR's web.xml.
			 */
			public String[] getURLPatterns();
		}

		/**
		 * Interface for tag
		 */
		public interface TagBridge extends Component {
			/**
			 * retrieves the class name of this tag
			 * @return the class name
			 */
			public String getClassName();

			/**
			 * retrieves the name of tei
			 * @return the tei name
			 */
			public String getTeiName();

			/**
			 * Determines whether the given <code>location</code> is the location of this class
			 *
			 * @param location the location to compare this class to
			 * @return true if the given location is the location of this class, else false
			 */
			public boolean isSame(FileLocation location) throws AssetNotFoundException;
		}
		
		/**
		 * Retrieves WAR name
		 * @return the WAR name
		 */
		public String getName();

		/**
		 * Retrieves the list of Servlet
		 * @return the list of a Servlet Bridge
		 */
		public ServletBridge[] getServlets();

		/**
		 * Retrieves the list of tag
		 * @return the list of tag
		 */
		public TagBridge[] getTags();

		/**
		 * Returns the delegation mode
		 *
		 * @return the delegation mode
		 */
		public boolean getDelegationMode();

		/**
		 * retrieves the context root
		 * @return the context root
		 */
		public String getContextRoot();

		/**
		 * Get the asset in this war that implements the logic for
		 * the given url pattern.
		 * <p>
		 * The given url is not expected to include the
		 * context root of the war.  It may include the servlet path
		 * for the context and application.  If it does, that servlet path will
		 * not be accounted for by this method.
		 * <p>
		 * Not every asset will return true from "implementsJ2eeEntity"
		 * but it will implement {@link UrlAssetBridge}
		 * <p>
		 * A Servlet or JSP asset may not return a UrlAsset that it
		 * implements.
		 *
		 *
		 * @pre url != null
		 * @param url for which an asset will be found
		 * @return the asset implementing the logic for the given url
		 */
		public Component getAssetForURL(String url) throws AssetNotFoundException;

		/**
		 * Get the asset for the given fully qualified servlet mapping.
		 * This servlet mapping has the following format: http://host:port/context_root/servlet_mapping
		 *
		 * @param servletMapping the fully qualified servlet mapping
		 * @return returns the asset for the given fully qualified servlet mapping. if the servlet mapping is not found
		 * null is return
		 */
		public Component getAssetForServletMapping(String servletMapping) throws AssetNotFoundException;

	}

	/**
	 * Interface for J2EE Client
	 */
	public interface J2eeClientBridge extends ModuleBridge{
		/**
	 	 * Retrieves the client module name
		 * @return the client module name
		 */
		public String getName();

		/**
		 * Retrieves the main class of the client application
		 * @return the main class of the client application
		 */
		public String getMainClass();
	}
}
