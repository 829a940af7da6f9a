package com.ibm.assetlocator.analyzer.cobol;

/**
 * The ProgramDescriptor class contains information about
 * a COBOL program, class, or copy module.
 * It is used by the CobolAnalyzer class.
 */
class ProgramDescriptor {

	/**
	 * Type codes are kept as ints. The constructor starts at TYPE_UNKNOWN, and getProgramTypeName
	 * maps each code to text.
	 */
	public final static int TYPE_PROGRAM = 0;
	public final static int TYPE_CLASS = 1;
	public final static int TYPE_METHOD = 2;
	public final static int TYPE_COPY_MODULE = 3;
	public final static int TYPE_UNKNOWN = 9;

	protected StringBuffer programID = null;
	protected StringBuffer author = null;
	protected StringBuffer installation = null;
	protected int programType;
	protected StringBuffer copyModules = null;
	protected StringBuffer files = null;
	protected StringBuffer sourceComputer = null;
	protected StringBuffer objectComputer = null;
	protected StringBuffer dataVariables;
	protected StringBuffer invokedMethods = null;
	protected StringBuffer calledPrograms = null;
	protected StringBuffer functions = null;
	protected StringBuffer comments = null;
	/**
	 * Becomes true on any add or type change except copy modules, comments and exec sentences. The
	 * analyzer starts a new descriptor at an IDENTIFICATION DIVISION only when this is true. It
	 * marks a descriptor as a copy module only while this is false.
	 */
	protected boolean hasContents = false;
	protected StringBuffer execSentence = null;
	/**
	 * Stays -1 until the analyzer assigns its running program count, which starts at 1.
	 */
	protected int programUniqueCode = -1;

	/**
	 * This method is the constructor
	 */
	ProgramDescriptor() {
		programID = new StringBuffer();
		author = new StringBuffer();
		installation = new StringBuffer();
		copyModules = new StringBuffer();
		files = new StringBuffer();
		sourceComputer = new StringBuffer();
		objectComputer = new StringBuffer();
		dataVariables = new StringBuffer();
		invokedMethods = new StringBuffer();
		calledPrograms = new StringBuffer();
		functions = new StringBuffer();
		comments = new StringBuffer();
		execSentence = new StringBuffer();
		// 9 equals TYPE_UNKNOWN. It changes only through setProgramType.
		programType = 9;

	}
	/**
	 * Add the passed in id to the list of known program IDs.
	 * @param programID the program name
	 */
	public void addProgramID(String programID) {
		// Each value gets a leading space as separator: adding "a" then "b" gives " a b".
		this.programID.append(" " + programID);
		hasContents = true;
	}

	/**
	 * This method adds the passed in author to the list of authors.
	 * @param author the author name
	 */
	public void addAuthor(String author) {
		this.author.append(" " + author);
		hasContents = true;
	}

	/**
	 * This method adds the passed in installation to the list of installations.
	 * @param installation installation string
	 */
	public void addInstallation(String installation) {
		this.installation.append(" " + installation);
		hasContents = true;
	}

	/**
	 * This method sets the program type flag.
	 * @param programType
	 */
	public void setProgramType(int programType) {
		this.programType = programType;
		// Any type, including TYPE_COPY_MODULE, marks the descriptor as having contents.
		hasContents = true;
	}

	/**
	 * This method adds the passed in copy module to list of copy modules
	 * used by this program.
	 * @param copyModule the copy module name.
	 */
	public void addCopyModule(String copyModule) {
		// Copy modules leave hasContents unchanged, so a descriptor holding only COPY references
		// still counts as empty.
		copyModules.append(" " + copyModule);
	}

	/**
	 * This method adds the passed in file name to the list of files that the
	 * program accesses.
	 * @param file the file name
	 */
	public void addFile(String file) {
		files.append(" " + file);
		hasContents = true;
	}

	/** 
	 * This method adds the passed in source computer name to the list of
	 * computers referenced in the ENVIRONMENT DIVISION.
	 * @param sourceComputer  a source computer string
	 */
	public void addSourceComputer(String sourceComputer) {
		this.sourceComputer.append(" " + sourceComputer);
		hasContents = true;
	}

	/**
	 * This method adds the object computer name to the list of computers.
	 * @param objectComputer the object computer string
	 */
	public void addObjectComputer(String objectComputer) {
		this.objectComputer.append(" " + objectComputer);
		hasContents = true;
	}

	/**
	 * This method adds the passed in variable name to the list of variables.
	 * @param variable the variable name.
	 */
	public void addVariable(String variable) {
		dataVariables.append(" " + variable);
		hasContents = true;
	}

	/** 
	 * This method adds a method name to the list of invoked methods.
	 * @param method the method name
	 */
	public void addInvokedMethod(String method) {
		invokedMethods.append(" " + method);
		hasContents = true;
	}

	/** 
	 * This method adds the passed in program name to the list of 
	 * called programs.
	 * @param calledProgram the called program name
	 */
	public void addCall(String calledProgram) {
		calledPrograms.append(" " + calledProgram);
		hasContents = true;
	}

	/**
	 * This method adds the function name to the list of functions.
	 * @param function the function name
	 */
	public void addFunction(String function) {
		functions.append(" " + function);
		hasContents = true;
	}

	/** 
	 * This method adds a comment 
	 * @param comment
	 */
	public void addComment(String comment) {
		// Comments also leave hasContents unchanged.
		comments.append(" " + comment);
	}

	/**
	 * Append passed in exec statement to the object's exec statement.
	 * @param execSentence the exec sentence.
	 */
	public void addExecSentence(String execSentence) {
		// No separator is added here. The caller's text must end with a space to keep consecutive
		// statements apart.
		this.execSentence.append(execSentence);
	}

	/**
	 * The has contents method returns the object's status.
	 */
	public boolean hasContents() {
		return hasContents;
	}

	/**
	 * The getProgramID method returns the object's program ID.
	 */
	public String getProgramID() {
		return programID.toString();
	}

	/**
	 * The getAuthor method returns the object's author name.
	 */
	public String getAuthor() {
		return author.toString();
	}

	/**
	 * The getInstallation method returns the object's installation.
	 */
	public String getInstallation() {
		return installation.toString();
	}

	/**
	 * The getFiles method returns the object's list of files,
	 * in space delimited form.
	 */
	public String getFiles() {
		return files.toString();
	}

	/** 
	 * The getSourceComputer method returns the object's list of source computers,
	 * in space delimited form.
	 */
	public String getSourceComputer() {
		return sourceComputer.toString();
	}

	/** 
	 * The getObjectComputer method returns the object's list of object computers,
	 * in space delimited form.
	 */
	public String getObjectComputer() {
		return objectComputer.toString();
	}

	/** 
	 * The getDataVariables method returns the object's list of data variables,
	 * in space delimited form.
	 */
	public String getDataVariables() {
		return dataVariables.toString();
	}

	/**
	 * The getInvokedMethods method returns the object's list of invoked
	 * methods, in space delimited form.
	 */
	public String getInvokedMethods() {
		return invokedMethods.toString();
	}

	/**
	 * The getCalledPrograms method returns the object's list of called 
	 * programs, in space delimited form.
	 */
	public String getCalledPrograms() {
		return calledPrograms.toString();
	}

	/**
	 * The getFunctions method returns the object's list of functions,
	 * in space delimited form
	 */
	public String getFunctions() {
		return functions.toString();
	}

	/**
	 * The getCopyModules method returns the object's list of copy modules,
	 * in space delimited form.
	 */
	public String getCopyModules() {
		return copyModules.toString();
	}

	/**
	 * The getProgramTypeName method returns the object's program type,
	 * expressed as text.
	 */
	public String getProgramTypeName() {

		String result = null;
		// Any code other than the five constants gives null.
		switch (programType) {
			case TYPE_PROGRAM :

				result = "program";
				break;
			case TYPE_CLASS :
				result = "class";
				break;
			case TYPE_METHOD :
				result = "method";
				break;
			case TYPE_COPY_MODULE :
				result = "copy module";
				break;
			case TYPE_UNKNOWN :
				result = "unknown";
				break;
		}

		return result;
	}

	/**
	 * The getProgramType method returns the object's program type,
	 * expressed as an integer.
	 */
	public int getProgramType() {

		return programType;
	}

	/** 
	 * The getComments method returns object's list of comments, in 
	 * space delimited form
	 */
	public String getComments() {
		return comments.toString();
	}

	/**
	 * The getExecSentence method returns the object's list of exec statements.
	 */
	public String getExecSentence() {
		return execSentence.toString();
	}
}
