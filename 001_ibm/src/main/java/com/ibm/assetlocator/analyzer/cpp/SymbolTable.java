package com.ibm.assetlocator.analyzer.cpp;

import com.ibm.assetlocator.analyzer.AnalyzedResourceCollection;
import com.ibm.assetlocator.analyzer.Analyzer;
import com.ibm.assetlocator.crawler2analyzer.AnalysisContext;
import com.ibm.assetlocator.util.Util;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

/**
 * Per-file record of the C++ names the parser found. Classes and functions are kept by name,
 * alongside includes, macros, global variables and comments. fillAnalyzedResourceCollection turns
 * them into analyzed resources.
 */
public class SymbolTable {

	// contains ClassScopes
	private Hashtable classScopes = null;
	// contains Strings
	private List includeFiles = null;
	// contains Strings
	private List definedMacros = null;
	// contains Strings
	private List variables = null;
	// contains FunctionScopes
	private Hashtable functions = null;
	// contains comments
	private StringBuffer comments = null;


	/**
	 * Constructor.
	 */
	public SymbolTable() {
		// Only the two tables are created up front. The lists and the comment buffer stay null
		// until their first add, so every reader must check them for null.
		this.classScopes = new Hashtable();
		this.functions = new Hashtable();
	} // -------------------------

	/**
	 * Gets or creates a class scope with the given name.
	 * @param className
	 * @return
	 */
	public ClassScope getCreateClassScope(String className) {
		// Keys are the exact strings given, so two spellings of one class make two entries.
		// Hashtable throws NullPointerException on a null key.
		ClassScope cs = (ClassScope) this.classScopes.get(className);
		if (cs == null) {
			cs = new ClassScope(className);
			this.classScopes.put(className, cs);
		}
		return cs;
	} // getCreateClassScope() -------------

	/**
	 * Checks whether a class scope with the given name exists.
	 * @param className the class name (simple or fully scoped).
	 * @return true if a class scope with the given name exists,
	 * or false otherwise.
	 */
	public boolean classScopeExists(String className) {
		return (this.classScopes.get(className) != null);
	} // classScopeExists() ---------

	/**
	 * Adds a ClassScope, if not already registered.
	 * @param className the class name.
	 * @param cs the class scope.
	 * @return true if the class wasn't already registered and
	 * was added now, or false otherwise.
	 */
	public boolean addClassScope(String className, ClassScope cs) {
		// An existing scope is never replaced. A second scope under the same name is dropped and
		// the caller gets false.
		if (classScopeExists(className)) {
			return false;
		}
		this.classScopes.put(className, cs);
		return true;
	} // addClassScope() ----------

	/**
	 * Adds a single include.
	 * @param include the include.
	 */
	public void addInclude(String include) {
		// Duplicates are kept, in insertion order.
		if (this.includeFiles == null) {
			this.includeFiles = new LinkedList();
		}
		this.includeFiles.add(include);
	} // addInclude() --------------------

	/**
	 * Adds a variable.
	 * @param varName the variable name.
	 */
	public void addVariable(String varName) {
		if (this.variables == null) {
			this.variables = new LinkedList();
		}
		this.variables.add(varName);
	} // addVariable() -----------------------------

	/**
	 * Adds a macro.
	 * @param define the macro.
	 */
	public void addDefine(String define) {
		if (this.definedMacros == null) {
			this.definedMacros = new LinkedList();
		}
		this.definedMacros.add(define);
	} // addDefine() -----------------------

	/**
	 * Gets or creates a function scope with the given name.
	 * @param funcName
	 * @return
	 */
	public FunctionScope getFunctionScope(String funcName) {
		// Despite the name, a missing scope is created and registered, so a mere lookup adds the
		// function to the output.
		FunctionScope fs = (FunctionScope) this.functions.get(funcName);
		if (fs == null) {
			fs = new FunctionScope(funcName);
			this.functions.put(funcName, fs);
		}
		return fs;
	} // getFunctionScope() ----------------------

	/**
	 * Checks whether a function scope with a given name exists.
	 * @param funcName the full name of the function (fully
	 * scoped or not).
	 * @return true if the function has already been defined at
	 * this scope level, or false otherwise.
	 */
	public boolean functionScopeExists(String funcName) {
		return (this.functions.get(funcName) != null);
	} // functionScopeExists() ---------

	/**
	 * Adds a FunctionScope, if not already registered.
	 * @param funcName the function name.
	 * @param fs the function's scope.
	 * @return true if the function wasn't already registered and
	 * was added now, or false otherwise.
	 */
	public boolean addFunctionScope(String funcName, FunctionScope fs) {
		// The first registration wins. A later scope with the same name is dropped.
		if (functionScopeExists(funcName)) {
			return false;
		}
		this.functions.put(funcName, fs);
		return true;
	} // addFunctionScope() -----------------------------------

	/**
	 * Adds a comment.
	 * @param c the comment.
	 */
	public void addComment(String c) {

		// Each later comment is joined with one space: "a" then "b" gives "a b".
		if (this.comments == null) {
			this.comments = new StringBuffer(c);
		}
		else {
			// add the new comment to the existing comments,
			// separated by a space.
			this.comments.append(new StringBuffer().append(" ").append(c).toString());
		}
	} // addComment() --------------


	/**
	 * Filling the AnalyzedResourceCollection instance of a file
	 */
	public void fillAnalyzedResourceCollection(
		AnalyzedResourceCollection arc, 
		String freeText,
		Analyzer analyzer,
		String uniqueID,
		String URI,
		Integer phisicalID,
		AnalysisContext context) {

		CppGlobalAnalyzedResourceDO cgar = new CppGlobalAnalyzedResourceDO(
			analyzer, 
			uniqueID, 
			URI, 
			phisicalID,
			context
		);

		// Each list is handed over only if something was collected.
		if (this.includeFiles != null)  cgar.addInclude(this.includeFiles);
		if (this.definedMacros != null) cgar.addDefine(this.definedMacros); 
		if (this.variables != null)     cgar.addVariable(this.variables); 
		cgar.addText(freeText);

		// functions
		Enumeration functionNames = null;
		// Hashtable key order is unspecified, so the function order can change between runs. Each
		// name gets a trailing space, e.g. "f g ".
		functionNames = this.functions.keys();
		while (functionNames.hasMoreElements()) {
			cgar.addFunction((String) functionNames.nextElement() + " ");
		}


		// comments
		if (comments != null) cgar.addComment(comments.toString());

		// the global resource gets code 0, classes are numbered from 1
		cgar.classUniqueCode = 0;
		arc.addAnalyzedResource(cgar);

		// The counter starts at 0 and is raised before each class takes its code. Classes are
		// therefore numbered 1, 2, 3... in one depth-first walk over all nesting levels.
		addClassesAnalyzedResource(
			arc, 
			this.classScopes, 
			new IntegerByRef(0), 
			analyzer, 
			URI, 
			phisicalID,
			context
		);	

	} // ------------------------------


	//  Private method that adds the classes' info. Called recursively...
	private void addClassesAnalyzedResource(
		AnalyzedResourceCollection arc, 
		Hashtable classes,
		IntegerByRef classCounter,
		Analyzer analyzer,
		String URI,
		Integer phisicalID,
		AnalysisContext context) {

		ClassScope cs = null;

		Enumeration classElements = classes.elements();
		Enumeration functionNames = null;
		CppClassAnalyzedResourceDO ccar = null;

		// Every class is emitted before its nested classes, which take the next numbers. If A
		// holds B and C follows A, then A=1, B=2, C=3. Sibling order follows Hashtable
		// enumeration.
		while (classElements.hasMoreElements()) {
			classCounter.value++;

			cs = (ClassScope) classElements.nextElement();

			// fill the class's info:
			ccar = new CppClassAnalyzedResourceDO(analyzer, URI, phisicalID, context);
			ccar.setClassName(cs.getClassName());
			ccar.addParent(cs.getBaseClasses());
			ccar.addVariable(cs.getVariables());
			ccar.setTemplate(cs.isTemplate());
			ccar.addComment(cs.getComments());

			functionNames = cs.functions.keys();
			while (functionNames.hasMoreElements()) {
				// Unlike global functions, class function names get no trailing space.
				ccar.addFunction((String) functionNames.nextElement());
			}

			// This is set after the increment, so the code belongs to this class and not to its
			// nested ones.
			ccar.classUniqueCode = classCounter.value;
			arc.addAnalyzedResource(ccar);

			// now fill subclasses info
			addClassesAnalyzedResource(
				arc, 
				cs.classScopes,
				classCounter,
				analyzer,
				URI,
				phisicalID,
				context
			);
		}
	} // --- END :: addClassesAnalyzedResource ---


	/**
	 * Gets a String representation of the instance.
	 * @return
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("\nSymbolTable :\n");
		sb.append("*******************\n\n");

		// Each section is printed only if its list was ever created.
		if (comments != null) sb.append(new StringBuffer().append("Comments collected :\n\t").append(comments.toString()).append("\n").toString());
		if (definedMacros != null) sb.append(new StringBuffer().append("Macros collected :\n\t").append(Util.getListAsString(definedMacros, ' ')).append("\n").toString());
		if (includeFiles != null) sb.append(new StringBuffer().append("Include files collected :\n\t").append(Util.getListAsString(includeFiles, ' ')).append("\n").toString());
		if (variables != null) sb.append(new StringBuffer().append("Global variables collected :\n\t").append(Util.getListAsString(variables, ' ')).append("\n").toString());

		dumpHashContents(sb, "global functions", this.functions, 1);
		dumpHashContents(sb, "classes", this.classScopes, 1);

		return sb.toString();
	} // toString() --------------


	
	/**
	 * Gets the contents of the hash - debug support.
	 * Probably should not use this function other
	 *  for debugging.
	 * @param sb
	 * @param s
	 * @param hash
	 * @param level
	 */
	public void dumpHashContents(StringBuffer sb, String s, Hashtable hash, int level) {

		// An empty table prints nothing, not even its header.
		if (hash.size() == 0) {
			return;
		}

		StringBuffer tabStringBuffer = new StringBuffer();
		String tab = null;
		// Level 1 gives one tab. Nested scopes print at level+1.
		for (int i=0; i<level; i++) {
			tabStringBuffer.append("\t");
		}
		tab = tabStringBuffer.toString();

		sb.append(new StringBuffer().append("\n").append(tab).append("Contents of Hashtable : '").append(s).append("'\n").toString());
		sb.append(new StringBuffer().append(tab).append("*************************************\n\n").toString());

		if (hash == null) {
			sb.append(new StringBuffer().append(tab).append("funny - the hash table is null (not initialized?)\n").toString());
			return;
		}

		sb.append(new StringBuffer().append(tab).append("number of items in hash :  ").append(hash.size()).append("\n").toString());
		sb.append(new StringBuffer().append(tab).append("and the elements are (with no special order) :\n").toString());

		Enumeration hashKeys = hash.keys();
		String element = null;
		Object obj = null;

		// Any exception while walking ends the dump quietly, and the text gathered so far stays in
		// sb.
		try {
			while (hashKeys.hasMoreElements()) {
				element = (String) hashKeys.nextElement();
				sb.append(new StringBuffer().append("\n\t").append(tab).append(element).append(" :\n").toString());
				obj = hash.get(element);
				if (obj != null) { // just for protection..
					// Values that are neither scope type print only their key.
					if (obj instanceof ClassScope) {
						sb.append(((ClassScope) obj).toString(level+1));
					}
					else if (obj instanceof FunctionScope) {
						sb.append(((FunctionScope) obj).toString(level+1));
					}
				}
			}			
		} catch (Exception e) {
			// return what has been collected so far
		}
	} // /dumpHashContents


} // ----------------------------------
