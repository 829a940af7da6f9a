package com.ibm.dmh.util;

import java.util.Locale;

/**
 *
 * Provides locale-specific functions and centralizes the locale usage
 * within the DMH project.
 *
 * By default, the WSAA locale is the same as the server's locale.
 * If that locale is not one of the supported languages, the locale defaults to US English.
 *
 */
public class DmhLocale {

    /**
     * 
     * Returns the default WSAA locale for the server.
     * 
     * @return Locale
     */
    public static Locale getDefault() {
        // Keeps the full server locale, country included, when its language is en, ja or ko. Any
        // other language gives Locale.US.
        Locale locale = Locale.getDefault();
        String lang = (locale == null ? "" : locale.getLanguage()); // pre-null check in case Locale property is corrupt
        if (!("en".equals(lang) || "ja".equals(lang) || "ko".equals(lang))) {
            locale = Locale.US;
        }
        return locale;
    }


    /**
     * Return the default locale language for this WSAA server.
     * The lang will be one of [en, ja, ko] resolved by
     * the system's locale. If the system's locale
     * is undetermined or undefined, it will default to 'en'.
     */
    public static String getDefaultLanguage()  {
        // Always one of "en", "ja" or "ko".
        return DmhLocale.getDefault().getLanguage();
    }

}
