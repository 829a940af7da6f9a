/*
 * Holds the string constants that the J2EE layer of the pattern-based configuration uses for
 * pattern tags, operand tags and configuration file names, plus four int codes for operand types.
 * The class extends the Java-engine constants class of the same simple name, so code that refers
 * to this class sees both the inherited constants and the J2EE constants through one type. Two
 * static helpers turn a base location and a file name into a stream. getPatternConfiguration joins
 * the location, the J2EE relative folder from getRelativeLocation and the file name into one path,
 * then hands that path to the parent's one-argument getPatternConfiguration, which opens it.
 */
package com.ibm.assetlocator.javaProcessor.j2eeEngine.patterns;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

//This class contains various strings denoting input/output tags, attributes and values
//	for the Pattern based configuration feature of the Java Asset Locator
public class PatternsConfigConsts extends com.ibm.assetlocator.javaProcessor.javaEngine.patterns.PatternsConfigConsts {

	/////////////////////////////////////////////
	//	Pattern Tag Values - J2EE Engine tags  //
	/////////////////////////////////////////////

	// J2ee pattern tags
	public static final String PATTERN_EJB_LOOKUP = "EJB_lookup"; //$NON-NLS-1$
	/**
	 * The two forName tags differ only by the "-with-classloader" suffix, so the plain value is a
	 * prefix of the other.
	 */
	public static final String PATTERN_FORNAME = "forName"; //$NON-NLS-1$
	public static final String PATTERN_FORNAME_WITH_CLASSLOADER = "forName-with-classloader"; //$NON-NLS-1$
	/**
	 * The servlet tags split along two axes: forward versus include, and named dispatcher versus
	 * URL. The URL tags split further by whether the dispatcher comes from the servlet context or
	 * the servlet request, while the named-dispatcher pair carries no context or request part.
	 */
	public static final String PATTERN_SERVLET_FORWARD_NAMED_DISPATCHER =
		"servletForwardNamedDispatcher"; //$NON-NLS-1$
	public static final String PATTERN_SERVLET_INCLUDE_NAMED_DISPATCHER = 
		"servletIncludeNamedDispatcher"; //$NON-NLS-1$
	public static final String PATTERN_SERVLET_FORWARD_URL_SERVLET_CONTEXT =
		"servletForwardUrlFromServletContext"; //$NON-NLS-1$
	public static final String PATTERN_SERVLET_INCLUDE_URL_SERVLET_CONTEXT =
		"servletIncludeUrlFromServletContext"; //$NON-NLS-1$
	public static final String PATTERN_SERVLET_FORWARD_URL_SERVLET_REQUEST =
		"servletForwardUrlFromServletRequest"; //$NON-NLS-1$
	public static final String PATTERN_SERVLET_INCLUDE_URL_SERVLET_REQUEST =
		"servletIncludeUrlFromServletRequest"; //$NON-NLS-1$
	/**
	 * JMS sender and receiver tags are numbered per source: senders from a session run 1 to 2,
	 * receivers from a session 1 to 4, senders from a lookup 1 to 4 and receivers from a lookup 1
	 * to 8. The number is written into each value, so every numbered tag is a separate literal and
	 * none is derived from another.
	 */
	public static final String PATTERN_JMS_SENDER_CREATION_QUEUE_FROM_SESSION1 = "JMS-sender-creation-Queue-from-session1"; //$NON-NLS-1$
	public static final String PATTERN_JMS_SENDER_CREATION_QUEUE_FROM_SESSION2 = "JMS-sender-creation-Queue-from-session2"; //$NON-NLS-1$
	public static final String PATTERN_JMS_RECEIVER_CREATION_QUEUE_FROM_SESSION1 = "JMS-receiver-creation-Queue-from-session1"; //$NON-NLS-1$
	public static final String PATTERN_JMS_RECEIVER_CREATION_QUEUE_FROM_SESSION2 = "JMS-receiver-creation-Queue-from-session2"; //$NON-NLS-1$
	public static final String PATTERN_JMS_RECEIVER_CREATION_QUEUE_FROM_SESSION3 = "JMS-receiver-creation-Queue-from-session3"; //$NON-NLS-1$
	public static final String PATTERN_JMS_RECEIVER_CREATION_QUEUE_FROM_SESSION4 = "JMS-receiver-creation-Queue-from-session4"; //$NON-NLS-1$
	public static final String PATTERN_JMS_SENDER_CREATION_QUEUE_FROM_LOOKUP1 = "JMS-sender-creation-Queue-from-lookup1"; //$NON-NLS-1$
	public static final String PATTERN_JMS_SENDER_CREATION_QUEUE_FROM_LOOKUP2 = "JMS-sender-creation-Queue-from-lookup2"; //$NON-NLS-1$
	public static final String PATTERN_JMS_SENDER_CREATION_QUEUE_FROM_LOOKUP3 = "JMS-sender-creation-Queue-from-lookup3"; //$NON-NLS-1$
	public static final String PATTERN_JMS_SENDER_CREATION_QUEUE_FROM_LOOKUP4 = "JMS-sender-creation-Queue-from-lookup4"; //$NON-NLS-1$
	public static final String PATTERN_JMS_RECEIVER_CREATION_QUEUE_FROM_LOOKUP1 = "JMS-receiver-creation-Queue-from-lookup1"; //$NON-NLS-1$
	public static final String PATTERN_JMS_RECEIVER_CREATION_QUEUE_FROM_LOOKUP2 = "JMS-receiver-creation-Queue-from-lookup2"; //$NON-NLS-1$
	public static final String PATTERN_JMS_RECEIVER_CREATION_QUEUE_FROM_LOOKUP3 = "JMS-receiver-creation-Queue-from-lookup3"; //$NON-NLS-1$
	public static final String PATTERN_JMS_RECEIVER_CREATION_QUEUE_FROM_LOOKUP4 = "JMS-receiver-creation-Queue-from-lookup4"; //$NON-NLS-1$
	public static final String PATTERN_JMS_RECEIVER_CREATION_QUEUE_FROM_LOOKUP5 = "JMS-receiver-creation-Queue-from-lookup5"; //$NON-NLS-1$
	public static final String PATTERN_JMS_RECEIVER_CREATION_QUEUE_FROM_LOOKUP6 = "JMS-receiver-creation-Queue-from-lookup6"; //$NON-NLS-1$
	public static final String PATTERN_JMS_RECEIVER_CREATION_QUEUE_FROM_LOOKUP7 = "JMS-receiver-creation-Queue-from-lookup7"; //$NON-NLS-1$
	public static final String PATTERN_JMS_RECEIVER_CREATION_QUEUE_FROM_LOOKUP8 = "JMS-receiver-creation-Queue-from-lookup8"; //$NON-NLS-1$
	
	/**
	 * These JMS tags use a different naming shape from the block above. The receiver lookups put
	 * the digit straight after "lookup", as in "JMS-create-receiver-lookup1", while the constant
	 * names put an underscore before it, as in PATTERN_JMS_CREATE_RECEIVER_LOOKUP_1.
	 */
	public static final String PATTERN_JMS_CREATE_QUEUE_CONNECTION = "JMS-create-Queue-connection"; //$NON-NLS-1$
	public static final String PATTERN_JMS_CREATE_QUEUE = "JMS-create-Queue"; //$NON-NLS-1$
	public static final String PATTERN_JMS_CREATE_TEMPORARY_QUEUE = "JMS-create-temporary-Queue"; //$NON-NLS-1$
	public static final String PATTERN_JMS_CREATE_SENDER_LOOKUP = "JMS-create-sender-lookup"; //$NON-NLS-1$
	public static final String PATTERN_JMS_CREATE_RECEIVER_LOOKUP_1 = "JMS-create-receiver-lookup1"; //$NON-NLS-1$
	public static final String PATTERN_JMS_CREATE_RECEIVER_LOOKUP_2 = "JMS-create-receiver-lookup2"; //$NON-NLS-1$
	/**
	 * Unlike the other messaging tags, the two MQ values contain no hyphens and do not share the
	 * "JMS-" prefix of the queue tags above.
	 */
	public static final String PATTERN_MQ_ACCESS_QUEUE1 = "MQAccessQueue1"; //$NON-NLS-1$
	public static final String PATTERN_MQ_ACCESS_QUEUE2 = "MQAccessQueue2"; //$NON-NLS-1$
	
	/**
	 * functionName, serverNameUrl and serverUrlName are bare camel-case values with no technology
	 * prefix. The last two hold the same words in opposite order, so they are easy to swap by
	 * mistake when editing.
	 */
	public static final String PATTERN_FUNCTION_NAME =
		"functionName"; //$NON-NLS-1$
	public static final String PATTERN_SERVER_NAME_URL =
		"serverNameUrl"; //$NON-NLS-1$
	public static final String PATTERN_SERVER_URL_NAME =
		"serverUrlName"; //$NON-NLS-1$
	
	/**
	 * JDBC connection tags come in a JNDI form and a manager form. The "-pw" and "-properties"
	 * suffixes mark variants of those base tags, giving five connection values in all.
	 */
	public static final String PATTERN_JDBC_OPEN_CONNECTION = "JDBC-open-connection-jndi"; //$NON-NLS-1$
	public static final String PATTERN_JDBC_OPEN_CONNECTION_PW = "JDBC-open-connection-jndi-pw"; //$NON-NLS-1$
	public static final String PATTERN_JDBC_OPEN_CONNECTION_MANAGER = "JDBC-open-connection-manager"; //$NON-NLS-1$
	public static final String PATTERN_JDBC_OPEN_CONNECTION_MANAGER_PROPERTIES = "JDBC-open-connection-manager-properties"; //$NON-NLS-1$
	public static final String PATTERN_JDBC_OPEN_CONNECTION_MANAGER_PW = "JDBC-open-connection-manager-pw"; //$NON-NLS-1$
	/**
	 * Statement, prepared-statement and callable-statement tags are numbered 1 to 3, 1 to 6 and 1
	 * to 3. The number is only a distinguishing suffix inside the value.
	 */
	public static final String PATTERN_JDBC_STATEMENT1 = "JDBC-statement1"; //$NON-NLS-1$
	public static final String PATTERN_JDBC_STATEMENT2 = "JDBC-statement2"; //$NON-NLS-1$
	public static final String PATTERN_JDBC_STATEMENT3 = "JDBC-statement3"; //$NON-NLS-1$
	public static final String PATTERN_JDBC_PREPARED_STMT1 = "JDBC-prepared-stmt1"; //$NON-NLS-1$
	public static final String PATTERN_JDBC_PREPARED_STMT2 = "JDBC-prepared-stmt2"; //$NON-NLS-1$
	public static final String PATTERN_JDBC_PREPARED_STMT3 = "JDBC-prepared-stmt3"; //$NON-NLS-1$
	public static final String PATTERN_JDBC_PREPARED_STMT4 = "JDBC-prepared-stmt4"; //$NON-NLS-1$
	public static final String PATTERN_JDBC_PREPARED_STMT5 = "JDBC-prepared-stmt5"; //$NON-NLS-1$
	public static final String PATTERN_JDBC_PREPARED_STMT6 = "JDBC-prepared-stmt6"; //$NON-NLS-1$
	public static final String PATTERN_JDBC_CALLABLE_STMT1 = "JDBC-callable-stmt1"; //$NON-NLS-1$
	public static final String PATTERN_JDBC_CALLABLE_STMT2 = "JDBC-callable-stmt2"; //$NON-NLS-1$
	public static final String PATTERN_JDBC_CALLABLE_STMT3 = "JDBC-callable-stmt3"; //$NON-NLS-1$
	/**
	 * Execute tags are numbered per call name: executeQuery 1 to 2, execute 1 to 5 and
	 * executeUpdate 1 to 5. executeBatch and find-column have a single value each.
	 */
	public static final String PATTERN_JDBC_EXECUTE_QUERY1 = "JDBC-executeQuery1"; //$NON-NLS-1$
	public static final String PATTERN_JDBC_EXECUTE_QUERY2 = "JDBC-executeQuery2"; //$NON-NLS-1$
	public static final String PATTERN_JDBC_EXECUTE1 = "JDBC-execute1"; //$NON-NLS-1$
	public static final String PATTERN_JDBC_EXECUTE2 = "JDBC-execute2"; //$NON-NLS-1$
	public static final String PATTERN_JDBC_EXECUTE3 = "JDBC-execute3"; //$NON-NLS-1$
	public static final String PATTERN_JDBC_EXECUTE4 = "JDBC-execute4"; //$NON-NLS-1$
	public static final String PATTERN_JDBC_EXECUTE5 = "JDBC-execute5"; //$NON-NLS-1$
	public static final String PATTERN_JDBC_EXECUTE_UPDATE1 = "JDBC-executeUpdate1"; //$NON-NLS-1$
	public static final String PATTERN_JDBC_EXECUTE_UPDATE2 = "JDBC-executeUpdate2"; //$NON-NLS-1$
	public static final String PATTERN_JDBC_EXECUTE_UPDATE3 = "JDBC-executeUpdate3"; //$NON-NLS-1$
	public static final String PATTERN_JDBC_EXECUTE_UPDATE4 = "JDBC-executeUpdate4"; //$NON-NLS-1$
	public static final String PATTERN_JDBC_EXECUTE_UPDATE5 = "JDBC-executeUpdate5"; //$NON-NLS-1$
	public static final String PATTERN_JDBC_EXECUTE_BATCH = "JDBC-executeBatch"; //$NON-NLS-1$
	public static final String PATTERN_JDBC_FIND_COLUMN = "JDBC-find-column"; //$NON-NLS-1$
	/**
	 * The GET constants are numbered 01 to 28 in the order their values are listed, and the number
	 * is not part of the value. For example, GET13 holds "JDBC-getDate2" and GET14 holds
	 * "JDBC-getDouble". Deprecated getters end their value with "-deprecated".
	 */
	public static final String PATTERN_JDBC_GET01 = "JDBC-getArray"; //$NON-NLS-1$
	public static final String PATTERN_JDBC_GET02 = "JDBC-getAsciiStream"; //$NON-NLS-1$
	public static final String PATTERN_JDBC_GET03 = "JDBC-getBigDecimal"; //$NON-NLS-1$
	public static final String PATTERN_JDBC_GET04 = "JDBC-getBigDecimal-deprecated"; //$NON-NLS-1$
	public static final String PATTERN_JDBC_GET05 = "JDBC-getBinaryStream"; //$NON-NLS-1$
	public static final String PATTERN_JDBC_GET06 = "JDBC-getBlob"; //$NON-NLS-1$
	public static final String PATTERN_JDBC_GET07 = "JDBC-getBoolean"; //$NON-NLS-1$
	public static final String PATTERN_JDBC_GET08 = "JDBC-getByte"; //$NON-NLS-1$
	public static final String PATTERN_JDBC_GET09 = "JDBC-getBytes"; //$NON-NLS-1$
	public static final String PATTERN_JDBC_GET10 = "JDBC-getCharacterStream"; //$NON-NLS-1$
	public static final String PATTERN_JDBC_GET11 = "JDBC-getClob"; //$NON-NLS-1$
	public static final String PATTERN_JDBC_GET12 = "JDBC-getDate"; //$NON-NLS-1$
	public static final String PATTERN_JDBC_GET13 = "JDBC-getDate2"; //$NON-NLS-1$
	public static final String PATTERN_JDBC_GET14 = "JDBC-getDouble"; //$NON-NLS-1$
	public static final String PATTERN_JDBC_GET15 = "JDBC-getFloat"; //$NON-NLS-1$
	public static final String PATTERN_JDBC_GET16 = "JDBC-getInt"; //$NON-NLS-1$
	public static final String PATTERN_JDBC_GET17 = "JDBC-getLong"; //$NON-NLS-1$
	public static final String PATTERN_JDBC_GET18 = "JDBC-getObject"; //$NON-NLS-1$
	public static final String PATTERN_JDBC_GET19 = "JDBC-getObject2"; //$NON-NLS-1$
	public static final String PATTERN_JDBC_GET20 = "JDBC-getRef"; //$NON-NLS-1$
	public static final String PATTERN_JDBC_GET21 = "JDBC-getShort"; //$NON-NLS-1$
	public static final String PATTERN_JDBC_GET22 = "JDBC-getString"; //$NON-NLS-1$
	public static final String PATTERN_JDBC_GET23 = "JDBC-getTime"; //$NON-NLS-1$
	public static final String PATTERN_JDBC_GET24 = "JDBC-getTime2"; //$NON-NLS-1$
	public static final String PATTERN_JDBC_GET25 = "JDBC-getTimestamp"; //$NON-NLS-1$
	public static final String PATTERN_JDBC_GET26 = "JDBC-getTimestamp2"; //$NON-NLS-1$
	public static final String PATTERN_JDBC_GET27 = "JDBC-getUnicodeStream-deprecated"; //$NON-NLS-1$
	public static final String PATTERN_JDBC_GET28 = "JDBC-getURL"; //$NON-NLS-1$
	/**
	 * Each GETi constant repeats the GET value with the same number, with "-i" placed right after
	 * the getter name. For deprecated getters the "-i" sits before "-deprecated", as in GET04i
	 * holding "JDBC-getBigDecimal-i-deprecated", so a test for a trailing "-i" would miss GET04i
	 * and GET27i.
	 */
	public static final String PATTERN_JDBC_GET01i = "JDBC-getArray-i"; //$NON-NLS-1$
	public static final String PATTERN_JDBC_GET02i = "JDBC-getAsciiStream-i"; //$NON-NLS-1$
	public static final String PATTERN_JDBC_GET03i = "JDBC-getBigDecimal-i"; //$NON-NLS-1$
	public static final String PATTERN_JDBC_GET04i = "JDBC-getBigDecimal-i-deprecated"; //$NON-NLS-1$
	public static final String PATTERN_JDBC_GET05i = "JDBC-getBinaryStream-i"; //$NON-NLS-1$
	public static final String PATTERN_JDBC_GET06i = "JDBC-getBlob-i"; //$NON-NLS-1$
	public static final String PATTERN_JDBC_GET07i = "JDBC-getBoolean-i"; //$NON-NLS-1$
	public static final String PATTERN_JDBC_GET08i = "JDBC-getByte-i"; //$NON-NLS-1$
	public static final String PATTERN_JDBC_GET09i = "JDBC-getBytes-i"; //$NON-NLS-1$
	public static final String PATTERN_JDBC_GET10i = "JDBC-getCharacterStream-i"; //$NON-NLS-1$
	public static final String PATTERN_JDBC_GET11i = "JDBC-getClob-i"; //$NON-NLS-1$
	public static final String PATTERN_JDBC_GET12i = "JDBC-getDate-i"; //$NON-NLS-1$
	public static final String PATTERN_JDBC_GET13i = "JDBC-getDate2-i"; //$NON-NLS-1$
	public static final String PATTERN_JDBC_GET14i = "JDBC-getDouble-i"; //$NON-NLS-1$
	public static final String PATTERN_JDBC_GET15i = "JDBC-getFloat-i"; //$NON-NLS-1$
	public static final String PATTERN_JDBC_GET16i = "JDBC-getInt-i"; //$NON-NLS-1$
	public static final String PATTERN_JDBC_GET17i = "JDBC-getLong-i"; //$NON-NLS-1$
	public static final String PATTERN_JDBC_GET18i = "JDBC-getObject-i"; //$NON-NLS-1$
	public static final String PATTERN_JDBC_GET19i = "JDBC-getObject2-i"; //$NON-NLS-1$
	public static final String PATTERN_JDBC_GET20i = "JDBC-getRef-i"; //$NON-NLS-1$
	public static final String PATTERN_JDBC_GET21i = "JDBC-getShort-i"; //$NON-NLS-1$
	public static final String PATTERN_JDBC_GET22i = "JDBC-getString-i"; //$NON-NLS-1$
	public static final String PATTERN_JDBC_GET23i = "JDBC-getTime-i"; //$NON-NLS-1$
	public static final String PATTERN_JDBC_GET24i = "JDBC-getTime2-i"; //$NON-NLS-1$
	public static final String PATTERN_JDBC_GET25i = "JDBC-getTimestamp-i"; //$NON-NLS-1$
	public static final String PATTERN_JDBC_GET26i = "JDBC-getTimestamp2-i"; //$NON-NLS-1$
	public static final String PATTERN_JDBC_GET27i = "JDBC-getUnicodeStream-i-deprecated"; //$NON-NLS-1$
	public static final String PATTERN_JDBC_GET28i = "JDBC-getURL-i"; //$NON-NLS-1$
	/**
	 * The UPD series holds 23 updater tags, and its numbers do not line up with the GET numbers
	 * for the same type. UPD03 and GET03 are both BigDecimal, but UPD04 is BinaryStream while
	 * GET04 is the deprecated BigDecimal.
	 */
	public static final String PATTERN_JDBC_UPD01 = "JDBC-updateArray"; //$NON-NLS-1$
	public static final String PATTERN_JDBC_UPD02 = "JDBC-updateAsciiStream"; //$NON-NLS-1$
	public static final String PATTERN_JDBC_UPD03 = "JDBC-updateBigDecimal"; //$NON-NLS-1$
	public static final String PATTERN_JDBC_UPD04 = "JDBC-updateBinaryStream"; //$NON-NLS-1$
	public static final String PATTERN_JDBC_UPD05 = "JDBC-updateBlob"; //$NON-NLS-1$
	public static final String PATTERN_JDBC_UPD06 = "JDBC-updateBoolean"; //$NON-NLS-1$
	public static final String PATTERN_JDBC_UPD07 = "JDBC-updateByte"; //$NON-NLS-1$
	public static final String PATTERN_JDBC_UPD08 = "JDBC-updateBytes"; //$NON-NLS-1$
	public static final String PATTERN_JDBC_UPD09 = "JDBC-updateCharacterStream"; //$NON-NLS-1$
	public static final String PATTERN_JDBC_UPD10 = "JDBC-updateClob"; //$NON-NLS-1$
	public static final String PATTERN_JDBC_UPD11 = "JDBC-updateDate"; //$NON-NLS-1$
	public static final String PATTERN_JDBC_UPD12 = "JDBC-updateDouble"; //$NON-NLS-1$
	public static final String PATTERN_JDBC_UPD13 = "JDBC-updateFloat"; //$NON-NLS-1$
	public static final String PATTERN_JDBC_UPD14 = "JDBC-updateInt"; //$NON-NLS-1$
	public static final String PATTERN_JDBC_UPD15 = "JDBC-updateLong"; //$NON-NLS-1$
	public static final String PATTERN_JDBC_UPD16 = "JDBC-updateNull"; //$NON-NLS-1$
	public static final String PATTERN_JDBC_UPD17 = "JDBC-updateObject"; //$NON-NLS-1$
	public static final String PATTERN_JDBC_UPD18 = "JDBC-updateObject2"; //$NON-NLS-1$
	public static final String PATTERN_JDBC_UPD19 = "JDBC-updateRef"; //$NON-NLS-1$
	public static final String PATTERN_JDBC_UPD20 = "JDBC-updateShort"; //$NON-NLS-1$
	public static final String PATTERN_JDBC_UPD21 = "JDBC-updateString"; //$NON-NLS-1$
	public static final String PATTERN_JDBC_UPD22 = "JDBC-updateTime"; //$NON-NLS-1$
	public static final String PATTERN_JDBC_UPD23 = "JDBC-updateTimestamp"; //$NON-NLS-1$
	/**
	 * Each UPDi constant appends "-i" to the UPD value with the same number. The update series has
	 * no deprecated entries, so here "-i" is always the last part of the value.
	 */
	public static final String PATTERN_JDBC_UPD01i = "JDBC-updateArray-i"; //$NON-NLS-1$
	public static final String PATTERN_JDBC_UPD02i = "JDBC-updateAsciiStream-i"; //$NON-NLS-1$
	public static final String PATTERN_JDBC_UPD03i = "JDBC-updateBigDecimal-i"; //$NON-NLS-1$
	public static final String PATTERN_JDBC_UPD04i = "JDBC-updateBinaryStream-i"; //$NON-NLS-1$
	public static final String PATTERN_JDBC_UPD05i = "JDBC-updateBlob-i"; //$NON-NLS-1$
	public static final String PATTERN_JDBC_UPD06i = "JDBC-updateBoolean-i"; //$NON-NLS-1$
	public static final String PATTERN_JDBC_UPD07i = "JDBC-updateByte-i"; //$NON-NLS-1$
	public static final String PATTERN_JDBC_UPD08i = "JDBC-updateBytes-i"; //$NON-NLS-1$
	public static final String PATTERN_JDBC_UPD09i = "JDBC-updateCharacterStream-i"; //$NON-NLS-1$
	public static final String PATTERN_JDBC_UPD10i = "JDBC-updateClob-i"; //$NON-NLS-1$
	public static final String PATTERN_JDBC_UPD11i = "JDBC-updateDate-i"; //$NON-NLS-1$
	public static final String PATTERN_JDBC_UPD12i = "JDBC-updateDouble-i"; //$NON-NLS-1$
	public static final String PATTERN_JDBC_UPD13i = "JDBC-updateFloat-i"; //$NON-NLS-1$
	public static final String PATTERN_JDBC_UPD14i = "JDBC-updateInt-i"; //$NON-NLS-1$
	public static final String PATTERN_JDBC_UPD15i = "JDBC-updateLong-i"; //$NON-NLS-1$
	public static final String PATTERN_JDBC_UPD16i = "JDBC-updateNull-i"; //$NON-NLS-1$
	public static final String PATTERN_JDBC_UPD17i = "JDBC-updateObject-i"; //$NON-NLS-1$
	public static final String PATTERN_JDBC_UPD18i = "JDBC-updateObject2-i"; //$NON-NLS-1$
	public static final String PATTERN_JDBC_UPD19i = "JDBC-updateRef-i"; //$NON-NLS-1$
	public static final String PATTERN_JDBC_UPD20i = "JDBC-updateShort-i"; //$NON-NLS-1$
	public static final String PATTERN_JDBC_UPD21i = "JDBC-updateString-i"; //$NON-NLS-1$
	public static final String PATTERN_JDBC_UPD22i = "JDBC-updateTime-i"; //$NON-NLS-1$
	public static final String PATTERN_JDBC_UPD23i = "JDBC-updateTimestamp-i"; //$NON-NLS-1$

	

	// Operand Tag Values
	public static final String OPERAND_PATH = "path"; //$NON-NLS-1$
	/**
	 * Operand tag values mix styles: several contain spaces, such as "JNDI name" and "Class name",
	 * while others are camel case, such as "queueName" and "UrlTarget". The exact spelling,
	 * spacing and case of each string is the value, so editing one changes what it compares equal
	 * to.
	 */
	public static final String OPERAND_JNDI = "JNDI name"; //$NON-NLS-1$
	public static final String OPERAND_CLASS_NAME = "Class name"; //$NON-NLS-1$
	public static final String OPERAND_PROGRAM_NAME = "Program Name"; //$NON-NLS-1$
	public static final String OPERAND_SERVER_NAME = "Server Name"; //$NON-NLS-1$
	public static final String OPERAND_SERVER_URL = "Server Url"; //$NON-NLS-1$
	public static final String OPERAND_URL_TARGET = "UrlTarget"; //$NON-NLS-1$
	public static final String OPERAND_EIS_TARGET = "EisTarget"; //$NON-NLS-1$
	public static final String OPERAND_QNAME = "queueName"; //$NON-NLS-1$
	public static final String OPERAND_MSG_SELECTOR = "messageSelector"; //$NON-NLS-1$
	public static final String OPERAND_EJB_TARGET = "EjbTarget"; //$NON-NLS-1$

	/**
	 * The four JDBC operand values name a database URL, an SQL query and a result column, given
	 * either by name or by number.
	 */
	public static final String OPERAND_DATABASE = "Database URL"; //$NON-NLS-1$
	public static final String OPERAND_SQL_QUERY = "SQL Query"; //$NON-NLS-1$
	public static final String OPERAND_COLUMN_NAME = "Column name"; //$NON-NLS-1$
	public static final String OPERAND_COLUMN_NUM = "Column number"; //$NON-NLS-1$
	
	public static final String OPERAND_UNRESOLVED = "Unresolved"; //$NON-NLS-1$
	
	// The names of configuration files used by this engine
	public static final String CLASS_PATTERN_CONFIG = "ClassPatternsConfig.xml"; //$NON-NLS-1$
	/**
	 * Six configuration file names follow. Any of them can be passed as the file argument of
	 * getPatternConfiguration, which appends it after the J2EE folder, so for JMS the built path
	 * ends in "J2EE", the separator and "JMSPatternsConfig.xml".
	 */
	public static final String EJB_PATTERN_CONFIG = "EjbPatternsConfig.xml"; //$NON-NLS-1$
	public static final String JMS_PATTERN_CONFIG = "JMSPatternsConfig.xml"; //$NON-NLS-1$
	public static final String WAR_PATTERN_CONFIG = "WarPatternsConfig.xml"; //$NON-NLS-1$
	public static final String CICSJCA_PATTERN_CONFIG = "CICSJCAPatternsConfig.xml"; //$NON-NLS-1$
	public static final String JDBC_PATTERN_CONFIG = "JDBCPatternsConfig.xml"; //$NON-NLS-1$

	
	// Operand Types
	public static final int CLASS_TYPE = 1;
	/**
	 * Operand type codes run from 1 to 4 with no zero entry, so an int left at its default of zero
	 * matches none of them.
	 */
	public static final int EIS_TYPE = 2;
	public static final int EJB_TYPE = 3;
	public static final int URL_TYPE = 4;

	//Returns the relative name of the folder where J2EE configuration files
	// are located
	protected static String getRelativeLocation() {
		// Appends, in order, the parent class's relative location, the literal folder "J2EE" and
		// File.separatorChar, so the result always ends with a separator and a file name can
		// follow directly. The parent call is qualified because this static method hides the
		// parent's method of the same name; an unqualified call here would call itself without
		// end. For example, if the parent returned R, the result would be R followed by "J2EE/" on
		// a system whose separator is '/'.
		return new StringBuffer().append(
			com.ibm.assetlocator.javaProcessor.javaEngine.patterns.PatternsConfigConsts.getRelativeLocation()).append("J2EE").append(File.separatorChar).toString(); //$NON-NLS-1$
	}

	/**
	 * Returns an input stream for the named pattern configuration file.
	 * @param location The base location the relative J2EE folder is appended to
	 * @param file The name of the configuration file
	 */
	public static InputStream getPatternConfiguration(String location, String file) throws IOException {
		// Concatenates location, getRelativeLocation() and file with no separator between location
		// and the relative part, so location must already end the way that part expects. A null
		// location or file is appended as the text "null" by StringBuffer. The unqualified
		// getRelativeLocation() resolves to this class's static method, so the J2EE folder is
		// always included. The parent's stream is returned as is, and any IOException it throws
		// propagates to the caller.
		return com.ibm.assetlocator.javaProcessor.javaEngine.patterns.PatternsConfigConsts.getPatternConfiguration(
			new StringBuffer().append(location).append(getRelativeLocation()).append(file).toString());
	}
}
