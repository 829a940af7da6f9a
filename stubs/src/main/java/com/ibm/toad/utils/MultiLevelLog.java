// Stands in for com.ibm.toad.utils.MultiLevelLog of the class-file analysis library (no registry
// serves it): the second logging route, which writes to the same loggers as Log.
package com.ibm.toad.utils;

import java.util.List;

public class MultiLevelLog {

    public static void setLoggers(List<Log.Logger> loggers) {
        Log.loggers = loggers;
    }
}
