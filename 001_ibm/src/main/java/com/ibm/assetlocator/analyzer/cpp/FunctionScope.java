/*
 * Holds per-function data: the name, the method invocations and the initialized variables. Each of
 * these text values is kept as one string that grows with every add, and the comments are
 * inherited from the base scope. toString(level) indents its report by level tabs, so it nests
 * under an enclosing dump.
 */
package com.ibm.assetlocator.analyzer.cpp;

public class FunctionScope extends Scope {

	public String functionName = null;
	protected String fullyScopedFunctionName = null;
	protected StringBuffer methodInvocations = null;
	protected StringBuffer initializedVariables = null;


	// for future use...
	// bool value indicating whether
	// the function is a template function
	protected boolean isTemplate = false;	
	

	public FunctionScope()
	{
	}
	
	public FunctionScope(String functionName)
	{
		this.functionName = functionName;
	}
	
	/**
	 * The first call starts the buffer, and later calls add a space and then the text: "a" then
	 * "b" gives "a b".
	 */
	public void addMethodInvocation(String invocation) {
		if (methodInvocations == null)
			methodInvocations = new StringBuffer(invocation);
		else
			methodInvocations.append(" " + invocation);
	}
	
	public void addInitializedVariable(String initVar) {
		if (initializedVariables == null)
			initializedVariables = new StringBuffer(initVar);
		else
			initializedVariables.append(" " + initVar);
	}
	
	/**
	 * Returns "" until the first variable has been added.
	 */
	public String getInitializedVariables() {
		if (initializedVariables == null) return "";
		return initializedVariables.toString();
	}

	
	public boolean isTemplate() { return isTemplate; }

	/**
	 * fullyScopedFunctionName is printed even when unset, which shows up as "null". Invocations
	 * and initialized variables are not printed.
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
		
		if (isTemplate())
		{
			sb.append(tab + "I am a TEMPLATE function\n");
		}
		else
		{
			sb.append(tab + "I am NOT a TEMPLATE function\n");
		}
		
		if (comments != null)
		{
			sb.append(tab + "Comments collected :\n\t" + tab + comments.toString() + "\n");
		}
		
		sb.append(tab + "My fully scoped name is - " + fullyScopedFunctionName + "\n");
		
		return sb.toString();
	}	
}
