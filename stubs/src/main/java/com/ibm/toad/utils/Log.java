// Stands in for com.ibm.toad.utils.Log, the log of the class-file analysis library (no registry
// serves it): a static list of loggers that the analysis run writes its progress to.
package com.ibm.toad.utils;

import java.util.ArrayList;
import java.util.List;

public class Log {

    public interface Logger {
        void println(String s);
    }

    public static List<Logger> loggers;

    public static void addLogger(Logger l) {
        if (loggers == null) {
            loggers = new ArrayList<Logger>();
        }
        loggers.add(l);
    }

    public static void println(String s) {
        if (loggers != null) {
            for (Logger l : loggers) {
                l.println(s);
            }
        }
    }
}
