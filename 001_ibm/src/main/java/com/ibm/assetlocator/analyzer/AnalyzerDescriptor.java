package com.ibm.assetlocator.analyzer;

import com.ibm.dmh.db.DbTable;

/**
 * Description of the analyzer
 */

public interface AnalyzerDescriptor {
    /**
     * Get the type of the analyzer
     * @return
     */
    String getAnalyzerType();
    
    /**
     * Get the table of the analyzer
     * @return
     */
    DbTable getAnalyzerTable();
}
