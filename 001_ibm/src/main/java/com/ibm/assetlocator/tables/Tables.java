/*
 * Gathers the names of the DMH_ database tables as string constants in one place, with a
 * deployed-objects group and four link tables described by their own comments. Several of these
 * names are repeated in the other table interfaces, so a rename has to be made in both places.
 */
package com.ibm.assetlocator.tables;

public interface Tables {
	/**
	 * The table text is not always DMH_ plus the constant name; for example, W4AEJMSPROVIDER is
	 * DMH_W4AEJMSProvidr, so use the literal rather than deriving it.
	 */
	public final static String W4AECELL = "DMH_W4AECELL";
	public final static String W4AAPPSVR = "DMH_W4AAPPSVR"; 
	public final static String CL_W4AAPPSVR = "DMH_CL_W4AAPPSVR"; 
	/**
	 * The CL_ constants map to DMH_CL_ names; the EJB and web module names are cut short to
	 * DMH_CL_DPL_EJB_M and DMH_CL_DPL_WEB_M.
	 */
	public final static String CL_DPL_EAR = "DMH_CL_DPL_EAR"; 
	public final static String CL_DPL_EJB_MDL = "DMH_CL_DPL_EJB_M"; 
	public final static String CL_DPL_WEB_MDL = "DMH_CL_DPL_WEB_M";
	public final static String W4AENODE = "DMH_W4AENODE";
	public final static String W4AECLONE = "DMH_W4AECLONE";
	public final static String W4AEJDBCDRIVER = "DMH_W4AEJDBCDriver";
	public final static String W4AEJMSPROVIDER = "DMH_W4AEJMSProvidr";
	public final static String W4AEURLPROVIDER = "DMH_W4AEURLProvidr";
	public final static String W4AJ2CRESADPTR = "DMH_W4AJ2CResAdptr";
	public final static String W4AESERVERGROUP = "DMH_W4AESvrGroup";
	public final static String W4AJ2CCONNFACT = "DMH_W4AJ2CConnFact";
	public final static String W4AJMSCONNFACT = "DMH_W4AJMSConnFact";
	public final static String W4AJMSDEST = "DMH_W4AJMSDest";
	public final static String W4ADATASOURCE = "DMH_W4AEDataSource";
	public final static String W4AURL = "DMH_W4AEURL";
	public final static String W4AMAILSESSION = "DMH_W4AEMAILSESSON";
	public final static String W4AE_VIRTUAL_HOST = "DMH_W4AEVIRTUALHST";
	public final static String W4AGENSVR = "DMH_W4AGENSVR";
	//Deployed Objects
	public final static String DEPLOYEDEAR = "DMH_Dpl_EAR";
	public final static String DEPLOYEDWEBMODULE = "DMH_Dpl_Web_Module";
	public final static String DEPLOYEDEJBMODULE = "DMH_Dpl_Ejb_Module";	
	public final static String DEPLOYEDEJB = "DMH_Dpl_Ejb";	
	public final static String DPL_WAR_INST_INFOS = "DMH_D_WEB_MDL_IIL";
	public final static String DPL_EJBJAR_INST_INFOS="DMH_D_EJB_MDL_IIL";

	/**
	 * EAR is the same text as EarTable.EAR_TABLE_NAME.
	 */
	public final static String EAR = "DMH_EAR";
	public final static String WAR = "DMH_War";
	public final static String EJBJAR = "DMH_EjbJar";
	public final static String EJB = "DMH_Ejb";
	public final static String J2EE_CLIENT = "DMH_J2EECLIENT";
	public final static String SERVLET = "DMH_SERVLET";
	public final static String JSP = "DMH_JSP";
	public final static String TAGLIB = "DMH_TAGLIB";
	public final static String TAG = "DMH_TAG";
	public final static String HTML = "DMH_HTML";
	public final static String ARCHIVE_MANIFEST = "DMH_ARCH_MANIFEST";
	public final static String ARCHIVE = "DMH_ARCHIVE";
	public final static String XML = "DMH_XML";
	public final static String TEXT = "DMH_TEXT";
	public final static String JAVA = "DMH_JAVA";
	public final static String GENERIC = "DMH_GENERIC";
	public final static String PACKAGE = "DMH_PACKAGE";
	/**
	 * CLASSFILE and FIELDS are the same texts as ByteCodeClassTable.TABLE_NAME and
	 * FieldTable.TABLE_NAME.
	 */
	public final static String CLASSFILE = "DMH_BYTECODE_CLASS";
	public final static String METHODS="DMH_METHOD_BYTECDE";
	public final static String FIELDS="DMH_FIELD_BYTECODE";
	 public final static String REFS_H ="DMH_LINKS_H"; // H means HyperLinks
	 public final static String REFS_C ="DMH_LINKS_C"; // C means Classes Used
	 public final static String REFS_R ="DMH_LINKS_R"; // R means Resources Used (Classes loaded as as resource)
	 public final static String REFS_TC ="DMH_LINKS_TC"; // TC means Target Classes.
	 /**
	  * SYS_INFO, SRVLMAP, SCOPE_SPACE and SS_LOOKUP repeat the table names in SystemInfoTable,
	  * ServletMapTable, ScopeSpaceTable and ScopeSpaceLookupTable, so a rename has to change both
	  * places.
	  */
	 public final static String SYS_INFO ="DMH_SYS_INFO";
	 public final static String PACKAGES="DMH_PACKAGES";
	 public final static String PATHS="DMH_PATHS";
	 public final static String SRVLMAP="DMH_SRVLMAP";
	 public final static String SCOPE_SPACE="DMH_SCOPE_SPACE";
	 public final static String SS_LOOKUP="DMH_SCOPE_TO_ASSET";
}
