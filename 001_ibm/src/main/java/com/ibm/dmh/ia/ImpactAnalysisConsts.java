package com.ibm.dmh.ia;

/** 
 * Interface for important string defs 
 */
public interface ImpactAnalysisConsts {

    /** main impact analysis log "ImpactAnalysis" */
    String IA_LOG_NAME = "ImpactAnalysis";

    /** framework log file for "ImpactAnalysisFrame" */
    String   IA_FRAMEWORK_LOG_NAME = "ImpactAnalysisFrame";
            
    /** default key delimiter string "." */
    String   IA_DEFAULT_KEY_DELIMITER = ".";
    
}
