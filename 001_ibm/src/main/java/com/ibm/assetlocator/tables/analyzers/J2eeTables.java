/*
 * Column names URL_SPACE and TAGLIB_SPACE, mixed into the archive, bytecode class, EAR and EJB jar
 * tables.
 */
package com.ibm.assetlocator.tables.analyzers;

public interface J2eeTables {
	String URL_SPACE = "URL_SPACE";
	String TAGLIB_SPACE = "TAGLIB_SPACE";
}
