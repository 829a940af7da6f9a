package com.ibm.assetlocator.analyzer.cobol;

import com.ibm.assetlocator.analyzer.Analyzer;
import com.ibm.assetlocator.analyzer.dataobject.AnalyzedResourceDO;
import com.ibm.assetlocator.crawler2analyzer.AnalysisContext;

/**
 * <p>Description: Analyzed resource holding the data extracted from one COBOL program, class, method or copy module.
 *
 */
public class CobolAnalyzedResourceDO extends AnalyzedResourceDO {
	/**
	 * The analyzer writes into this descriptor through the field while parsing, so it is created
	 * in the constructor before the resource joins a collection.
	 */
	protected ProgramDescriptor programDescriptor = null;

	/***
	 * Creates the resource with an empty program descriptor.
	 *
	 * @param pURI
	 */
	public CobolAnalyzedResourceDO(Analyzer analyzer, String pURI, Integer physicalID, AnalysisContext context) {
		super(analyzer, pURI, physicalID, context);
		programDescriptor = new ProgramDescriptor();

	}
	
	/**
	 * This method returns a String composed of the data extracted from the COBOL source.
	 * It is used to populate exposed fields for the find action.
	 */
	public String getFreeText() {
		StringBuffer tempProcedures = new StringBuffer();
		StringBuffer freeText = new StringBuffer();

		// Each value gets a trailing space so neighbouring values stay separate words. Stored
		// values also begin with a space, so the result contains runs of spaces.
		freeText.append(programDescriptor.getComments() + " ");
		freeText.append(programDescriptor.getAuthor() + " ");
		freeText.append(programDescriptor.getProgramID() + " ");
		freeText.append(programDescriptor.getInstallation() + " ");
		freeText.append(programDescriptor.getDataVariables() + " ");
		freeText.append(programDescriptor.getExecSentence() + " ");
		freeText.append(programDescriptor.getCopyModules() + " ");
		freeText.append(programDescriptor.getObjectComputer() + " ");
		freeText.append(programDescriptor.getSourceComputer() + " ");
		// Procedure names are gathered in the same order as the PROCEDURES feature: invoked
		// methods, then called programs, then functions.
		tempProcedures.append(programDescriptor.getInvokedMethods() + " ");
		tempProcedures.append(programDescriptor.getCalledPrograms() + " ");
		tempProcedures.append(programDescriptor.getFunctions());

		freeText.append(tempProcedures);
		return freeText.toString();
	}

	/**
	 * Replaces single and double quotes with spaces.
	 */
	public String stripOffQuotes(String str) {
		// Quotes become spaces rather than being removed, so the length is kept: 'MYFILE' gives "
		// MYFILE ".
		String strippedStr = str.replace('"', ' ').replace('\'', ' ');
		
		return strippedStr;

	}
	
	/**
	 * Stores the extracted program data as semantic features.
	 */
	public void updateRecord() {
		StringBuffer tempProcedures = new StringBuffer();
		tempProcedures.append(programDescriptor.getInvokedMethods() + " ");
		tempProcedures.append(programDescriptor.getCalledPrograms() + " ");
		tempProcedures.append(programDescriptor.getFunctions());
		
	// The tokenizer treats quotes as word characters, so quoted literals arrive with their quotes.
	// They are stripped before being stored.
	setSemanticFeature("AUTHOR", stripOffQuotes(programDescriptor.getAuthor()));
		setSemanticFeature("INSTALLATION", stripOffQuotes(programDescriptor.getInstallation()));
		setSemanticFeature("FILES", stripOffQuotes(programDescriptor.getFiles()));
		setSemanticFeature("SOURCE_COMPUTER", stripOffQuotes(programDescriptor.getSourceComputer()));
		setSemanticFeature("OBJECT_COMPUTER", stripOffQuotes(programDescriptor.getObjectComputer()));
		setSemanticFeature("VARIABLES", stripOffQuotes(programDescriptor.getDataVariables()));
		setSemanticFeature("PROCEDURES", stripOffQuotes(tempProcedures.toString()));
		setSemanticFeature("CPY_MODULES", stripOffQuotes(programDescriptor.getCopyModules()));
		setSemanticFeature("PROGRAM_TYPE", stripOffQuotes(programDescriptor.getProgramTypeName()));
		setSemanticFeature("PROGRAM_ID", stripOffQuotes(programDescriptor.getProgramID()));
		setSemanticFeature("EXEC_STATMENT", stripOffQuotes(programDescriptor.getExecSentence()));


		

	}
	
	public String getResourceName() {

		// Program IDs are stored with a leading space, so the returned name begins with a space.
		return stripOffQuotes(programDescriptor.getProgramID());
	}

}
