/*
 * Wraps URLDecoder with UTF-8, turning the checked encoding exception into a DmhException.
 */
package com.ibm.dmh.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Decodes what DmhURLEncoder encodes. Malformed text throws IllegalArgumentException.
 */
public final class DmhURLDecoder {

    private DmhURLDecoder() {
    }

    public static String dmhDecode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8, so this is not reached.
            throw new DmhException(e);
        }
    }
}
