package com.ibm.wsaa.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * The encoding of password values in the configuration files: "{xor}" followed by the Base64 of
 * the UTF-8 bytes of the value, each XORed with '_'. It keeps passwords from being read at a
 * glance; it is not encryption.
 */
public class PasswordUtil {

    public static final String PREFIX = "{xor}";

    public static String encode(String plain) {
        return PREFIX + Base64.getEncoder().encodeToString(xor(plain.getBytes(StandardCharsets.UTF_8)));
    }

    /** Trailing '=' padding is optional. */
    public static String decode(String encoded) throws SecurityException {
        if (encoded == null || !encoded.startsWith(PREFIX)) {
            throw new SecurityException("Not an encoded value: missing " + PREFIX);
        }
        String s = encoded.substring(PREFIX.length());
        while (s.endsWith("=")) s = s.substring(0, s.length() - 1);
        try {
            return new String(xor(Base64.getDecoder().decode(s)), StandardCharsets.UTF_8);
        }
        catch (IllegalArgumentException e) {
            throw new SecurityException("Invalid encoded value: " + e.getMessage());
        }
    }

    private static byte[] xor(byte[] b) {
        for (int i = 0; i < b.length; i++) b[i] ^= '_';
        return b;
    }
}
