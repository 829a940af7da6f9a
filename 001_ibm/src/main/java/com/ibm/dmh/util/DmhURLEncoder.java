package com.ibm.dmh.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Encodes the names and values of URL query parameters (UTF-8, form encoding).
 */
public final class DmhURLEncoder {

    private DmhURLEncoder() {
    }

    /** null gives "". */
    public static String dmhEncode(String s) {
        try {
            return (s == null) ? "" : URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new DmhException(e);
        }
    }
}
