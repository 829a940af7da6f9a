package com.ibm.dmh.util.matchers;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Matches timestamps against search values, as StringMatcher does with the text
 * "yyyy-MM-dd HH:mm:ss" of the timestamp; a token matches its beginning, so "2004-05" matches
 * every time in May 2004.
 */
public class DateMatcher {

    private final StringMatcher matcher;

    public DateMatcher(String[] searchValues) {
        String[] prefixes = new String[searchValues.length];
        for (int i = 0; i < searchValues.length; i++) {
            // every token gets a trailing '*'; quoted text keeps its blank ("2004-05-06 10*")
            prefixes[i] = searchValues[i].trim().replaceAll("(\\S)(?=\\s+(?=([^\"]*\"[^\"]*\")*[^\"]*$)|$)", "$1*");
        }
        matcher = new StringMatcher(prefixes, false);
    }

    /** A null value matches nothing. */
    public boolean matches(Date value) {
        return value != null && matcher.matches(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(value));
    }
}
