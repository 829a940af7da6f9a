/*
 * Checks the in-memory matchers built from search strings. StringMatcher takes an array of strings
 * of blank-separated tokens, with stars, question marks, quoted phrases and minus-prefixed
 * exclusions. NumberMatcher and DateMatcher match the text of a number or a date against such
 * tokens. matches tells whether one value fits, and it is false for null.
 */
package com.ibm.dmh.util.matchers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.GregorianCalendar;

import org.junit.Test;

public class MatchersTest {

    @Test
    public void stringsMatchAnyTokenAndNoNegativeOne() {
        // With the second argument true, case is ignored, as payroll matching PAY* shows. With
        // false, A does not match a.
        StringMatcher m = new StringMatcher(new String[] {"PAY* \"A B\" -PAYX*", "c?t"}, true);
        assertTrue(m.matches("payroll"));
        assertTrue(m.matches("A B"));
        assertTrue(m.matches("CAT"));
        // PAYX1 fits PAY* but is excluded by -PAYX*, so a negative token wins over a positive one.
        assertFalse(m.matches("PAYX1"));
        assertFalse(m.matches("A"));
        assertFalse(m.matches(null));
        // regular expression characters in a token are plain text
        assertFalse(new StringMatcher(new String[] {"a.c"}, false).matches("abc"));
        assertFalse(new StringMatcher(new String[] {"A"}, false).matches("a"));
    }

    @Test
    public void onlyNegativeTokensMatchEverythingElse() {
        // With only negative tokens, every value that no token excludes matches.
        assertTrue(new StringMatcher(new String[] {"-TMP*"}, false).matches("MAIN"));
        assertFalse(new StringMatcher(new String[] {"-TMP*"}, false).matches("TMP1"));
    }

    @Test
    public void numbersAndDatesMatchTheirText() {
        NumberMatcher n = new NumberMatcher(new String[] {"1* 7"});
        assertTrue(n.matches(Integer.valueOf(123)));
        assertTrue(n.matches(Integer.valueOf(7)));
        // A token without a star must match the whole text, so 7 does not match 71.
        assertFalse(n.matches(Integer.valueOf(71)));
        assertFalse(n.matches(null));

        DateMatcher d = new DateMatcher(new String[] {"2004-05 \"2005-01-02 10\""});
        // Calendar months count from zero, so 4 is May. 2004-05 acts as a prefix of the date's
        // text: the last minute of May 2004 matches, but June 1 does not. The quoted token covers
        // the hour 10 of one day only.
        assertTrue(d.matches(new GregorianCalendar(2004, 4, 31, 23, 59).getTime()));
        assertTrue(d.matches(new GregorianCalendar(2005, 0, 2, 10, 30).getTime()));
        assertFalse(d.matches(new GregorianCalendar(2005, 0, 2, 11, 30).getTime()));
        assertFalse(d.matches(new GregorianCalendar(2004, 5, 1).getTime()));
    }
}
