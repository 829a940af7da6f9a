package com.ibm.wsaa.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Locale;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

/**
 * Encoding and resource bundle lookups for files outside the application.
 */
public class LocaleMgr {

    /** The encoding of external files (logs, configuration files): the platform default. */
    public static String getExternalDefaultEncoding() {
        return Charset.defaultCharset().name();
    }

    /**
     * Loads the properties bundle that sits beside a file: for "dir/name.ext" (or "dir/name") the
     * first of dir/name_ll_CC.properties, dir/name_ll.properties, dir/name.properties that
     * exists, for the locale given (the default locale when null). Returns null when none exists.
     */
    public static ResourceBundle getResourceBundle(String fileName, Locale locale) throws IOException {
        if (locale == null) locale = Locale.getDefault();
        File f = new File(fileName);
        String name = f.getName();
        int dot = name.lastIndexOf('.');
        String base = new File(f.getParentFile(), dot == -1 ? name : name.substring(0, dot)).getPath();
        String[] candidates = {
            base + "_" + locale.getLanguage() + "_" + locale.getCountry() + ".properties",
            base + "_" + locale.getLanguage() + ".properties",
            base + ".properties" };
        for (int i = 0; i < candidates.length; i++) {
            File c = new File(candidates[i]);
            if (c.isFile()) {
                InputStream in = new FileInputStream(c);
                try {
                    return new PropertyResourceBundle(in);
                }
                finally {
                    in.close();
                }
            }
        }
        return null;
    }
}
