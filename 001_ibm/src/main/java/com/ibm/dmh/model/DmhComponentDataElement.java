/*
 * Models one data element of a compiled program and writes its detail page. Most getters load
 * lazily: when a field is still at its -1 or null default, the getter calls getInfo, which runs
 * the query from getDetailsQuery once and fills the fields through setFromDetailsQueryResults.
 * Member, library and source location come from a second query in getMemberInfo, which needs the
 * member id that getInfo reads first. The key joins a compile-unit id and an alias id with an
 * underscore, and getProgramKeyId and getKeyId parse them back out for use in SQL text.
 * renderDetails writes six lists, each a list view over a meta-component narrowed by a DmhSqlQuery
 * modifier, and then the user-defined relationships.
 */
package com.ibm.dmh.model;

import com.ibm.dmh.uiview.DmhView;
import com.ibm.dmh.uiview.DmhViewComponentList;
import com.ibm.dmh.uiview.DmhViewIPagable;
import com.ibm.dmh.util.DmhLog;
import com.ibm.dmh.util.DmhMessageText;
import com.ibm.dmh.util.DmhRequest;
import com.ibm.dmh.util.DmhURL;

import java.io.PrintWriter;
import java.util.StringTokenizer;

/**
 * Corresponds to a data element in a program.
 *
 */

public class DmhComponentDataElement extends DmhComponent
{
    // Static constants
    //

    static private final String SQLKEY =
    	" dea.comp_unit_id as key1, dea.alias_id as key2 " ;

    //---------------------------------------------------------------------------------------------
    private DmhComponentDataElement()
    {
    	// Passes null for request, type and key, so an instance built this way has no key for the
    	// lazy getters to query with.
    	super((DmhRequest)null, null, (DmhComponentKey)null);

    }	//	DmhComponentDataElement()

    /**
     * Returns a select-list fragment that aliases the compile-unit id and the alias id as key1 and
     * key2, the same column names getChildren reads back when it builds child keys.
     */
    static public final String
    getSqlKey()
    {
        return SQLKEY;
    }	//	getSqlKey()


    //
    // Instance fields
    //
    private int logicalLength = -1;
    /**
     * The length, offset and scale fields start at -1, and their getters treat any negative value
     * as not yet loaded and call getInfo.
     */
    private int physicalLength = -1;
    private int physicalOffset = -1;
    private int scale = -1;
	/**
	 * level uses the same negative test; the three declaration positions below are compared
	 * against exactly -1.
	 */
	private int level = -1;
	private int declarationMemberLine = -1;
	private int declarationMemberColumn = -1;
	private int declarationProgramLine = -1;

    /**
     * memberId is the member that holds the declaration and programMemberId is the program's own
     * member. Both come from the details row; getMemberInfo queries by memberId, and isFromInclude
     * compares the two.
     */
    private int memberId = -1;
    private int programMemberId = -1;
	/**
	 * Read from the details row and copied onto the member object that getMemberInfo builds.
	 */
	private String languageCd = null;




    /**
     * Default type code until the details row is read. The three string getters render a blank
     * cell while the type still equals this value.
     */
    static private final String UNKNOWN = "UNKN";
    private String deaTypeCd = UNKNOWN;	// data element alias type code
    /**
     * program also serves as the loaded flag: getInfo returns at once when it is non-null, and
     * getDeaTypeCd and getParent test it instead of their own fields.
     */
    private DmhComponentProgram program = null;
    private DmhComponentLibrary library = null;
	/**
	 * member, library and sourceLocation are set together at the end of getMemberInfo.
	 */
	private DmhComponentMember member = null;
	private DmhComponentSite site = null;
	private DmhSourceLocation sourceLocation = null;
	/**
	 * Points at the program's own member and library, built from the pgm_ columns of the details
	 * row. sourceLocation, by contrast, points at the declaring member.
	 */
	private DmhSourceLocation programSourceLocation = null;

	private DmhComponentLiteral initialValue = null;
	/**
	 * Set before the initial-value query runs, so the query is tried at most once per object, even
	 * when it finds no row or throws.
	 */
	private boolean initialValueObtained = false;

	/**
	 * Stays null when the details row gives no parent or gives this element's own alias id.
	 */
	private DmhComponentDataElement parent = null;


    //---------------------------------------------------------------------------------------------
    public
    DmhComponentDataElement(
	DmhRequest dmhRequest,
	DmhComponentKey k
    )
    {
    	// Stores the key as given; nothing is read from the database until a lazy getter runs.
    	super(dmhRequest, DmhComponentType.DATA_ELEMENT, k); // no validation

    }	//	DmhComponentDataElement()

    //---------------------------------------------------------------------------------------------
    public
    DmhComponentDataElement(
	DmhComponentKey k
    )
    {
    	// Takes the request from DmhRequest.currentRequest() instead of from the caller.
    	super(DmhRequest.currentRequest(), DmhComponentType.DATA_ELEMENT, k); // no validation

    }	//	DmhComponentDataElement()

    //---------------------------------------------------------------------------------------------
    public
    DmhComponentDataElement(
	DmhRequest dmhRequest,
	String idString	// SQL key
    )
    {
    	super(dmhRequest, DmhComponentType.DATA_ELEMENT, new DmhComponentKey(idString)); // no validation

    }	//	DmhComponentDataElement()

    //---------------------------------------------------------------------------------------------
    public
    DmhComponentDataElement(
	DmhRequest dmhRequest,
	String idString,	// SQL key
    String name
    )
    {
    	super(dmhRequest, DmhComponentType.DATA_ELEMENT, new DmhComponentKey(idString)); // no validation
		// Presetting name means getNameFromDB does not query while name is non-null; the other
		// fields still load lazily.
		this.name = name;

    }	//	DmhComponentDataElement()

    //---------------------------------------------------------------------------------------------
    public
    DmhComponentDataElement(
	DmhRequest dmhRequest,
	DmhComponentProgram pgm,
	int symbolId
    )
    {
    	// The key combines the program's key id with the symbol id; for example program id "42"
    	// and symbol 7 give "42 _7".
    	super(dmhRequest, DmhComponentType.DATA_ELEMENT,
			makeKeyKeyFromProgramAndDeaId(pgm.getKey().getId(), symbolId)); // no validation

    }	//	DmhComponentDataElement()

    //---------------------------------------------------------------------------------------------
    /*
     * Constructor using an IO Record Description
     */
    public
    DmhComponentDataElement(DmhRequest dmhRequest, DmhComponentIoRecordDescription rd)
    {
    	// Keeps only the first and third parts of the record description's key; see
    	// extractKeyFromIoRecordKey.
    	super(dmhRequest, DmhComponentType.DATA_ELEMENT, extractKeyFromIoRecordKey (rd.getKey()));

    }	//	DmhComponentDataElement()

    /*
     * Builds the data element key from the program id and the alias id
     */
    private static DmhComponentKey
    makeKeyKeyFromProgramAndDeaId(String programId, int deaId)
    {
		// The space before the underscore does no harm to the parsers here, which split on
		// underscore and dot and trim each part: "42 _7" yields 42 and 7.
		return new DmhComponentKey(programId + " _" + deaId);


    }	//	makeKeyKeyFromProgramAndDeaId()

//  ---------------------------------------------------------------------------------
	/**
	 * getProgramKeyId
	 */
	public int
	getProgramKeyId() {
		final String METHOD_NAME = "DmhComponentDataElement.getProgramKeyId";
	String ks = getKey().toString();
	int cuId = 0;
	// Splits on both underscore and dot and takes the first part as the compile-unit id; "42 _7"
	// gives "42 ", which is trimmed to 42.
	StringTokenizer tokens = new StringTokenizer(ks, "_.");
	// An empty key has no tokens and returns 0. A first part that is not a number is logged and
	// also returns 0.
	if  (tokens.countTokens() >= 1) {
		try { 
			ks = tokens.nextToken();
			cuId = Integer.parseInt(ks.trim());
		} catch (NumberFormatException e) {
			DmhLog.writeAlways(METHOD_NAME + " - Number exception error: key: " + ks);
		} // try
	} // endif

	return cuId;
	} //getProgramKeyId()



//  ---------------------------------------------------------------------------------
	/**
	 * getKeyId
	 */
	public int
	getKeyId() {
		final String METHOD_NAME = "DmhComponentDataElement.getKeyId";
	String ks = getKey().toString();
	int deaId = 0;
	StringTokenizer tokens = new StringTokenizer(ks, "_.");
	// The alias id is the second part. A key with fewer than two parts returns 0, and so does a
	// second part that fails to parse.
	if  (tokens.countTokens() >= 2) {
        tokens.nextToken();
		try {
			deaId = Integer.parseInt(tokens.nextToken().trim());
		} catch (NumberFormatException e) {
			DmhLog.writeAlways(METHOD_NAME + " - Number exception error");
		} // try
	} // endif

	return deaId;
	} //getKeyId()

	/**
	 * extractKeyFromIoRecordKey
	 * @param k
	 * @return
	 */
	private static DmhComponentKey extractKeyFromIoRecordKey(DmhComponentKey k) {
		// Splits the id on underscore and dot, keeps part 0 as the compile-unit id and part 2 as
		// the alias id, and drops part 1 and any part after 2. For example "10_3_55" becomes
		// "10_55"; a two-part id gives "10_", and a null id gives "_".
		String
		    comp_unit_id  = "",
		    alias_id = "";
		
		String s = k.getId();

		if  (s != null) {
			StringTokenizer tokens = new StringTokenizer(s, "_.");
			int i = 0;
			while  (tokens.hasMoreTokens()) {
				String token = tokens.nextToken();
				switch  (i) {
					case 0 : comp_unit_id = token; break;
					case 2 : alias_id = token; break;
				} // switch
				i++;
			} // while
		} // endif
		
		String ks = comp_unit_id + "_" + alias_id;
		return new DmhComponentKey(ks);

	} //extractKeyFromIoRecordKey()
    //---------------------------------------------------------------------------------------------
    public final void
    setLogicalLength(int logicalLength)
    {
	this.logicalLength = logicalLength;

    }	//	setLogicalLength()

    /**
     * The setters store values directly. A negative value makes the matching getter call getInfo,
     * which does nothing once the details have loaded.
     */
    public final void
    setPhysicalLength(int physicalLength)
    {
	this.physicalLength = physicalLength;

    }	//	setPhysicalLength()

   public final void
    setPhysicalOffset(int physicalOffset)
    {
		this.physicalOffset = physicalOffset;

    }	//	setPhysicalOffset()

    public final void
    setScale(int scale)
    {
	this.scale = scale;

    }	//	setScale()


    //---------------------------------------------------------------------------------------------
    public int
    getLogicalLength()
    {
    	// A negative value means not loaded. getInfo fills the field from the details row; if no
    	// row exists, the -1 is returned as is.
    	if  (logicalLength < 0)
		{
	    getInfo();
		}

		return logicalLength;

    }	//	getLogicalLength()

    //---------------------------------------------------------------------------------------------
    public int
    getPhysicalLength()
    {
    	if  (physicalLength < 0)
		{
	    getInfo();
		}

		return physicalLength;

    }	//	getPhysicalLength()

    //---------------------------------------------------------------------------------------------
    public int
    getPhysicalOffset()
    {
    	if  (physicalOffset < 0)
		{
	    getInfo();
		}

		return physicalOffset;

    }	//	getPhysicalOffset()


   //---------------------------------------------------------------------------------------------
    public int
    getScale()
    {
    	if  (scale < 0)
		{
	    getInfo();
		}

		return scale;

    }	//	getScale()

    //---------------------------------------------------------------------------------------------
    public String
    getLogicalLengthString()
    {
		// The three string forms use the lazy getters. Zero, or an unknown type, renders as a
		// non-breaking space so an HTML cell is not left empty.
		String l = "" + getLogicalLength();
		if  (l.trim().equals("0") || getDeaTypeCd().equals(UNKNOWN)) {
		    l = "&nbsp;";
		} // endif

		return l;

    }	//	getLogicalLengthString()

    //---------------------------------------------------------------------------------------------
    public String
    getPhysicalLengthString()
    {
		String l = "" + getPhysicalLength();
		if  (l.trim().equals("0") || getDeaTypeCd().equals(UNKNOWN)) {
		    l = "&nbsp;";
		} // endif

		return l;

    }	//	getPhysicalLengthString()

    //---------------------------------------------------------------------------------------------
    public String
    getScaleString()
    {
		String l = "" + getScale();
		if  (l.trim().equals("0") || getDeaTypeCd().equals(UNKNOWN)) {
		    l = "&nbsp;";
		} // endif

		return l;

    }	//	getScaleString()

    //---------------------------------------------------------------------------------------------
    public
    void
    setDeaTypeCd(String s)
    {
		// Trims the code so that padded database values compare equal to UNKNOWN and to the
		// literals tested in getActions. A null argument throws NullPointerException.
		deaTypeCd = s.trim();

    }	//	setDeaTypeCd()


    //---------------------------------------------------------------------------------------------
    public final String
    getDeaTypeCd()
    {
    	// Tests program rather than deaTypeCd, because the type code starts as UNKNOWN and never
    	// as null.
    	if( program == null )
	{
	    getInfo();
	}

	return deaTypeCd;

    }	//	getDeaTypeCd()


    //---------------------------------------------------------------------------------------------
    public String
    getNameFromDB()
    {
		// A name already set, for example by the four-argument constructor, skips the query.
		if  (name == null) {
	    	getInfo();
		}
		return name;

    }	//	getNameFromDB()

    //---------------------------------------------------------------------------------------------
    public DmhComponentProgram
    getProgram()
    {
		if  (program == null) {
	    	getInfo();
		}

		return program;

    }	//	getProgram()

	//---------------------------------------------------------------------------------------------
	public DmhComponentLibrary
	getLibrary()
	{
		// library and member both load through getMemberInfo, which first runs getInfo to learn
		// memberId.
		if (library == null)
		{
			getMemberInfo();
		}

		return library;

	}	//	getLibrary()

	//---------------------------------------------------------------------------------------------
	// Get the member to where the Data Element is declared
	public DmhComponentMember
	getMember()
	{
		if (member == null)
		{
			getMemberInfo();
		}

		return member;

	}	//	getMember()

	//---------------------------------------------------------------------------------------------
	public DmhSourceLocation
	getSourceLocation()
	{
		return getSourceLocation(false);	// does not include View fragment

	}	//	getSourceLocation()



	//---------------------------------------------------------------------------------------------
	public DmhSourceLocation
	getSourceLocation(boolean includeFragment)
	{
		// The same location object is returned and changed on every call, so a reference obtained
		// earlier also switches between the declaration position and zeros according to the latest
		// flag.
		if  (sourceLocation == null) {
			getMemberInfo();
		} // endif

		// With the flag set, the declaration line and column are copied in; without it, both are
		// set to zero.
		if (includeFragment) {
			sourceLocation.setMemberLine(getDeclarationMemberLine());
			sourceLocation.setMemberColumn(getDeclarationMemberColumn());

		} else {
			sourceLocation.setMemberLine(0);
			sourceLocation.setMemberColumn(0);
		} // endif

		return sourceLocation;

	}	//	getSourceLocation()



	//---------------------------------------------------------------------------------------------
	public DmhSourceLocation
	getProgramSourceLocation()
	{
		if  (programSourceLocation == null)
		{
			getInfo();  // Fills in both programSourceLocation and program
		}

		return programSourceLocation;

	}	//	getProgramSourceLocation()


	//---------------------------------------------------------------------------------------------
	private void
	setLevel(int l)
	{
		level = l;

	}	//	setLevel()

	//---------------------------------------------------------------------------------------------
	public int
	getLevel()
	{
		if (level < 0)
		{
			getInfo();
		}

		return level;

	}	//	getLevel()


	//---------------------------------------------------------------------------------------------
	public int
	getDeclarationMemberLine()
	{
		// Compared with exactly -1. If the loaded value is itself -1, each call re-enters getInfo,
		// which returns early once program is set.
		if (declarationMemberLine == -1)
		{
			getInfo();
		}

		return declarationMemberLine;

	}	//	getDeclarationMemberLine()

	//---------------------------------------------------------------------------------------------
	public void
	setDeclarationMemberLine(int declarationMemberLine)
	{
		this.declarationMemberLine = declarationMemberLine;

	}	//	setDeclarationMemberLine()


	//---------------------------------------------------------------------------------------------
	public int
	getDeclarationMemberColumn()
	{
		if (declarationMemberColumn == -1)
		{
			getInfo();
		}

		return declarationMemberColumn;

	}	//	getDeclarationMemberColumn()

	//---------------------------------------------------------------------------------------------
	public void
	setDeclarationMemberColumn(int declarationMemberColumn)
	{
		this.declarationMemberColumn = declarationMemberColumn;

	}	//	setDeclarationMemberColumn()


	//---------------------------------------------------------------------------------------------
	public int
	getDeclarationProgramLine()
	{
		if (declarationProgramLine == -1)
		{
			getInfo();
		}

		return declarationProgramLine;

	}	//	getDeclarationProgramLine()

	//---------------------------------------------------------------------------------------------
	public void
	setDeclarationProgramLine(int declarationProgramLine)
	{
		this.declarationProgramLine = declarationProgramLine;

	}	//	setDeclarationProgramLine()


	//---------------------------------------------------------------------------------------------
	public DmhComponentSite
	getSite()
	{
		// site is built from the site columns of the details row, so it loads with the rest of the
		// details.
		if (site == null)
		{
			getInfo();
		}

		return site;

	}	//	getSite()

	//---------------------------------------------------------------------------------------------
	public void
	setSite(DmhComponentSite site)
	{
		this.site = site;

	}	//	setSite()



	//---------------------------------------------------------------------------------------------
	public boolean
	isFromInclude()
	{
		// The two ids differ when the declaring member is not the program's own member, meaning
		// the element came from an included member. This call triggers the details query.
		getProgram();
		return (programMemberId != memberId);

	}	//	isFromInclude()


	//---------------------------------------------------------------------------------------------
	public DmhComponentDataElement
	getParent()
	{
		// program is used as the loaded flag here because parent is legitimately null for an
		// element that has no parent.
		if (program == null)
		{
			getInfo();
		}

		return parent;

	}	//	getParent()


	//---------------------------------------------------------------------------------------------
	public DmhComponentLiteral
	getInitialValue()
	{
		if  (!initialValueObtained) {
	    	initialValueObtained = true;

	    	// Matches literal links for this compile unit and alias that have initial_flag 'T'.
	    	// Building the string calls getProgram, which may run the details query first.
	    	String initValueSql = "select  lit.literal_id " +
			"," + " lit.literal_text" +
			" from $(SCHEMA).dmh_lit_for_dea lfd " +
			", $(SCHEMA).dmh_literal     lit" +
			" where   lfd.comp_unit_id = " + getProgram().getKeyId() +
			" and lfd.alias_id     = " + getKeyId() +
			" and lfd.initial_flag = 'T' " +
			" and lfd.literal_id   = lit.literal_id " +
			"";

	    	DmhResultSet rs = null;
	    	try {
	    		rs = DmhDatabase.executeQuery(initValueSql);
	    		// Only the first matching row becomes the initial value; with no row, null is
	    		// returned and no later call retries.
	    		if (rs.next())
	    		{
	    			initialValue = new DmhComponentLiteral(dmhRequest, rs.getInt("literal_id"), rs.getString("literal_text"));
	    		}
	    	} finally {
				// Closing in finally releases the result set even when reading the row throws.
				if  (rs != null)
				{
					rs.close();
				}
			}
		}
	return initialValue;

	}	//	getInitialValue()



	/**
	 * getDetailsQuery
	 *
	 * Select all fields necessary for @link getDetailsHeader
	 *
	 *
	 * @return a @link DmhSqlQuery object that can be used to obtain the Details of a DataElement
	 */
	//---------------------------------------------------------------------------------------------
	public static DmhSqlQuery
	getDetailsQuery(
		String cuId,
		String aliasId
	)
	{

		// Builds the select list, the joins and the filter as separate pieces of a DmhSqlQuery.
		// The ids are appended as given, so getInfo passes "?" for both to get parameter markers
		// and binds the real values later.
		StringBuffer what = new StringBuffer();
		StringBuffer from = new StringBuffer();
		StringBuffer where = new StringBuffer();

		what.append(" dea.comp_unit_id AS key1")
                    .append(", dea.alias_id AS key2")
					.append(", sym.symbol_text")
					.append(", dea.comp_unit_id")
					.append(", dea.alias_id")
					.append(", dea.member_id")
					.append(", dea.logical_length")
					.append(", dea.phys_length")
                    .append(", dea.scale_amount")
		            .append(", dea.level")
					.append(", dea.parent_alias_id")
					.append(", dea.file_line_no")
					.append(", dea.column_no AS member_column")
					.append(", dea.decl_start_line")
					.append(", cu.comp_unit_name")
					.append(", memCU.language_cd")
					.append(", dea.level")
					.append(", dea.data_type_cd")
					.append(", dea.phys_offset")
					.append(", site.site_id")
					.append(", site.name AS site_name")
					.append(", libCU.library_name AS pgm_library_name")
					.append(", libCU.library_id AS pgm_library_id")
					.append(", memCU.member_name AS pgm_member_name")
					.append(", memCU.member_id AS pgm_member_id")
					;

		// Inner joins link the alias to its symbol text, its compile unit, that unit's member, the
		// member's library and the library's site; if any of these links is missing, the query
		// returns no row.
		from.append(" $(SCHEMA).dmh_data_elmt_alas dea")
            .append(" JOIN $(SCHEMA).dmh_symbol sym ON sym.symbol_id = dea.symbol_id")
			.append(" JOIN $(SCHEMA).dmh_compile_unit cu ON cu.comp_unit_id = dea.comp_unit_id")
			.append(" JOIN $(SCHEMA).dmh_member memCU ON memCU.member_id = cu.member_id AND memCU.member_name = memCU.member_name")
			.append(" JOIN $(SCHEMA).dmh_library libCU ON libCU.library_id = memCU.library_id")
			.append(" JOIN $(SCHEMA).dmh_site site ON site.site_id = libCU.site_id")
			;






		where.append(" AND dea.comp_unit_id = ").append(cuId)
			.append(" AND dea.alias_id = ").append(aliasId);

		return new DmhSqlQuery(what.toString(), from.toString(), where.toString(), "");



	} //getDetailsQuery()

	/**
	 * getInfo
	 */
	private void
	getInfo()
	{
		if  (program != null) {
			return;
		} // endif

		// The two "?" markers are filled below from the key's two parts in the same order: compile
		// unit first, alias second.
		String q = getDetailsQuery("?", "?").generateSQL().toString();

		DmhResultSet rs = null;
		try {
			rs = DmhDatabase.executeReusableQuery(q, new Object[] {
				new Integer(getKey().getId1()),
				new Integer(getKey().getId2())
			});

			// Only the first row is read. With no row, program stays null, so every later lazy
			// getter calls getInfo and queries again.
			if (rs.next())
			{
				setFromDetailsQueryResults(rs);
			}
			else
			{
				if (DmhLog.isEnabled)
				{
					DmhLog.write("DmhComponentDataElement.getInfo() - key not found:" + getKey().toString());
				} // endif
			}
		} finally {
			if  (rs != null) {
				rs.close();
			}
		}
	} //getInfo()

	//	---------------------------------------------------------------------------------
	private void
	getMemberInfo()
	{
		// member is set at the end of this method, so after one completed call, later calls return
		// at once.
		if  (member != null) {
			return;
		}

		// getInfo supplies memberId and languageCd; without it, memberId would still be -1 in the
		// query below.
		getInfo();

		DmhResultSet rs = null;
		// Defaults used when no member row matches: library id 0, names "?" and type UNKN. The
		// objects are still built, so the getters return non-null.
		int   library_id		=  0;
		String library_name	= "?";
		String member_name	= "?";
		String member_type_cd = "UNKN";
		try /* read */ {
			String sql =
				"SELECT " +
					"mem.member_id, " +
					"mem.member_name, " +
					"mem.member_type_cd, " +
					"lib.library_id, " +
					"lib.library_name " +
				"FROM $(SCHEMA).dmh_member mem " +
					"JOIN $(SCHEMA).dmh_library lib ON lib.library_id = mem.library_id " +
				"WHERE mem.member_id = ?"
				;
			rs = DmhDatabase.executeReusableQuery(sql, memberId);
			if (rs.next())
			{
				member_name = rs.getString("member_name");
				member_type_cd = rs.getString("member_type_cd");
				library_id = rs.getInt("library_id");
				library_name = rs.getString("library_name");
			}
		} finally {
			if  (rs != null) {
				rs.close();
			}
		} // try

		library =
			new DmhComponentLibrary(dmhRequest, library_id, library_name);

		member =
			new DmhComponentMember(dmhRequest, memberId, member_name);
		member.setLibrary(library);
		member.setMemberTypeCd(member_type_cd);
		member.setLanguageCd(languageCd);

		// The source location pairs the declaring member with its library and keeps a back
		// reference to this element.
		sourceLocation =
			new DmhSourceLocation(dmhRequest, library, member);
        sourceLocation.setDea(this);

	} //getMemberInfo()

	/**
	 * setFromDetailsQueryResults
	 *
	 * Set all fields available in the queryResults result set
	 *
	 * @see #getDetailsQuery(String, String)
	 */
	//---------------------------------------------------------------------------------------------
	public void
	setFromDetailsQueryResults(DmhResultSet rs)
	{
		// Columns are read by the aliases set in getDetailsQuery, so any result set passed in must
		// supply the same names.
		memberId = rs.getInt("member_id");
		programMemberId = rs.getInt("pgm_member_id");
		setName(rs.getString("symbol_text"));
		setLogicalLength(rs.getInt("logical_length"));
		setPhysicalLength(rs.getInt("phys_length"));
		setPhysicalOffset(rs.getInt("phys_offset"));
		setScale(rs.getInt("scale_amount"));
		setLevel(rs.getInt("level"));
		setDeaTypeCd(rs.getString("data_type_cd"));

		// Setting program marks the details as loaded, so getInfo skips its query from then on.
		program = new DmhComponentProgram(dmhRequest, rs.getInt("comp_unit_id"), rs.getString("comp_unit_name"));

		site =
			new DmhComponentSite(dmhRequest, rs.getString("site_id"), rs.getString("site_name"));

		setDeclarationMemberLine(rs.getInt("file_line_no"));
		setDeclarationMemberColumn(rs.getInt("member_column"));
		setDeclarationProgramLine(rs.getInt("decl_start_line"));
		languageCd = rs.getString("language_cd");

		// A parent id of 0, or one equal to this element's own alias id, means no parent.
		// Otherwise the parent is keyed by program and parent id and loads its own details lazily.
		if  (rs.getInt("parent_alias_id") != getKeyId()
			&&
			 rs.getInt("parent_alias_id") != 0)
		{
			parent = new DmhComponentDataElement(dmhRequest, program, rs.getInt("parent_alias_id"));
		}

		// Built from the program's own member and library columns, not from the declaring member.
		programSourceLocation = new DmhSourceLocation(dmhRequest,
				new DmhComponentLibrary(dmhRequest, rs.getInt("pgm_library_id"), rs.getString("pgm_library_name")),
				new DmhComponentMember(dmhRequest, rs.getInt("pgm_member_id"), rs.getString("pgm_member_name")));
	}	//	setFromDetailsQueryResults()

    //---------------------------------------------------------------------------------------------
    public String[][]
    getDetailsHeader()
    {
		// Rows are filled in order: nine always, plus scale, level and parent when present, so at
		// most twelve are used. Rows past the last filled one, of the 15 or 16 allocated, keep
		// null strings.
		String h[][] = new String[getScale() <= 0 ? 15 : 16 ][2];
		int i = 0;

		h[i  ][0] = DmhMessageText.getText("component_colon", getType().getDescription(dmhRequest).trim());
		h[i++][1] = getName();

		h[i  ][0] = DmhMessageText.getText("component_deatype");
		h[i++][1] = getDeaTypeCd();

		h[i  ][0] = DmhMessageText.getText("component_dealengthphlog");
		// Shown as physical over logical, for example a physical length of 4 and a logical length
		// of 7 show as "4/7".
		h[i++][1] = "" + getPhysicalLength() + "/" + getLogicalLength();

		if  (getScale() > 0) {
	    	h[i  ][0] = DmhMessageText.getText("component_deascale");
	    	h[i++][1] = "" + getScaleString();
		}

		// The level row appears only for a level greater than zero, just as the scale row does
		// above.
		if  (getLevel() > 0) {
	    	h[i  ][0] = DmhMessageText.getText("component_dealevel");
	    	h[i++][1] = "" + getLevel();
		}

	    h[i  ][0] = DmhMessageText.getText("component_deainitvalue");
	    // getInitialValue runs its query only once, so the second call reads the cached literal.
	    if (getInitialValue() != null) {
		h[i++][1] = getInitialValue().getDetailsLink();
	    } else {
		h[i++][1] = DmhMessageText.getText("component_deanotinitialized");
	    }

		if  (getParent() != null) {
	    	h[i  ][0] = DmhMessageText.getText("component_deaparent");
	    	h[i++][1] = getParent().getDetailsLink();
		}

		h[i  ][0] = DmhMessageText.getText("component_colon", getProgram().getType().getDescription(dmhRequest).trim());
		h[i++][1] = getProgram().getDetailsLink();

		h[i  ][0] = DmhMessageText.getText("component_memlanguage");
		h[i++][1] = getMember().getMemberLanguageAndTypeString();

		h[i  ][0] = DmhMessageText.getText("component_colon", getMember().getType().getDescription(dmhRequest).trim());
		h[i++][1] = getMember().getDetailsLink();

		h[i  ][0] = DmhMessageText.getText("component_colon", getMember().getLibrary().getType().getDescription(dmhRequest).trim());
		h[i++][1] = getMember().getLibrary().getDetailsLink();

		h[i  ][0] = DmhMessageText.getText("component_colon", getSite().getType().getDescription(dmhRequest).trim());
		h[i++][1] = getSite().getDetailsLink();

		return h;

    }	//	getDetailsHeader()

	//---------------------------------------------------------------------------------------------
	public String[]
	getActions()
	{
		// Filled with two or three links; the remaining slots stay null.
		String a[] = new String[6];	// can make this bigger than needed
		int i = 0;

		// Source
		a[i++] =
		DmhView.makeLink(
			dmhRequest,
			getSourceLocation().getDetailsUrl(),
			DmhMessageText.getText("component_memviewsource"),
			"source");

		// Other DEs with the same name
		String linkData =
				new DmhMetaComponentDataElement().getSummaryUrl(dmhRequest, dmhRequest.getScope());
		// Replaces the summary URL's scope with one whose pattern is this element's name across
		// all projects, so the link lists elements with the same name.
		DmhScope scope = new DmhScope(dmhRequest);
		scope.setPattern(getName());
		scope.setProject((String)null);	// all projects
		DmhURL url = new DmhURL(linkData);
		url.removeQueryItem("scope");
		url.addQueryItem("scope", scope.toString());
		linkData = url.toString();
	
		a[i++] =
		DmhView.makeLink(
			dmhRequest,
			linkData,
			DmhMessageText.getText("component_deaothersamenamedef"));



		// The impact-project link is added only when the type code is none of FD, RD, SD and 88.
		if  (!getDeaTypeCd().equals("FD"))
		{
		if  (!getDeaTypeCd().equals("RD"))
		{
			if  (!getDeaTypeCd().equals("SD"))
			{
		if  (!getDeaTypeCd().equals("88"))
			{
		a[i++] = DmhView.makeLink(
			dmhRequest,
			getCreateImpactUrl(),
			DmhMessageText.getText("metaComponent_createimpactproject"),
			"_blank"
		);

			} //if ! 88 - level 88
			} //if ! SD
			} //if ! RD
		} // if ! FD - File description and so on
		return a;

	}	//	getActions()

	//---------------------------------------------------------------------------------------------
	private DmhMetaComponentDataElement
	getChildrenMetaComponent()
	{
		// Narrows the list to elements of the same compile unit whose parent alias is this
		// element, excluding the element itself, ordered by sequence.
		DmhSqlQuery mod =
				new DmhSqlQuery(
						"" // what
						,"" // from
						,
						" and dea.alias_id   <>  " + getKeyId() +
						" and dea.parent_alias_id  = " + getKeyId() +
						" and dea.comp_unit_id = " + getProgram().getKeyId() + "" +
						"" // where
						, " sequence " // orderBy
				);

		DmhMetaComponentDataElement mc = new DmhMetaComponentDataElement();
		mc.setQueryModifier(mod);

		return mc;

	}	//	getChildrenMetaComponent()

	//---------------------------------------------------------------------------------------------
	public DmhComponentDataElement[]
	getChildren()
	{
		DmhComponentDataElement children[] = null;

		DmhMetaComponentDataElement mc = getChildrenMetaComponent();
		DmhResultSet rs = mc.getResultsScoped(dmhRequest, (DmhScope)null);
		// The array is sized from the row count, and the loop stops at whichever runs out first,
		// rows or slots.
		int size = rs.getRowCount();
		children = new DmhComponentDataElement[size];
		for  (int i=0; rs.next() && i<children.length; i++) {
			// Each child is keyed from the key1 and key2 aliases and loads its own details lazily.
			DmhComponentDataElement dea =
					new DmhComponentDataElement(dmhRequest, new DmhComponentKey(rs.getInt("key1"), rs.getInt("key2")));
			children[i] = dea;
		} // for

		return children;

	}	//	getChildren()

	private void
	renderChildren(PrintWriter out)
	{
    	// The site and program columns are hidden because the modifier limits the children to this
    	// element's compile unit.
    	DmhMetaComponentDataElement mc = getChildrenMetaComponent();

    	DmhViewComponentList cl =
    	    new DmhViewComponentList();
    	cl.setTitleText(DmhMessageText.getText("component_deachildren"));
    	cl.hideColumnWithHeading(DmhComponentType.SITE.getDescription(dmhRequest));
    	cl.hideColumnWithHeading(DmhComponentType.PROGRAM.getDescription(dmhRequest));
    	cl.setRenderSelection(false);
    	cl.renderScoped(dmhRequest, out, mc, DmhViewComponentList.InitialView.SHOW_ALL);

    	mc = null;
    	cl = null;

	}	//	renderChildren()

	private void
	renderOtherProgramsWithThisDefinition(PrintWriter out)
	{
		// Lists programs that include the member declaring this element, leaving out this
		// element's own program. getMember and getProgram may run both lazy queries while the
		// string is built.
		DmhSqlQuery mod =
		new DmhSqlQuery(	"" // what
		,	" , $(SCHEMA).dmh_cu_include cui " // from
		,	" and cui.member_id    = " + getMember().getKeyId() +
		    " and cu.comp_unit_id  = cui.comp_unit_id " +
		    " and cu.comp_unit_id <> " + getProgram().getKeyId() + "" +
		    "" // where
		, ""// orderBy
		);

    	DmhMetaComponentProgram mc = new DmhMetaComponentProgram();
    	mc.setQueryModifier(mod);

    	DmhViewComponentList cl =
    		new DmhViewComponentList();
    	cl.setTitleText(DmhMessageText.getText("component_deaprgrefset"));
    	cl.hideColumnWithHeading(DmhComponentType.SITE.getDescription(dmhRequest));
    	cl.setRenderSelection(false);
    	cl.renderScoped(dmhRequest, out, mc, DmhViewComponentList.InitialView.SHOW_ALL);

    	mod = null;
    	mc = null;
    	cl = null;

	}	//	renderOtherProgramsWithThisDefinition()


	/**
	 * deaModifiedQueryModifier
	 *
	 * @return
	 */
	private DmhSqlQuery deaModifiedQueryModifier(String flag1, String flag2 ) {
		// A null flag leaves that side unfiltered; any other value is placed inside quotes as
		// given.
		String flag1modifier = "";
		String flag2modifier = "";

		if  (flag1 != null) {
			flag1modifier = " and use1.modified_flag  = '" + flag1 + "' ";
		} // endif
		if  (flag2 != null) {
			flag2modifier = " and use2.modified_flag  = '" + flag2 + "' ";
		} // endif
		
		// Pairs each use of this element (use1) in this compile unit with another use (use2) at
		// the same source line, verb column and expression, and selects the partner's type,
		// compile unit and related id.
		DmhSqlQuery mod =
		new DmhSqlQuery(	// what
		  " , use2.cmpnt_type_id as cmpntTypeRef " +
		  " , use2.comp_unit_id  as cuIdRef " +
		  " , use2.related_id    as relatedIdRef "
		/* from */
		, " , $(SCHEMA).dmh_cu_data_use use1 " +
		   " , $(SCHEMA).dmh_cu_data_use use2 "
		/* where */
		,	   " and use1.comp_unit_id   = stmt.comp_unit_id " +
					 		   " and use1.cmpnt_type_id  = " + getType() +
						   " and use1.related_id     = " + getKeyId() +
						flag1modifier +
						"" +
		   " and use1.comp_unit_id   =  " + getProgramKeyId() +
			   " and use2.comp_unit_id   =  use1.comp_unit_id " +
			   " and use2.source_line_no =  use1.source_line_no " +
			   " and use2.verb_column_no =  use1.verb_column_no " +
		flag2modifier +
			   " and use2.expression_no  = use1.expression_no " +
			   " and stmt.source_line_no = use1.source_line_no " +
			   " and stmt.verb_column_no = use1.verb_column_no " +
		
			// skip pairs of uses that are the same use
			" and ((use1.phrase_type_id = 0 and use2.phrase_type_id = 0) " +
			    "       or (use1.phrase_type_id <> use2.phrase_type_id)" +
			    " or use1.modified_flag <> use2.modified_flag)" +
			" and (   use1.comp_unit_id    <> use2.comp_unit_id " +
				" or use1.source_line_no  <> use2.source_line_no " +
			    " or use1.verb_column_no  <> use2.verb_column_no " +
			    " or use1.file_line_no    <> use2.file_line_no " +
			    " or use1.token_column_no <> use2.token_column_no) " +
			 ""
		, ""// orderBy
		)
		;
		return mod;
	}

	/**
	 * renderModified
	 *
	 * @param out
	 */
	private void
	renderModified(PrintWriter out, String flag1, String flag2, String titleMessageString) {

		// The same modifier is used for both directions; only the two flags and the title differ
		// between the callers.
		DmhSqlQuery mod = deaModifiedQueryModifier(flag1, flag2);

		DmhViewIPagable mc = new DmhMetaComponentDataElementReference(this);
		mc.setQueryModifier(mod);

		DmhViewComponentList cl =
			new DmhViewComponentList();

		cl.setTitleText(DmhMessageText.getText(titleMessageString));
		cl.hideColumnWithHeading(DmhComponentType.SITE.getDescription(dmhRequest));
		cl.setRenderSelection(false);

		cl.renderScoped(dmhRequest, out, mc, DmhViewComponentList.InitialView.SHOW_ALL);

		mod = null;
		mc = null;
		cl = null;

	} // renderModified()

	/**
	 * renderModifiedBy
	 *
	 * @param out
	 */
	private void
	renderModifiedBy(PrintWriter out) {
		// Requires this element's use to carry modified flag T and does not filter the partner's
		// flag.
		renderModified(out, "T", null, "component_deamodifiedby");

	} // renderModifiedBy()



	/**
	 * renderModifies
	 *
	 * Render all statements that modify the DE
	 *
	 * @param out
	 */
	private void
	renderModifies(PrintWriter out) {
	
		// Requires this element's use to be a read (F) while the partner use in the same
		// expression is a modification (T).
		renderModified(out, "F", "T", "component_deamodifies");

	} // renderModifies()

	/**
	 * renderReferencesOnly
	 *
	 * @param out
	 */
	private void
	renderReferencesOnly(PrintWriter out) {
		
		// Selects statements of this compile unit where this element is read, when no use at the
		// same line and expression has modified_flag T.
		DmhSqlQuery mod =
			new DmhSqlQuery(	// what
			  ", stmt.source_line_no "
			/* from */
			, " , $(SCHEMA).dmh_cu_data_use use1 "
			/* where */
			,	   " and use1.comp_unit_id   = stmt.comp_unit_id " +
							  " and use1.cmpnt_type_id  = " + getType() +
						   " and use1.related_id     = " + getKeyId() +
						   " and use1.modified_flag  = 'F'" +
						"" +
				   " and use1.comp_unit_id   =  " + getProgramKeyId() +
				   " and stmt.comp_unit_id   = use1.comp_unit_id " +
				   " and stmt.source_line_no = use1.source_line_no " +
				   " and stmt.verb_column_no = use1.verb_column_no " +
			
				   " and (   not exists " +
						" (select use3.modified_flag " +
							"  from $(SCHEMA).dmh_cu_data_use use3 " +
							"  where " +
							"     use1.comp_unit_id    = use3.comp_unit_id " +
							" and use1.source_line_no  = use3.source_line_no " +
							" and use1.expression_no  = use3.expression_no " +
					   " and use3.modified_flag    = 'T' " +
					   "  )) " +
			
				 ""
			, ""// orderBy
			)
			;
			// Distinct leaves one row per statement when several uses of the element match the
			// same statement.
			mod.setDistinctRequested(true);

			DmhViewIPagable mc = new DmhMetaComponentStatement(this);
			mc.setQueryModifier(mod);

			DmhViewComponentList cl =
					new DmhViewComponentList();

			cl.setTitleText(DmhMessageText.getText("component_deausedonly"));
			cl.hideColumnWithHeading(DmhComponentType.SITE.getDescription(dmhRequest));
			cl.setRenderSelection(false);

			cl.renderScoped(dmhRequest, out, mc, DmhViewComponentList.InitialView.SHOW_ALL);


	} //renderReferencesOnly

	/**
	 * renderSQLCursorStatementReferences
	 * 		renders out all exec sql statements that reference this
	 * 		DE in a host variable and in a cursor statement
	 */
	private void
	renderSQLCursorStatementReferences(PrintWriter out) {

		// Matches statements where this element appears as use1 and the same statement also holds
		// a use of type ID_SQL_CURSOR_REFERENCE; the last condition requires that second use to be
		// in a different expression or file line.
		DmhSqlQuery mod =
				new DmhSqlQuery(		// what
				  ", stmt.source_line_no "
				/* from */
				, " , $(SCHEMA).dmh_cu_data_use use1 " +
				  " , $(SCHEMA).dmh_cu_data_use use2 "
				/* where */
				,	 " and use1.comp_unit_id   = stmt.comp_unit_id " +
								  " and use1.cmpnt_type_id  = 2" +
							   " and use1.related_id     = " + getKeyId() +
							   " and use1.comp_unit_id   =  " + getProgramKeyId() +
					   " and stmt.comp_unit_id   = use1.comp_unit_id " +
					   " and stmt.source_line_no = use1.source_line_no " +
					   " and stmt.verb_column_no = use1.verb_column_no " +
					   " and stmt.comp_unit_id   = use2.comp_unit_id " +
					   " and stmt.source_line_no = use2.source_line_no " +
					   " and stmt.verb_column_no = use2.verb_column_no " +
					   " and use2.cmpnt_type_id = " + DmhComponentType.ID_SQL_CURSOR_REFERENCE  +
					   " and (use1.expression_no <> use2.expression_no OR " +
					   "      use1.file_line_no <> use2.file_line_no) " +
				 ""
				, ""// orderBy
				)
				;
			mod.setDistinctRequested(true);

			DmhViewIPagable mc = new DmhMetaComponentStatement(this);
			mc.setQueryModifier(mod);

			DmhViewComponentList cl =
				new DmhViewComponentList();

			cl.setTitleText(DmhMessageText.getText("component_deaSQLCursorRef"));
			cl.hideColumnWithHeading(DmhComponentType.SITE.getDescription(dmhRequest));
			cl.setRenderSelection(false);

			cl.renderScoped(dmhRequest, out, mc, DmhViewComponentList.InitialView.SHOW_ALL);
	} //renderSQLCursorStatementReferences

	/**
	 * renderDetails
	 */
	public void
	renderDetails
	(
		PrintWriter out // where to write
	)
	{
		// Sections are written in this order, each as its own list, and each may trigger the
		// element's lazy details or member queries.
		renderChildren(out);
		renderOtherProgramsWithThisDefinition(out);
		renderModifiedBy(out);
		renderModifies(out);
		renderReferencesOnly(out);
		renderSQLCursorStatementReferences(out);
		renderUserDefinedRelationships(out, true, false);

	}	//	renderDetails()



    
    /**
     * Returns the analysis status code for the DEA
     *
     * @return the analysis status code of the member where the DEA is declared.
     */
    public String
    getAnalysisStatusCd()
    {
            // Delegates to the declaring member, so this call can trigger both the details query
            // and the member query.
            return getMember().getAnalysisStatusCd();
    }	//	getAnalysisStatusCd()
    
    /**
     * Returns the analysis status code for the DEA
     *
     * @return the analysis status code as a string suitable for user presentation.
     */
    public String
    getAnalysisStatusCodeFull()
    {
            return getMember().getAnalysisStatusCodeFull();
    }	//	getAnalysisStatusCodeFull()
    
    public String
	getAttributeComponentSpecific
	(
			String attributeName
			)
			{
				// Names match without regard to case. An unrecognised name returns null, while
				// ParentAssetId and InitialValue return an empty string when the value is absent.
				String attributeValue = null;
				
				if (attributeName.equalsIgnoreCase("ParentAssetId")){
					attributeValue = "";
				    if  (getParent() != null)
				    {
				    	attributeValue = getParent().getKey().toString();
				    }
				}
				else if (attributeName.equalsIgnoreCase("Level")){
					attributeValue = "" + getLevel();
				}		
				else if (attributeName.equalsIgnoreCase("Type")){
					attributeValue =  "" +getDeaTypeCd();
				}
				else if (attributeName.equalsIgnoreCase("PhisicalLength")){
					attributeValue =  "" + getPhysicalLength();
				}
				else if (attributeName.equalsIgnoreCase("LogicalLength")){
					attributeValue =   "" + getLogicalLength();
				}
				else if (attributeName.equalsIgnoreCase("InitialValue")){
					attributeValue = "";
					if  (getInitialValue() != null)
				    {
						attributeValue = ""+ getInitialValue().getNameFromDB();
				    }
				}
				else if (attributeName.equalsIgnoreCase("Scale")){
					attributeValue =  "" + getScale();
				}
				else if (attributeName.equalsIgnoreCase("DeclaredInCopy")){
					// "Y" when the declaring member differs from the program's own member, per
					// isFromInclude.
					if (isFromInclude()){
						attributeValue = "Y";
					} else{
						attributeValue = "N";
					}
				}
				

				return attributeValue;

			}	//	getAttributeComponentSpecific()
    
    public   DmhComponent[]  
    getRelatedComponentsComponentSpecific 
	(
		String relationshipName
	)
	{
		// An unrecognised relationship name returns null; Program always returns a one-element
		// array.
		DmhComponent[] cmpts = null;	// default return value
		if (relationshipName.equalsIgnoreCase("ImmediateChildren"))
		{
		
		    cmpts = this.getChildren();
		}
		else if (relationshipName.equalsIgnoreCase("Program"))
		{
			cmpts = new DmhComponent[1];
			cmpts[0] = this.getProgram();
		}
		else if (relationshipName.equalsIgnoreCase("StatementsWhereReferenced"))
		{
			boolean modifiedFlag = false;
			cmpts = getStatements(modifiedFlag);			
		}
		else if (relationshipName.equalsIgnoreCase("StatementsWhereModified"))
		{
			boolean modifiedFlag = true;
			cmpts = getStatements(modifiedFlag);
		}
		return cmpts;

	}	//	getRelatedComponentsComponentSpecific()
    
    private DmhComponentStatement [] getStatements(boolean modifiedFlag)
    {
    	DmhComponentStatement[]  statements = null;
    	// Selects distinct statements of this compile unit that hold a use of this element with
    	// the requested modified flag, ordered by source line. The boolean becomes 'T' or 'F' in
    	// the SQL text.
    	String query = 
               " SELECT distinct "+  
               "      stmt.comp_unit_id, " +
               "      stmt.source_line_no, " +
               "      stmt.verb_column_no " +
               " FROM " +
               "      $(SCHEMA).dmh_cu_stmt stmt , " +
               "      $(SCHEMA).dmh_cu_data_use use1 "+
               " WHERE " +
               "      use1.comp_unit_id = stmt.comp_unit_id and " +
               "      use1.cmpnt_type_id = 2 and " +
               "      use1.related_id = " + getKeyId() + " and " +
               "     use1.modified_flag = " + ((modifiedFlag)?"'T'":"'F'" ) + " and " +
               "     use1.comp_unit_id = " + getProgramKeyId() + " and " +
               "     stmt.comp_unit_id = use1.comp_unit_id and " +
               "     stmt.source_line_no = use1.source_line_no and " +
               "     stmt.verb_column_no = use1.verb_column_no "+
               " ORDER BY stmt.source_line_no ";
        
        DmhResultSet rs = null;
        try
        {

        	rs = DmhDatabase.executeQuery(query);
        	// The array is sized from the row count, and each statement key is the compile unit,
        	// the source line and the verb column, in that order.
        	statements = new DmhComponentStatement[rs.getRowCount()];
        	for (int i = 0 ; (i < statements.length && rs.next()); i++){
        		DmhComponentKey stmtKey = new DmhComponentKey(rs.getInt(1), rs.getInt(2), rs.getInt(3));
              
        		// Uses the current request rather than this object's dmhRequest.
        		statements[i] = new DmhComponentStatement(DmhRequest.currentRequest(), stmtKey );
        	}
        }
        finally
        {
        	if (rs != null)
        	{
        		rs.close();
        	}
        }
    	return statements;
    }
}	//	class DmhComponentDataElement
