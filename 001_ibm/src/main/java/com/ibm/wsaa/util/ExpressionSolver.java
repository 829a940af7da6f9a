package com.ibm.wsaa.util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Evaluates the expressions of the configuration files once their variables are resolved.
 * <ul>
 * <li>Boolean: true, false, comparisons a==b, a!=b, a&lt;b, a&lt;=b, a&gt;b, a&gt;=b (as numbers when both
 * sides are numbers, else as text), !, &amp;&amp;, || and parentheses. A side of a comparison is a word
 * or a '...' / "..." quoted text; a word with no value ("a==") compares with "".</li>
 * <li>Math: integers with + - * / % and parentheses.</li>
 * </ul>
 * A malformed expression throws IllegalArgumentException.
 */
public class ExpressionSolver {

    private static final Pattern BOOLEAN_TOKEN = Pattern.compile(
        "\\s*('[^']*'|\"[^\"]*\"|\\|\\||&&|==|!=|<=|>=|[<>!()]|[^\\s'\"|&=!<>()]+)");
    private static final Pattern MATH_TOKEN = Pattern.compile("\\s*([()+*/%-]|\\d+)");

    private final List tokens = new ArrayList();
    private final String expr;
    private int pos;

    private ExpressionSolver(String expr, Pattern token) {
        this.expr = expr;
        Matcher m = token.matcher(expr);
        int end = 0;
        while (m.find() && m.start() == end) {
            tokens.add(m.group(1));
            end = m.end();
        }
        if (expr.substring(end).trim().length() > 0) fail();
    }

    public static boolean solveBoolean(String expr) {
        ExpressionSolver s = new ExpressionSolver(expr, BOOLEAN_TOKEN);
        boolean b = s.or();
        s.end();
        return b;
    }

    public static long solveMath(String expr) {
        ExpressionSolver s = new ExpressionSolver(expr, MATH_TOKEN);
        long v = s.sum();
        s.end();
        return v;
    }

    private void fail() {
        throw new IllegalArgumentException("Invalid expression: [" + expr + "]");
    }

    private String peek() {
        return pos < tokens.size() ? (String) tokens.get(pos) : null;
    }

    private boolean take(String t) {
        if (t.equals(peek())) {
            pos++;
            return true;
        }
        return false;
    }

    private void end() {
        if (pos != tokens.size()) fail();
    }

    private boolean or() {
        boolean b = and();
        while (take("||")) b = and() | b;
        return b;
    }

    private boolean and() {
        boolean b = not();
        while (take("&&")) b = not() & b;
        return b;
    }

    private boolean not() {
        if (take("!")) return !not();
        if (take("(")) {
            boolean b = or();
            if (!take(")")) fail();
            return b;
        }
        String a = word();
        String op = peek();
        if (op != null && op.matches("==|!=|<=|>=|<|>")) {
            pos++;
            String b = word();
            int c = a.matches("-?\\d+") && b.matches("-?\\d+") ? Long.compare(Long.parseLong(a), Long.parseLong(b)) : a.compareTo(b);
            return op.equals("==") ? c == 0 : op.equals("!=") ? c != 0 : op.equals("<") ? c < 0
                : op.equals("<=") ? c <= 0 : op.equals(">") ? c > 0 : c >= 0;
        }
        if (a.equalsIgnoreCase("true")) return true;
        if (a.equalsIgnoreCase("false")) return false;
        fail();
        return false;
    }

    /** A word, a quoted text without its quotes, or "" when the next token is no word. */
    private String word() {
        String t = peek();
        if (t == null || t.matches("\\|\\||&&|==|!=|<=|>=|[<>!()]")) return "";
        pos++;
        if (t.length() >= 2 && (t.charAt(0) == '\'' || t.charAt(0) == '"')) return t.substring(1, t.length() - 1);
        return t;
    }

    private long sum() {
        long v = product();
        while (true) {
            if (take("+")) v += product();
            else if (take("-")) v -= product();
            else return v;
        }
    }

    private long product() {
        long v = factor();
        while (true) {
            if (take("*")) v *= factor();
            else if (take("/")) v /= factor();
            else if (take("%")) v %= factor();
            else return v;
        }
    }

    private long factor() {
        if (take("-")) return -factor();
        if (take("(")) {
            long v = sum();
            if (!take(")")) fail();
            return v;
        }
        String t = peek();
        if (t == null || !t.matches("\\d+")) fail();
        pos++;
        return Long.parseLong(t);
    }
}
