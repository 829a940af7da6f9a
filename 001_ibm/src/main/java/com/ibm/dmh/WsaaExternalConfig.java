package com.ibm.dmh;

import com.ibm.dmh.metrics.config.MetricsConfig;
import com.ibm.dmh.model2.AssetType;
import com.ibm.dmh.msg.WsaaException;
import com.ibm.dmh.ui.DetailViewConfig;
import com.ibm.dmh.ui.Prop;
import com.ibm.dmh.util.ArrayUtils;
import com.ibm.dmh.util.DmhRequest;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * This class is the configuration class for WSAA APIs.   Currently this class contains all of 
 * the constants that clients need to configure our APIs, plus the logic that decides which
 * asset types, attributes and relationships are exposed.
 */
public class WsaaExternalConfig {

	static final String copyright = "Licensed Material - Property of Example Corp\n"
			+ "5655-D92\n"
			+ "(C) Copyright Example Corp. 2004\n"
			+ "The source code for this program is not published or otherwise\n"
			+ "divested of its trade secrets, irrespective of what has been\n"
			+ "deposited with the U.S. Copyright Office.";

	public final static int       ID_EXTERNAL_TOOL      = 1000600;  // the tool id for ExternalTool
	public final static int       ExternalAnnotationAttributeCode = 154;  // Attribute code for an external annotation

	/**
	 * Only initialize() sets this, and nothing in this class clears it. The supported list and the
	 * attribute map are therefore computed once, on the first public call, and AssetLocator types
	 * that appear later are not picked up.
	 */
	private static volatile boolean initialized = false;

	public final static String RelationshipName_AnalysisMessages = "AnalysisMessages";
	public final static String RelationshipName_BatchJob         = "BatchJob";
	public final static String RelationshipName_CicsTransaction  = "CicsTransaction";
	public final static String RelationshipName_Container        = "Container";
	public final static String RelationshipName_DataElementImmediateChildren  = "ImmediateChildren";
	public final static String RelationshipName_DataElements                  = "DataElements";
	public final static String RelationshipName_DataElementsTopLevel          = "DataElementsTopLevel";
	public final static String RelationshipName_DataSet                       = "DataSet";
	public final static String RelationshipName_DataStore                     = "DataStore";
	public final static String RelationshipName_Db2Column                     = "Db2Column";
	public final static String RelationshipName_Db2Table                      = "Db2Table";
	public final static String RelationshipName_EntryPoint                    = "EntryPoint";
	public final static String RelationshipName_File                          = "File";
	public final static String RelationshipName_FilesNeededToBuild            = "FilesNeededToBuild";
	public final static String RelationshipName_FormalParameterDeas           = "FormalParameterDataElement";
	public final static String RelationshipName_IORecordDea                   = "IORecordDataElement";
	public final static String RelationshipName_ImpactedAsset                 = "ImpactedAsset";
	
	public final static String RelationshipName_ImsTransaction                = "ImsTransaction";
	public final static String RelationshipName_Program                       = "Program";
	public final static String RelationshipName_ProgramsThatIncludeThis       = "ProgramsThatIncludeThis";
	public final static String RelationshipName_RunUnit                       = "RunUnit";
	public final static String RelationshipName_Statements                    = "Statements";
	public final static String RelationshipName_Site                          = "Site";
	public final static String RelationshipName_ControlTransferStatements     = "ControlTransferStatements";
    
    public final static String RelationshipName_StatementsWhereReferenced     = "StatementsWhereReferenced";
    public final static String RelationshipName_StatementsWhereModified       = "StatementsWhereModified";

    public final static String RelationshipName_Contains = "Contains";
    public final static String RelationshipName_ContainedIn = "ContainedIn";

	public final static String AttributeName_Name                = "Name";
	public final static String AttributeName_Site                = "Site";
	public final static String AttributeName_ContainerName       = "ContainerName";
	public final static String AttributeName_ContainerAccessMethod   = "ContainerAccessMethod";
	public final static String AttributeName_FileName            = "FileName";
	public final static String AttributeName_SourceLocation      = "SourceLocation";
	public final static String AttributeName_DetailsURL          = "DetailsURL";
	/**
	 * Clients see the string value, not the constant's name. Editing the value renames the
	 * attribute for them.
	 */
	public final static String AttributeName_AnalysisStaus       = "AnalysisStatus";
	public final static String AttributeName_ExternalAnnotation = "ExternalAnnotation";
	public final static String AttributeName_Language            = "Language";
	public final static String AttributeName_FileType            = "FileType";
	public final static String AttributeName_ViewSourceURL          = "ViewSourceURL";
	public final static String AttributeName_ProgramStructureURL    = "ProgramStructureURL";
	public final static String AttributeName_ProgramName         = "ProgramName";
	public final static String AttributeName_FileSource          = "FileSource";
	public final static String AttributeName_RegionName          = "RegionName";
	public final static String AttributeName_GroupName           = "GroupName";
	public final static String AttributeName_RunUnitName         = "RunUnitName";
	public final static String AttributeName_Db2Table            = "Db2Table";
	public final static String AttributeName_DefinitionLine           = "DefinitionLine";
	public final static String AttributeName_DefinitionColumn         = "DefinitionColumn";
	public final static String AttributeName_ParentAssetId            = "ParentAssetId";
	public final static String AttributeName_Level                    = "Level";
	public final static String AttributeName_Type                     = "Type";
	/**
	 * As with AnalysisStatus, the string value as spelled here is the attribute name clients see.
	 */
	public final static String AttributeName_PhysicalLength           = "PhisicalLength";
	public final static String AttributeName_LogicalLength            = "LogicalLength";
	public final static String AttributeName_InitialValue             = "InitialValue";
	public final static String AttributeName_Scale                    = "Scale";
	public final static String AttributeName_DeclaredInCopy           = "DeclaredInCopy";
	
	/**
	 * This has the same value as AttributeName_Name, so a Statement exposes its name under "Name".
	 */
	public final static String AttributeName_StatementName            = "Name";
	public final static String AttributeName_StatementTypeId          = "StatementTypeId";
	public final static String AttributeName_StatementNumber          = "StatementNumber";
	public final static String AttributeName_FileLineNumber           = "FileLineNumber";
	public final static String AttributeName_VerbColumn               = "VerbColumn";
	public final static String AttributeName_ProgramId                = "ProgramId";
	public final static String AttributeName_FileId                   = "FileId";
    
    public final static String AttributeName_NumberOfLinesInFile           = "NumberOfLinesInFile";
    public final static String AttributeName_NumberOfBlankLines            = "NumberOfBlankLines";
    public final static String AttributeName_NumberOfCommentLines          = "NumberOfCommentLines";
    public final static String AttributeName_NumberOfNoncommentLines        = "NumberOfNoncommentLines";
    public final static String AttributeName_NumberOfLinesInProgram         = "NumberOfLinesInProgram";
    public final static String AttributeName_NumberOfSplittingNodes        = "NumberOfSplittingNodes";
    public final static String AttributeName_NumberOfVariablesDefined      = "NumberOfVariablesDefined";
    /**
     * The exposed name is the string value, which differs from the constant's name.
     */
    public final static String AttributeName_NumberOfExtrenalCtrlFlowTransfers = "NumberOfExternalControlFlowTransfers";
    public final static String AttributeName_HalsteadEffort                = "HalsteadEffort";
    public final static String AttributeName_EssentialComplexity           = "EssentialComplexity";
    public final static String AttributeName_CyclomaticComplexity          = "CyclomaticComplexity";
    public final static String AttributeName_NumberOfScreenIOs             = "NumberOfScreenIOs";
    public final static String AttributeName_NumberOfDataIOs               = "NumberOfDataIOs";
    public final static String AttributeName_EBusinessTransformationIndex  = "EBusinessTransformationIndex";
    public final static String AttributeName_Db2SystemName                 = "Db2SystemName";
	public final static String AttributeName_Length					       = "Length";
    public final static String AttributeName_Label 					       = "Label";
    public final static String AttributeName_CanBeImpactSeed               = "CanBeImpactSeed";
	public final static String AttributeName_FfsIp						   = "FfsIp";
    public final static String AttributeName_HttpIp						   = "HttpIp";

	// Asset Type Names we support
    public final static String AssetTypeName_Program            = "Program";
    public final static String AssetTypeName_Statement          = "Statement";
    public final static String AssetTypeName_DataElement        = "DataElement";
    public final static String AssetTypeName_RunUnit            = "RunUnit";
    public final static String AssetTypeName_CicsTranscation    = "CicsTransaction";
    public final static String AssetTypeName_BatchJob           = "BatchJob";
    public final static String AssetTypeName_File               = "File";
    public final static String AssetTypeName_CicsOnlineRegion   = "CicsOnlineRegion";
	public final static String AssetTypeName_EntryPoint         = "EntryPoint";
    public final static String AssetTypeName_Container          = "Container";
    public final static String AssetTypeName_Site               = "Site";
    public final static String AssetTypeName_Application        = "Application";
    public final static String AssetTypeName_Project            = "Project";
    public final static String AssetTypeName_ImsTransaction     = "ImsTransaction";
	public final static String AssetTypeName_ImsSubsystem       = "ImsSubsystem";
    public final static String AssetTypeName_CicsGroup          = "CicsGroup";
    public final static String AssetTypeName_Db2Table           = "Db2Table";
    public final static String AssetTypeName_Db2Column          = "Db2Column";
    public final static String AssetTypeName_DataSet            = "DataSet";
    public final static String AssetTypeName_DataStore          = "DataStore";
    public final static String AssetTypeName_AppServer          = "AppServer";
    public final static String AssetTypeName_Archive            = "Archive";
    public final static String AssetTypeName_ArchiveManifest    = "ArchiveManifest";
    public final static String AssetTypeName_BytecodeClass      = "BytecodeClass";
    public final static String AssetTypeName_Cpp                = "Cpp";
    public final static String AssetTypeName_Ear                = "Ear";
    public final static String AssetTypeName_Ejb                = "Ejb";
    public final static String AssetTypeName_EjbJar             = "EjbJar";
    public final static String AssetTypeName_GenericServer      = "GenericServer";
    public final static String AssetTypeName_J2cConnectionFactory    = "J2cConnectionFactory";
    public final static String AssetTypeName_J2cResourceAdapter  = "J2cResourceAdapter";
    public final static String AssetTypeName_J2eeClient         = "J2eeClient";
    public final static String AssetTypeName_JavaClass          = "JavaClass";
    public final static String AssetTypeName_JavaPackage        = "JavaPackage";
    public final static String AssetTypeName_Rar                = "Rar";
    public final static String AssetTypeName_ServerGroup        = "ServerGroup";
    public final static String AssetTypeName_VirtualHost        = "VirtualHost";
    public final static String AssetTypeName_War                = "War";
    public final static String AssetTypeName_Xml                = "Xml";
    
    public final static String AssetTypeName_Message            = "Message";
	
    // Asset Type Attributes we support for batch job
	public final static String AttributeName_NumberOfDds            = "NumberOfDds";
	public final static String AttributeName_NumberOfSteps          = "NumberOfSteps";

	// Asset Type Attributes we support for IMS transactions
	public final static String AttributeName_ImsSubsystem             = "ImsSubsystem";
	public final static String AttributeName_ImsPsbName               = "ImsPsbName";
	
	/**
	 * This stays null until initialize() runs. Read it through getAssetTypeNamesSupported.
	 */
	private static String[] AssetTypeName_Supported = null;

	/**
	 * For MVS, we support a fixed set of known asset type names.
	 */
	private static final String[] AssetTypeName_SupportedMvs = new String[] {
		    AssetTypeName_Program, 
		    AssetTypeName_DataElement,
		    AssetTypeName_Statement,
		    AssetTypeName_RunUnit,
		    AssetTypeName_CicsTranscation,
		    AssetTypeName_BatchJob,
		    AssetTypeName_File,
		    AssetTypeName_CicsOnlineRegion,
		    AssetTypeName_EntryPoint,
		    AssetTypeName_Container,
		    AssetTypeName_Site,
		    AssetTypeName_Application,
		    AssetTypeName_Project,
		    AssetTypeName_ImsTransaction,
		    AssetTypeName_ImsSubsystem,
		    AssetTypeName_CicsGroup,
		    AssetTypeName_Db2Table,
		    AssetTypeName_Db2Column,
		    AssetTypeName_DataSet,
		    AssetTypeName_DataStore,
		    AssetTypeName_Message,
	};

	/**
	 * We need to gather up and save the supported asset types.  This method accounts for the
	 * difference between z/OS and distributed.  For z/OS, the list is static.  For distributed,
	 * the list depends on the types defined to AssetLocator.
	 */
	private static void initializeSupportedAssetTypeNames() {

		// We're going to build this list and convert it to a string array at the end of
		// this method.
		List assetTypesList = new LinkedList ();

	    // Add the static MVS types that are always supported.
	    for (int i = 0; i < AssetTypeName_SupportedMvs.length; i++) {
	    	// The fixed names are added first, whether or not AssetLocator is installed, so they
	    	// always come before any distributed names in the array.
	    	assetTypesList.add(AssetTypeName_SupportedMvs[i]);
	    }
		
		// Now we need to query AssetLocator for the supported distributed types
		if (DmhRequest.isAssetLocatorInstalled()) {
			// A distributed name that equals a fixed name (File, Container) is listed once, as the
			// fixed one; the explicit put after the loop decides its list.
			String[] allTypeNames = AssetType.getAllNames();
			for (int i = 0; i < allTypeNames.length; i++) {
				// A distributed type is listed only if it has a DetailViewConfig. A null lookup
				// result or a WsaaException leaves it out without notice. This is the same config
				// that getDistributedAssetAttributeNames reads later to build the attribute list.
				if (AssetType.isValidDistributeAssetType(allTypeNames[i]) && !assetTypesList.contains(allTypeNames[i])) {
					try {
						DetailViewConfig dvc = DetailViewConfig.lookup(allTypeNames[i]);
						if (dvc != null) {
							assetTypesList.add(allTypeNames[i]);
						}
					}
					catch (WsaaException e) {
						// nop: the distributed asset type has no registered config information
					}
				}
			}
		}

		// Finally, we need to convert our list to a string array
		AssetTypeName_Supported = (String[]) assetTypesList.toArray(new String[assetTypesList.size()]);
	}
	
    /**
     * The two steps must run in this order, because the attribute map is built by walking
     * AssetTypeName_Supported, which is null until the first step finishes. The flag is set last,
     * so if either step throws, the next public call starts initialization again.
     */
    private static synchronized void initialize() {
    	if (initialized) {
    		return;
    	}
    	initializeSupportedAssetTypeNames();
    	initializeAssetTypeAttributesMap();
    	initialized = true;
    }
    
    /**
     * CanBeImpactSeed comes before DetailsURL here but after it in
     * AttributeList_GenericWithAnnotation. Callers that depend on order see different positions
     * for different types.
     */
    private final static String[] AttributeList_Generic = 
        new String[]{ AttributeName_Name, AttributeName_CanBeImpactSeed, AttributeName_DetailsURL };
    
    private final static String[] AttributeList_GenericWithAnnotation = 
        new String[]{ AttributeName_Name, AttributeName_DetailsURL, AttributeName_CanBeImpactSeed, AttributeName_ExternalAnnotation };
    
    /**
     * The keys are the exact-case asset type names. To look one up from client input, go through
     * exactCaseExternalTypeName.
     */
    private static Map AssetTypeAttributesMap = new HashMap();
    
    /**
     * The UCD for this API describes which asset attributes we expose for each asset type.
     * This is what we generate in here.
     */
    private static void initializeAssetTypeAttributesMap() {
    	String[] supportedAttributeList;
    	
    	// Iterate over the supported asset types; distributed types get their attribute names from their config
    	for (int i = 0; i < AssetTypeName_Supported.length; i++) {
        // This is the default for each supported name. Every name in AssetTypeName_SupportedMvs
        // gets its own list further down, so this value lasts only for a name that is neither
        // distributed nor listed below.
        supportedAttributeList = AttributeList_GenericWithAnnotation;
    		if (AssetType.isValidDistributeAssetType(AssetTypeName_Supported[i])) {
      		// A distributed type's list is its DetailViewConfig prop names, then DetailsURL, then
      		// CanBeImpactSeed. For example, props Owner and Size give Owner, Size, DetailsURL,
      		// CanBeImpactSeed.
      		supportedAttributeList = getDistributedAssetAttributeNames(AssetTypeName_Supported[i]);
          // This holds the same value as AttributeName_CanBeImpactSeed.
          String[] canBeImpactSeedList = {"CanBeImpactSeed"};
      		supportedAttributeList = ArrayUtils.concatenateStringArrays(supportedAttributeList, canBeImpactSeedList);
    		}
    		AssetTypeAttributesMap.put(
    			AssetTypeName_Supported[i], supportedAttributeList);
    	}
    	
    	// These explicit entries must stay after the loop. put replaces the loop's entry for the
    	// same key, so every fixed type ends up with the list given here rather than the loop's
    	// default.
    	AssetTypeAttributesMap.put(
    		AssetTypeName_CicsOnlineRegion,
      	new String[]{AttributeName_Name, AttributeName_DetailsURL, AttributeName_CanBeImpactSeed, AttributeName_ExternalAnnotation, AttributeName_Site});
    	AssetTypeAttributesMap.put(
    		AssetTypeName_CicsGroup,
    		new String[]{AttributeName_Name, AttributeName_DetailsURL, AttributeName_CanBeImpactSeed, AttributeName_ExternalAnnotation, AttributeName_Site, AttributeName_RegionName});
    	AssetTypeAttributesMap.put(
    		AssetTypeName_CicsTranscation,  // CicsTransaction
    		new String[]{AttributeName_Name, AttributeName_DetailsURL, AttributeName_CanBeImpactSeed, AttributeName_ExternalAnnotation, AttributeName_Site, AttributeName_RegionName, AttributeName_GroupName, AttributeName_RunUnitName});
    	AssetTypeAttributesMap.put(
    		AssetTypeName_Container,  
    		new String[]{AttributeName_Name, AttributeName_Site, AttributeName_CanBeImpactSeed, AttributeName_DetailsURL, AttributeName_ExternalAnnotation, AttributeName_ContainerAccessMethod, AttributeName_AnalysisStaus});
    	
    	AssetTypeAttributesMap.put(
    		AssetTypeName_File,  
    		createFileAttributeArray());
    	
    	AssetTypeAttributesMap.put(
    		AssetTypeName_Program,  
    		new String[]{
    			AttributeName_Name, AttributeName_Site, AttributeName_CanBeImpactSeed, AttributeName_ContainerName, AttributeName_ContainerAccessMethod, AttributeName_FileName, AttributeName_DetailsURL, 
        		AttributeName_AnalysisStaus, AttributeName_SourceLocation, AttributeName_Language, AttributeName_FileType, 
        		AttributeName_ViewSourceURL, AttributeName_ProgramStructureURL,
        		AttributeName_NumberOfLinesInFile, AttributeName_NumberOfBlankLines, AttributeName_NumberOfCommentLines, AttributeName_NumberOfNoncommentLines,
        		AttributeName_NumberOfLinesInProgram, AttributeName_NumberOfSplittingNodes, AttributeName_NumberOfVariablesDefined,
        		AttributeName_HalsteadEffort, AttributeName_EssentialComplexity, AttributeName_CyclomaticComplexity, AttributeName_NumberOfScreenIOs, AttributeName_NumberOfDataIOs,        		
        		AttributeName_EBusinessTransformationIndex, AttributeName_NumberOfExtrenalCtrlFlowTransfers });
    	// Unlike the other fixed types, Statement exposes no DetailsURL, Site or
    	// ExternalAnnotation.
    	AssetTypeAttributesMap.put(
    		AssetTypeName_Statement,  
    		new String[]{
    			AttributeName_StatementName, AttributeName_StatementTypeId, AttributeName_StatementNumber,
    			AttributeName_FileLineNumber, AttributeName_VerbColumn,
    			AttributeName_ProgramId, AttributeName_FileId, AttributeName_CanBeImpactSeed });
    	AssetTypeAttributesMap.put(
    		AssetTypeName_DataElement,  
    		new String[]{
    			AttributeName_Name, AttributeName_Site, AttributeName_ContainerName, AttributeName_ContainerAccessMethod, AttributeName_FileName, 
    			AttributeName_ProgramName, AttributeName_DetailsURL, AttributeName_CanBeImpactSeed, AttributeName_AnalysisStaus, AttributeName_SourceLocation,
    			AttributeName_DefinitionLine, AttributeName_DefinitionColumn, AttributeName_ParentAssetId, AttributeName_Level,
    			AttributeName_Language, AttributeName_Type, AttributeName_PhysicalLength, AttributeName_LogicalLength, AttributeName_InitialValue, AttributeName_Scale,
    			AttributeName_DeclaredInCopy });
    	AssetTypeAttributesMap.put(
    		AssetTypeName_EntryPoint,  
    		new String[]{AttributeName_Name, AttributeName_DetailsURL, AttributeName_CanBeImpactSeed, AttributeName_Site, AttributeName_ProgramName, 
    				AttributeName_Type, AttributeName_SourceLocation});
    	
    	AssetTypeAttributesMap.put(
    		AssetTypeName_RunUnit,  
      	new String[]{AttributeName_Name, AttributeName_DetailsURL, AttributeName_CanBeImpactSeed, AttributeName_ExternalAnnotation, AttributeName_Site});
    	
    	AssetTypeAttributesMap.put(
    		AssetTypeName_Site,  
    		new String[]{AttributeName_Name, AttributeName_CanBeImpactSeed, AttributeName_DetailsURL, AttributeName_FfsIp, AttributeName_HttpIp});
    	
    	// Application stores the shared AttributeList_Generic array itself, not a copy.
    	AssetTypeAttributesMap.put(
    		AssetTypeName_Application,  
    		AttributeList_Generic);
    	
    	AssetTypeAttributesMap.put(
        AssetTypeName_Project,  
        new String[]{ AttributeName_Name, AttributeName_AnalysisStaus, AttributeName_CanBeImpactSeed, AttributeName_DetailsURL });
    	
    	AssetTypeAttributesMap.put(
    		AssetTypeName_BatchJob,
    		new String[]{AttributeName_Name, AttributeName_Site, AttributeName_ContainerName, AttributeName_ContainerAccessMethod, AttributeName_FileName, AttributeName_CanBeImpactSeed, AttributeName_AnalysisStaus, AttributeName_DetailsURL, AttributeName_NumberOfLinesInFile, AttributeName_NumberOfDds, AttributeName_NumberOfSteps });

    	AssetTypeAttributesMap.put(
    		AssetTypeName_Db2Table,
    		new String[]{AttributeName_Name, AttributeName_Site, AttributeName_Db2SystemName, AttributeName_CanBeImpactSeed, AttributeName_DetailsURL });
    	
    	AssetTypeAttributesMap.put(
    		AssetTypeName_Db2Column,
    		new String[]{AttributeName_Name, AttributeName_Site, AttributeName_Db2SystemName, AttributeName_Type, AttributeName_Length, AttributeName_DetailsURL, AttributeName_CanBeImpactSeed, AttributeName_Db2Table });
    	
    	AssetTypeAttributesMap.put(
    		AssetTypeName_DataSet,
    		new String[]{AttributeName_Name, AttributeName_Site, AttributeName_CanBeImpactSeed, AttributeName_DetailsURL });
    	
    	AssetTypeAttributesMap.put(
    		AssetTypeName_DataStore,
    		new String[]{AttributeName_Name, AttributeName_Site, AttributeName_Type, AttributeName_SourceLocation, AttributeName_CanBeImpactSeed, AttributeName_DetailsURL });
    	
    	AssetTypeAttributesMap.put(
    		AssetTypeName_ImsSubsystem,  
      	new String[]{AttributeName_Name, AttributeName_Site, AttributeName_ExternalAnnotation, AttributeName_CanBeImpactSeed, AttributeName_DetailsURL});
    	
    	AssetTypeAttributesMap.put(
    		AssetTypeName_ImsTransaction,  
      	new String[]{AttributeName_Name, AttributeName_Site, AttributeName_ImsSubsystem, AttributeName_ImsPsbName, AttributeName_ExternalAnnotation, AttributeName_CanBeImpactSeed, AttributeName_DetailsURL});
      	
        // Message is external but has an empty list, so isAssetAttributeNameValid is false for
        // every attribute name on it.
        AssetTypeAttributesMap.put(
            AssetTypeName_Message,  
            new String[]{});
    }
    
    /**
     * Helper method to build the File attribute array.   We have to make separate calls
     * to get the normal File attributes and the metric attributes to be exposed.   Then
     * we must combine all those results together in this method.
     * 
     * @return String[] array containing all attribute names for a File
     */
	private static String[] createFileAttributeArray() {

		// These are the non-metric attributes
	    String[] staticFileAttributes = new String[]{
			AttributeName_Name, AttributeName_Site, AttributeName_ContainerName, AttributeName_ContainerAccessMethod, AttributeName_DetailsURL,
			AttributeName_CanBeImpactSeed, AttributeName_AnalysisStaus, AttributeName_ExternalAnnotation, AttributeName_SourceLocation, 
			AttributeName_Language, AttributeName_FileType, AttributeName_FileSource, AttributeName_ViewSourceURL };

	    // These are the metrics attributes that are exposed externally
	    String[] fileMetricsAttributes = MetricsConfig.getMetricsAttributeNamesForMetricsWithoutAttribute("exposeExternally", "false");
	    // The static names come first, followed by the metric names that MetricsConfig returns for
	    // the "exposeExternally"/"false" query. The static names keep their positions whatever
	    // metrics are configured.
	    return ArrayUtils.concatenateStringArrays(staticFileAttributes, fileMetricsAttributes);
	}
    
    /**
     * Given an asset type name, return the expected attributes for that asset type.
     * For z/OS, this method uses the static list.  For distributed, it uses the
     * attribute names gathered from the asset type's DetailViewConfig.
     * 
     * ASSERT assetTypeName is a valid asset type name.
     */
    public static String[] getAttributeNamesForAssetType(String assetTypeName) {
    	if (!initialized) {
    		initialize();
    	}

    	// An unknown name throws here instead of returning null, so callers such as
    	// isAssetAttributeNameValid never see null for a name that is not supported.
    	if (!isAssetTypeExternal(assetTypeName)) {
    		throw new RuntimeException(
    			"WsaaExternalConfig.getAttributeNamesForAssetType called with invalid asset type name: " + assetTypeName);
    	}

    	String[] aNames = null;
    	// The map lookup needs the stored spelling, so the name is first mapped to its exact-case
    	// key. The isAssetTypeExternal check above has already ensured that this key exists.
    	aNames = (String[])AssetTypeAttributesMap.get(exactCaseExternalTypeName(assetTypeName));
     	// This is the array held in the map, shared with every caller (and, for Application, with
     	// AttributeList_Generic). Writing into it changes later answers.
     	return aNames;
    }
    
    /**
     * Return the supported AssetType Name matching any case version of it.
     * If it is not one we support, return null.
     * This allows APIs to be called regardless of the case
     * of the asset type name (ie dataelement or DataElement)
     */
    public static String exactCaseExternalTypeName(String anyCase) {
    	if (!initialized) {
    		initialize();
    	}
    	// The map is a case-sensitive HashMap, so this scans every key and compares ignoring case.
    	// The input is trimmed but the keys are not, so " dataelement " returns "DataElement". If
    	// two keys differ only in case, the one returned depends on HashMap iteration order. A
    	// null argument throws NullPointerException at trim().
    	Iterator iter = AssetTypeAttributesMap.keySet().iterator();
    	String key;
    	while(iter.hasNext()) {
    		key = (String)iter.next();
    		if (key.equalsIgnoreCase(anyCase.trim())) {
    			return key;
    		}
    	}
    	return null;
    }

    /**
     * Sees if the given attribute name is an expected attribute of the given asset type.
     * Note this is a case-insensitive comparison.
     */
    public static boolean isAssetAttributeNameValid(String assetTypeName, String assetAttributeName) {
    	if (!initialized) {
    		initialize();
    	}

     	// This throws RuntimeException for a type name that is not supported, instead of returning
     	// false. A null attribute name returns false, because equalsIgnoreCase is called on the
     	// stored name.
     	String[] aNames = getAttributeNamesForAssetType(assetTypeName);
    	for (int i = 0; i < aNames.length; i++) {
    		if (aNames[i].equalsIgnoreCase(assetAttributeName)) {
    			return true;
    		}
    	}
    	return false;
    }

    /**
     * Gets the asset type name list that WSAA supports.
     */
    public static String[] getAssetTypeNamesSupported() {
    	if (!initialized) {
    		initialize();
    	}

     	// This returns the stored array itself, so a caller writing into it changes what every
     	// later call sees.
     	return AssetTypeName_Supported;
    }
    
    /**
     * Uses the DetailViewConfig of a distributed asset type to pick up its supported attribute
     * names, followed by DetailsURL.
     * Returns null if the asset type or its DetailViewConfig cannot be found.
     */
    private static String[] getDistributedAssetAttributeNames(String typeName) {
    	String[] attributeNames = null;
		try {
			AssetType assetType = AssetType.lookup(typeName, null);
			if (assetType == null) {
				// This exception and the one below are caught at the end of the method. A missing
				// type or config therefore prints a stack trace and returns null rather than
				// throwing.
				throw new WsaaException("Distributed asset type not found: [" + typeName + "]");
			}

			DetailViewConfig dvc = DetailViewConfig.lookup(assetType.name);
			if (dvc == null) {
				throw new WsaaException("DetailViewConfig object not found for asset type [" + assetType.name + "]");
			}

			// A config with null props still yields a one-element list holding DetailsURL.
			Prop[] names = dvc.props;
			List attributeList = new LinkedList ();
			if (names != null) {
				for (int i = 0; i < names.length; i++) {
					attributeList.add(names[i].name);
				}
			}
			// DetailsURL is always appended last, even when the props already include it, so the
			// name can appear twice.
			attributeList.add("DetailsURL");
			attributeNames = (String[]) attributeList
					.toArray(new String[attributeList.size()]);
		} catch (WsaaException e) {
			e.printStackTrace();
		}

    	return attributeNames;
    }

    /**
     * Given an asset type name, return the relationship names for that asset type.
     * ASSERT assetTypeName is valid.
     */
    public static String[] getRelationshipNamesForAssetType(String assetTypeName) {
    	if (!initialized) {
    		initialize();
    	}

     	String[] relationshipsSupported = null;

     	// We don't support all relationship names for every asset type.  If we don't support any,
     	// we return an empty array.  A null asset type name returns null.
     	if (assetTypeName != null) {
    	// Names are compared ignoring case. Unlike getAttributeNamesForAssetType, a name that is
    	// not supported does not throw; it falls through to the empty array.
    	if (assetTypeName.equalsIgnoreCase(AssetTypeName_Application)) {
    		relationshipsSupported = new String[]{ RelationshipName_CicsTransaction, RelationshipName_ImsTransaction, RelationshipName_Db2Table, RelationshipName_DataSet, RelationshipName_File, RelationshipName_Program };
    	} 
    	else if (assetTypeName.equalsIgnoreCase(AssetTypeName_Program)) {
    		relationshipsSupported = new String[]{ RelationshipName_FilesNeededToBuild, 
    				RelationshipName_DataElements, RelationshipName_DataElementsTopLevel, RelationshipName_Statements, RelationshipName_ControlTransferStatements, 
    				RelationshipName_AnalysisMessages, RelationshipName_EntryPoint, RelationshipName_RunUnit, RelationshipName_BatchJob, RelationshipName_CicsTransaction, 
    				RelationshipName_ImsTransaction, RelationshipName_Db2Table, RelationshipName_Db2Column, RelationshipName_DataSet, RelationshipName_DataStore, RelationshipName_Site, RelationshipName_Container };
    	} 
    	else if (assetTypeName.equalsIgnoreCase(AssetTypeName_EntryPoint)) {
    		relationshipsSupported = new String[]{ RelationshipName_FormalParameterDeas };
    	}        		
    	else if (assetTypeName.equalsIgnoreCase(AssetTypeName_RunUnit)) {
    		relationshipsSupported = new String[]{ RelationshipName_Program, RelationshipName_BatchJob, RelationshipName_CicsTransaction, RelationshipName_ImsTransaction };
    	}        		
    	else if (assetTypeName.equalsIgnoreCase(AssetTypeName_CicsTranscation)) {
    		relationshipsSupported = new String[]{ RelationshipName_RunUnit, RelationshipName_Program };
    	}        		
    	else if (assetTypeName.equalsIgnoreCase(AssetTypeName_ImsTransaction)) {
    		relationshipsSupported = new String[]{ RelationshipName_RunUnit, RelationshipName_Program };
    	}        		
    	else if (assetTypeName.equalsIgnoreCase(AssetTypeName_File)) {
    		relationshipsSupported = new String[]{ RelationshipName_AnalysisMessages, RelationshipName_ProgramsThatIncludeThis, RelationshipName_Site, RelationshipName_Container};
    	} 
    	else if (assetTypeName.equalsIgnoreCase(AssetTypeName_DataElement)) {
    		relationshipsSupported = new String[]{ RelationshipName_DataElementImmediateChildren, RelationshipName_StatementsWhereReferenced, RelationshipName_StatementsWhereModified, RelationshipName_Program};
    	}
    	else if (assetTypeName.equalsIgnoreCase(AssetTypeName_Db2Table)) {
    		relationshipsSupported = new String[]{ RelationshipName_Db2Column };
    	}
    	else if (assetTypeName.equalsIgnoreCase(AssetTypeName_Db2Column)) {
    		relationshipsSupported = new String[]{ RelationshipName_Db2Table };
    	}        		
    	else if (assetTypeName.equalsIgnoreCase(AssetTypeName_DataSet)) {
    		relationshipsSupported = new String[]{ RelationshipName_BatchJob, RelationshipName_Program };
    	}
    		else if (assetTypeName.equalsIgnoreCase(AssetTypeName_DataStore)) {
				relationshipsSupported = new String[] { RelationshipName_DataSet, RelationshipName_Program,  RelationshipName_IORecordDea };
			}
    	else if (assetTypeName.equalsIgnoreCase(AssetTypeName_Project)) {
      	relationshipsSupported = new String[]{ RelationshipName_ImpactedAsset };
      }
    	else if (AssetType.isValidDistributeAssetType(assetTypeName)) {
    		relationshipsSupported = new String[]{ RelationshipName_Contains, RelationshipName_ContainedIn };
    	}
    	else {
    		// Supported types with no relationships also reach this branch, such as Statement,
    		// Site, Container, CicsGroup and Message.
    		relationshipsSupported = new String[0];
    	}
     	}
     	return relationshipsSupported;
    }
    
    /**
     * Sees if the given relationship name is an expected relationship of the given asset type.
     * Note this is a case-insensitive comparison.
     */
    public static boolean isAssetRelationshipNameValid(String assetTypeName, String assetRelationshipName) {
    	if (!initialized) {
    		initialize();
    	}

     	String[] aNames = getRelationshipNamesForAssetType(assetTypeName);
    	for (int i = 0; i < aNames.length; i++) {
    		// The call is made on the relationship name. A null relationship name therefore throws
    		// NullPointerException when the type has at least one relationship, and returns false
    		// when the list is empty.
    		if (assetRelationshipName.equalsIgnoreCase(aNames[i])) {
    			return true;
    		}
    	}
    	return false;
    }
    
    /**
     * An asset type is external if it is one of the supported asset types (compared case-insensitively).
     */
    public static boolean isAssetTypeExternal(String assetTypeName) {
    	if (!initialized) {
    		initialize();
    	}

    	// External means a key of the attribute map, matched ignoring case and surrounding spaces.
    	if (exactCaseExternalTypeName(assetTypeName) != null) {
    		return true;
    	}

    	return false;
    }
    
    /**
     * Returns whether the given universal asset type is valid for our APIs
     * 
     * @param requestedAssetTypeName
     * @return boolean Whether the asset type is valid
     */
    public static boolean isValidUniversalAssetType(String requestedAssetTypeName) {
    	if (!initialized) {
    		initialize();
    	}
    	
    	if (requestedAssetTypeName == null) {
    		return false;
    	}
    	
    	boolean valid = false;
    	
    	// Unlike the other checks here, this comparison is case-sensitive: "Message" is valid and
    	// "message" is not. No other name is a valid universal type.
    	if (requestedAssetTypeName.equals(AssetTypeName_Message)) {
    		valid = true;
    	}
    	
    	return valid;
    }

    /**
     * Is an asset type "deletable"?  This is currently defined as one that can be deleted through
     * our "Delete API".
     * 
     * @param assetTypeName
     * @return  true if assettype is deletable. Otherwise, false (be default).
     */
    public static boolean isAssetTypeDeletable(String assetTypeName) {
	if (!initialized) {
		initialize();
	}
	
	// The type does not have to be external. The three names below match ignoring case; anything
	// else, and null, give false.
	if (assetTypeName == null) {
		return false;
	}
	
	// Project, File and Container asset types are deletable
	if (AssetTypeName_File.equalsIgnoreCase(assetTypeName)) {
		return true;
	}
	
	if (AssetTypeName_Container.equalsIgnoreCase(assetTypeName)) {
		return true;
	}
	
	if (AssetTypeName_Project.equalsIgnoreCase(assetTypeName)) {
		return true;
	}
	
	return false;
    }
    
    /**
     * Given an asset type, can we use it to form an asset URL?
     * Currently, this is external z/OS asset types except Statement, or valid distributed asset types.
     */
    public static boolean isAssetTypeUrlApi(String assetTypeName) {
    	if (!initialized) {
    		initialize();
    	}

    	// Statement is rejected first, ignoring case, even though it is an external type.
    	if (AssetTypeName_Statement.equalsIgnoreCase(assetTypeName)) {
    		return false;
    	}
    	
    	// Both tests must pass: the name must be a key of the attribute map, and one of the
    	// platform checks must accept it. A null name passes the Statement test and then throws
    	// NullPointerException inside isAssetTypeExternal.
    	if (isAssetTypeExternal(assetTypeName)) {
    		if (AssetType.isValidDistributeAssetType(assetTypeName) || AssetType.isValidZOSAssetType(assetTypeName)) {
    			return true;
    		}
    	}

    	return false;
    }
}
