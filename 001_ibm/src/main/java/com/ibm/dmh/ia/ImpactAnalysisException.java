package com.ibm.dmh.ia;

import com.ibm.dmh.msg.WsaaException;
import com.ibm.dmh.msg.WsaaMessage;

/**
 * Thrown for impact analysis failures. Each constructor passes its arguments straight to
 * WsaaException.
 */
public class ImpactAnalysisException extends WsaaException { 
    /** constructor
     * @param msg explainer
     */
    public ImpactAnalysisException(String msg) {
        super(msg);
    }

    /**
     * constructor sans justification
     */
    public ImpactAnalysisException() {
        super();
    }

    /** constructor
     * @param msg explainer
     * @param cause upstream exception
     */
    public ImpactAnalysisException(WsaaMessage msg, Throwable cause) {
        super(msg, cause);
    }

    /**
     * constructor
     * @param msg explainer
     */
    public ImpactAnalysisException(WsaaMessage msg) {
        super(msg);
    }

    /**
     * constructor
     * @param cause upstream exception
     */
    public ImpactAnalysisException(Throwable cause) {
        super(cause);
    }
}
