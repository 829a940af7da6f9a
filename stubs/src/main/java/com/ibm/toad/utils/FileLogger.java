// Stands in for com.ibm.toad.utils.FileLogger of the class-file analysis library (no registry
// serves it): a Log.Logger writing lines to a file.
package com.ibm.toad.utils;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class FileLogger implements Log.Logger {

    private final PrintWriter out;

    public FileLogger(String file, boolean append, boolean autoFlush) throws IOException {
        out = new PrintWriter(new FileWriter(file, append), autoFlush);
    }

    public void println(String s) {
        out.println(s);
    }
}
