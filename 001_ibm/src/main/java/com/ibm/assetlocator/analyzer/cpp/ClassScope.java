package com.ibm.assetlocator.analyzer.cpp;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

/**
 * Scope of one C++ class, struct or union. It holds nested classes and functions keyed by name,
 * collected variables and base class names.
 */
public class ClassScope extends Scope {


	
	/*
	 * The name of the class
	 */
	protected String className = null;
	
	/*
	 * a StringBuffer containing the names of the classes
	 * from which this class inherits
	 */
	protected StringBuffer baseClasses = null;
	
	/*
	 * IN COMPLETE!!!
	 * a Hashtable of ClassScope-s that were described within
	 * the current scope
	 */
	protected Hashtable classScopes = null;

	/*
	 * IN COMPLETE!!!
	 * all variables declared in this class,
	 * whether data members or local variables of functions
	 */
	protected List variables = null;
	
	/*
	 * a Hashtable of the FunctionScope-s declared in this
	 * class
	 */
	protected Hashtable functions = null;
	
	/*
	 * boolean value indicating whether this class is a template.
	 */
	protected boolean isTemplate = false;
	
	/*
	 * is it a class, a struct or a union
	 * this is relevant for C++ which leaves class's contents
	 * PRIVATE by default, while structs and unions leave their
	 * contents PUBLIC by default.
	 */
	public static final int CLASS = 0;
	public static final int STRUCT = 1;
	public static final int UNION = 2;
	/**
	 * Stays -1 until setType is called. setType accepts any int, not only CLASS, STRUCT or UNION.
	 */
	protected int type = -1;
	
	
	
	public ClassScope()
	{
		// invoke the other constructor
		this((String)null);
		
	}
	
	/**
	 * variables stays null until addVariable is called. The two tables and baseClasses start
	 * empty, so lookups and dumps can use them at once.
	 */
	public ClassScope(String className)
	{
		
		this.className = className;
		classScopes = new Hashtable();
		functions = new Hashtable();
		baseClasses = new StringBuffer();
		
	}
	
	/**
	 * Returns the nested class with this name, creating and registering an empty one on first
	 * request. Repeated calls give the same instance. Hashtable rejects a null key.
	 */
	public ClassScope getCreateClassScope(String className)
	{
		ClassScope cs = (ClassScope)classScopes.get(className);
		if (cs == null)
		{
			cs = new ClassScope(className);
			classScopes.put(className, cs);
		}
		return cs;
	}
	
	/**
	 * Never replaces an entry. Returns false when the name is taken, and the first scope is kept.
	 */
	public boolean addClassScope(String className, ClassScope cs)
	{
		if(classScopeExists(className))
			return false; // class already exists
		else
		{
			classScopes.put(className, cs);
			return true;
		}
		
	}
	
	/**
	 * Overloads share a name, so only the first function with that name is stored. Later ones get
	 * false.
	 */
	public boolean addFunctionScope(String functionName, FunctionScope fs)
	{
		if(functionScopeExists(functionName))
		{
			// it exists !!!
			// fail
			// later handle this... remember, method overloading
			// hence, not such an outrageous scenario
			return false;
		}
		else
		{
			functions.put(functionName, fs);
			return true;
		}
	}																
	
	public boolean classScopeExists(String className)
	{
		return classScopes.get(className) != null;
	}
	
	/**
	 * Unlike functionScopeExists, this creates and stores an empty FunctionScope when the name is
	 * missing.
	 */
	public FunctionScope getFunctionScope(String funcName)
	{					
		FunctionScope fs = (FunctionScope)functions.get(funcName);
		if (fs == null)
		{
			fs = new FunctionScope(funcName);
			functions.put(funcName, fs);
		}
		return fs;												 
	}
	
	public boolean functionScopeExists(String funcName)
	{
		return functions.get(funcName) != null;
	}
	
	public boolean isTemplate() { return isTemplate; }
	
	public void setType(int type) { this.type = type; }
	
	public int getType() { return type; }
	
	public String getClassName() { return className; }

	/**
	 * With no variables added, this returns a new empty list that is not stored. Adding to it does
	 * not change this scope.
	 */
	public List getVariables()
	{
		if (variables != null)
		{
			return variables;
		}
		else
		{
			return new ArrayList();
		}
	}
	
	public String getBaseClasses()
	{
		if (baseClasses != null)
		{
			return baseClasses.toString();
		}
		else
		{
			return "";
		}
	}
	
	public void addVariable(String varName) {
		if (variables == null) variables = new LinkedList();
		variables.add(varName);		
	}


	
	/**
	 * level sets the tab indent. Functions and nested classes are dumped one level deeper,
	 * recursing through the whole nesting.
	 */
	public String toString(int level)
	{
		StringBuffer sb = new StringBuffer();
		
		// tabulate level - for pretty printing
		StringBuffer tabSB = new StringBuffer();
		String tab = null;
		for (int i = 0; i < level; i++)
			tabSB.append("\t");
		tab = tabSB.toString();
		
		
		sb.append(tab + "Inherits from : " + baseClasses.toString() + "\n");
		
		if (isTemplate())
		{
			sb.append(tab + "I am a TEMPLATE class\n");
		}
		else
		{
			sb.append(tab + "I am NOT a TEMPLATE class\n");
		}
		
		if (comments != null)
		{
			sb.append(tab + "Comments collected :\n\t" + tab + comments.toString() + "\n");
		}
		
		if (variables != null)
		{
			sb.append(tab + "Variables collected :\n\t" + tab + variables.toString() + "\n");	
		}
		
		dumpHashContents(sb, "functions", functions, (level+1));
		dumpHashContents(sb, "classes", classScopes, (level+1));
		
		
		
		return sb.toString();
	}	
	
	 /**
	  * An empty table adds nothing. Keys come in Hashtable order, which is not stable. Values
	  * other than ClassScope or FunctionScope print only their key.
	  */
	 public void dumpHashContents(StringBuffer sb, String tableName, Hashtable hash, int level)
	 {
		 // do not add stuff if the hash is empty
		 if(hash.size() == 0)
			 return;
		 
		// tabulate level - for pretty printing
		 StringBuffer tabSB = new StringBuffer();
		 String tab = null;
		 for (int i = 0; i < level; i++)
			 tabSB.append("\t");
		 tab = tabSB.toString();
		 
		 sb.append ("\n" + tab + "Contents of Hashtable : '" + tableName + "'\n");
		 sb.append(tab + "*************************************\n\n");
		 
		 
		 // this really shouldnt happen !!!
		 // but listen, we d better check !
		 if (hash == null)
		 {
			 sb.append(tab + "funny - the hash table is null (not initialized?)\n");
			 return;
		 }
		 
		 sb.append(tab + "number of items in hash :  " + hash.size() + "\n");
		 sb.append(tab + "and the elements are (with no special order) :\n");
		 
		 /*
		  * traverse the hash and fetch all parameter keys	
		  */
		 Enumeration hashKeys = hash.keys();	
		 String element = null;
		 Object obj = null;
		 try 
		 {
			 while (hashKeys.hasMoreElements()) 
			 {
				 // A non-String key throws ClassCastException here. The catch below ends the dump
				 // quietly and keeps what was already written.
				 element = (String)hashKeys.nextElement();
				 
				 sb.append("\n\t" + tab + element + " :\n");
				 
				 // this will help us get an idea if the hashtable
				 // is chock full of nulls...
				 obj = hash.get(element);
				 if(obj != null)
				 {
					 if(obj instanceof ClassScope)
					 {
						 sb.append(((ClassScope)obj).toString(level+1));
					 }
					 else if(obj instanceof FunctionScope)
					 {
						 sb.append(((FunctionScope)obj).toString(level+1));
					 }
				 }
			 } // while
		 } // try 
		 catch (Exception e) 
		 {
			 // we have nothing to do here, just let the function end
			 // we need only to stop analyzing the keys
		 }														 
	 }
}
