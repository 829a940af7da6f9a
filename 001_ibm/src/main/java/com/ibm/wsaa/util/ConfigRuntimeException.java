package com.ibm.wsaa.util;

/**
 * Thrown by ConfigMgr when a configuration value cannot be found or read.
 */
public class ConfigRuntimeException extends RuntimeException {

    public ConfigRuntimeException(String message) {
        super(message);
    }
}
