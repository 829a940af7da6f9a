/*
 * Collects what the parser finds in one Java class or interface (name, supertypes, modifiers,
 * fields, methods, invocations, thrown exceptions, comments, literals and line counts) and hands
 * it to the inherited semantic-feature store in updateRecord. Collections are created lazily, so
 * most getters return an empty string or an empty collection instead of null; getStringLiterals is
 * the exception. The class type starts as the class subtype and can be switched to interface by
 * setIsInterface. Once an "abstract" modifier has been added, the first getClassType call promotes
 * it to abstract. The line counters feed calculatePercentOfComments.
 */
package com.ibm.assetlocator.analyzer.java;

import com.ibm.assetlocator.analyzer.Analyzer;
import com.ibm.assetlocator.analyzer.dataobject.AnalyzedResourceDO;
import com.ibm.assetlocator.crawler2analyzer.AnalysisContext;
import com.ibm.assetlocator.persistency.PersistencyHelperException;
import com.ibm.assetlocator.tables.analyzers.java.JavaTable;
import com.ibm.dmh.db.DbUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;

public class JavaAnalyzedResourceDO extends AnalyzedResourceDO {

	protected final static String JAVA_LANG = "java.lang";
	protected final static String OBJECT = "Object";
	protected final static String JAVA_LANG_OBJECT = "java.lang.Object";

	/**
	 * Holds the subtype code. getClassType can overwrite it, so getSubType sees the abstract
	 * promotion only after getClassType has run, as it does inside updateRecord.
	 */
	private int classType = JavaTable.JAVA_CLASS_SUB_TYPE; 
	private int classUniqueCode = -1; 
	private String authorInfo;
	private String className; 
	private String superClass; 
	private StringBuffer interfaces; 
	private Set exceptionsThrown; 
	private List imports; 
	private String packageName; 
	private boolean isInnerClass = false; 
	private StringBuffer classModifiers; 
	private List stringLiterals = null; 
	private List /*MethodDescriptor*/ methods;
	/**
	 * fieldNames and fieldTypes are parallel lists: addField appends to both, so the same index
	 * gives a field's name and its type.
	 */
	private List /*String*/ fieldNames; 
	private List /*String*/ fieldTypes; 
	private Set methodInvocations; 
	private StringBuffer comments; 
	private int numOfLines; 
	private int numOfCommentsLines; 

	public JavaAnalyzedResourceDO(
			int classUniqueCode,
			Analyzer analyzer,
			String URI,
			Integer physicalID,
			AnalysisContext context) {

		super(analyzer, URI, physicalID, context);
		this.classUniqueCode = classUniqueCode;
	}

	public void setClassName(String className) {
		this.className = className;
		// Besides keeping the name locally, the name is recorded at once as the NAME feature
		// rather than waiting for updateRecord.
		setSemanticFeature("NAME", className);
	}

	public String getClassName() {
		if (className != null) {
			return className;
		} else {
			return "";
		}
	}

	public void setSuperClass(String superClass) {
		this.superClass = superClass;
	}

	/**
	 * An explicit superclass wins. Otherwise, when getClassType returns 0, the implicit superclass
	 * java.lang.Object is reported, except for java.lang.Object itself, which gets an empty
	 * string. Any other type also gets an empty string.
	 */
	public String getSuperClass() {
		if (superClass != null) {
			return superClass;
		} else {
			if (getClassType() == 0) {
				if (    packageName != null &&
						className != null && 
						packageName.equals(JAVA_LANG) &&
						className.equals(OBJECT)) 
					return "";
				else
					return JAVA_LANG_OBJECT;
			} else 
				return "";
		}
	}
	
	public String getAuthorInfo() {
		if (authorInfo != null) {
			return authorInfo;
		} else {
			return "";
		}
	}

	public void setAuthorInfo(String authorInfo) {
		this.authorInfo = authorInfo;
	}

	//--------------
	// Interfaces
	//--------------

	public void addInterface(String interfaceStr) {
		if (interfaces == null) {
			interfaces = new StringBuffer();
		}
		DbUtil.addValueSeparatedToField(interfaces, interfaceStr);
	}
	
	public void setInterfaces(String implemInterfaces) {
		if (interfaces == null) {
			interfaces = new StringBuffer();
		}
		// StringTokenizer splits on whitespace only, so "Runnable Cloneable" gives two entries
		// while "Runnable, Cloneable" keeps the comma on "Runnable,".
		StringTokenizer interfaceTokens = new StringTokenizer(implemInterfaces);
		while (interfaceTokens.hasMoreTokens()) {
			DbUtil.addValueSeparatedToField(
					interfaces,
					interfaceTokens.nextToken());
		}
	}

	public String getInterfaces() {
		if (interfaces != null && interfaces.length() > 0) {
			return interfaces.toString();
		} else
			return "";
	}

	public void setIsInterface() {
		classType = JavaTable.JAVA_INTERFACE_SUB_TYPE;
	}

	public int getClassType() {
		// a class with the abstract modifier is reported as an abstract class
		if (    classType == JavaTable.JAVA_CLASS_SUB_TYPE &&
				classModifiers != null &&
				classModifiers.toString().indexOf("abstract") != -1) {
			classType = JavaTable.JAVA_ABSTRACT_SUB_TYPE;
		} 
		return classType;
	}

	public void setIsInnerClass() {
		isInnerClass = true;
	}

	public boolean getIsInnerClass() {
		return isInnerClass;
	}

	//---------------------
	// Exceptions Thrown
	//---------------------

	public void addExceptionsThrown(String exceptionStr) {
		if (exceptionsThrown == null) {
			// A TreeSet keeps the exception names sorted and drops duplicates reported by several
			// methods.
			exceptionsThrown = new TreeSet();
		}
		StringTokenizer exceptionTokens = new StringTokenizer(exceptionStr);
		while (exceptionTokens.hasMoreTokens())
			exceptionsThrown.add(exceptionTokens.nextToken().toString());
	}

	public Set getExceptionsThrown() {
		if (exceptionsThrown == null) {
			exceptionsThrown = new TreeSet();
		}
		// Returns the live set, so callers that add to it change what updateRecord stores.
		return exceptionsThrown;
	}

	//----------
	// Imports 
	//----------
	
	public void setImportingPackages(List importPackages) {
		// Keeps the caller's list itself; JavaAnalyzedResourceManager passes the same imports list
		// to every class of a file.
		this.imports = importPackages;
	}

	public List getImports() {
		if (imports == null) {
			imports = new LinkedList();
		} 
		return imports;
	}
	
	//-----------
	// Package 
	//-----------

	public void setPackage(String packageLine) {
		this.packageName = packageLine;
	}

	public String getPackage() {
		if (packageName != null) {
			return packageName;
		}
		return "";
	}

	//-----------
	// Methods
	//-----------

	public void addMethod(MethodDescriptor methodDescriptor) {
		if (methods == null) {
			methods = new ArrayList();
		}
		methods.add(methodDescriptor);
	}

	/**
	 * Built fresh on each call from the stored descriptors, in the order addMethod received them.
	 * Duplicate names from overloads are kept.
	 */
	public List/*String*/ getMethodNames() {
		if (methods == null) {
			methods = new ArrayList();
		}
		List/*String*/ methodNames = new ArrayList();
		for (Iterator iter = methods.iterator(); iter.hasNext();) {
			MethodDescriptor element = (MethodDescriptor) iter.next();
			methodNames.add(element.getMethodName());
		}
		return methodNames;
	}

	//----------
	// Fields 
	//----------
	
	public void addField(String fieldName, String fieldType) {
		if (fieldNames == null) {
			fieldNames = new LinkedList();
		}
		if (fieldTypes == null) {
			fieldTypes = new LinkedList();
		}
		
		// if the field is an array then we want to keep the [] in the type and not in the field name
		int index = fieldName.indexOf("[");
		// Example: type "int" and name "grid[][]" give index 4, which yields type "int[][]" and
		// name "grid".
		if (index != -1) {
			fieldType = new StringBuffer().append(fieldType).append(fieldName.substring(index, fieldName.length())).toString();
			fieldName = fieldName.substring(0, index);
			
		}
		
		fieldNames.add(fieldName);
		fieldTypes.add(fieldType);
	}

	public List getFields() {
		if (fieldNames == null) {
			fieldNames = new LinkedList();
		}
		return fieldNames;
	}

	public List getFieldTypes() {
		if (fieldTypes == null) {
			fieldTypes = new LinkedList();
		}
		return fieldTypes;
	} 


	//----------------------
	// Method Invocations 
	//----------------------
	
	public void addMethodInvocation(String methodStr) {
		if (methodInvocations == null) {
			methodInvocations = new HashSet();
		}
		// The HashSet drops repeated invocation strings and keeps no order.
		methodInvocations.add(methodStr);
	}

	public Set getMethodInvocations() {
		if (methodInvocations == null) {
			methodInvocations = new HashSet();
		}
		return methodInvocations;
	}

	//------------
	// Comments 
	//------------
	
	public void addComment(String commentStr) {
		if (comments == null) {
			comments = new StringBuffer();
		}		
		DbUtil.addValueSeparatedToField(comments, commentStr);
	}

	public String getComments() {
		if (comments != null && comments.length() > 0) {
			return comments.toString();
		} else {
			return "";
		}
	}

	//-------------------
	// Class Modifiers 
	//-------------------

	public void addClassModifier(String modifierStr) {
		if (classModifiers == null) {
			classModifiers = new StringBuffer();
		}				
		// Each modifier is followed by a space, so "public" then "abstract" give "public abstract
		// ", and getClassModifiers returns it with that trailing space.
		classModifiers.append(modifierStr + " ");	
	}

	public void addStringLiteral(String stringLiteral) {
		if (stringLiterals == null) {
			stringLiterals = new LinkedList();
		}
		this.stringLiterals.add(stringLiteral);
	}

	public String getClassModifiers() {
		if (classModifiers != null && classModifiers.length() > 0) {
			return classModifiers.toString();
		} else {
			return "";
		}
	}

	/**
	 * Unlike the other getters, this returns null when no literal was added; updateRecord passes
	 * that value straight to addText.
	 */
	public List getStringLiterals() {
		return this.stringLiterals;
	}

	public void newLine(boolean inComments) {
		// Every line counts toward numOfLines, and lines inside comments also count toward
		// numOfCommentsLines, so the comment count never exceeds the total.
		numOfLines++;
		if (inComments)
			numOfCommentsLines++;
	}

	public void addCommentsLines(int linesNum) {
		// Both counters grow by the same amount, which keeps the comment count no larger than the
		// total line count.
		numOfLines += linesNum;
		numOfCommentsLines += linesNum;
	}

	public int calculatePercentOfComments() {
		// Whenever comment lines are nonzero, numOfLines is at least as large, so past this guard
		// the divisor is nonzero.
		if (numOfCommentsLines == 0)
			return 0;
		
		// Float division then truncation: 10 comment lines out of 40 gives 25, and 1 out of 3
		// gives 33 rather than 33.33.
		return (int)(((float)(numOfCommentsLines) / (float)(numOfLines)) * 100.0);
	}

	public int numberOfMethods() {
		if (methods == null)
			return 0;
		return methods.size();
	}

	public int numberOfVariables() {
		// One entry per addField call.
		return getFields().size();
	}

	public int numberOfImports() {
		return getImports().size();
	}

	public boolean existsFieldWithName(String fieldName) {
		// Case-insensitive comparison, so "Count" matches a field named "count".
		for (Iterator iter = getFields().iterator(); iter.hasNext();) {
			if (
					fieldName.equalsIgnoreCase((String) iter.next())) {
				return true;
			}
		}
		return false;
	}

	public void updateRecord() throws PersistencyHelperException {
		
		// Getters are used here rather than fields, so null values become empty strings and the
		// default java.lang.Object superclass is filled in.
		setSemanticFeature("SUPER_CLASS", getSuperClass());
		setSemanticFeature("INTERFACE", getInterfaces());
		setSemanticFeature("CLASS_ACCESS", getClassModifiers());
		setSemanticFeature("PACKAGE", getPackage());
		
		Map values;
		
		values = new Hashtable();
		// Multi-valued data goes through setExternalSemanticFeature as a map from key to
		// collection, with a fresh map built for each target name.
		values.put("IMPORTS", getImports());
		setExternalSemanticFeature("DMH_JAVA_IMPORTS", values);
		
		setSemanticFeature("AUTHOR", getAuthorInfo());

		values = new Hashtable();
		values.put("METHOD_INVOCATION", getMethodInvocations());
		setExternalSemanticFeature("DMH_JAVA_MTHD_INVK", values);

		values = new Hashtable();
		values.put("EXCEPTION_THROWN", getExceptionsThrown());
		setExternalSemanticFeature("DMH_JAVA_EXCEPTION", values);

		values = new Hashtable();
		values.put("FIELD", getFields());
		values.put("TYPE", getFieldTypes());
		setExternalSemanticFeature("DMH_JAVA_FIELDS", values);
		
		values = new Hashtable();
		values.put("METHODS", getMethodNames());
		setExternalSemanticFeature("DMH_JAVA_METHODS", values);
		
		// getClassType is called here, so the abstract promotion is applied before CLASS_TYPE is
		// stored and before any later getSubType call.
		setSemanticFeature("CLASS_TYPE", new Integer(getClassType()));
		setSemanticFeature("COMMENTS", getComments());
		addText(getStringLiterals());
	}
	
	public String getResourceName() {
		// Returns the raw name, which can be null, unlike getClassName.
		return className;
	}

	public short getSubType() {
		return (short)classType;
	}
	
}
