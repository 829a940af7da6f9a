/*
 * Evaluates an arithmetic expression by recursive descent. sum calls product, product calls
 * factor, and factor calls sum again for parentheses, each taking what it parses off the front of
 * a shared one-element array; resolve then requires only blanks to be left.
 */
package com.ibm.dmh.ui.vars;

import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.msg.WsaaException;
import com.ibm.wsaa.util.StringUtils;

import java.util.Map;

/**
 * Evaluates args[0] as floating-point arithmetic (+ - * / and parentheses) and returns the result
 * as a string, as $MI does for integers. Text after the first comma is ignored.
 */
public class MFVar implements Var {
    public static MFVar singleton = new MFVar();

    public String resolve(String[] args, Map runtimeArgs) throws WsaaException {
        try {
            // Wrapped in an array so the helpers can hand back the unread rest of the text.
            String[] expr = {args[0]};
            double d = sum(expr);
            // Leftover text, such as the ")" of "2)", means the input was not a single expression.
            if (expr[0].trim().length() > 0) {
                throw new IllegalArgumentException(expr[0]);
            }
            // Division by zero is no error for doubles: "1/0" gives "Infinity".
            return "" + d;
        }
        catch (Exception e) {
            throw new WsaaException(MsgMgr.dmh5337e(StringUtils.join(args,","), "$MF"), e);
        }
    }

    /** sum := product (('+'|'-') product)*; expr[0] holds the text not read yet. */
    private static double sum(String[] expr) {
        double d = product(expr);
        for (char op = next(expr); op == '+' || op == '-'; op = next(expr)) {
            expr[0] = expr[0].trim().substring(1);
            // The loop folds to the left, so "8-2-1" gives (8-2)-1 = 5.
            d = (op == '+') ? d + product(expr) : d - product(expr);
        }
        return d;
    }

    /** product := factor (('*'|'/') factor)* */
    private static double product(String[] expr) {
        double d = factor(expr);
        for (char op = next(expr); op == '*' || op == '/'; op = next(expr)) {
            expr[0] = expr[0].trim().substring(1);
            d = (op == '*') ? d * factor(expr) : d / factor(expr);
        }
        return d;
    }

    /** factor := '-' factor | '(' sum ')' | number */
    private static double factor(String[] expr) {
        char c = next(expr);
        expr[0] = expr[0].trim();
        if (c == '-' || c == '(') {
            expr[0] = expr[0].substring(1);
            // Unary minus takes only a factor, so "-2*3" is (-2)*3.
            double d = (c == '-') ? -factor(expr) : sum(expr);
            if (c == '(') {
                if (next(expr) != ')') {
                    throw new IllegalArgumentException(expr[0]);
                }
                expr[0] = expr[0].trim().substring(1);
            }
            return d;
        }
        int i = 0;
        // Only digits and dots are read, so an empty run or one such as "1.2.3" makes parseDouble
        // throw.
        while (i < expr[0].length() && (Character.isDigit(expr[0].charAt(i)) || expr[0].charAt(i) == '.')) {
            i++;
        }
        double d = Double.parseDouble(expr[0].substring(0, i));
        expr[0] = expr[0].substring(i);
        return d;
    }

    private static char next(String[] expr) {
        String s = expr[0].trim();
        // 0 marks the end of the text and matches no operator, which ends the loops.
        return s.length() == 0 ? 0 : s.charAt(0);
    }
}
