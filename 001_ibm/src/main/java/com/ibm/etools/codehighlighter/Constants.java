/*
 * Sentinel chars; PARTITION_FLAG followed by PARTITION_OFFSET plus an index marks where
 * CodeHighlighter splices a partition back in.
 */
package com.ibm.etools.codehighlighter;

public interface Constants {
	
	char PARTITION_FLAG = '\u0800';
	char PARTITION_OFFSET = '\u1000';

	char HIGHLIGHT_FLAG = '\u0950';
	char START_FLAG = '\u0951';
	char END_FLAG = '\u0952';
	char HIGHLIGHT_OFFSET = '\u1000';

	char LINE_ID_FLAG = '\u0953';
	char LINE_ID_OFFSET = '\u1000';
}
