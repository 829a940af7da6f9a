package com.ibm.assetlocator.analyzer.cpp;

import com.ibm.assetlocator.util.PeekStack;

import java.util.EmptyStackException;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Tracks where the parser is. scopeStack holds the open ClassScope/FunctionScope objects,
 * innermost on top. stateStack holds parser states as Integers. dataParameters queues facts seen
 * before their scope opens: type 2 marks a template, type 3 names a base class.
 */
public class SymbolTableManager {

	// contains objects of class DataParameter
	protected Vector dataParameters = null;
	protected PeekStack scopeStack = null;
	protected PeekStack stateStack = null;
	protected SymbolTable symbolTable = null;


    public SymbolTableManager(SymbolTable symbolTable) {
        this.symbolTable = symbolTable;
		this.dataParameters = new Vector();
		this.scopeStack = new PeekStack();
		this.stateStack = new PeekStack();
    } // ---------------------------------


	/**
	 * Opens a class scope.
	 * Used when we know a class is declared, but we don't
	 * know it's name. For example - when we detect the keyword
	 * 'class', or the keyword 'struct'.
	 * @return
	 */
	public ClassScope openClassScope() {
		return openClassScope((String) null);
	} // openClassScope() --------------------



	public ClassScope openClassScope(String className) {
		ClassScope cs = null;
		Scope parentScope = null;

		try {
			// An empty stack means global scope. The class then goes to the symbol table;
			// otherwise it goes into the enclosing class.
			parentScope = (Scope) this.scopeStack.peek();
		} catch (EmptyStackException ese) {
			parentScope = null;
		}
		if (parentScope instanceof FunctionScope) {
			throw new SemanticException("a class cannot be defined inside a function declaration");
		}

		if (parentScope == null) {
			cs = this.symbolTable.getCreateClassScope(className);
		}
		else if (parentScope instanceof ClassScope) {
			cs = ((ClassScope) parentScope).getCreateClassScope(className);
		}

		// should get the following from the dataParameters:
		// - should it be a templete ?
		// - inherited from
		DataParameter dt = null;

		// check if it should be a template (data parameter type 2)
		if ((dt = this.getDataParameter(2)) != null) {
			// Only the first pending template marker is used. It goes to whichever class or
			// function is opened next.
			cs.isTemplate = true;
			// now remove it from the sequence of dataParamters
			this.dataParameters.removeElement(dt);
		}

		// check if inherits from something (data parameter type 3)
		while ((dt = this.getDataParameter(3)) != null) {
			// Every pending base class is used, each with a trailing space, e.g. "Base1 Base2 ". A
			// reopened class adds to its earlier base list.
			cs.baseClasses.append(new StringBuffer().append(dt.value).append(" ").toString());
			this.dataParameters.removeElement(dt);
		}

		// Pushed even when the class already existed, so reopening a class keeps filling the same
		// scope.
		scopeStack.push((Object) cs);

		return cs;
	} // openClassScope() -------------------


	public void closeClassScope() throws SemanticException {

		// Only the innermost scope can be closed. If a function is still open on top, this throws.
		if (!inClassScope()) {
			throw new SemanticException("unable to close ClassScope - not in class Scope");
		}

		this.scopeStack.pop();
	} // closeClassScope() -----------------------


	/**
	 * Don't forget to call setFunctionName() in order to set the name
	 * of the function.
	 * @return
	 */
	public FunctionScope openFunctionScope() {
		FunctionScope fs = null;
		Scope parentScope = null;
		try {
			parentScope = (Scope) this.scopeStack.peek();
		} catch (EmptyStackException ese) {
			parentScope = null;
		}
		if (parentScope instanceof FunctionScope) {
			throw new SemanticException("a function cannot be defined inside a function declaration");
		}

		// The scope has no name yet. closeFunctionScope throws until setFunctionName has been
		// called.
		fs = new FunctionScope();

		// should get the following from the dataParameters:
		// - should it be a templete ?
		DataParameter dt = null;

		// check if it should be a template (data parameter type 2).
		// Because the fact that a function is a template is known
		// before the function name itself is known, it is enough
		// to check that before we actually have any information about
		// other names.
		if ((dt = this.getDataParameter(2)) != null) {
			fs.isTemplate = true;
			// now remove it from the sequence of dataParamters
			this.dataParameters.removeElement(dt);
		}

		this.scopeStack.push((Object) fs);

		return fs;
	} // openFunctionScope() --------------


	/**
	 * Closing a function's scope.
	 * By this, we also add the function to it's parent scope.
	 * If the function's parent scope is a class which doesn't yet
	 * exist, it will be open now.
	 * @throws SemanticException
	 */
	public void closeFunctionScope() throws SemanticException {
		FunctionScope currentFunctionScope = null;
		Scope parent = null;

		if (!inFunctionScope()) {
			throw new SemanticException("unable to close FunctionScope - not in function Scope");
		}


		try {
			currentFunctionScope = (FunctionScope) this.scopeStack.peek();
		} catch (EmptyStackException ese) {
			throw new SemanticException("funny, I though I WAS in function scope");
		}
		if (currentFunctionScope.fullyScopedFunctionName == null) {
			throw new SemanticException("didn't find the function's name");
		}

		// get the parent:
		try {
			// This is the scope just below the function, i.e. its enclosing scope. Null means the
			// function is global.
			parent = (Scope) this.scopeStack.peek(1);
		} catch (EmptyStackException ese) {
			parent = null;
		}

		if (parent == null) {

			// means the function is UNDER the current symbol-table,
			// or is a globalFunction.
			// check whether there is a class name,
			// so we might add the function to it's class...
			int j = currentFunctionScope.fullyScopedFunctionName.lastIndexOf("::");
			// "::f" gives "f", and a plain "f" is used as is.
			if ((j == -1) || (j == 0)) {
				// it's under the symbolTable
				if (j == 0) {
					// if the function is declared as like : "::global_function"
					// then remove "::" from it
					currentFunctionScope.functionName =
						currentFunctionScope.fullyScopedFunctionName.substring(2);
				} else {
					currentFunctionScope.functionName =
						currentFunctionScope.fullyScopedFunctionName;
				}
				// If the name is already taken, the new scope is dropped but its comments are
				// still added.
				this.symbolTable.addFunctionScope(
					currentFunctionScope.functionName,
					currentFunctionScope
				);
				this.symbolTable.addComment(currentFunctionScope.getComments());
			} else {
				// find the classes, if necessary open them.
				// find the last class opened, so we know that the function is inside.
				// now add the function to the class, from this class all the way down
				// (including) the class whose fullName was specified.
				//
				// if any of the classes was not yet 'opened' - open it now
				Vector v = getScopesNamesVector(currentFunctionScope.fullyScopedFunctionName);

				ClassScope parentClassScope = null;
				ClassScope currentClassScope = null;
				// All but the last element name classes. The last is the function.
				for (int k=0; k<v.size()-1; k++) {
					String s = (String) v.elementAt(k);
					if (parentClassScope == null) {
						currentClassScope = this.symbolTable.getCreateClassScope(s);
					} else {
						currentClassScope = parentClassScope.getCreateClassScope(s);
					}
					parentClassScope = currentClassScope;
				}

				parentClassScope.addFunctionScope(
					(String) v.lastElement(),
					currentFunctionScope
				);

				parentClassScope.addVariable(
					currentFunctionScope.getInitializedVariables()
				);

				parentClassScope.addComment(
					currentFunctionScope.getComments()
				);
			}

		} else {
			if (parent instanceof ClassScope) {
				// add the function to the class scope.
				// find a vector with all the scope names:
				Vector v = getScopesNamesVector(currentFunctionScope.fullyScopedFunctionName);

				if (v.size() == 0) {
					throw new SemanticException("found :: as a function name");
				}
				((ClassScope) parent).addFunctionScope(
					(String) v.lastElement(),
					currentFunctionScope
				);
				// now check whether there is some scope information (which should always
				// match with the current scoping), and if there is, make sure it is the
				// same scope as the current scope.
				if (v.size() > 1) {
					// For a stack [A, B, f] and the name "A::B::f", i=1 compares "B" with peek(1)
					// and i=0 compares "A" with peek(2). The function is already added to the
					// parent at this point. A mismatch throws before the final pop, leaving the
					// function scope open.
					for (int i=v.size()-2; i >= 0; i--) {

						String scopeName = (String) v.elementAt(i);
						try {
							Scope s = (Scope) this.scopeStack.peek(v.size()-i-1);
							if (!(s instanceof ClassScope & ((ClassScope) s).className.equals(scopeName))) {
								// ok - throw an exception.
								throw new SemanticException("fully scoped name of the function doesn't comprise with the scope stack");
							}
						} catch (EmptyStackException ese) {
							throw new SemanticException("fully scoped name of the function doesn't comprise with the scope stack");
						}
					}
				}

				((ClassScope) parent).addVariable(
					currentFunctionScope.getInitializedVariables()
				);

				// also add any comments...
				if (currentFunctionScope.comments != null) {
					((ClassScope) parent).addComment(
						currentFunctionScope.comments.toString()
					);
				}
			}
		}

		// Reached only when nothing above threw. Every exception leaves the function scope on the
		// stack.
		this.scopeStack.pop();
	} // closeFunctionScope() ------------------



	/**
	 * Is the current scope a class scope ?
	 * @return
	 */
	public boolean inClassScope() {
		Object o;
		try {
			o = scopeStack.peek();
		} catch (EmptyStackException ese) {
			return false;
		}
		if (o instanceof ClassScope) {
			return true;
		}
		return false;
	} // inClassScope() -----------------------


	/**
	 * Is the current scope a function scope ?
	 * @return true, if in current scope there is function,
	 * or false otherwise.
	 */
	public boolean inFunctionScope() {
		Object o;
		try {
			o = scopeStack.peek();
		} catch (EmptyStackException ese) {
			return false;
		}
		if (o instanceof FunctionScope) {
			return true;
		}
		return false;
	} // inFunctionScope() -----------------------



	/**
	 * Re-initialize the dataParameters vector.
	 */
	public void initDataParameters() {
		// These replace the object rather than clearing it, so references held elsewhere keep the
		// old contents.
		this.dataParameters = new Vector();
	} // ---------------------------------

	/**
	 * Initialize the 'empty' structure
	 */
	public void initScopeStack() {
		this.scopeStack = new PeekStack();
	} // ---------------------------------

	/**
	 * Initialize the stack of states.
	 */
	public void initStateStack() {
		this.stateStack = new PeekStack();
	} // ---------------------------------


	/**
	 * Checks whether the state stack is empty.
	 * @return
	 */
	public boolean isStateStackClear() {
		return this.stateStack.empty();
	} // isStateStackClear() ----------------


	/**
	 * Checks whether the current state is the given state's value.
	 * @param state expected state's value.
	 * @return true if current state is the given state, or false otherweise.
	 */
	public boolean isCurrentState(Integer state) {
		if (this.stateStack.size() == 0) {
			return false;
		}

		// Only the top state counts. isInStateHistory searches the whole stack.
		return ((Integer) this.stateStack.peek()).equals(state);
	} // isCurrentState() ------------------------


	/**
	 * Is the given state one of the states in the history of parser's states.
	 * @param state state to check.
	 * @return true if the given sate is in the state history, or false otherwise.
	 */
	public boolean isInStateHistory(Integer state) {
		boolean inState = false;
		for (int i=0; i<this.stateStack.size(); i++) {
			// Index 0 is the top of the stack. The loop checks every entry.
			if (((Integer) this.stateStack.peek(i)).equals(state)) {
				inState = true;
				break;
			}
		}

		return inState;
	} // isInStateHistory() ---------------------------------


	/**
	 * Adds a token's value to the end of the sequence
	 * of the currently-active DataParameters.
	 * @param type
	 * @param value
	 */
	public void addDataParameter(int type, String value) {
		// Order matters. getDataParameter and getDataParameterValue return the first entry of a
		// type.
		this.dataParameters.addElement(
			new DataParameter(type, value)
		);
	} // addDataParameter() -------------------


	/**
	 * Returns the value of the data parameter of a given type.
	 * Only the first occurrency of such type is returned.
	 * @param type is one of the data parameter's types.
	 * @return the value of the data parameter, or
	 * null if no such type.
	 */
	public String getDataParameterValue(int type) {
		String result = null;
		DataParameter dp = null;
		for (int i=0; i < this.dataParameters.size(); i++) {
			dp = (DataParameter) this.dataParameters.elementAt(i);
			if (dp.type == type) {
				result = dp.value;
				break;
			}
		}

		return result;
	} // ---------------------------



	/**
	 * Adds a comment to the symbol table (or the current scope).
	 * @param comment the comment.
	 */
	public void addComment(String comment) {
		boolean isGlobalComment = false;
		Scope scope = null;

		try {
			// With an empty stack the comment is global. Otherwise it goes to the innermost open
			// scope, function or class.
			scope = (Scope) this.scopeStack.peek();
		} catch (EmptyStackException ese) {
			isGlobalComment = true;
		}

		// get rid of '*/' at the end of the comment if it exists.
		// we don't check the beginning of the comment.
		String newComment = new String(comment.trim());
		if (newComment.endsWith("*/")) {
			if (newComment.length() <= 2) {
				// don't add the comment...
				return;
			}
			newComment = newComment.substring(0, newComment.length() - 2);
		}


		if (isGlobalComment) {
			this.symbolTable.addComment(newComment);
		}
		else {
			scope.addComment(newComment);
		}
	} // addComment() -------------------------


	/**
	 * Adds an include line.
	 * Should receive an include statement as in the input file,
	 * and will parse the value of the include.
	 * That is - it will strip the leading '#include' and any other
	 * characters which are not part of the real include file name.
	 * @param include the include statement.
	 */
	public void addInclude(String include) {
		String temp = null;
		char curChar;

		// "#include <stdio.h>" splits into "#include" and "<stdio.h>". Removing <, > and " gives
		// "stdio.h". Tokens after the second are ignored, and a line with no second token adds
		// nothing.
		StringTokenizer st = new StringTokenizer(include);
		StringBuffer newInclude = new StringBuffer();

		if (st.hasMoreTokens()) {
			st.nextToken();
			if (st.hasMoreTokens()) {
				temp = st.nextToken();
			} else {
				// semantic error.
				// doing nothing...
				return;
			}
		} else {
			return;
		}

		for (int i=0; i<temp.length(); i++) {
			curChar = temp.charAt(i);
			switch (curChar) {
				case '<' :
				case '>' :
				case '"' :
					break;
				default :
					newInclude.append(curChar);
			}
		}

		this.symbolTable.addInclude(newInclude.toString());
	} // addInclude() -----------------------


	/**
	 * Adds a single define statement to the symbol table.
	 * @param define
	 */
	public void addDefine(String define) {
		// "#define MAX 10" stores "MAX". Only the second whitespace-separated token is kept; the
		// value is dropped.
		String temp = define.trim();
		StringTokenizer st = new StringTokenizer(temp);

		if (st.hasMoreTokens()) {
			st.nextToken();
			if (st.hasMoreTokens()) {
				this.symbolTable.addDefine(st.nextToken());
			}
		}
	} // addDefine() -------------------




	/**
	 * Adds a member variable's name to the current class scope,
	 * or to the symbol table when not in a class scope.
	 * @param varName the variables name.
	 */
	public void addMemberVariable(String varName) {

		ClassScope sc = null;

		// Outside a class, including inside a function, the name is stored as a global variable.
		if (inClassScope()) {
			// we are in class scope for class members
			sc = (ClassScope) this.scopeStack.peek();
			sc.addVariable(varName);
		} else {
			this.symbolTable.addVariable(varName);
		}

	} // addMemberVariable() -----------------------------------



	/**
	 * Adds a global variable's name to the symbol table.
	 * Ignored when inside a class or a function scope.
	 * @param varName the variables name.
	 */
	public void addGlobalVariable(String varName) {

		// Inside a class or function the name is dropped.
		if (!inClassScope() && !inFunctionScope()) {
			// we are in global scope.
			this.symbolTable.addVariable(varName);
		}

	} // addGlobalVariable() -----------------------------------



	/**
	 * Set the fact that the recently-declared class is a template.
	 */
	public void setAsTemplate() {
		DataParameter dt = new DataParameter(
			2,
			null
		);
		// The marker stays pending until the next openClassScope or openFunctionScope takes it.
		this.dataParameters.addElement(dt);
	} // setAsTemplate() ---------------------------


	/**
	 * Gets the first data parameter of the given type from the
	 * vector of data types.
	 * Doesn't remove the data from the list.
	 * Returns null if no such data exists.
	 */
	public DataParameter getDataParameter(int type) {
		DataParameter dt = null;
		Enumeration parametersEnumeration = this.dataParameters.elements();
		while (parametersEnumeration.hasMoreElements()) {
			dt = (DataParameter) parametersEnumeration.nextElement();
			if (dt.type == type) {
				return dt;
			}
		}
		return null;
	} // getDataParameter() --------------------



	/**
	 * Set the fact that the recently-declared class's parent class
	 * is the given base class.
	 * @param baseName the name of the parent class.
	 */
	public void addBaseClass(String baseName) {
		DataParameter dt = new DataParameter(
			3,
			baseName
		);
		// Several may be pending. Only openClassScope uses them, in the order added.
		// openFunctionScope leaves them queued.
		this.dataParameters.addElement(dt);
	} // addBaseClass() ---------------------------


	/**
	 * Set the recently-declared function's name.
	 * @param functionName the function's fully-scoped name.
	 */
	public void setFunctionName(String functionName) {
		// check that we are inside a function's scope.
		if (!inFunctionScope()) {
			throw new SemanticException("I should be inside a function scope");
		}

		FunctionScope fs = null;
		fs = (FunctionScope) this.scopeStack.peek();

		// The full name is stored here. closeFunctionScope splits it later to find the owning
		// classes.
		fs.fullyScopedFunctionName = functionName;

	} // setFunctionName() -----------------------



	/**
	 * Add the given variable's name to the list of initialized variables
	 * of the current function.
	 * This method is used when a variable is initialized inside a function.
	 * @param initVar the initialized variable's name.
	 */
	public void addInitializedVariable(String initVar) {
		// check that we are inside a function's scope.
		if (!inFunctionScope()) {
			throw new SemanticException("I should be inside a function scope");
		}

		FunctionScope fs = null;
		fs = (FunctionScope) this.scopeStack.peek();

		fs.addInitializedVariable(initVar);

	} // addInitializedVariable() ---------------------



	/***********************************************************
	 * Private helpers...
	 ***********************************************************/


	/**
	 * Gets a Vector with a single scope in each index.
	 * E.g. if the function's name is 'outer1::inner2::fname()'
	 * then the return vector would be ['outer1', 'inner2', 'fname()'].
	 * @param name
	 * @return
	 */
	private Vector getScopesNamesVector(String name) {
		// Empty parts are skipped: "::A::f" and "A::::f" both give ["A", "f"], and "::" gives an
		// empty vector.
		Vector v = new Vector();

		String temp = name;
		int indexOf;
		while ((indexOf = temp.indexOf("::")) != -1) {
			if (indexOf == 0) {
				// what a weird name :)
				if (temp.length() > 2) {
					temp = temp.substring(2);
				} else {
					temp = "";
				}
				continue;
			}
			v.addElement(new String(temp.substring(0, indexOf)));
			temp = temp.substring(indexOf+2);
		}
		if (temp.length() > 0) {
			v.addElement(new String(temp));
		}
		return v;
	} // getScopesNamesVector() ----------------------


	/**
	 * Call this method if something (like a syntax error) that causes us to leave
	 * the current scope (open class/function) should not leave us in the current
	 * scope.
	 * Typically, when syntax error occurs and we happen to be inside function scope.
	 */
	public void foldAndInitialize() {
		// Functions are popped directly, so no function is registered. Classes go through
		// closeClassScope. Each pass removes one scope, so the loop ends with an empty stack.
		// Classes and functions already registered stay in the symbol table.
		while (!this.scopeStack.empty()) {
			if (inFunctionScope()) {
				this.scopeStack.pop();
			} else {
				closeClassScope();
			}
		}

		// Pending parameters and parser states are dropped too. Together with the empty scope
		// stack, this makes a fresh start.
		this.dataParameters = new Vector();
		this.stateStack = new PeekStack();
	} // ------------------------------------

} // ----------------------------------
