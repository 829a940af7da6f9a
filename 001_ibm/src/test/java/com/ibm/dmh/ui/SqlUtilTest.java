/*
 * Checks how SqlUtil turns a search string into SQL conditions. getSearchTokens splits the string
 * at blanks and keeps quoted phrases whole. uncoupleNegatives moves tokens starting with a minus
 * into a separate list, without the minus. getSearchWhereClause builds the condition from the
 * tokens that are left. The second test checks that quotes in a value are doubled and that an
 * INTEGER column rejects a token that is not a number.
 */
package com.ibm.dmh.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.ibm.dmh.model.DmhModel;
import com.ibm.dmh.msg.WsaaException;

import java.sql.Types;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.Test;

public class SqlUtilTest {

    /** As QueryService builds the condition of a multi-valued search property (no pipes, padding). */
    @Test
    public void searchConditionFromTokens() throws Exception {
        // Two blanks between tokens give no empty token, and the quotes around A B are dropped.
        // The minus of -PAYX stays until the token is uncoupled.
        List tokens = SqlUtil.getSearchTokens("PAY*  \"A B\" -PAYX", Types.VARCHAR);
        assertEquals(Arrays.asList("PAY*", "A B", "-PAYX"), tokens);

        Vector negTokens = new Vector();
        SqlUtil.uncoupleNegatives(tokens, negTokens);
        assertEquals(Arrays.asList("PAYX"), negTokens);
        // uncoupleNegatives also took -PAYX out of tokens, so the clause holds only the two
        // positive terms. In this call the column is wrapped in UPPER. A star becomes the percent
        // of a LIKE with ! as escape, and a token without a star is compared with equals.
        assertEquals("(UPPER(T1.NAME) LIKE 'PAY%' ESCAPE '!' OR UPPER(T1.NAME) = 'A B')",
            SqlUtil.getSearchWhereClause("T1.NAME", tokens, true, Types.VARCHAR, 8, true, false, false, false));

        // a single-valued property keeps its negative tokens in the one condition, for every positive token
        assertEquals("(T1.NAME = 'A' AND NOT T1.NAME LIKE 'B!_%' ESCAPE '!')",
            SqlUtil.getSearchWhereClause("T1.NAME", SqlUtil.getSearchTokens("A -B_*", Types.VARCHAR),
                false, Types.VARCHAR, 8, false, false, false, false));
        // Several positive tokens are joined by OR inside their own parentheses, and the negatives
        // follow them with AND NOT.
        assertEquals("((T1.NAME LIKE 'PAY%' ESCAPE '!' OR T1.NAME LIKE 'TAX%' ESCAPE '!') AND NOT T1.NAME LIKE 'PAYX%' ESCAPE '!')",
            SqlUtil.getSearchWhereClause("T1.NAME", SqlUtil.getSearchTokens("PAY* TAX* -PAYX*", Types.VARCHAR),
                false, Types.VARCHAR, 8, false, false, false, false));
        // With these flags the column is framed by pipes and the token is matched as %|X|%, so X
        // must be one whole pipe-separated value of the column.
        assertEquals("('|' || RTRIM(T1.NAME) || '|' LIKE '%|X|%' ESCAPE '!')",
            SqlUtil.getSearchWhereClause("T1.NAME", SqlUtil.getSearchTokens("X", Types.VARCHAR),
                false, Types.VARCHAR, 8, true, true, false, false));

        // the name pattern of the component lists
        assertEquals(" and (pgm.name LIKE 'PAY%' ESCAPE '!') ",
            DmhModel.createWhereClause("PAY*", "and", "pgm.name").toString());
    }

    @Test
    public void valuesCannotLeaveTheirLiteral() throws Exception {
        // A single quote in a token is doubled both in an equals value and in a LIKE value:
        // O'BRIEN becomes 'O''BRIEN' and X'* becomes 'X''%'.
        assertEquals("(NAME = 'O''BRIEN' OR NAME LIKE 'X''%' ESCAPE '!')",
            SqlUtil.getSearchWhereClause("NAME", SqlUtil.getSearchTokens("O'BRIEN X'*", Types.CHAR),
                false, Types.CHAR, 8, false, false, false, false));
        // For an INTEGER column a plain number is compared unquoted, while a star token matches
        // CHAR of the column with LIKE.
        assertEquals("(LEN = 12 OR CHAR(LEN) LIKE '4%' ESCAPE '!')",
            SqlUtil.getSearchWhereClause("LEN", SqlUtil.getSearchTokens("12 4*", Types.INTEGER),
                false, Types.INTEGER, 0, false, false, false, false));
        try {
            // Here the tokens 1, OR and 1=1 are not all numbers for an INTEGER column, so
            // getSearchTokens must throw WsaaException.
            SqlUtil.getSearchTokens("1 OR 1=1", Types.INTEGER);
            fail();
        } catch (WsaaException expected) {
        }
    }
}
