package com.ibm.dmh.model;

import com.ibm.dmh.model2.AssetType;
import com.ibm.dmh.msg.WsaaException;
import com.ibm.dmh.ui.SqlUtil;
import com.ibm.dmh.util.DmhLog;
import com.ibm.dmh.util.DmhRequest;

import java.sql.Types;

/**
 * Provides model utility services.
 *
 */

public final class DmhModel {
    /**
     * Returned by toString; it holds no model state.
     */
    static final String copyright = "Licensed Material - Property of Acme\n"
							  + "5655-D92\n"
							  + "(C) Copyright Acme Inc. 2000, 2001\n"
							  + "The source code for this program is not published or otherwise\n"
							  + "divested of its trade secrets, irrespective of what has been\n"
							  + "deposited with the U.S. Copyright Office.";

	/** The tool id for the "Create" toolset. */
	public static final int CREATE_TOOL_ID = 1000001;

	/** The tool id for the ChangeMan toolset. */
	public static final int CHANGEMAN_TOOL_ID = 1000750;

	/** The tool id for the "Distributed Assets" toolset. */
	public static final int DISTRIBUTED_ASSETS_TOOL_ID = 2000000;

	// Called to test createWhereClause
	public static void main(String[] args) {
		// Manual check of createWhereClause. The second assignment replaces the first filter, so
		// the run uses "*_*" with an empty connector.
		System.out.println("Testing createWhereClause...");
		String filter = "_+A* B* -AB\\*";
		filter = "*_*";
		String connector = "";
		String columnName = "columnName";

		System.out.println("filter = " + filter );
		System.out.println("connector = " + connector );
		System.out.println("columnName = " + columnName );
		String r = "" + createWhereClause(filter, connector, columnName);
		System.out.println( "Result = " + r );
	}

	/**
	 * Only static members, so the constructor is private and the class is never instantiated from
	 * outside.
	 */
	private DmhModel(){}

	/**
	 * Create a new Assets model component using the specified component key.
	 * <p>
	 * @param	componentTypeId	identifies the component type to create.
	 * @param	keyPart1		the decoded part 1 of the component key.
	 * @param	keyPart2		the decoded part 2 of the component key.
	 * @return	DmhComponent
	 */
	public static final DmhComponent makeComponent(int componentTypeId, int keyPart1, int keyPart2) {
		return makeComponent( DmhRequest.currentRequest(), componentTypeId, keyPart1, keyPart2 );
	}

	/**
	 * Create a new Assets model component using the specified component key.
	 * <p>
	 * @param	dmhRequest		request.
	 * @param	componentTypeId	identifies the component type to create.
	 * @param	keyPart1		the decoded part 1 of the component key.
	 * @param	keyPart2		the decoded part 2 of the component key.
	 * @return	DmhComponent
	 */
	public static final DmhComponent makeComponent(DmhRequest dmhRequest, int componentTypeId, int keyPart1, int keyPart2) {
		// Both parts are boxed so this goes through the Object[] overload. For one-part types
		// keyPart2 is ignored. Type 17 reads a third element, so it cannot be built through this
		// overload.
		Integer[] ids = new Integer[2];
		ids[0] = new Integer( keyPart1 );
		ids[1] = new Integer( keyPart2 );

		return makeComponent( dmhRequest, DmhComponentType.getComponentTypeWithId(componentTypeId), ids );
	}

	/**
	 * Create a new Assets model component using the specified component key.
	 * <p>
	 * @param	dmhRequest		request.
	 * @param	componentType	identifies the component type to create.
	 * @param	keyParts		the decoded parts of the component key.
	 * @return	DmhComponent
	 */
	public static final DmhComponent makeComponent(DmhRequest dmhRequest, DmhComponentType componentType, Object[] keyParts) {
		String keyString = null;

		// Parts are joined with "_". For example, type 2 with parts {12, 345} gives "12_345".
		// Types 2, 3, 14, 15, 16 and 40 need at least two elements, and 17 needs three; a shorter
		// array throws ArrayIndexOutOfBoundsException. Every other id uses only element 0. A null
		// element becomes the text "null".
		switch (componentType.getId()) {
			// two-part keys
			case DmhComponentType.ID_DATA_ELEMENT:
			case DmhComponentType.ID_DATA_STORE:
			case DmhComponentType.ID_SQL_COLUMN_REFERENCE:
			case DmhComponentType.ID_SQL_TABLE_REFERENCE:
			case DmhComponentType.ID_ENTRY_POINT:
			case DmhComponentType.ID_DB2_COLUMN: {
				keyString = ("" + keyParts[0] + "_" + keyParts[1]);
				break;
			}
			// three-part key
			case DmhComponentType.ID_STATEMENT: {
				keyString = ("" + keyParts[0] + "_" + keyParts[1] + "_" + keyParts[2]);
				break;
			}
			default: {
				keyString = ("" + keyParts[0]);
				break;
			}
		}

		return makeComponent( dmhRequest, new DmhComponentKey(keyString), componentType );
	}

	/**
	 * Create a new Assets model component using the specified component key.
	 * <p>
	 * @param	dmhRequest		request.
	 * @param	key				the encoded component key.
	 * @param	assetTypeName	the name of the type of the component.
	 * @return	DmhComponent
	 */
	public static final DmhComponent makeComponent(DmhRequest dmhRequest,  String key, String assetTypeName) {
		return makeComponent( dmhRequest, new DmhComponentKey(key), assetTypeName );
	}

	/**
	 * Create a new Assets model component using the specified component key.
	 * <p>
	 * @param	dmhRequest	request.
	 * @param	key			the component key.
	 * @param	assetTypeName	the name of the type of component.
	 * @return	DmhComponent
	 */
	public static final DmhComponent makeComponent(DmhRequest dmhRequest,  DmhComponentKey key, String assetTypeName) {
		// An unrecognized name resolves to the id of AssetType.UNKNOWN_TYPE instead of failing
		// here.
		int typeId = AssetType.lookup( assetTypeName, AssetType.UNKNOWN_TYPE ).getId();
		return makeComponent( dmhRequest, key, DmhComponentType.getComponentTypeWithId(typeId) );
	}

	/**
	 * Create a new Assets model component using the specified component key.
	 * <p>
	 * @param	dmhRequest	request.
	 * @param	key			the component key.
	 * @param	componentTypeId	the type of component.
	 * @return	DmhComponent
	 */
	public static final DmhComponent makeComponent(DmhRequest dmhRequest,  DmhComponentKey key, int componentTypeId) {
		return makeComponent( dmhRequest, key, DmhComponentType.getComponentTypeWithId(componentTypeId) );
	}

	/**
	 * Create a new Assets model component using the specified component key.
	 * <p>
	 * @param	dmhRequest	request.
	 * @param	key			the component key.
	 * @param	componentType	the type of component.
	 * @return	DmhComponent
	 */
	public static final DmhComponent makeComponent(DmhRequest dmhRequest,  DmhComponentKey key, DmhComponentType componentType) {
		DmhComponent c = null;

		// Ids without a case here fall to the default branch, so the result is never null. These
		// include 8, 10, 18, 27, 32 and 35, which makeMetaComponent does handle. Add a new type to
		// both switches.
		switch (componentType.getId()) {
			case DmhComponentType.ID_PROGRAM: {
				c = new DmhComponentProgram( dmhRequest, key);
				break;
			}
			case DmhComponentType.ID_DATA_ELEMENT: {
				c = new DmhComponentDataElement( dmhRequest, key);
				break;
			}
			case DmhComponentType.ID_DATA_STORE: {
				c = new DmhComponentDataStore( dmhRequest, key);
				break;
			}
			case DmhComponentType.ID_DATA_SET: {
				c = new DmhComponentDataSet( dmhRequest, key);
				break;
			}
			case DmhComponentType.ID_RUN_UNIT: {
				c = new DmhComponentRunUnit( dmhRequest, key);
				break;
			}
			case DmhComponentType.ID_CICS_TRANSACTION: {
				c = new DmhComponentCicsTransaction( dmhRequest, key);
				break;
			}
			case DmhComponentType.ID_BATCH_JOB: {
				c = new DmhComponentBatchJob( dmhRequest, key);
				break;
			}
			case DmhComponentType.ID_MEMBER: {
				c = new DmhComponentMember( dmhRequest, key);
				break;
			}
			case DmhComponentType.ID_CICS_ONLINE_REGION: {
				c = new DmhComponentCicsOnlineRegion( dmhRequest, key);
				break;
			}
			case DmhComponentType.ID_LITERAL: {
				c = new DmhComponentLiteral( dmhRequest, key);
				break;
			}
			case DmhComponentType.ID_BMS_MAP_DEFINITION: {
				c = new DmhComponentBmsMapDefinition( dmhRequest, key);
				break;
			}
			case DmhComponentType.ID_SQL_COLUMN_REFERENCE:{
				c = new DmhComponentSqlColumnReference( dmhRequest, key);
				break;
			}
			case DmhComponentType.ID_SQL_TABLE_REFERENCE: {
				c = new DmhComponentSqlTableReference( dmhRequest, key);
				break;
			}
			case DmhComponentType.ID_ENTRY_POINT: {
				c = new DmhComponentEntryPoint( dmhRequest, key);
				break;
			}
			case DmhComponentType.ID_STATEMENT: {
				c = new DmhComponentStatement( dmhRequest, key);
				break;
			}
			case DmhComponentType.ID_ONLINE_DATA_STORE: {
				c = new DmhComponentOnlineDataStore( dmhRequest, key);
				break;
			}
			case DmhComponentType.ID_BMS_MAP_SET_DEFINITION: {
				c = new DmhComponentMapSetDefinition( dmhRequest, key);
				break;
			}
			case DmhComponentType.ID_IMS_DBD: {
				c = new DmhComponentImsDbd( dmhRequest, key);
				break;
			}
			case DmhComponentType.ID_IMS_PSB: {
				c = new DmhComponentImsPsb( dmhRequest, key);
				break;
			}
			case DmhComponentType.ID_LIBRARY: {
				c = new DmhComponentLibrary( dmhRequest, key);
				break;
			}
			case DmhComponentType.ID_IO_RECORD_DESCRIPTION: {
				c = new DmhComponentIoRecordDescription( dmhRequest, key);
				break;
			}
			case DmhComponentType.ID_SITE: {
				c = new DmhComponentSite( dmhRequest, key);
				break;
			}
			case DmhComponentType.ID_APPLICATION: {
				c = new DmhComponentApplication( dmhRequest, key);
				break;
			}
			case DmhComponentType.ID_PROJECT: {
				c = new DmhComponentProject( dmhRequest, key);
				break;
			}
			case DmhComponentType.ID_IMS_TRANSACTION: {
				c = new DmhComponentImsTransaction( dmhRequest, key);
				break;
			}
			case DmhComponentType.ID_IMS_SUBSYSTEM: {
				c = new DmhComponentImsSubsystem( dmhRequest, key);
				break;
			}
			case DmhComponentType.ID_CONCATENATION_SET: {
				c = new DmhComponentConcatenationSet( dmhRequest, key);
				break;
			}
			case DmhComponentType.ID_CICS_GROUP: {
				c = new DmhComponentCicsGroup( dmhRequest, key);
				break;
			}
			case DmhComponentType.ID_DB2_TABLE: {
				c = new DmhComponentDB2Table( dmhRequest, key);
				break;
			}
			case DmhComponentType.ID_DB2_COLUMN: {
				c = new DmhComponentDB2Column( dmhRequest, key);
				break;
			}
			case DmhComponentType.ID_DB2_STORED_PROCEDURE: {
				c = new DmhComponentDB2StoredProcedure( dmhRequest, key);
				break;
			}
			case DmhComponentType.ID_DB2_SUBSYSTEM: {
				c = new DmhComponentDB2Subsystem( dmhRequest, key);
				break;
			}
			case DmhComponentType.ID_SQL_STORED_PROCEDURE_REFERENCE:{
				c = new DmhComponentSqlStoredProcedureReference( dmhRequest, key);
				break;
			}
			case DmhComponentType.ID_DB2_VIEW: {
				c = new DmhComponentDB2View( dmhRequest, key);
				break;
			}
			case DmhComponentType.ID_IMS_PCB: {
				c = new DmhComponentImsPcb( dmhRequest, key);
				break;
			}
			case DmhComponentType.ID_IMS_SEGMENT: {
				c = new DmhComponentImsSegment(dmhRequest, key);
				break;
			}
			case DmhComponentType.ID_CICS_WEB_SERVICE: {
				c = new DmhComponentCicsWebService(dmhRequest, key);
				break;
			}
			case DmhComponentType.ID_CICS_PIPELINE: {
				c = new DmhComponentCicsPipeline(dmhRequest, key);
				break;
			}
			case DmhComponentType.ID_CICS_URI_MAP: {
				c = new DmhComponentCicsUriMap(dmhRequest, key);
				break;
			}
			default: {
				// Unknown types are logged and get a plain DmhComponent rather than an exception,
				// unlike makeMetaComponent(int).
				String s = new String("DmhModel.makeComponent - unrecognized component type " + componentType.getId());
				DmhLog.write("DmhModel", s);
				c = new DmhComponent( dmhRequest, componentType, key );
			}
		}

		return (c);
	}

	/**
	 * Create a new Assets model meta component.
	 * <p>
	 * @param	componentTypeId	identifies the component type to create.
	 * @return	DmhMetaComponent
	 */
	public static final DmhMetaComponent makeMetaComponent(int componentTypeId) {
		// This overload throws RuntimeException for any id without a case.
		return makeMetaComponent(componentTypeId, true /*throwError=true*/);
	}

	/**
	 * Create a new Assets model meta component.
	 * <p>
	 * @param	componentTypeId	identifies the component type to create.
	 * @param	throwError		whether or not to throw an exception for invalid componentType.
	 * @return	DmhMetaComponent
	 */
	public static final DmhMetaComponent makeMetaComponent(int componentTypeId, boolean throwError) {
		DmhMetaComponent c = null;

		// Id 0 gives the base DmhMetaComponent, and 18, 32 and 39 all share
		// DmhMetaComponentDB2Table. For an unknown id, the result is an exception when throwError
		// is true and null when it is false.
		switch (componentTypeId) {
			case DmhComponentType.ID_UNKNOWN_COMPONENT: {
				c = new DmhMetaComponent();
				break;
			}
			case DmhComponentType.ID_PROGRAM: {
				c = new DmhMetaComponentProgram();
				break;
			}
			case DmhComponentType.ID_DATA_ELEMENT: {
				c = new DmhMetaComponentDataElement();
				break;
			}
			case DmhComponentType.ID_DATA_STORE: {
				c = new DmhMetaComponentDataStore();
				break;
			}
			case DmhComponentType.ID_DATA_SET: {
				c = new DmhMetaComponentDataSet();
				break;
			}
			case DmhComponentType.ID_RUN_UNIT: {
				c = new DmhMetaComponentRunUnit();
				break;
			}
			case DmhComponentType.ID_CICS_TRANSACTION: {
				c = new DmhMetaComponentCicsTransaction();
				break;
			}
			case DmhComponentType.ID_BATCH_JOB: {
				c = new DmhMetaComponentBatchJob();
				break;
			}
			case DmhComponentType.ID_JOB_STEP: {
				c = new DmhMetaComponentJobStep();
				break;
			}
			case DmhComponentType.ID_MEMBER: {
				c = new DmhMetaComponentMember();
				break;
			}
			case DmhComponentType.ID_CONTROL_TRANSFER: {
				c = new DmhMetaComponentControlTransfer();
				break;
			}
			case DmhComponentType.ID_CICS_ONLINE_REGION: {
				c = new DmhMetaComponentCicsOnlineRegion();
				break;
			}
			case DmhComponentType.ID_LITERAL: {
				c = new DmhMetaComponentLiteral();
				break;
			}
			case DmhComponentType.ID_BMS_MAP_DEFINITION: {
				c = new DmhMetaComponentBmsMapDefinition();
				break;
			}
			case DmhComponentType.ID_SQL_COLUMN_REFERENCE:{
				c = new DmhMetaComponentSqlColumnReference();
				break;
			}
			case DmhComponentType.ID_SQL_TABLE_REFERENCE:{
				c = new DmhMetaComponentSqlTableReference();
				break;
			}
			case DmhComponentType.ID_ENTRY_POINT: {
				c = new DmhMetaComponentEntryPoint();
				break;
			}
			case DmhComponentType.ID_STATEMENT: {
				c = new DmhMetaComponentStatement();
				break;
			}
			case DmhComponentType.ID_ONLINE_DATA_STORE: {
				c = new DmhMetaComponentOnlineDataStore();
				break;
			}
			case DmhComponentType.ID_BMS_MAP_SET_DEFINITION: {
				c = new DmhMetaComponentMapSetDefinition();
				break;
			}
			case DmhComponentType.ID_IMS_DBD: {
				c = new DmhMetaComponentImsDbd();
				break;
			}
			case DmhComponentType.ID_IMS_PSB: {
				c = new DmhMetaComponentImsPsb();
				break;
			}
			case DmhComponentType.ID_LIBRARY: {
				c = new DmhMetaComponentLibrary();
				break;
			}
			case DmhComponentType.ID_IO_RECORD_DESCRIPTION: {
				c = new DmhMetaComponentIoRecordDescription();
				break;
			}
			case DmhComponentType.ID_SITE: {
				c = new DmhMetaComponentSite();
				break;
			}
			case DmhComponentType.ID_APPLICATION: {
				c = new DmhMetaComponentApplication();
				break;
			}
			case DmhComponentType.ID_DD_NAME: {
				c = new DmhMetaComponentDdName();
				break;
			}
			case DmhComponentType.ID_PROJECT: {
				c = new DmhMetaComponentProject();
				break;
			}
			case DmhComponentType.ID_IMS_TRANSACTION: {
				c = new DmhMetaComponentImsTransaction();
				break;
			}
			case DmhComponentType.ID_IMS_SUBSYSTEM: {
				c = new DmhMetaComponentImsSubsystem();
				break;
			}
			case DmhComponentType.ID_CONCATENATION_SET: {
				c = new DmhMetaComponentConcatenationSet();
				break;
			}
			case DmhComponentType.ID_CICS_GROUP: {
				c = new DmhMetaComponentCicsGroup();
				break;
			}
			case DmhComponentType.ID_DATA_ELEMENT_NAME: {
				c = new DmhMetaComponentDataElementName();
				break;
			}
			case DmhComponentType.ID_SQL_CURSOR_REFERENCE:
			case DmhComponentType.ID_DATA_ELEMENT_REFERENCE:
			case DmhComponentType.ID_DB2_TABLE: {
				c = new DmhMetaComponentDB2Table();
				break;
			}
			case DmhComponentType.ID_DB2_COLUMN: {
				c = new DmhMetaComponentDB2Column();
				break;
			}
			case DmhComponentType.ID_DB2_STORED_PROCEDURE: {
				c = new DmhMetaComponentDB2StoredProcedure();
				break;
			}
			case DmhComponentType.ID_DB2_SUBSYSTEM: {
				c = new DmhMetaComponentDB2Subsystem();
				break;
			}
			case DmhComponentType.ID_SQL_STORED_PROCEDURE_REFERENCE:{
				c = new DmhMetaComponentSqlStoredProcedureReference();
				break;
			}
			case DmhComponentType.ID_DB2_VIEW: {
				c = new DmhMetaComponentDB2View();
				break;
			}
			case DmhComponentType.ID_IMS_PCB: {
				c = new DmhMetaComponentImsPcb();
				break;
			}
			case DmhComponentType.ID_IMS_SEGMENT: {
				c = new DmhMetaComponentImsSegment();
				break;
			}
			case DmhComponentType.ID_CICS_WEB_SERVICE: {
				c = new DmhMetaComponentCicsWebService();
				break;
			}
			case DmhComponentType.ID_CICS_PIPELINE: {
				c = new DmhMetaComponentCicsPipeline();
				break;
			}
			case DmhComponentType.ID_CICS_URI_MAP: {
				c = new DmhMetaComponentCicsUriMap();
				break;
			}
			default: {
				// When throwError is false, nothing is logged and c stays null.
				if (throwError) {
					DmhLog.write("DmhModel","DmhModel.makeMetaComponent - unrecognized component type " + componentTypeId);
					throw new RuntimeException("DmhModel.makeMetaComponent - unrecognized component type " + componentTypeId);
				}
			}
		}

		return (c);
	}

	/**
	 * Create a new Assets model meta component.
	 * <p>
	 * @param	componentType	identifies the component type to create.
	 * @return	DmhMetaComponent
	 */
	public static final DmhMetaComponent makeMetaComponent(DmhComponentType componentType) {
		// A null type maps to id 0, which yields the base DmhMetaComponent instead of a
		// NullPointerException.
		int id = 0;

		if (componentType != null) {
			id = componentType.getId();
		}

		return (makeMetaComponent(id));
	}

	/**
	 * Create a new Assets model meta component.
	 * <p>
	 * If componentType is not an int, then it is assumed
	 * to be the type name and makeMetaComponentFromTypeName
	 * is called to produce a meta component.
	 *
	 * @param	componentType	the name or string ID of the component type to create.
	 * @return	DmhMetaComponent
	 */
	public static final DmhMetaComponent makeMetaComponent(String componentType) {
		// Null text also maps to id 0. Numeric text such as "39" selects by id, and a numeric id
		// with no case throws. Any text that does not parse is treated as a type name.
		int id = 0;

		try {
			if (componentType != null) {
				id = Integer.parseInt(componentType);
			}
		}
		catch(NumberFormatException e) {
			// Returns null if the name matches no type.
			return (makeMetaComponentFromTypeName(componentType));
		}

		return (makeMetaComponent(id));
	}

	/**
	 * Create a where clause. This is used to create filtering SQL
	 * for searches and other simple Assets activities.
	 */
	public static final StringBuffer createWhereClause(String criteria, String connector, String columnName) {
		return createWhereClause( criteria, connector, columnName, false /*ignoreCase*/ );
	}

	/**
	 * Create a where clause. This is used to create filtering SQL
	 * for searches and other simple Assets activities.
	 */
	public static final StringBuffer createWhereClause(String criteria, String connector, String columnName, boolean ignoreCase) {
		StringBuffer sb = null;
		try {
			// Criteria without '*' or '?' are treated as VARCHAR, and wildcard criteria as CHAR.
			// The same type is passed to both tokenizing and clause building. criteria must not be
			// null.
			int columnType = (((criteria.indexOf('*')==-1) && (criteria.indexOf('?')==-1)) ? Types.VARCHAR : Types.CHAR);
			// The clause is prefixed with the connector and padded with spaces so it can be
			// appended to other SQL. For example, connector "AND" gives " AND <clause> ", and an
			// empty connector leaves two leading spaces.
			sb = new StringBuffer(" " + connector + " " + SqlUtil.getSearchWhereClause(columnName, SqlUtil.getSearchTokens(criteria, columnType), ignoreCase, columnType, -1, false, false, false, false) + " ");
		}
		catch(WsaaException e) {
			// Rethrown unchecked with only the message text; the original exception is not
			// attached as the cause.
			throw new RuntimeException(e.toString());
		}
		return (sb);
	}

	public String toString() {
		String ret = null;
		ret = "copyright = " + copyright + "\n";
		return (ret);
	}

	/**
	 * Create a new Assets model meta component.
	 * This method maps a human readable assetType to a DmhComponentType
	 * and returns the appropriate MetaComponent through the switch statement
	 * within makeMetaComponent.
	 * @param	requestedAssetTypeName	the name of the asset type to create as a text string.
	 * @return	DmhMetaComponent
	 */
	public static DmhMetaComponent makeMetaComponentFromTypeName(String requestedAssetTypeName)
	{
		// Returns null for an unknown name. A known name whose id has no case in
		// makeMetaComponent(int) throws, because that path passes throwError=true.
		DmhMetaComponent mCmpt = null;
		DmhComponentType dmhType = DmhComponentType.getComponentTypeByName( requestedAssetTypeName );

		if (dmhType != null) {
			// Use DmhModel.makeMetaComponent to create a MetaComponent from a component type.
			mCmpt = DmhModel.makeMetaComponent(dmhType.getId());
		}

		return mCmpt;
	}

	/**
	 * Create a new Assets model component using the specified component key.
	 * <p>
	 * @param	key				the component key.
	 * @param	assetTypeName	the name of the type of component.
	 * @return	DmhComponent
	 */
	public static DmhComponent makeComponent(String key, String assetTypeName)
	{
		// This overload uses DmhComponentType.getComponentTypeByName, with no
		// AssetType.UNKNOWN_TYPE fallback. The name must resolve to a type before the switch calls
		// getId.
		DmhComponentType dmhType = DmhComponentType.getComponentTypeByName( assetTypeName );
		// A scanned file or folder is the member or library of its row (FileDO and ContainerDO
		// delete it so).
		if ("File".equalsIgnoreCase(assetTypeName)) dmhType = DmhComponentType.MEMBER;
		if ("Container".equalsIgnoreCase(assetTypeName)) dmhType = DmhComponentType.LIBRARY;
		return makeComponent( DmhRequest.currentRequest(), new DmhComponentKey(key), dmhType );
	}

}
