package com.ibm.dmh.util.matchers;

/**
 * Matches integers against search values, written and read as StringMatcher does with the
 * decimal text of the number (so "1*" matches 1, 10 and 123).
 */
public class NumberMatcher {

    private final StringMatcher matcher;

    public NumberMatcher(String[] searchValues) {
        matcher = new StringMatcher(searchValues, false);
    }

    /** A null value matches nothing. */
    public boolean matches(Integer value) {
        return value != null && matcher.matches(value.toString());
    }
}
