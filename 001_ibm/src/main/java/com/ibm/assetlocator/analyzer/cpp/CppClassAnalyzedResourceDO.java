/*
 * Collects what analysis finds for one C++ class (name, parent names, member functions and
 * variables, template flag and comments) and writes it out as semantic features in updateRecord.
 * The lists and the parent buffer are created lazily on the first add. Until then, getters return
 * an empty string or a fresh empty list, so updateRecord always passes non-null values.
 * getResourceName is the exception, because it returns the raw name field.
 */
package com.ibm.assetlocator.analyzer.cpp;

import com.ibm.assetlocator.analyzer.Analyzer;
import com.ibm.assetlocator.analyzer.dataobject.AnalyzedResourceDO;
import com.ibm.assetlocator.crawler2analyzer.AnalysisContext;
import com.ibm.assetlocator.persistency.PersistencyHelperException;
import com.ibm.assetlocator.tables.analyzers.cpp.CppTable;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class CppClassAnalyzedResourceDO extends AnalyzedResourceDO {

    private String className = null;
    /**
     * Parent names are joined with single spaces: adding A and then B gives "A B".
     */
    private StringBuffer parents = null;
    private List functions = null;
    private List variables = null;
    private boolean isTemplate=false;
    
    protected int classUniqueCode = -1;

    public CppClassAnalyzedResourceDO(Analyzer analyzer, String URI, Integer physicalID,
            AnalysisContext context) {
        super(analyzer, URI, physicalID, context);
    }
    
    public void setTemplate(boolean isTemplate) { this.isTemplate = isTemplate; }

    
    public void addVariable(String varName) {
        if (variables == null)
            variables = new ArrayList();
        variables.add(varName);
        
    }

    /**
     * Appends every name in the given list, in order, after any earlier ones. A null list makes
     * addAll throw.
     */
    public void addVariable(List varNames) {
        if (variables == null)
            variables = new ArrayList();
        variables.addAll(varNames);
        
    }
    
    public void addFunction(String funcName)
    {
    	// The bare keyword "operator" is dropped so it is not recorded as a member name. A null
    	// name throws NullPointerException here.
    	if(funcName.equals("operator"))
    		return;
    	
        if (functions == null)
            functions = new ArrayList();
        
        functions.add(funcName);
    }
    
    public void addParent(String parent) {
        if (parents == null)
            parents = new StringBuffer(parent);
        else
            parents.append(" " + parent);
        
    }

    public void setClassName(String className) {
        this.className = className;
    }

    /**
     * Comments go into the inherited free text through addText, not into a field of this class.
     */
    public void addComment(String comment) {
        addText(comment);

    }

	/**
	 * Only the parts that have been set are printed. Parents and comments are not part of this
	 * dump.
	 */
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		
		sb.append("\nCppClassAnalyzedResource :\n");
        sb.append("*******************\n\n");
        
        if (className != null)
            sb.append("The name of the class is :\n\t" + className.toString() + "\n");

        if (isTemplate)
            sb.append("This class is a template \n\t");
        
        
        if (variables != null)
            sb.append("member variables collected :\n\t" + variables.toString() + "\n");
        
        if (functions != null)
            sb.append("member functions collected :\n\t" + functions.toString() + "\n");
        
        
        return sb.toString();
	}
	
    public String getClassName() {
        if (className != null)
            return className;
        else
            return "";
    }

    public String getParents() {
        if (parents != null)
            return parents.toString();
        else
            return "";
    }

    /**
     * When the list exists, the live field is returned, so callers can change it. The empty
     * fallback is a new list every time and is never stored.
     */
    public List getVariables() {
        if (variables != null)
            return variables;
        else
            return new ArrayList();
    }

    public List getFunctions() {
        if (functions != null)
            return functions;
        else
            return new ArrayList();
    }
    
    public boolean isTemplate() { return isTemplate; }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.assetlocator.analyzer.dataobject.AnalyzedResourceDO#updateRecord()
     */
    public void updateRecord() throws PersistencyHelperException {
        // The template flag is stored as the string "yes" or "no".
        String templateString = "no";
        if (isTemplate())
            templateString = "yes";

        /*
         * Set Semantic SEMANTIC_FEATURES table
         */
        setSemanticFeature("PARENT", getParents());

        // Member variables and member functions each go to their own external feature as a
        // one-entry table mapping the column name to the list. A fresh Hashtable is built for
        // each, so the entries never mix.
        Hashtable values = new Hashtable();
        values.put("MEMBER_VARIABLES", getVariables());
        setExternalSemanticFeature("DMH_CPP_MBMR_VARS", values);

        // initialize values for the '"FUNCTIONS"' semantic feature
        values = new Hashtable();
        values.put("MEMBER_FUNCTIONS", getFunctions());
        setExternalSemanticFeature("DMH_CPP_MBMR_FUNCS", values);

        setSemanticFeature("TEMPLATE", templateString);

        /*
         * Set Semantic CLASSES table
         */
        setSemanticFeature("CLASS_NAME", getClassName());
        // getFileName is inherited. The same CLASSES-table group also records the fixed class type
        // code.
        setSemanticFeature("FILENAME", getFileName());
        setSemanticFeature("TYPE", CppTable.ClassType);

    }

    /**
     * Returns the raw field, so it is null until setClassName is called, unlike getClassName,
     * which falls back to "".
     */
    public String getResourceName() {
        return className;
    }

    /**
     * Always the class type code, the same value written as the TYPE feature in updateRecord.
     */
    public short getSubType() {
        return CppTable.ClassType.shortValue();
    }

}
