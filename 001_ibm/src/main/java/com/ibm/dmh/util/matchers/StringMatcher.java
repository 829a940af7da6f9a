package com.ibm.dmh.util.matchers;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Matches values against the search values of a list-view column, as the SQL search of the list
 * views does (SqlUtil): each search value is split into tokens at blanks (double quotes keep
 * blanks), '*' and '?' are wildcards and a leading '-' makes a token negative. A value matches
 * when it matches any positive token (or there is none) and no negative token.
 */
public class StringMatcher {

    private final List positives = new ArrayList();
    private final List negatives = new ArrayList();

    public StringMatcher(String[] searchValues, boolean ignoreCase) {
        int flags = ignoreCase ? Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE : 0;
        for (int i = 0; i < searchValues.length; i++) {
            String[] tokens = searchValues[i].trim().split("\\s+(?=([^\"]*\"[^\"]*\")*[^\"]*$)");
            for (int j = 0; j < tokens.length; j++) {
                String t = tokens[j].replace("\"", "");
                if (t.length() == 0) {
                    continue;
                }
                boolean negative = t.length() > 1 && t.charAt(0) == '-';
                (negative ? negatives : positives).add(Pattern.compile(toRegex(negative ? t.substring(1) : t), flags));
            }
        }
    }

    private static String toRegex(String token) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < token.length(); i++) {
            char c = token.charAt(i);
            sb.append(c == '*' ? ".*" : c == '?' ? "." : Pattern.quote(String.valueOf(c)));
        }
        return sb.toString();
    }

    /** A null value matches nothing. */
    public boolean matches(String value) {
        if (value == null) {
            return false;
        }
        for (int i = 0; i < negatives.size(); i++) {
            if (((Pattern) negatives.get(i)).matcher(value).matches()) {
                return false;
            }
        }
        for (int i = 0; i < positives.size(); i++) {
            if (((Pattern) positives.get(i)).matcher(value).matches()) {
                return true;
            }
        }
        return positives.isEmpty();
    }
}
