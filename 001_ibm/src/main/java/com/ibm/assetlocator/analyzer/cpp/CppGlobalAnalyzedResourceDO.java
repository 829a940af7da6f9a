/*
 * Collects file-level results of a C/C++ analysis (include files, defined macros, global variables
 * and functions, and comments) and writes them as semantic features in updateRecord. Each list is
 * created on its first add. Getters return the stored list or a new empty one, so every feature
 * table receives a list. Header versus source is decided in two places: the TYPE feature uses a
 * case-insensitive test on the file name, and getSubType tests the unique ID given to the
 * constructor.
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

public class CppGlobalAnalyzedResourceDO extends AnalyzedResourceDO {

    private List includeFiles = null;
    private List definedMacros = null;
    private List variables = null;
    private List functions = null;
    /**
     * This field is read only by getSubType, which classifies by its ending.
     */
    private String uniqueID;

    protected int classUniqueCode = -1;

    public CppGlobalAnalyzedResourceDO(Analyzer analyzer, String uniqueID, String URI, Integer physicalID,
            AnalysisContext context) {
        super(analyzer, URI, physicalID, context);
        this.uniqueID = uniqueID;
    }

    public void addInclude(String include) {
        if (includeFiles == null)
            includeFiles = new ArrayList();
        includeFiles.add(include);

    }

    /**
     * Adds all the given names, in order, after any earlier ones. A null list makes addAll throw.
     */
    public void addInclude(List includes) {
        if (includeFiles == null)
            includeFiles = new ArrayList();
        includeFiles.addAll(includes);

    }

    public List getIncludes() {
        if (includeFiles != null)
            return includeFiles;
        else
            return new ArrayList();
    }

    public void addVariable(String varName) {
        if (variables == null)
            variables = new ArrayList();
        variables.add(varName);

    }

    public void addVariable(List varNames) {
        if (variables == null)
            variables = new ArrayList();
        variables.addAll(varNames);

    }

    public List getVariables() {
        if (variables != null)
            return variables;
        else
            return new ArrayList();
    }

    // making sure we don't add the 'operator' key word
    // as a function name
    public void addFunction(String functionName) {
        // Skips the bare keyword "operator". A null name throws NullPointerException here.
        if (functionName.equals("operator"))
            return;

        if (functions == null)
            functions = new ArrayList();

        functions.add(functionName);

    }

    public List getFunctions() {
        if (functions != null)
            return functions;
        else
            return new ArrayList();
    }

    public void addDefine(String define) {

        if (definedMacros == null)
            definedMacros = new ArrayList();

        definedMacros.add(define);

    }

    /**
     * Same lazy creation as the single-name add. The list keeps duplicates and insertion order.
     */
    public void addDefine(List defines) {
        if (definedMacros == null)
            definedMacros = new ArrayList();

        definedMacros.addAll(defines);

    }

    public List getDefines() {
        if (definedMacros != null)
            return definedMacros;
        else
            return new ArrayList();
    }

    /**
     * Comments go into the inherited free text through addText, not into any list here.
     */
    public void addComment(String comment) {

        addText(comment);

    }
    
    /**
     * Sections appear only for lists that have been created. Comments are not printed.
     */
    public String toString()
    {
    	StringBuffer sb = new StringBuffer();
    	
    	sb.append("\nCppGlobalAnalyzedResource :\n");
        sb.append("*******************\n\n");
        
        if (definedMacros != null)
            sb.append("Macros collected :\n\t" + definedMacros.toString() + "\n");

        if (includeFiles != null)
            sb.append("Include files collected :\n\t" + includeFiles.toString() + "\n");

        if (variables != null)
            sb.append("Global variables collected :\n\t" + variables.toString() + "\n");
        
        if (functions != null)
            sb.append("Global functions collected :\n\t" + functions.toString() + "\n");
    	
    	
    	return sb.toString();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.assetlocator.analyzer.dataobject.AnalyzedResourceDO#updateRecord()
     */
    public void updateRecord() throws PersistencyHelperException {

        /*
         * Set Semantic CLASSES table
         */
        Hashtable values = new Hashtable();
        // Each external feature receives a one-entry table mapping its column name to a list,
        // which may be empty. PARENT is set to "" for file-level records.
        values.put("INCLUDE_FILES", getIncludes());
        setExternalSemanticFeature("DMH_CPP_INC_FILES", values);

        // set for it to be parentless
        setSemanticFeature("PARENT", "");

        values = new Hashtable();
        values.put("DEFINED_MACROS", getDefines());
        setExternalSemanticFeature("DMH_CPP_DEF_MACROS", values);

        // initialize values for the '"VARIABLES"' semantic feature
        values = new Hashtable();
        values.put("GLOBAL_VARIABLES", getVariables());
        setExternalSemanticFeature("DMH_CPP_GLBL_VARS", values);

        // initialize values for the '"FUNCTIONS"' semantic feature
        values = new Hashtable();
        values.put("GLOBAL_FUNCTIONS", getFunctions());
        setExternalSemanticFeature("DMH_CPP_GLBL_FUNCS", values);

        // FILENAME is written first, and the same name then decides TYPE.
        setSemanticFeature("FILENAME", getFileName());

        String fileName = getFileName();
        // The name is lowercased before the ending is checked. For example, "A.H" becomes "a.h",
        // ends in "h" and gets the header type; "a.hpp" matches "hpp"; "a.cpp" matches neither and
        // gets the source type.
        if (fileName.toLowerCase().endsWith("h")
            || fileName.toLowerCase().endsWith("hpp"))
            setSemanticFeature("TYPE", CppTable.GlobalHType);
        else
            setSemanticFeature("TYPE", CppTable.GlobalCType);

    }

    /**
     * This test is case-sensitive on the unique ID and needs the dot: "x.hpp" gives the header
     * code, and "x.cpp" falls through to the source code.
     */
    public short getSubType() {
        if (uniqueID.endsWith(".h") || uniqueID.endsWith(".hpp"))
            return CppTable.GlobalHType.shortValue();

        return CppTable.GlobalCType.shortValue();
    }

}
