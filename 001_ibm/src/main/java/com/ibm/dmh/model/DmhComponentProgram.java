package com.ibm.dmh.model;

import com.ibm.dmh.graph.DmhDiagramBean;
import com.ibm.dmh.util.DmhException;
import com.ibm.dmh.util.DmhRequest;
import com.ibm.dmh.util.DmhURL;

import java.io.PrintWriter;

public
class DmhComponentProgram
    extends DmhComponent
{
    static final String copyright =
        "Licensed Material - Property of Sample Vendor\n"
        + "5655-D92\n"
        + "(C) Copyright Sample Vendor 2005\n"
        + "The source code for this program is not published or otherwise\n"
        + "divested of its trade secrets, irrespective of what has been\n"
        + "deposited with the U.S. Copyright Office."; 


    /**
     * Null until the details query has run. getMember loads it on first use, and setMember(null)
     * makes the next call query again.
     */
    private DmhComponentMember member = null;
    /**
     * -2 means not loaded yet. After getInfo it holds the stored count, or 0 when the program has
     * no line count attribute.
     */
    private int               lineCount = -2;

    // possible values of the figurative constant
    public static String FIGURATIVE_CONSTANTS = "'HIGH-VALUE', 'HIGH-VALUES', "
            + "'LOW-VALUE', 'LOW-VALUES', 'NULL', 'NULLS', 'SPACE', 'SPACES', "
            + "'ZERO', 'ZEROES', 'ZEROS'";

    private DmhComponentProgram()
    {
        super(null, null, (DmhComponentKey)null);
    }

    public DmhComponentProgram( DmhRequest    dmhRequest,
                                DmhComponentKey   key    )
    {
        super(dmhRequest, DmhComponentType.PROGRAM, key);
    }


    public DmhComponentProgram( DmhRequest    dmhRequest,
                                int            id      )
    {
        super( dmhRequest, DmhComponentType.PROGRAM,
               new DmhComponentKey(id) );
    }


    /**
     * Presetting the name lets getNameFromDB return it without running the details query.
     */
    public DmhComponentProgram( DmhRequest    dmhRequest,
                                int            id,
                                String        componentName )
    {
        super( dmhRequest, DmhComponentType.PROGRAM,
               new DmhComponentKey(id) );
        name = componentName;
    }
   
   
    /**
     * Takes its request from DmhRequest.currentRequest() instead of a passed argument.
     */
    public DmhComponentProgram(DmhComponentKey key)
    {
        super( DmhRequest.currentRequest(),
                DmhComponentType.PROGRAM, key );
    }


    // Component-specific requests #################################
   

    public void deleteComponent()
    {
        // Both calls go through getMember, so the first one may run the details query before
        // anything is deleted.
        getMember().deleteComponent();
        getMember().deleteAnnotationText();
    }

    public String[] getActions()
    {
        return getMember().getActions();
    }

    /**
    * Get array of activity recs about this component.
    * <p>
    * Note: if this method ever becomes invokeable by non-admin's, see
    *       method DmhComponentMember::getActivityRecords() and
    *       setup as done there to hide some fields for non-admin's.
    * 
    */
    public DmhResultSetArray getActivityRecords() {

        DmhResultSetArray activityRecords = null;

        // program -> child_of -> member_9
                   activityRecords = getActivityRecords(
                       getType().getId(), 9, getKey().getId1());


        return activityRecords;
    }

   
    /**
    * Create array with left column being details field value,
    * and right column being value of field.
    *
    * @return String[][] containing details field names and values
    */
    public String[][] getDetailsHeader() {
      return getMember().getDetailsHeader();
    }

   
    /**
    * Get the query to populate some fields.
    * <p>
    * The query gets many fields of the Details panel at once.
    *
    * @param programKey is the key to retrieve the record by.
    */
    public static String getDetailsQuery( String programKey ) {
        StringBuffer query = new StringBuffer();
        query
         .append("SELECT   cu.comp_unit_name ")
         .append(", mem.member_name ")
         .append(", mem.member_id ")
         .append(", "); 

        // Line count, defaulting to 0.
        query.append("value(r.attr_num_value, 0) as line_count ");

        query
         .append("FROM   $(SCHEMA).dmh_member mem ")
         .append(", $(SCHEMA).dmh_compile_unit cu "); 

        // The outer join keeps the program row even when it has no type 26 attribute. The r
        // columns are then null, and value() turns line_count into 0.
        query.append("LEFT OUTER JOIN ");

        // Line count attribute (type 26) of each compile unit.
        query.append("(");
        query
         .append("SELECT ")
         .append("attr_num_value, comp_unit_id ")
         .append("FROM $(SCHEMA).dmh_cu_num_attr ")
         .append("WHERE attr_type_id = 26");
        query.append(") r ON r.comp_unit_id = cu.comp_unit_id");

        query.append(" WHERE cu.comp_unit_id  = ");
        query.append(programKey);

        query.append(" and mem.member_id = cu.member_id ");

        return query.toString();

    }

    /**
    * Get basic info for Details panel.
    * <p>
    * Runs the details query and caches its results.
    */
    private void getInfo()
    {
        // The "?" placeholder is bound to the key's id1 through hostvars. If no row comes back, a
        // DmhException carrying the query text is thrown, and the finally block closes the result
        // set either way.
        String    query = getDetailsQuery("?");
        DmhResultSet    rs = null;
        try {
            Object    hostvars[] = new Object[1];
            hostvars[0] = new Integer(getKey().getId1());
            rs = DmhDatabase.executeReusableQuery(query, hostvars );
            boolean   allOkay = rs.next();
            if (!allOkay) {
                throw new DmhException(
                    "DmhComponentProgram.getInfo"
                    + " - no results from the query: " + query);
            }
            // Name, line count and member are set together, so any one lazy getter fills all
            // three.
            setFromDetailsQueryResults(rs);
        } finally {
            if (rs != null)
                rs.close();
        }
    }



    /**
    * Get program key for use in SQL phrases.
    *
    * @return String with SQL snippet for this key.
    */

    public String getKeySqlPhrase() {

        return DmhMetaComponentProgram.getKeySqlPhrase(getKey().toString());

    }
    

    /**
    * Get the line count of the program.
    *
    * @return the number of source lines in the program, or 0
    *          if none found yet.
    */
    public int getLineCount()
    {
        // Only the -2 sentinel triggers a load. A stored 0 does not, so a program without a count
        // is queried once.
        if (lineCount == -2) {
            getInfo();
        }
        return lineCount;
    }

    /**
    * Get the total number of lines of source in this program.
    *
    * @return String with the line count or a spaces message.
    */
    public String getLineCountString() {
        int i = getLineCount();
        String    lineCountString;

        // Zero or negative counts become "&nbsp;" so the HTML cell is not empty. For example, 0
        // gives "&nbsp;" and 1520 gives "1520".
        if (i <= 0) {
            lineCountString = "&nbsp;";
        } else {
            lineCountString = "" + i;
        }

        return lineCountString;
    }
   

    public DmhComponentMember getMember()
    {
        if (member == null) {
            getInfo();
        }
        return member;
    }

   
    /**
    * Retrieve program name.
    *
    * @return value of name variable after returns from getInfo().
    */
    public String getNameFromDB()
    {
        // Skips the query when a constructor or an earlier load has already set the name.
        if (name == null) {
            getInfo();
        }
        return name;
    }

    /**
     * The separator goes only between links that are present, and the result always ends with
     * "&nbsp;". Both links give "<delete>, <annotate>&nbsp;"; neither gives just "&nbsp;".
     */
    public String getSummaryActionLinks() {
        StringBuffer buffer     = new StringBuffer(128);
        boolean isAny = false;

        String link = getDeleteLink();
        if (link != null) {
            if (isAny) {  buffer.append(", "); }
            buffer.append( link );
            isAny = true;
        }

        link = getAnnotateLink("component_annotate");
        if (link != null) {
            if (isAny) {  buffer.append(", "); }
            buffer.append( link );
            isAny = true;
        }

        buffer.append("&nbsp;");
        return buffer.toString();
    }

    /**
    * Get array of queue recs about this component.
    * <p>
    * Note: if this method ever becomes invokeable by non-admin's, see
    *       method DmhComponentMember::getActivityRecords() and
    *       setup as done there to hide some fields for non-admin's.
    * 
    */
    public DmhResultSetArray getQueueRecords() {
    
        return getMember().getQueueRecords();
    }

    public void renderDetails(PrintWriter out)
    {
        getMember().renderDetails(out);
    }


    public void renderDiagram(PrintWriter out)
    {
        getMember().renderDiagram(out);
    }


    public DmhURL getStructureDiagramURL()
    {
        // program structure diagram
        return getDiagramBeanURL( DmhDiagramBean.TYPE_PROGRAM_STRUCTURE );
    }

    public void setFromDetailsQueryResults(DmhResultSet rs)
    {
        // These column names must match the aliases selected by getDetailsQuery.
        setName( rs.getString("comp_unit_name") );
        setLineCount( rs.getInt("line_count") );
        // This local shadows the field. It is stored by setMember only after the back-reference to
        // this program is set.
        DmhComponentMember
        member = new DmhComponentMember(
                                dmhRequest, rs.getInt("member_id"),
                                rs.getString("member_name"));
        member.setProgram( this );
        setMember(member);
    }

    private void setLineCount( int count )
    {
        this.lineCount = count;
    }

    public void setMember(DmhComponentMember member)
    {
        this.member = member;
    }


    // Passthru requests to member ################################

    public DmhSourceLocation getSourceLocation()
    {
        return getMember().getSourceLocation();
    }


    /**
    * Retrieves the files which must be built before this program can be
    * built.
    *
    * @return  Some DmhComponentMember objects, one for each required file;
    *          an empty array if none are needed
    *
    * @see DmhComponentMember
    * @see DmhComponentProgram
    */
    protected DmhComponentMember[] getFilesNeededToBuild() {
        DmhComponentMember[]
            ans = null;
        DmhResultSet
            rs  = null;
        String
            sql = "SELECT MEMBER_ID "
                + "FROM $(SCHEMA).DMH_CU_INCLUDE "
                + "WHERE COMP_UNIT_ID = " + getKeyId();
        int memberId;

        try {
            rs = DmhDatabase.executeQuery(sql);
            // The array is sized from the row count, and the loop stops at whichever runs out
            // first. No rows gives an empty array, not null.
            ans = new DmhComponentMember[rs.getRowCount()];
            for (int i = 0; (i < ans.length) && rs.next(); i++) {
                memberId = rs.getInt("MEMBER_ID");
                ans[i] = new DmhComponentMember(dmhRequest, memberId);
            }
        } finally {
            if (rs != null)
                rs.close();
        }
        return ans;
    }


    /**
    * See: DmhComponentMember.getAnalysisStatusCd().
    */
    public String getAnalysisStatusCd()
    {
     
        return getMember().getAnalysisStatusCd();
    }


    public String getAnalysisStatusCodeFull()
    {
        return getMember().getAnalysisStatusCodeFull();
    }


    /**
    * Get the DmhComponentSite object for this program.
    *
    * @return DmhComponentSite of the site pointed to
    *          by this program's DmhComponentMember.
    */
    public DmhComponentSite getSite()
    {
        return getMember().getSite();
    }

    /**
     * Retrieve data for a component-specific attribute.
     *
     * <p> Component attributes fall into three categories:
     * <i>common</i>, <i>component-specific</i> and <i>arbitrary</i>.
     * The set of common attributes and the set of component-specific
     * attributes are fixed.  Arbitrary attributes are determined by
     * the user, are only managed as a group and are not retrieved using
     * this method.
     *
     * @param attributeName  A component-specific attribute name.
     * @return String        Value of that component-specific attribute.
     *
     */
    public String getAttributeComponentSpecific(String attributeName) 
    {
        String attributeValue = null;

        // The name is matched ignoring case and must not be null, since the method is called on
        // it. Yields "0" when there is no line count attribute. Every other name is handed to the
        // member.
        if ( attributeName.equalsIgnoreCase("NumberOfLinesInProgram")) {
            attributeValue = "" + getLineCount();
        } else {
            attributeValue = getMember().getAttributeComponentSpecific(attributeName);
        }

        return attributeValue;
    }

    /**
     * Retrieve all DmhComponents related to this component instance
     * by a specific relationship.
     *
     * <p> The request is passed through to the program's member.
     *
     * @param relationshipName     Component-relationship relationship
     *                             name (e.g. 'related-member')
     * @return DmhComponent[]      Components related to this component.
     *
     */
    public DmhComponent[] getRelatedComponentsComponentSpecific(String relationshipName)
    {

        return getMember().getRelatedComponentsComponentSpecific(relationshipName); 

    }

    public Integer[] 
    getDeadCode()
    {
        DmhControlFlow pgmCF = new DmhControlFlow(this);
        return pgmCF.getDeadCode();
    }


    /**
     * Return the dead code line numbers as a comma delimited list.
     *
     * @return The dead code line numbers in a comma delimited list
     */
    public String
    getDeadCodeList()
    {
        StringBuffer deadCodeList = new StringBuffer();
        deadCodeList.append("");

        // move dead code line numbers into a comma-delimited list
        Integer[] deadLineNumbers = getDeadCode();
        // A comma goes only between numbers: [12, 40, 41] gives "12,40,41", and an empty array
        // gives "".
        for (int i=0; i < deadLineNumbers.length; i++)
        {
            deadCodeList.append(deadLineNumbers[i].toString());
            if (i < deadLineNumbers.length - 1)
                { deadCodeList.append(","); }
        }

        return deadCodeList.toString();

    }

   
}
