package com.ibm.dmh.external.services;

/**
 * Checked exception with an optional detail text and the text of an enclosed object. Both default
 * to null.
 */
public class WsaaExternalException extends java.lang.Exception {
	static final String copyright =
		"Licensed Material - Property of Examplesoft"	+ "\n" +
		"5655-D92"	+ "\n" +
		"(C) Copyright Examplesoft 2004" + "\n" +
		"The source code for this program is not published or otherwise" + "\n" +
		"divested of its trade secrets, irrespective of what has been" + "\n" +
		"deposited with the U.S. Copyright Office.";


	
	/**
	 * The default value of the '{@link #getDetail() <em>Detail</em>}' attribute.
	 * @see #getDetail()
	 */
	protected final static String DETAIL_EDEFAULT = null;



	/**
	 * The detail of this exception.
	 * @see #getDetail()
	 */
	protected String detail = DETAIL_EDEFAULT;



	/**
	 * The default value of the '{@link #getEnclosedException() <em>Enclosed Exception</em>}' attribute.
	 * @see #getEnclosedException()
	 */
	protected final static String ENCLOSED_EXCEPTION_EDEFAULT = null;



	/**
	 * The text of the enclosed exception.
	 * @see #getEnclosedException()
	 */
	protected String enclosedException = ENCLOSED_EXCEPTION_EDEFAULT;
	
	
	
	/**
	 * Create a WsaaExternalException.
	 */
	protected WsaaExternalException() {
		// The trace is printed at construction, so it shows where the exception was created,
		// whether or not it is later caught.
		super();
		
		// always print the stack trace for error exceptions.
		printStackTrace();

	}




	/**
	 * WsaaExternalException constructor
	 */
	public WsaaExternalException(String s) {
		// The message goes to standard output without a newline. The trace that follows goes to
		// standard error.
		super(s);
		
		// always print the stack trace for this error condition.
		System.out.print(s);
		
		printStackTrace();

	}




	/**
	 * WsaaExternalException constructor that records the enclosed object's text.
	 */
	public WsaaExternalException(String s, Object o) {
		// Unlike the other constructors, this one prints nothing. The object must be non-null
		// because its toString is called.
		super(s);

		setEnclosedException(o.toString());

	}




	/**
	 * Returns the value of the '<em><b>Detail</b></em>' attribute.
	 * @return the value of the '<em>Detail</em>' attribute.
	 */
	public String getDetail() {
		return detail;
	}




	/**
	 * Sets the value of the '{@link WsaaExternalException#getDetail <em>Detail</em>}' attribute.
	 * @param newDetail the new value of the '<em>Detail</em>' attribute.
	 * @see #getDetail()
	 */
	public void setDetail(String newDetail) {
		this.detail = newDetail;
	}




	/**
	 * @return the value of the '<em>Enclosed Exception</em>' attribute.
	 * @see #setEnclosedException(String)
	 */
	public String getEnclosedException() {
		return enclosedException;
	}




	/**
	 * Sets the value of the '{@link WsaaExternalException#getEnclosedException <em>Enclosed Exception</em>}' attribute.
	 * @param newEnclosedException the new value of the '<em>Enclosed Exception</em>' attribute.
	 * @see #getEnclosedException()
	 */
	public void setEnclosedException(String newEnclosedException) {
		this.enclosedException = newEnclosedException;
	}




	/**
	 * Appends detail and enclosed text after the standard message. Null fields print as "null".
	 */
	public String toString() {
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (detail: ");
		result.append(detail);
		result.append(", enclosedException: ");
		result.append(enclosedException);
		result.append(')');
		return result.toString();
	}




}
