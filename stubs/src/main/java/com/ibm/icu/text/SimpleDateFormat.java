/*
 * Stand-in for com.ibm.icu.text.SimpleDateFormat (ICU4J), of which the project
 * uses only the pattern constructor, format() and getCalendar(): it hands the
 * work on to java.text.SimpleDateFormat.
 */
package com.ibm.icu.text;

public class SimpleDateFormat extends java.text.SimpleDateFormat {

    private static final long serialVersionUID = 1L;

    public SimpleDateFormat(String pattern) {
        super(pattern);
    }
}
