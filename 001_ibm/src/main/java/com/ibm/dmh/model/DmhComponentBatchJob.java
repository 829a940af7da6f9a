/*
 * A batch job component that gets its name, member and site from one details query and passes most
 * of its work to the member it is tied to. getInfo runs getDetailsQuery for the first key id and
 * gives the first row to setFromDetailsQueryResults, which fills the name, member id, site id and
 * a member object linked back to this job. Each lazy getter tests a sentinel (null for name and
 * member, negative for the ids) and calls getInfo while the value is still unset. So a job with no
 * matching row queries again on every call. Details, actions, queue records, diagram, site and
 * source location all come from the member; DD and step counts come from scoped count queries.
 */
package com.ibm.dmh.model;

import com.ibm.dmh.util.DmhRequest;

import java.io.PrintWriter;

public class DmhComponentBatchJob extends DmhComponent 
{	//////////////////////////////////////   Data Members   ///////////////////////////////
	
	
	static final String        copyright =
									"Licensed Material - Property of Sample Systems" 	+ "\n" +
									"5655-D92"								+ "\n" +
									"(C) Copyright Sample Systems 2000, 2001"	+ "\n" +
									"The source code for this program is not published or otherwise" + "\n" +
									"divested of its trade secrets, irrespective of what has been" + "\n" +
									"deposited with the U.S. Copyright Office.";
	/**
	 * -1 means "not loaded yet"; getMemberId calls getInfo again for as long as this stays
	 * negative.
	 */
	private int memberId = -1;
	private DmhComponentMember member = null;
	/**
	 * Same sentinel as memberId: getSiteId queries while the value is below zero.
	 */
	private int siteId = -1;
	
	//////////////////////////////////////   Constructors   ///////////////////////////////
	private DmhComponentBatchJob() { super(null,null, (DmhComponentKey)null);}
    
    public DmhComponentBatchJob(DmhComponentKey k)
    {
            super(DmhRequest.currentRequest(), DmhComponentType.BATCH_JOB, k);
    }
   
    public DmhComponentBatchJob(DmhRequest dmhRequest, DmhComponentKey k)
    {
            super( dmhRequest, DmhComponentType.BATCH_JOB, k);
    }
   
    public DmhComponentBatchJob(DmhRequest dmhRequest, int key)
    {
            super(dmhRequest, DmhComponentType.BATCH_JOB, new DmhComponentKey(key));
    }
   
    public DmhComponentBatchJob(DmhRequest dmhRequest, String key)
    {
            super(dmhRequest, DmhComponentType.BATCH_JOB, new DmhComponentKey(key));
    }
    
    public DmhComponentBatchJob(DmhRequest dmhRequest, int key, String name)
    {
            super(dmhRequest, DmhComponentType.BATCH_JOB, new DmhComponentKey(key));
            // A preset name lets getNameFromDB return it without any database query.
            this.name = name;
    }
    
    public String getNameFromDB()
    {
            // If the details query finds no row, name stays null and the next call queries again.
            if (name == null)
                    getInfo();
            return name;
    }
    
    //////////////////////////////////////   get/set combos /////////////////////////////////
    
    public void deleteComponent()
    {
    	// Deleting a batch job deletes the member it is tied to, along with its annotation text.
    	getMember().deleteComponent();
    	getMember().deleteAnnotationText();
    	
    	// Only the id is reset, so a later getMemberId queries again; the cached member object is
    	// kept.
    	memberId = -1;
    }
    
    /**
     * This returns the 'key' value (surrogate key) that will be included in this batch job component's string representation.  The
     * exact phrase should match what is generated for identifying or joining on this component's unique id.
     */
    public String getKeySqlPhrase()
    {    	
        // Only the first key id goes into the phrase, as a decimal string; for example, key 42
        // gives the text "42".
        return DmhMetaComponentBatchJob.getKeySqlPhrase(Integer.toString(this.getKey().getId1()));
    }    
    
    public String getSummaryActionLinks()
    {
        StringBuffer links = new StringBuffer(128);
        // isAny puts ", " only between links, so with both links the result is "<delete>,
        // <annotate>&nbsp;", and with only the annotate link it is "<annotate>&nbsp;".
        boolean isAny = false;
        
        String link = getDeleteLink();
        if (link != null)
        {
            if (isAny) links.append(", ");
            links.append(link);
            isAny = true;
        }       

        link = getAnnotateLink("component_annotate");
        if (link != null)
        {
            if (isAny) links.append(", ");
            links.append(link);
            isAny = true;
        }
            
        // The trailing &nbsp; is always appended, so the cell is never empty even when neither
        // link is available.
        links.append("&nbsp;");
        return links.toString();
    }

    public static String getDetailsQuery(String key)
    {
        // The key is pasted into the SQL text as given, so it must be a numeric id string. The
        // inner join on member_id returns no row for a job whose member row is missing.
        return new StringBuffer()
        	      .append("SELECT ")
                      .append(  "  bj.batch_job_name name ")
                      .append(", mem.member_name ")
                      .append(", mem.member_id ")
                      .append(", bj.site_id ")
                      .append("FROM ")
                      .append("  $(SCHEMA).dmh_member mem ")
                      .append(", $(SCHEMA).dmh_batch_job bj ")
                  .append("WHERE bj.batch_job_id = ")
                       .append(key )  
                  .append(" and mem.member_id = bj.member_id " ).toString();
    }

    private void getInfo()
    {
        String q = getDetailsQuery(Integer.toString(this.getKey().getId1()));                
        DmhResultSet rs = null;
        try
        {
            rs = DmhDatabase.executeQuery(q);
            // Only the first row is read; with no row, every field keeps its sentinel.
            if (rs.next())
                setFromDetailsQueryResults(rs);
        }
        finally
        {
            // The result set is closed in finally, even when the query or the mapping throws.
            if (rs != null)
                rs.close();
        }
    }

    public void setFromDetailsQueryResults(DmhResultSet rs)
    {
    	setName(rs.getString("name"));
    	setMemberId(rs.getInt("member_id"));
    	// The member is built from the same row and linked back to this job, so neither side needs
    	// another query to reach the other.
    	DmhComponentMember m = new DmhComponentMember(this.dmhRequest, rs.getInt("member_id"), rs.getString("member_name"));
    	m.setBatchJob(this);
    	setMember(m);
    	setSiteId(rs.getInt("site_id"));
    }
    
    public void setMember(DmhComponentMember member){
    	this.member = member;
    }
    
    public void setMemberId(int member){
    	this.memberId = member;
    }
    
    public void setSiteId(int site){
    	this.siteId = site;
    }
    
    public DmhComponentMember getMember() {
    	// Stays null after getInfo if no row matched the key.
    	if (member == null)
    		getInfo();
    	return member;
    }
    
    public int getMemberId() {
    	if (memberId < 0)
    		getInfo();
    	return memberId;
    }
    
    public int getSiteId() {
    	if (siteId < 0)
    		getInfo();
    	return siteId;
    }
    
    //////////////////////////////////////   member methods /////////////////////////////////

	public String[] getActions()
	{		
		// Delegate back to the member composed in this batch job component.
		return getMember().getActions();
	}

    public DmhResultSetArray getActivityRecords()
    {    	
       // Passes this component's type id, 9 and the first key id to the inherited three-argument
       // overload.
       return getActivityRecords(getType().getId(), 9, getKey().getId1());
    }
    
    public String[][] getDetailsHeader()
    {           
        return getMember().getDetailsHeader();       
    }    
    
    public void renderDetails(PrintWriter out)
    {           
        getMember().renderDetails(out);        
    }    

    public DmhResultSetArray getQueueRecords()
    {    	
    	return getMember().getQueueRecords();
    } 

    public void renderDiagram(PrintWriter out)
    {
    	// No additional diagram details in this model class...
    	getMember().renderDiagram(out);
    }

    public DmhSourceLocation getSourceLocation()
    {
    	return getMember().getSourceLocation();
    }    

    public DmhComponentSite getSite()
    {
    	return getMember().getSite();    		
    }    
    
    private int getNumberofDds()
    {
        // Adds dmh_batch_job to the count query and limits DD rows to this job's id, so only its
        // DDs are counted.
        DmhSqlQuery mod = new DmhSqlQuery("", ", $(SCHEMA).dmh_batch_job job ",
                " and dd.batch_job_id = job.batch_job_id " +
                " and job.batch_job_id = " + this.getKey().getId1() + ""
                , " dd.job_step_seq, dd.dd_name, dd.concatenation_seq, ");
            
        DmhMetaComponentDdName mc = new DmhMetaComponentDdName();

        String q = mc.buildcmpntBuildScopedSql(true, null, mod);
        // The scoped SQL built with true is read as one integer.
        return DmhDatabase.querySingleInt(q);
    }

    private int getNumberofSteps()
    {   
        DmhSqlQuery mod = new DmhSqlQuery("", ", $(SCHEMA).dmh_batch_job job ",
                " and js.batch_job_id = job.batch_job_id " +
                " and job.batch_job_id = " + this.getKey().getId1() + ""
                , " job_step_seq, ");
        DmhMetaComponentJobStep mc = new DmhMetaComponentJobStep();
        String q = mc.buildcmpntBuildScopedSql(true, null, mod);
        return DmhDatabase.querySingleInt(q);
    }
    
    public String getAttributeComponentSpecific(String attributeName){
            
        String attributeValue = null;
        // Names are matched without regard to case and returned as decimal strings; any other name
        // is handed to the member.
        if (attributeName.equalsIgnoreCase("NumberOfDds")){
            attributeValue = "" + getNumberofDds();
        }
        else if (attributeName.equalsIgnoreCase("NumberOfSteps")){
            attributeValue = "" + getNumberofSteps();
        }
        else{
            attributeValue = getMember().getAttributeComponentSpecific(attributeName);
            
        }
        return attributeValue;
    }
}
