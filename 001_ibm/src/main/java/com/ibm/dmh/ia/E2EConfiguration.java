/*
 * Reads the end-to-end definition file, located through the configured search paths, into two
 * static sets: assets from top-level Asset elements and relationships from Link elements, each
 * Link carrying a Source and a Target asset reference. Parsing problems are collected in one
 * Status object that every nested constructor appends to, rather than being thrown, so one bad
 * element does not stop the load. init clears both sets before loading, so it can be called again
 * after reconfiguration. Links are parsed only if no errors occurred up to that point. The outcome
 * is logged and, when a work item is given, attached to it.
 */
package com.ibm.dmh.ia;

import com.ibm.assetlocator.util.xml.XPathAPI;
import com.ibm.dmh.logger.Logger;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.model2.AssetType;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.msg.WsaaMessage;
import com.ibm.dmh.qp.AbstractWork;
import com.ibm.dmh.ui.CountViewConfig;
import com.ibm.dmh.ui.Status;
import com.ibm.dmh.uiview.wizard.reldef.UserDefRelDef;
import com.ibm.wsaa.util.ConfigMgr;
import com.ibm.wsaa.util.StringUtils;
import com.ibm.wsaa.util.XmlLoader;
import com.ibm.wsaa.util.vars.VarResolver;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Wrapper class for load of wsaa-e2e.xml
 */
public class E2EConfiguration
{
	/** Returns the object's copyright statement. */
	static final String copyright =
		"Licensed Material - Property of IBM\n" +
		"5655-D92\n" +
		"(C) Copyright IBM Corp. 2004\n" +
		"The source code for this program is not published or otherwise\n" +
		"divested of its trade secrets, irrespective of what has been\n" +
		"deposited with the U.S. Copyright Office.";

	/**
	 * Used both to locate the file and as the label in status and log messages.
	 */
	public final static String configFileName = "wsaa-e2e.xml";

	/**
	 * Accepted values of a Link direction attribute. Any other non-empty value adds an error to
	 * the status, but that alone does not stop the link from being added.
	 */
	public final static String REL_DIR_1WAY = "1";

	public final static String REL_DIR_2WAY = "2";

	/**
	 * One top-level Asset element with its attributes and nested Property name/value pairs.
	 */
	public

	static class E2EAsset
	{
		public final String id;

		public final String name;

		public final String type;

		public final String description;

		public final java.util.Map properties;

		public

		E2EAsset(Element e, Status status)
		{
			// A missing id, name or type is recorded in the status, but construction continues and
			// the field is left null. A missing description becomes the empty string.
			this.id = StringUtils.getString(e.getAttribute("id"), null);
			if (this.id == null)
			{
				status.addErrorMsg("<Asset> missing required attribute 'id': " + e,
						"Missing required attribute");
			}
			this.name = StringUtils.getString(e.getAttribute("name"), null);
			if (this.name == null)
			{
				status.addErrorMsg("<Asset> missing required attribute 'name': " + e,
						"Missing required attribute");
			}
			this.type = StringUtils.getString(e.getAttribute("type"), null);
			if (this.type == null)
			{
				status.addErrorMsg("<Asset> missing required attribute 'type': " + e,
						"Missing required attribute");
			}
			this.description = StringUtils.getString(e.getAttribute("description"), "");

			this.properties = new java.util.HashMap();
			try {
				// The relative XPath selects only direct Property children. A repeated property
				// name keeps the last value, because the map put overwrites the earlier one.
				NodeList nl = XPathAPI.selectNodeList(e, "Property");
				for (int j = 0; j < nl.getLength(); ++j)
				{
					Element propElem = (Element) nl.item(j);
					String name = StringUtils.getString(propElem.getAttribute("name"), null);
					String val  = StringUtils.getString(propElem.getAttribute("value"), null);
					if ((name == null) || (val == null))
					{
						status.addErrorMsg("<Property> missing required attribute(s): " + e,
							"Missing required attribute");
					}
					this.properties.put(name, val);
				}
			} catch (javax.xml.transform.TransformerException te) {
				status.addException(null, null, te);
			}
		}

		public
		String toString()
		{
			return "{E2EAsset name=" + this.name + " type=" + this.type + " id=" + this.id + "}";
		}
	}

	/**
	 * Describes one end of a Link, either the Source or the Target element: the resolved asset
	 * type and the constraints used to search for matching assets.
	 */
	public static
	class E2EAssetRef {

		public AssetType assetType;

		/**
		 * Keys are "AssetType.id", "Asset.name", raw attribute names from Search attribute=, ","
		 * for criteria strings, and "Attribs.ignoreCase".
		 */
		public final java.util.Map searchConstraints = new java.util.HashMap();

		public final java.util.Map columnConstraints = new java.util.HashMap();

		/**
		 * The edge argument is the child element name, such as "Source". AssetRef is preferred,
		 * and DBAssetRef is the fallback for the older syntax.
		 */
		public
		E2EAssetRef(Element e, String edge, Status status)
		{
			Node assetRefNode = null;
			Node dbAssetRefNode = null;

			String assetTypeName = "";
			String edgeQual = "";
			try {
				edgeQual = "/AssetRef";
				// The path is relative to the Link element; for example "Source/AssetRef".
				assetRefNode = XPathAPI.selectSingleNode(e, edge+edgeQual);
			} catch (javax.xml.transform.TransformerException te) {
				status.addException(null, null, te);
			}
			try {
				dbAssetRefNode = XPathAPI.selectSingleNode(e, edge+"/DBAssetRef");
			} catch (javax.xml.transform.TransformerException te) {
				status.addException(null, null, te);
			}
			if (assetRefNode == null)
			{ // Old deprecated syntax
				// edgeQual is switched here so that the later Search lookup reads the children of
				// DBAssetRef instead.
				edgeQual = "/DBAssetRef";
				assetRefNode = dbAssetRefNode;
			}

			if (assetRefNode != null)
			{
				// Get assetTypeName
				Node assetTypeNameNode = assetRefNode.getAttributes().getNamedItem("assetTypeName");
				// When assetTypeName is absent, the DBAssetRef table attribute is used instead,
				// provided that element exists.
				if ((assetTypeNameNode == null) && (dbAssetRefNode != null))
				{
					assetTypeNameNode = dbAssetRefNode.getAttributes().getNamedItem("table");
				}
				if (assetTypeNameNode != null)
				{
					assetTypeName = StringUtils.getString( assetTypeNameNode.getNodeValue(),
							AssetType.UNKNOWN_TYPE.getName() );
				}
				// With no attribute, assetTypeName stays "" and the lookup falls back to
				// UNKNOWN_TYPE. Unsupported types are also forced to UNKNOWN_TYPE. So assetType is
				// left null only when neither ref element was found, which is the case init checks
				// for.
				assetType = AssetType.lookup(assetTypeName, AssetType.UNKNOWN_TYPE);
				if (!supportedAssetType())
				{
					status.addErrorMsg("<DBAssetRef assetTypeName=...>: " + assetTypeNameNode,
						"Unsupported asset type");
					assetType = AssetType.UNKNOWN_TYPE;
				}

				String name = "AssetType.id";
				// The type constraint is stored before any Search element is read.
				searchConstraints.put(name, this.assetType.getName());
				try {
					NodeList nl = XPathAPI.selectNodeList(e, edge+edgeQual+"/Search");
					for (int j = 0; j < nl.getLength(); ++j)
					{
						Element searchElem = (Element) nl.item(j);
						String elemAttribute = StringUtils.getString( searchElem.getAttribute("name"),
							null );
						if (elemAttribute != null)
						{
							// Several Search name= entries are joined. For example, names "A" and
							// then "B" give "A, B".
							name = "Asset.name";
							String value = elemAttribute;
							if (searchConstraints.containsKey(name)) {
								value = searchConstraints.get(name) + ", " + value;
							}
							if (value.length() > 0)
							{
								searchConstraints.put(name, value);
							}
							else
							{
								status.addErrorMsg("<Search name=...>: " + searchElem,
									"Missing name");
							}
						}
						elemAttribute = StringUtils.getString( searchElem.getAttribute("attribute"),
							null );
						if (elemAttribute != null)
						{
							name = elemAttribute;
							// hasAttribute separates an absent value from value="", so an empty
							// value is accepted. A repeated attribute name overwrites the earlier
							// value.
							String value = searchElem.hasAttribute("value") ? searchElem.getAttribute("value") : null;
							if (value != null)
							{
								searchConstraints.put(name, value);
							}
							else
							{
								status.addErrorMsg("<Search attribute=... value=...>: " + searchElem,
									"Missing required value");
							}
						}

						elemAttribute = StringUtils.getString( searchElem.getAttribute("criteria"),
							null );
						if (elemAttribute != null)
						{
							// Criteria strings share the key "," and are joined with ", " in the
							// same way as names.
							name = ",";
							String value = elemAttribute;
							if (searchConstraints.containsKey(name)) {
								value = searchConstraints.get(name) + ", " + value;
							}
							if (value.length() > 0)
							{
								searchConstraints.put(name, value); // Comma delimited string of attribute val
							}
							else
							{
								status.addErrorMsg("<Search criteria=...>: " + searchElem,
									"Missing comma delimited string of 'attributeName=value's");
							}
						}

						elemAttribute = StringUtils.getString( searchElem.getAttribute("ignoreCase"),
							null );
						if (elemAttribute != null)
						{
							name = "Attribs.ignoreCase";
							String value = elemAttribute.trim();
							if (value.length() > 0)
							{
								// Only the first character is tested against y, t, n, f, o in
								// either case. So "yes", "true", "no" and "off" pass, and the
								// whole trimmed string is stored.
								boolean valid = (
									value.indexOf('y') == 0 ||
									value.indexOf('Y') == 0 ||
									value.indexOf('t') == 0 ||
									value.indexOf('T') == 0 ||
									value.indexOf('n') == 0 ||
									value.indexOf('N') == 0 ||
									value.indexOf('f') == 0 ||
									value.indexOf('F') == 0 ||
									value.indexOf('o') == 0 ||
									value.indexOf('O') == 0
								);
								if (valid) {
									searchConstraints.put(name, value);
								} else {
									status.addErrorMsg("<Search ignoreCase=...>: " + searchElem,
										"Invalid value: " + value);
								}
							}
							else
							{
								status.addErrorMsg("<Search ignoreCase=...>: " + searchElem,
									"Missing 'yes' or 'no'");
							}
						}
					}
				} catch (javax.xml.transform.TransformerException te) {
					status.addException(null, null, te);
				}
			}

			// DBColumn children are only flagged as obsolete; their content is not read.
			if (dbAssetRefNode != null) {
				try {
					NodeList nl = XPathAPI.selectNodeList(e, edge+"/DBAssetRef/DBColumn");
					if (nl.getLength() > 0)
					{
						status.addErrorMsg(e + "<DBAssetRef> and <DBColumn>: ",
							"Obsolete attributes; use <AssetRef> <SearchName> <SearchAttribute> <SearchCriteria> instead.");
					}
				} catch (javax.xml.transform.TransformerException te) {
					status.addException(null, null, te);
				}
			}

			// Neither reference form was found, so the reported error depends on whether the edge
			// element itself is missing or only its AssetRef child. The loop stops at the first
			// child whose node name equals the edge.
			if ((assetRefNode == null) && (dbAssetRefNode == null))
			{
				NodeList childNodes = e.getChildNodes();
				boolean edgeFound = false;
				Node childNode;
				for (int i = 0; (i < childNodes.getLength()) && (! edgeFound); ++i)
				{
					childNode = childNodes.item(i);
					if (edge.equals(childNode.getNodeName()))
					{
						edgeFound = true;
					}
				}
				if (! edgeFound)
				{
					status.addErrorMsg("<Link...>: ",
						"Missing required element <" + edge + "> ");
				}
				else
				{
					status.addErrorMsg("<" + edge + ">: ",
						"Missing required element <AssetRef> ");
				}
			}
		}

		/**
		 * A type is supported only if UserDefRelDef accepts it and it appears in the asset types
		 * of one of the count-view groups. The ExploreDistAssets group is searched only when
		 * Common.isDistEnabled is true.
		 */
		private
		boolean supportedAssetType()
		{
			boolean supported = UserDefRelDef.isSupportedAssetType(this.assetType);
			if (supported)
			{
				String[] supportedGroups = null;
				if ( com.ibm.wsaa.util.ConfigMgr.getBoolean("Common.isDistEnabled") )
				{
					supportedGroups = new String[] { "ExploreDistAssets", "MVS", "Common", "WebServices" };
				}
				else
				{
					supportedGroups = new String[] { "MVS", "Common", "WebServices" };
				}
				boolean found = false;
				for (int i = 0; (i < supportedGroups.length) && (! found); ++i)
				{
					String groupName = supportedGroups[i];
					CountViewConfig countViewConfig =
						CountViewConfig.lookup(groupName, (CountViewConfig) null);
					for (int j = 0; (j < countViewConfig.assetTypes.length) && (! found); ++j)
					{
						if ( countViewConfig.assetTypes[j].name.equals( this.assetType.getName() ) )
						{
							found = true;
						}
					}
				}
				if (! found) { supported = false; }
			}
			return supported;
		}
	}// End static class E2EAssetRef

	/**
	 * A Link element. Its link attributes are set by init, and only after the link passes
	 * validation.
	 */
	public
	static class E2ERel
	{
		public final E2EAssetRef _source;
		public final E2EAssetRef _target;
		public static final short DEFAULT_LINK_TYPE = 0;
		public String _linkType = null;
		public String _linkName = null;
		public String _linkDesc = null;
		public String _linkDir = null;

		public E2ERel(Element e, Status status)
		{
			this._source = new E2EAssetRef(e, "Source", status);
			this._target = new E2EAssetRef(e, "Target", status);
		}
	}

	/**
	 * Static state shared by all callers and filled only by init. E2EAsset and E2ERel do not
	 * override equals, so set membership is by identity, and duplicate elements are each kept.
	 */
	public static Set e2eAssets = new HashSet(); 
	public static Set e2eRels = new HashSet(); 

	public static
	void init(AbstractWork ppWorkItem )
	{
		Logger logger = LoggerMgr.getMainLogger();

		// Re-init in case of re-config
		e2eAssets.clear();
		// Clearing happens before loading, so a failed reload leaves the sets empty or only partly
		// filled.
		e2eRels.clear();

		Status status = new Status(configFileName+" load");

		try {

			XmlLoader xmlLoader = null;
			VarResolver vr = new VarResolver();
			try {
				// Variable references in the file are resolved through the VarResolver, and its
				// tracker warnings go into the status. If loading fails, the return still passes
				// through the finally block, so the failure is reported.
				xmlLoader = new XmlLoader(configFileName, ConfigMgr.getConfigSearchPaths(), null, vr);
				status.addErrorMsgs(configFileName, vr.getTrackerWarnings());
			} catch (Exception e) {
				logger.logErr(1, e);
				status.addException(configFileName, null, e);
				return;
			}

			Element rootElement = xmlLoader.getRootElement();
			if (! status.errorsOccurred())
			{
				try {
					if (! status.errorsOccurred())
					{
						// Get list of Asset objects
						logger.log(3, "Iterating through Asset objects...");
						// Only direct Asset children of the root element are read.
						NodeList nl = XPathAPI.selectNodeList(rootElement, "Asset");
						for (int j = 0; j < nl.getLength(); ++j)
						{
							E2EAsset ast = new E2EAsset( (Element) nl.item(j), status );
							e2eAssets.add( ast );
						}
					}

					if (! status.errorsOccurred())
					{
						// Get list of Link objects (edges of the graph)
						NodeList nl = XPathAPI.selectNodeList(rootElement, "Link");
						logger.log(3, "Iterating through Link objects...");
						for (int j = 0; j < nl.getLength(); ++j)
						{
							Element linkElem = (Element) nl.item(j);
							// The type defaults to UserDefinedLink, and any other type rejects the
							// link.
							String linkType = StringUtils.getString( linkElem.getAttribute("type"),
								"UserDefinedLink" );
							String linkName = StringUtils.getString( linkElem.getAttribute("name"),
								null );
							String linkDesc = StringUtils.getString( linkElem.getAttribute("description"),
								null );
							String linkDir = StringUtils.getString( linkElem.getAttribute("direction"),
								null );
							boolean linkInfoValid = true;

							// The 255-character limit applies to the trimmed name.
							if ((linkName != null) && (linkName.trim().length() > 255))
							{
								linkInfoValid = false;
								status.addErrorMsg("<Link name=\""+linkName+"\"" ,
									"Invalid relationship name: longer than 255 character max - link not created");
							}

							if (! linkType.equals("UserDefinedLink"))
							{
								linkInfoValid = false;
								status.addErrorMsg("<Link type=\""+linkType+"\"" ,
									"Invalid link type; only user defined relationships are supported by the end to end post processor - link not created");
							}
							if ((linkDir != null) && (linkDir.length() > 0))
							{
								if (! ( (linkDir.equals(REL_DIR_1WAY)) || (linkDir.equals(REL_DIR_2WAY)) ) )
								{
									status.addErrorMsg("<Link direction=\""+linkDir+"\"" ,
										"Invalid link direction - direction defaults to 2 (i.e., bidirectional)");
								}
							}
							// The relationship is built even when earlier checks failed, so errors
							// from its Source and Target are reported too.
							E2ERel lnk = new E2ERel( (Element) nl.item(j), status );
							// A null assetType means that no AssetRef or DBAssetRef was found for
							// that edge.
							if ((lnk._source == null) || (lnk._source.assetType == null))
							{
								linkInfoValid = false;
								status.addErrorMsg("<Link ...>" ,
									"Requires nested <Source> with assetType - link not created");
							}
							if ((lnk._target == null) || (lnk._target.assetType == null))
							{
								linkInfoValid = false;
								status.addErrorMsg("<Link ...>" ,
									"Requires nested <Target> with assetType - link not created");
							}
							if (linkInfoValid)
							{
								// The fields are assigned after the add, which is harmless because
								// membership uses identity, not field values.
								e2eRels.add( lnk );
								lnk._linkType = linkType;
								lnk._linkName = linkName;
								lnk._linkDesc = linkDesc;
								lnk._linkDir = linkDir;
							}

						} // Next link
					}
				} catch (javax.xml.transform.TransformerException te) {
					status.addException(null, null, te);
				}
			}
		} catch (Exception e) {
			logger.logErr(1, e);
			status.addException(configFileName, null, e);
		} finally {
			// Any recorded error makes the whole load a warning: the work item gets the dmh5518w
			// description and the status text as a warning. Otherwise it gets dmh5519i and the
			// status text as a message.
			if (status.errorsOccurred()) {
				logger.log(1, "Problems encountered reading end-to-end definition file: " + status);
				if (ppWorkItem != null) {
					WsaaMessage msg = MsgMgr.dmh5518w();
					ppWorkItem.setDescription(msg.toString());
					ppWorkItem.addWarning(status.toString());
				}
			} else {
				logger.log(2, status.toString());
				if (ppWorkItem != null) {
					WsaaMessage msg = MsgMgr.dmh5519i();
					ppWorkItem.setDescription(msg.toString());
					ppWorkItem.addMessage(status.toString());
				}
			}
		}
	}// End init()
}
