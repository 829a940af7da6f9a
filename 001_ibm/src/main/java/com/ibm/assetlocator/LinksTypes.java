/*
 * Declares the numeric codes and type names for the links the crawler records between discovered
 * resources, plus two processing-mode flags. Link codes are grouped by source kind in blocks of a
 * hundred (EAR 1xx, WAR 2xx, EJB 3xx, and so on up to web services at 21xx), with CONTAINMENT_
 * names for parent-to-child codes and LINK_ names for other references. Any class that implements
 * this interface can use the constants without qualification. All codes are short, so new values
 * must stay at or below 32767.
 */
package com.ibm.assetlocator;

/**
 * This interface defines the types of links discovered while crawling
 */
public interface LinksTypes {

    /** Processing Modes */
    public static final short DELETE_EACH_CRAWL_TRUE = 1;
    /**
     * The two processing modes, 1 and 2, sit below the first link code (101), so a mode value can
     * never be mistaken for a link code.
     */
    public static final short DELETE_EACH_CRAWL_FALSE = 2;
    
    /** Link types */
    public static final String TYPE_CONTAINMENT = "Containment";
    /**
     * The three string link types correspond in order to SUBTYPE_CONTAINMENT, SUBTYPE_REFERENCE
     * and SUBTYPE_HIERARCHY (2011 to 2013) further down.
     */
    public static final String TYPE_REFERENCE = "Reference";
    public static final String TYPE_HIERARCHY = "Hierarchy";

    /** EAR links */
    public static final short CONTAINMENT_WarInEar = 101;
    /**
     * EAR codes use the 101 to 106 block: the modules and descriptors contained in an enterprise
     * archive.
     */
    public static final short CONTAINMENT_J2eeClientInEar = 102;
    public static final short CONTAINMENT_EjbJarInEar = 103;
    public static final short CONTAINMENT_EAR_METAINF = 104;
    public static final short CONTAINMENT_APPLICATION_XML = 105;
    public static final short CONTAINMENT_RarInEar = 106; 

    /** WAR links */
    public static final short LINK_WELCOME_FILE = 203;
    /**
     * WAR codes use the 2xx block; this block starts at 203, and descriptor containment codes are
     * mixed in with reference codes.
     */
    public static final short LINK_ERROR_PAGE = 204;
    public static final short LINK_TAG_LIBRARY = 205;
    public static final short CONTAINMENT_SERVLET = 206;
    public static final short CONTAINMENT_WEB_XML = 207;
    public static final short CONTAINMENT_WAR_METAINF = 208;
    /**
     * A remote EJB reference from a web module; 213 is its local counterpart.
     */
    public static final short LINK_WAR_EJB_REF = 209;
    public static final short CONTAINMENT_FILTER = 210;
    public static final short CONTAINMENT_LISTENER = 211; 
    public static final short LINK_EVENT_LISTENER_CLASS = 212;
    public static final short LINK_WAR_EJB_LOCAL_REF = 213;
    
    /** EJB links */
    public static final short CONTAINMENT_EJB = 301;
    /**
     * EJB codes use the 3xx block; the numbering jumps from 308 to 311, so a new EJB code cannot
     * be assumed free just because it follows the last one in order.
     */
    public static final short LINK_EJB_BYTECODE_CLASS = 302;
    public static final short LINK_EJB_BYTECODE_HOME = 303;
    public static final short LINK_EJB_BYTECODE_REMOTE = 304;
    public static final short LINK_EJB_REF = 305;
    public static final short LINK_EJB_PRIMARY_KEY_CLASS = 306;
    public static final short CONTAINMENT_EJB_JAR_XML = 307;
    public static final short CONTAINMENT_EJB_JAR_METAINF = 308;
    /**
     * The query-method links split into local (311) and remote (312) variants, just as the
     * bytecode interface links split into remote (304) and local (315).
     */
    public static final short LINK_EJB_QUERY_LOCAL_METHOD = 311;
    public static final short LINK_EJB_QUERY_REMOTE_METHOD = 312;
    public static final short LINK_EJB_RELATION = 313;
    public static final short LINK_EJB_BYTECODE_LOCAL_HOME = 314;
    public static final short LINK_EJB_BYTECODE_LOCAL = 315;
    public static final short LINK_EJB_LOCAL_REF = 316;
    
    /** Application Client links */
    public static final short CONTAINMENT_APPLICATION_CLIENT_XML = 401;
    /**
     * Application client codes use the 4xx block and mirror the EAR/WAR pattern of descriptor,
     * META-INF and EJB reference.
     */
    public static final short CONTAINMENT_J2EE_CLIENT_METAINF = 402;
    public static final short LINK_J2EE_CLIENT_EJB_REF = 403;

    /** Java links */
    public static final short LINK_JAVA_IMPLEMENTS = 503;
    /**
     * Source-level Java codes share their last two digits with the bytecode codes below: 503/603
     * implements, 504/604 extends and 511/611 fallback class-to-class.
     */
    public static final short LINK_JAVA_EXTENDS = 504;
    /** use this link internaly when no specific type is found */
    public static final short LINK_JAVA_CLASS2CLASS = 511;

    /** Java Byte Code links */
    public static final short LINK_IMPLEMENTS = 603;
    /**
     * Bytecode codes use the 6xx block and add method, field and type links that the source-level
     * 5xx block lacks.
     */
    public static final short LINK_EXTENDS = 604;
    /** use this link internaly when no specific type is found */
    public static final short LINK_CLASS2CLASS = 611;
    public static final short LINK_METHOD2CLASS = 612;
    public static final short LINK_METHOD2FIELD = 613;
    public static final short LINK_METHOD2METHOD = 614;
    /**
     * The two bytecode containment codes, 620 and 621, start a separate sub-range inside the 6xx
     * block, after the 611 to 614 link codes.
     */
    public static final short CONTAINMENT_MethodInByteCode = 620;
    public static final short CONTAINMENT_FieldInByteCode = 621;
    public static final short LINK_FIELD2TYPE = 622;
    

    /** HTML links */
    public static final short LINK_HTML_A_HREF = 801;
    /**
     * HTML codes are named tag then attribute, for example LINK_HTML_IMG_SRC is the src attribute
     * of an img element; 801 to 828 form one run.
     */
    public static final short LINK_HTML_FORM_ACTION = 802;
    public static final short LINK_HTML_OBJECT_DATA = 803;
    public static final short LINK_HTML_OBJECT_USEMAP = 804;
    public static final short LINK_HTML_EMBED_PLUGINSPAGE = 805;
    public static final short LINK_HTML_EMBED_SRC = 806;
    public static final short LINK_HTML_EMBED_CODE = 807;
    public static final short LINK_HTML_EMBED_CODEBASE = 808;
    public static final short LINK_HTML_EMBED_PLUGINSURL = 809;
    public static final short LINK_HTML_IMG_LONGDESC = 810;
    public static final short LINK_HTML_IMG_LOWSRC = 811;
    public static final short LINK_HTML_IMG_SRC = 812;
    public static final short LINK_HTML_IMG_USEMAP = 813;
    public static final short LINK_HTML_IMG_DYNSRC = 814;
    public static final short LINK_HTML_SCRIPT_SRC = 815;
    public static final short LINK_HTML_LINK_HREF = 816;
    public static final short LINK_HTML_AUTHOR_URL = 817;
    public static final short LINK_HTML_AREA_HREF = 818;
    public static final short LINK_HTML_BGSOUND_SRC = 819;
    public static final short LINK_HTML_TABLE_BACKGROUND = 820;
    public static final short LINK_HTML_TD_BACKGROUND = 821;
    public static final short LINK_HTML_TH_BACKGROUND = 822;
    public static final short LINK_HTML_TR_BACKGROUND = 823;
    public static final short LINK_HTML_FRAME_LONGDESC = 824;
    public static final short LINK_HTML_FRAME_SRC = 825;
    public static final short LINK_HTML_IFRAME_SRC = 826;
    public static final short LINK_HTML_INPUT_IMAGE_SRC = 827;
    public static final short LINK_HTML_STYLE_IMPORT_URL = 828;
    
    /**
     * A second HTML run starts at 851, apart from the 801 to 828 run, so code that checks HTML
     * links by range must cover both runs.
     */
    public static final short LINK_HTML_OBJECT_CODEBASE = 851;
    public static final short LINK_HTML_APPLET = 852;
    public static final short LINK_HTML_EMBED_CLASS = 853;
    public static final short LINK_HTML_IFRAME_LONGDESC = 854;

   
    /** JSP links */
    public static final short LINK_JSP_INCLUDE = 901;
    /**
     * JSP codes use the 9xx block and cover directives, actions, scriptlets and custom tags.
     */
    public static final short LINK_JSP_FORWARD = 902;
    public static final short LINK_JSP_USEBEAN = 903;
    /** 
      * The jsp:taglib subelement of the jsp:root element associates a taglib 
      * prefix with a tag library descriptor in a JSP document.
      */
    public static final short LINK_JSP_TAGLIB = 904;
    /** 
      * JSP container shall translate Scriptlets into Java 
      * Note that the Jasper translation methodology results 
      * in including Scriplet fragments in the _jspService method.
      */
    public static final short LINK_JSP_SCRIPTLET = 905;
    /**
     * Custom tag and plugin links follow the taglib (904) and scriptlet (905) codes documented
     * above.
     */
    public static final short LINK_JSP_TAG = 906;
    public static final short LINK_JSP_PLUGIN = 907;

    /** XML resource links */
    public static final short CONTAINMENT_XML_CONFIG = 1001;

    /** INSTALL_SHIELD links */
    public static final short LINK_INSTALL_INFO = 1002;

    /** ZIP resource links */
    public static final short CONTAINMENT_EAR = 1101;
    
    /** TLD links **/
    public static final short CONTAINMENT_TAG = 1201;
    /**
     * Tag library descriptor codes use the 12xx block: containment codes start at 1201 and
     * bytecode class links start at 1251.
     */
    public static final short CONTAINMENT_VALIDATOR = 1202;
    public static final short LINK_TAGLIB_LISTENER_CLASS = 1203;
    public static final short LINK_VALIDATOR_VALIDATOR_CLASS = 1204;
    public static final short LINK_TAG_BYTECODE_CLASS = 1251;
    public static final short LINK_TAG_TEI_CLASS = 1252;
    
    /** ZIP resource links */
    public static final short CONTAINMENT_File = 1301;
    /**
     * The 13xx block holds archive content codes: containment codes start at 1301 and manifest
     * links start at 1351.
     */
    public static final short MANIFEST_IN_ARCHIVE = 1302;
    public static final short CONTAINMENT_Package = 1303;
    public static final short LINK_ARCHIVE_MANIFEST_TO_ARCHIVE = 1351;
    public static final short LINK_ARCHIVE_MANIFEST_MAIN_CLASS = 1352;
    
    //HTML & JSP & Servlet
    public static final short LINK_SERVLET_BYTECODE_CLASS = 1401;
    /**
     * Servlets link to their bytecode class or to a JSP file, two alternative targets for one
     * servlet declaration.
     */
    public static final short LINK_SERVLET_JSP_FILE = 1402;
    
    //Filters
    public static final short LINK_FILTER_BYTECODE_CLASS = 1451;
    /**
     * Filter codes distinguish the filter class link (1451) from what the filter applies to,
     * either a URL (1452) or a servlet (1453).
     */
    public static final short LINK_URL_FILTERED_BY = 1452;
    public static final short LINK_SERVLET_FILTERED_BY = 1453;
    
    //Deployed EAR
    public static final short DEPLOYED_EAR_TO_EAR = 1501;
    /**
     * Deployed-application codes (15xx) link runtime modules back to the archives they were
     * deployed from, and modules to servers.
     */
    public static final short DEPLOYED_WEB_MODULE_TO_WAR = 1502;
    public static final short DEPLOYED_EJB_MODULE_TO_EJBJAR = 1503;
    public static final short DEPLOYED_EJB_TO_EJB = 1504;
    public static final short MODULE_TO_SERVER = 1505;
    /**
     * The reference links from 1506 to 1511 come in EJB and web variants of the same three kinds:
     * EJB reference, resource reference and resource environment reference.
     */
    public static final short LINK_DEPLOYED_EJB_EJB_REF = 1506;
    public static final short LINK_DEPLOYED_EJB_RESOURCE_REF = 1507;
    public static final short LINK_DEPLOYED_EJB_RESOURCE_ENV_REF = 1508;
    public static final short LINK_DEPLOYED_WEB_EJB_REF_DEPLOYED = 1509;
    public static final short LINK_DEPLOYED_WEB_RESOURCE_REF = 1510;
    public static final short LINK_DEPLOYED_WEB_RESOURCE_ENV_REF = 1511;
    
    // PATTERN DETECTORS
    public static final short PATTERN_DETECTOR_LINK = 1601;
    
    // PACKAGE
    public static final short CONTAINMENT_CLASS_IN_PACKAGE = 1701;
    
    /** RAR links */
    public static final short CONTAINMENT_RA_XML = 1801;
    /**
     * RAR codes (18xx) begin with two containment codes for the resource adapter descriptor and
     * META-INF.
     */
    public static final short CONTAINMENT_RAR_METAINF = 1802;

    /**
     * Codes 1803 to 1807 link a resource adapter to its factory and connection classes, each split
     * into interface and implementation.
     */
    public static final short LINK_RAR_MANAGED_CONNECTION_FACTORY_CLASS = 1803;
    public static final short LINK_RAR_CONNECTION_FACTORY_INTERFACE_CLASS = 1804;
    public static final short LINK_RAR_CONNECTION_FACTORY_IMPLEMENTATION_CLASS = 1805;
    public static final short LINK_RAR_CONNECTION_INTERFACE_CLASS = 1806;
    public static final short LINK_RAR_CONNECTION_IMPLEMENTATION_CLASS = 1807;
    
    /**
     * A single code in its own 19xx block.
     */
    public static final short LINK_TRANSITIVE_CLAUSURE_LINKS = 1901;
    
    /**
     * Subtype codes in the 2011 to 2013 range; their order matches the three type strings near the
     * top of this interface.
     */
    public static final short SUBTYPE_CONTAINMENT = 2011;
    public static final short SUBTYPE_REFERENCE = 2012;
    public static final short SUBTYPE_HIERARCHY = 2013;

    /**
     * Web service codes use the 21xx block starting at 2120; 2120 to 2132 cover the archive, WSDL
     * structure and server-side endpoints.
     */
    public static final short LINK_ARCHIVE_WEBSERVICE = 2120;
    public static final short LINK_WSDL_SERVICE = 2121;
    public static final short LINK_WSDL_SOAP_BINDING = 2122;
    public static final short LINK_WSDL_PORTTYPE = 2123;
    public static final short LINK_WSDL_TYPE = 2124;
    public static final short LINK_WSDL_IMPORT=2125;
    public static final short LINK_ENDPOINT_SERVER_WSDL=2126;
    public static final short LINK_ENDPOINT_SERVER_WSDL_SERVICE=2127;
    public static final short LINK_WSDL_SERVICE_TO_INTERFACE_BYTE_CODE_SERVER=2128;
    public static final short LINK_WSDL_TYPE_TO_CLASS=2129;
    public static final short LINK_WSDL_SERVICE_TO_PORT=2130;
    public static final short LINK_WSDL_PORT_TO_SEI_INTERFACE_SERVER=2131;
    public static final short LINK_WSDL_PORT_TO_BEAN=2132;
    
    /**
     * Client-side endpoint codes 2133 to 2136 mirror the server-side ones (2126, 2127, 2128 and
     * 2131) in the same order.
     */
    public static final short LINK_ENDPOINT_CLIENT_WSDL=2133;
    public static final short LINK_ENDPOINT_CLIENT_WSDL_SERVICE=2134;
    public static final short LINK_WSDL_SERVICE_TO_INTERFACE_BYTE_CODE_CLIENT=2135;
    public static final short LINK_WSDL_PORT_TO_SEI_INTERFACE_CLIENT=2136;
    
    /**
     * The highest code defined, linking a client endpoint to a server endpoint.
     */
    public static final short LINK_ENDPOINT_CLIENT_SERVER=2137;
    

  
}
