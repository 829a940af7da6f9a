/*
 * Turns a comma-separated compiler option string into a tree of Token nodes, then checks that tree
 * against per-language rules for COBOL, PL/I or SQL options. On the first violation it throws a
 * WsaaRuntimeException carrying a MsgMgr message. parseCOBOL, parsePLI and parseSQL each call
 * parseText first and then their own validator, and return the root token. The root has empty text
 * and holds the top-level options as its children. parseText works in two passes: a character scan
 * that checks quotes, parentheses, commas and blanks and gathers a flat list of words and
 * punctuation, then a stack-driven pass that builds the tree. main and test run fixed sample
 * strings and print each result that differs from what was expected.
 */
package com.ibm.dmh.model;

import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.msg.WsaaMessage;
import com.ibm.dmh.msg.WsaaRuntimeException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

public class DmhScanningOptionsParser {
    /*
     * Parses COBOL options, PL/I options, or SQL options into a token tree and checks that they conform to the language rules.
     */
    static class Token
    {
        /**
         * Set only by add; it stays null for the root and for any token never added. The ensure
         * methods read it to name the enclosing option in error messages, and use the "????????"
         * text when it is null.
         */
        private Token      parent = null;
        /**
         * The word or literal exactly as scanned, with any quotes kept. parseText only builds
         * tokens from non-empty buffers, so only the root, made by Token(), has empty text.
         */
        private String     text   = null;
        /**
         * Children in the order they appeared in the input. The list is raw, so every reader casts
         * its elements back to Token.
         */
        private List       tokens = new ArrayList();
        /**
         * Default constructor
         */
        Token()
        {
            // Gives the root "" rather than null. hasText is then false, so isLiteral, isNumber,
            // isHexLiteral and isNumberK would throw through ensureHasText if called on the root.
            this("");
        }
        /**
         * Basic Constructor for new token objects.
         *
         * @param tText
         *            text
         */
        Token(String tText)
        {
            setText(tText);
        }
        /**
         * Adds the token.
         *
         * @param token
         *            the token
         */
        void add(Token token)
        {
            // The parent link is set before appending so the child can name its option in error
            // messages. Nothing removes the token from a list it was added to earlier.
            token.setParent(this);
            getTokens().add(token);
        }
        /**
         * Dump.
         */
        void dump()
        {
            // Debug output to standard error. The literal and number checks are printed only when
            // text exists, because each calls ensureHasText and would throw on empty text.
            System.err.println("text=" + getText());
            System.err.println("  hasText=" + hasText());
            if (hasText())
            {
                System.err.println("  isLiteral=" + isLiteral());
                System.err.println("  isNumber=" + isNumber());
                System.err.println("  isNumberK=" + isNumberK());
            }
        }
        /**
         * Ensure has text.
         */
        void ensureHasText()
        {
            // Shared precondition of the isLiteral, isNumber, isHexLiteral and isNumberK checks.
            // Both null and "" fail it with dmh5473e.
            if (!hasText()) { throw new WsaaRuntimeException(MsgMgr.dmh5473e()); }
        }
        /**
         * Ensure number.
         */
        void ensureNumber()
        {
            if (!isNumber())
            {
                // The message names the enclosing option. For LIMITS(NAME(X)) the failing token X
                // has parent NAME, so dmh5474e receives "NAME" and "X".
                String parentText = getParent() == null ? "????????" : getParent().getText();
                throw new WsaaRuntimeException(MsgMgr.dmh5474e(parentText, getText()));
            }
        }
        /**
         * Ensure hex literal.
         */
        void ensureHexLiteral()
        {
            if (!isHexLiteral())
            {
                // For CURR(Q), Q has parent CURR, so dmh5479e receives "CURR" and "Q".
                String parentText = getParent() == null ? "????????" : getParent().getText();
                throw new WsaaRuntimeException(MsgMgr.dmh5479e(parentText, getText()));
            }
        }
        /**
         * Ensure single sub option.
         */
        void ensureSingleSubOption()
        {
            // Requires exactly one child, not at least one. A bare AR (zero children) and
            // NATLANG(ENU,UEN) (two children) both fail with dmh5475e naming the option.
            if (getSubOptionCount() != 1) { throw new WsaaRuntimeException(MsgMgr.dmh5475e(getText())); }
        }
        /**
         * Ensure sub option exists.
         *
         * @param sSubOption
         *            s sub option
         */
        void ensureSubOptionExists(int sSubOption)
        {
            // The index is zero based, so index 0 needs at least one child. For index 1 with one
            // child, 1 + 1 > 1 fails. This throws ArrayIndexOutOfBoundsException rather than
            // WsaaRuntimeException, so test reports it through its generic Throwable branch.
            if (sSubOption + 1 > getTokens().size())
            {
                throw new ArrayIndexOutOfBoundsException("Index out of bounds for \"" + getText() + "\".   The requested suboption was "
                        + sSubOption + ", but there are only " + getTokens().size() + ".");
            }
        }
        /**
         * Ensure sub option is literal.
         *
         * @param sSubOption
         *            s sub option
         */
        void ensureSubOptionIsLiteral(int sSubOption)
        {
            // Every ensureSubOptionIs method first calls ensureSubOptionExists, so a missing child
            // shows up as this descriptive index error rather than the one from List.get.
            ensureSubOptionExists(sSubOption);
            Token token = (Token) getTokens().get(sSubOption);
            // An unquoted child fails: BLANK(C) gives dmh5476e("BLANK", "C"), because C does not
            // begin with a quote.
            if (!token.isLiteral()) { throw new WsaaRuntimeException(MsgMgr.dmh5476e(getText(), token.getText())); }
        }
        /**
         * Ensure sub option is number.
         *
         * @param sSubOption
         *            s sub option
         */
        void ensureSubOptionIsNumber(int sSubOption)
        {
            ensureSubOptionExists(sSubOption);
            Token token = (Token) getTokens().get(sSubOption);
            // CP(ABC) gives dmh5477e("CP", "ABC"). The check accepts digits only, so a K suffix is
            // rejected here.
            if (!token.isNumber()) { throw new WsaaRuntimeException(MsgMgr.dmh5477e(getText(), token.getText())); }
        }
        /**
         * Ensure is hex literal
         *
         * @param sSubOption
         *            s sub option
         */
        void ensureSubOptionIsHexLiteral(int sSubOption)
        {
            ensureSubOptionExists(sSubOption);
            Token token = (Token) getTokens().get(sSubOption);
            // Delegating to the child makes ensureHexLiteral report this token, the child's
            // parent, as the option in the message.
            token.ensureHexLiteral();
        }
        /**
         * Ensure sub option is number or number k.
         *
         * @param sSubOption
         *            s sub option
         */
        void ensureSubOptionIsNumberOrNumberK(int sSubOption)
        {
            ensureSubOptionExists(sSubOption);
            Token token = (Token) getTokens().get(sSubOption);
            // Accepts plain digits or digits followed by K. BUF(4K) passes through isNumberK,
            // while BUF(4M) fails with dmh5478e.
            if (!token.isNumber() && !token.isNumberK()) { throw new WsaaRuntimeException(MsgMgr.dmh5478e(getText(), token.getText())); }
        }
        /**
         * Ensure sub option is one of.
         *
         * @param sSubOption
         *            s sub option
         * @param oneOfThese
         *            one of these
         */
        void ensureSubOptionIsOneOf(int sSubOption, String[] oneOfThese, boolean checkParens)
        {
            ensureSubOptionExists(sSubOption);
            Token token = (Token) getTokens().get(sSubOption);
            // When checkParens is false the match uses toString, which includes the child's own
            // children. A child written as C(X) therefore never equals the list entry "C", so
            // nested values are rejected. The message shows the same form that was compared.
            if (!token.isOneOf(oneOfThese, checkParens)) { throw new WsaaRuntimeException(MsgMgr.dmh5479e(getText(), checkParens ? token.getText()
                    : token.toString())); }
        }
        /**
         * Ensure sub options are one of.
         *
         * @param oneOfThese
         *            one of these
         */
        void ensureSubOptionsAreOneOf(String[] oneOfThese, boolean checkParens)
        {
            int subOptions = getSubOptionCount();
            // With no children the loop body never runs and the check passes. Callers that need at
            // least one child call ensureSubOptionsExist or ensureSingleSubOption first.
            for (int x = 0; x < subOptions; x++)
            {
                ensureSubOptionIsOneOf(x, oneOfThese, checkParens);
            }
        }
        /**
         * Ensure sub options exist.
         */
        void ensureSubOptionsExist()
        {
            // A bare DEFAULT or RULES, with no parenthesised list, fails here with dmh5488e naming
            // the option.
            if (getTokens().size() == 0) { throw new WsaaRuntimeException(MsgMgr.dmh5488e(getText())); }
        }
        /**
         * Ensure text.
         */
        public void ensureText()
        {
            // Passes only for a plain unquoted word with no children. hasText is tested first, so
            // isLiteral's own ensureHasText never throws here. The message uses toString so that
            // any children are shown.
            if (!hasText() || isLiteral() || getSubOptionCount() > 0)
            {
                String parentText = getParent() == null ? "????????" : getParent().getText();
                throw new WsaaRuntimeException(MsgMgr.dmh5489e(parentText, toString()));
            }
        }
        /**
         * Gets the parent.
         *
         * @return the parent
         */
        public Token getParent()
        {
            return parent;
        }
        /**
         * Gets the sub option.
         *
         * @param sSubOption
         *            s sub option
         * @return the sub option
         */
        public Token getSubOption(int sSubOption)
        {
            // No bounds check is made here. List.get throws IndexOutOfBoundsException for a bad
            // index, so callers check the count first.
            return (Token) getTokens().get(sSubOption);
        }
        /**
         * Gets the sub option count.
         *
         * @return the sub option count
         */
        public int getSubOptionCount()
        {
            return getTokens().size();
        }
        /**
         * Gets the text.
         *
         * @return the text
         */
        public String getText()
        {
            return text;
        }
        /**
         * Gets the tokens.
         *
         * @return the tokens
         */
        public List getTokens()
        {
            return tokens;
        }
        /**
         * Checks for text.
         *
         * @return true, if successful
         */
        boolean hasText()
        {
            // Null and empty text both count as having no text. Among parsed tokens this is true
            // only of the root.
            return getText() != null && getText().length() > 0;
        }
        /**
         * Checks if is literal.
         *
         * @return true, if is literal
         */
        boolean isLiteral()
        {
            ensureHasText();
            // A single character cannot be both the opening and the closing quote, so a lone quote
            // mark is not a literal.
            if (getText().length() < 2) { return false; }
            String sQuote = getText().substring(0, 1);
            // Only a double or single quote can open a literal. X'11' begins with X, so it is not
            // a literal here and is recognised by isHexLiteral instead.
            if (!sQuote.equals("\"") && !sQuote.equals("'")) { return false; }
            // The first character already equals sQuote, so the result depends only on the last
            // character matching it: 'ABC' is true and 'ABC" is false. Quotes of the other kind
            // inside, as in '#$@","#$@', do not matter.
            return getText().startsWith(sQuote) && getText().endsWith(sQuote);
        }
        /**
         * Checks if is number.
         *
         * @return true, if is number
         */
        public boolean isNumber()
        {
            ensureHasText();
            return isNumber(getText());
        }

        public boolean isHexLiteral()
        {
            // The public check enforces non-empty text; the private overload below does the
            // pattern test.
            ensureHasText();
            return isHexLiteral(getText());
        }

        private boolean isHexLiteral(String tText) {
            if (tText == null || tText.length() == 0) { return false; }

            // Needs an uppercase X, then a quote, and a last character that is the same kind of
            // quote. X'11' and X"11" pass; x'11' fails, which is why test upper-cases input before
            // parsing.
            return (tText.startsWith("X'") && tText.endsWith("'")) | (tText.startsWith("X\"") && tText.endsWith("\""));
        }
        /**
         * Checks if is number.
         *
         * @param tText
         *            t text
         * @return true, if is number
         */
        private boolean isNumber(String tText)
        {
            // An empty string is not a number, which is why isNumberK rejects a bare K.
            if (tText == null || tText.length() == 0) { return false; }
            for (int x = 0; x < tText.length(); x++)
            {
                // Character.isDigit accepts any Unicode decimal digit, not only ASCII 0 to 9. No
                // sign, decimal point or length limit is applied, so "0007" and digit strings of
                // any length pass.
                if (!Character.isDigit(tText.charAt(x))) { return false; }
            }
            return true;
        }
        /**
         * Checks if is number k.
         *
         * @return true, if is number k
         */
        public boolean isNumberK()
        {
            ensureHasText();
            // Only an uppercase K is accepted. For "256K" the prefix "256" is all digits, so the
            // result is true. "K" leaves "", which is false, and "XYK" leaves "XY", which is also
            // false.
            if (!getText().endsWith("K")) { return false; }
            return isNumber(getText().substring(0, getText().length() - 1));
        }
        /**
         * Checks if is one of.
         *
         * @param oneOfThese
         *            one of these
         * @return true, if is one of
         */
        public boolean isOneOf(String[] oneOfThese, boolean checkParens)
        {
            // With checkParens true only the bare name is compared and any children are ignored.
            // With false the full toString is compared, so W(1) never matches "W". The comparison
            // uses equals, which is case-sensitive.
            String text = checkParens ? getText() : toString();
            for (int x = 0; x < oneOfThese.length; x++)
            {
                if (text.equals(oneOfThese[x])) { return true; }
            }
            return false;
        }
        /**
         * Sets the parent.
         *
         * @param newParent
         *            the new parent
         */
        void setParent(Token newParent)
        {
            parent = newParent;
        }
        /**
         * Sets the text.
         *
         * @param newText
         *            the new text
         */
        void setText(String newText)
        {
            text = newText;
        }
        /**
         * Sets the tokens.
         *
         * @param newTokens
         *            the new tokens
         */
        void setTokens(List newTokens)
        {
            // Replaces the child list as a whole. The parent links of the new children are left as
            // they are.
            tokens = newTokens;
        }
        /*
         * (non-Javadoc)
         *
         * @see java.lang.Object#toString()
         */
        public String toString()
        {
            // Renders the token and its subtree recursively, in the same comma-and-parenthesis
            // form as the input.
            StringBuffer ret = new StringBuffer();
            if (getText() != null)
            {
                ret.append(getText());
            }
            if (getTokens().size() > 0)
            {
                // Parentheses go around children only when the token has a parent, which excludes
                // the root. A root holding DP(NOFLAG,TRIG) and NOWORD renders as
                // "DP(NOFLAG,TRIG),NOWORD", with no outer parentheses.
                if (getText() != null && getParent() != null)
                {
                    ret.append('(');
                }
                Iterator i = getTokens().iterator();
                boolean first = true;
                while (i.hasNext())
                {
                    Token t = (Token) i.next();
                    if (!first)
                    {
                        // A comma is placed before every child except the first.
                        ret.append(',');
                    }
                    ret.append(t.toString());
                    first = false;
                }
                if (getText() != null && getParent() != null)
                {
                    ret.append(')');
                }
            }
            return ret.toString();
        }
    } // END Token class
    /**
     * Tests the parsing COBOL options, PL/I options, and SQL options.
     *
     * @param args
     *            the arguments
     */
    public static void main(String[] args)
    {
        try
        {
            // These combined strings are parsed as written, not upper-cased, and run before the
            // tables below. If any of them throws, the catch at the end prints the stack trace and
            // none of the table tests run.
            parseCOBOL("AR(COMPAT),BUFSIZE(100),BUF(1000K),CODEPAGE(123),CP(123),CURRENCY(\"a\"),DP(NOTRIG),DATEPROC(NOTRIG,FLAG),"
                    + "NS(DBCS),NSYMBOL(NATIONAL),PGMN(CO),SIZE(1K),TRUNC(BIN),WORD(xyz)," + "Q");

            parseSQL("STDSQL(YES),STDSQL(NO),APOSTSQL,QUOTESQL,COMMA,PERIOD");
            parsePLI("BLANK('abcd'),CP(123),INCAFTER(PROCESS(foo)),LANGLVL(SAA,SAA2),LIMITS(EXTNAME(2)),MAR(2,3,3),MAXMSG(W),MAXMSG(3),"
                    + "NAMES('ASDF','XYZ'),NATLANG(UEN),NOT('x34'),USAGE(ROUND(IBM)),"
                    + "DEFAULT(LINKAGE(SYSTEM),RETURNS(BYADDR),INITFILL(x),SHORT(HEXADEC),DUMMY(ALIGNED),ORDINAL(MIN),E(IEEE),NOOVERLAP),"
                    + "RULES(IBM,BYNAME)");
            // Inputs expected to pass. Lowercase entries such as ar(extend) work only because test
            // upper-cases each string before parsing.
            String[] cobolTests = new String[] {
                    "ADV",
                    "NOADV",
                    "ARITH(COMPAT)",
                    "ARITH(C)",
                    "ARITH(EXTEND)",
                    "ARITH(E)",
                    "AR(C)",
                    "AR(E)",
                    "AR(COMPAT)",
                    "ar(extend)",
                    "awo",
                    "noawo",
                    "BUFSIZE(4096)",
                    "BUFSIZE(1k)",
                    "BUF(254)",
                    "BUF(4k)",
                    "CODEPAGE(123)",
                    "CP(123)",
                    "CURRENCY('ABC')",
                    "CURR(\"abc\")",
                    "NOCURRENCY",
                    "NOCURR",
                    "DATEPROC",
                    "DP",
                    "NODP",
                    "DATEPROC(FLAG)",
                    "DP(FLAG)",
                    "DATEPROC(FLAG,NOFLAG)",
                    "DATEPROC(FLAG,TRIG)",
                    "DP(TRIG,FLAG)",
                    "DATEPROC(NOFLAG)",
                    "DATEPROC(TRIG)",
                    "DP(NOFLAG,NOTRIG)",
                    "DP(NOFLAG,TRIG)",
                    "DATEPROC(FLAG,NOTRIG)",
                    "DBCS",
                    "NODBCS",
                    "DIAGTRUNC",
                    "DTR",
                    "NODIAGTRUNC",
                    "nodtr",
                    "nsymbol(dbcs)",
                    "ns(dbcs)",
                    "nsymbol(nat)",
                    "ns(nat)",
                    "nsymbol(national)",
                    "ns(national)",
                    "pgmname(compat)",
                    "PGMNAME(LONGMIXED)",
                    "PGMNAME(LONGUPPER)",
                    "PGMN(LM)",
                    "PGMN(LU)",
                    "PGMN(CO)",
                    "PGMN(LONGMIXED)",
                    "PGMN(LONGUPPER)",
                    "PGMN(COMPAT)",
                    "PGMNAME(LM)",
                    "PGMNAME(LU)",
                    "PGMNAME(CO)",
                    "quote",
                    "q",
                    "apost",
                    "size(max)",
                    "sz(max)",
                    "SIZE(43555)",
                    "SZ(43555)",
                    "size(256k)",
                    "SZ(256K)",
                    "TRUNC(STD)",
                    "TRUNC(OPT)",
                    "TRUNC(BIN)",
                    "WORD(XYZ)",
                    "WD(XYZ)",
                    "WORD(XYZ)", // dup
                    "WD(XYZ)", // dup
                    "NOWORD",
                    "NOWD",
                    "ADV,NOWORD",
                    "ADV,DP(NOFLAG,TRIG),NOWORD",
                    "CICS(LINKAGE),CICS(NOLINKAGE),CICS(DLI),CICS(DLI,LINKAGE),CICS(NOLINKAGE,DLI),CICS,NOCICS",
                    "NOSQL", "CURR(X'11')", };
            // Inputs expected to fail, through the scanner (for example PGMNAME(LU), a validator
            // (for example TRUNC(X)), or an index error.
            String[] cobolTestsBad = new String[] {
                    "X",
                    "STD",
                    "1",
                    "size(x)",
                    "BUF",
                    "CP",
                    "NODP(FLAG)",
                    "A(x)",
                    "dbcs(x)",
                    "nodbcs(x)",
                    "DP(x,FLAG)",
                    "dtr(1)",
                    "nodtr(x)",
                    "ns(*)",
                    "NSYMBOLC(D)",
                    "A",
                    "PGMNAME",
                    "pgmn(myprogram)",
                    "qt",
                    "size",
                    "sz(mx)",
                    "size(xyK)",
                    "sz(K)",
                    "TRUNC",
                    "TRUNC(x)",
                    "wd()",
                    "word",
                    "PGMNAME(LU", // missing close paren
                    "AR",
                    "DATEPROC(,,,)",
                    "apost,size( 10k )",
                    "CICS(LINKAGE,FOO)",
                    "CICS(\"FOO\")",
                    "DATEPROC(FLAG))",
                    "DATEPROC((FLAG)", };
            // PL/I inputs expected to pass. Each is upper-cased before parsing, so entries such as
            // dft(recursive) are matched in uppercase.
            String[] pliTests = new String[] {
                    "BLANK('c')",
                    "BLANK('CDE')",
                    "BLANK('CDE')",
                    "CODEPAGE(123)",
                    "CURR('C')",
                    "CURRENCY('$')",
                    "CURRENCY('C$')",
                    "DBCS",
                    "NODBCS",
                    "DEFAULT(IBM)",
                    "DEFAULT(ANS)",
                    "DEFAULT(EBCDIC)",
                    "DEFAULT(ASCII)",
                    "DEFAULT(ASSIGNABLE)",
                    "DEFAULT(ASGN)",
                    "DFT(NOASSIGNABLE)",
                    "DFT(NOASGN)",
                    "DEFAULT(BYADDR)",
                    "DEFAULT(BYVALUE)",
                    "DEFAULT(NONCONN)",
                    "DFT(NONCONNECTED)",
                    "DFT(DESCRIPTOR)",
                    "DFT(NODESCRIPTOR)",
                    "DFT(NATIVE)",
                    "DEFAULT(NONNATIVE)",
                    "DEFAULT(NATIVEADDR)",
                    "DEFAULT(NONNATIVEADDR)",
                    "DEFAULT(NOINLINE)",
                    "DFT(INLINE)",
                    "DFT(NOINL)",
                    "DFT(INL)",
                    "DEFAULT(ORDER)",
                    "DEFAULT(REORDER)",
                    "DFT(LINKAGE(OPTLINK))",
                    "DEFAULT(LINKAGE(OPTLINK))",
                    "DEFAULT(LINKAGE(SYSTEM))",
                    "DEFAULT(EVENDEC)",
                    "DEFAULT(NULL370)",
                    "DEFAULT(NOEVENDEC)",
                    "DEFAULT(NULLSYS)",
                    "DEFAULT(NONRECURSIVE)",
                    "dft(recursive)",
                    "dft(desclocator)",
                    "dft(desclit)",
                    "dft(returns(byaddr))",
                    "default(returns(byaddr))",
                    "default(returns(byvalue))",
                    "default(noinitfill)",
                    "default(initfill)",
                    "default(initfill('x'))",
                    "DEFAULT(SHORT(HEXADEC))",
                    "DEFAULT(SHORT(IEEE))",
                    "DEFAULT(DUMMY(ALIGNED))",
                    "DEFAULT(DUMMY(UNALIGNED))",
                    "DFT(LOWERINC)",
                    "DFT(UPPERINC)",
                    "DFT(NORETCODE)",
                    "DFT(RETCODE)",
                    "DFT(ALIGNED)",
                    "DFT(UNALIGNED)",
                    "DEFAULT(ORDINAL(MIN))",
                    "DEFAULT(ORDINAL(MAX))",
                    "DEFAULT(NOOVERLAP)",
                    "DEFAULT(HEXADEC)",
                    "DEFAULT(IEEE)",
                    "DEFAULT(E(HEXADEC))",
                    "DEFAULT(E(IEEE))",
                    "GRAPHIC",
                    "GR",
                    "NOGRAPHIC",
                    "NGR",
                    "INCAFTER()",
                    "INCAFTER(PROCESS(fn))",
                    "langlvl(saa2)",
                    "langlvl(saa)",
                    "langlvl(os)",
                    "langlvl(noext)",
                    "langlvl(saa2,saa,os,noext)",
                    "limits(extname(1))",
                    "limits(fixeddec(1))",
                    "LIMITS(FIXEDBIN(1))",
                    "LIMITS(NAME(4))",
                    "LIMITS(NAME(4),FIXEDDEC(1))",
                    "MARGINS(1,4)",
                    "MARGINS(1,5,10)",
                    "MAR(1,5)",
                    "MAR(1,5,10)",
                    "NOMARGINS",
                    "MAXMSG(W)",
                    "MAXMSG(I)",
                    "MAXMSG(e)",
                    "MAXMSG(S)",
                    "MAXMSG(E,250,I,1000)",
                    "NAMES('#$@\",\"#$@')",
                    "NAMES('$%')",
                    "NATLANG(ENU)",
                    "NATLANG(UEN)",
                    "NOT('/')",
                    "OR('|')",
                    "PREFIX('if x = 0')",
                    "rules(ibm)",
                    "rules(ans)",
                    "rules(byname)",
                    "rules(nobyname)",
                    "rules(goto)",
                    "rules(nogoto)",
                    "rules(nolaxbif)",
                    "rules(laxbif)",
                    "RULES(NOLAXCTL)",
                    "RULES(LAXCTL)",
                    "RULES(NOLAXDCL)",
                    "RULES(LAXDCL)",
                    "RULES(NOLAXIF)",
                    "RULES(LAXIF)",
                    "RULES(LAXLINK)",
                    "RULES(NOLAXLINK)",
                    "RULES(LAXMARGINS)",
                    "RULES(NOLAXMARGINS)",
                    "RULES(LAXPUNC)",
                    "RULES(NOLAXPUNC)",
                    "RULES(LAXQUAL)",
                    "RULES(NOLAXQUAL)",
                    "RULES(LAXSTRZ)",
                    "RULES(NOLAXSTRZ)",
                    "RULES(MULTICLOSE)",
                    "RULES(NOMULTICLOSE)",
                    "rules(ibm,byname)",
                    "SYSPARM('xyz')",
                    "usage(round(ibm))",
                    "usage(round(ans))",
                    "usage(unspec(ibm))",
                    "usage(unspec(ans))",
                    "usage(round(ibm),unspec(ans))",
                    "CICS(DLI),CICS,NOCICS",
                    "NOSQL",
                    "GR,LANGLVL(SAA2,OS),MAR(1,5)",
                    "GR,LIMITS(EXTNAME(5))",
                    "LIMITS(NAME(10)),GRAPHIC",
                    "NATLANG(ENU),LIMITS(FIXEDBIN(3))",
                    "RULES(IBM,ANS,BYNAME,NOBYNAME,NODECSIZE,DECSIZE,EVENDEC,NOEVENDEC,GOTO,NOGOTO,NOLAXBIF,LAXBIF,NOLAXCTL,LAXCTL,LAXDCL,NOLAXDCL)",
                    "RULES(NOLAXDEF,LAXDEF,LAXIF,NOLAXIF,LAXINOUT,NOLAXINOUT,LAXLINK,NOLAXLINK,LAXMARGINS,NOLAXMARGINS(strict),nolaxmargins(xnumeric))",
                    "RULES(LAXPUNC,NOLAXPUNC,LAXQUAL,NOLAXQUAL,LAXSEMI,NOLAXSEMI,NOLAXSTRZ,LAXSTRZ,MULTICLOSE,NOMULTICLOSE,UNREF,NOUNREF)", };
            // PL/I inputs expected to fail. They cover missing or extra parentheses, blanks
            // outside quotes, unknown names, and values outside the allowed lists.
            String[] pliTestsBad = new String[] {
                    "B",
                    "BLANK()",
                    "BLANK",
                    "CP",
                    "CODEPAGE",
                    "CODEPAGE()",
                    "DBCS(x)",
                    "NODBCS()",
                    "Default",
                    "Default(x)",
                    "Default(ibm())",
                    "default(linkage(x))",
                    "DEFAULT(LINKAGE)",
                    "DEFAULT(RETURNS(X))",
                    "DEFAULT(SHORT(X))",
                    "DEFAULT(DUMMY(X))",
                    "DEFAULT(ORDINAL)",
                    "DEFAULT(E)",
                    "DFT",
                    "DFT()",
                    "dft(e(ie))",
                    "GRPH",
                    "INCAFTER",
                    "INCAFTER(P(FN))",
                    "LANGLVL(OLD)",
                    "LANGLVL",
                    "LIMITS",
                    "LIMITS(NO)",
                    "MARGINS(X)",
                    "MAR",
                    "MAXMSG",
                    "NAMES",
                    "NATLANGUAGE",
                    "NATLANG(JPN)",
                    "NOT",
                    "OR",
                    "PREFIX",
                    "RULES",
                    "RULES(I)",
                    "RULES(5)",
                    "SYSPARM",
                    "SYSPARM()",
                    "SYSPARM(5)",
                    "USAGE(X(Y))",
                    "USAGE()",
                    "USAGE(R)",
                    "USAGE",
                    "MAXMSG(X)",
                    "MAXMSG(E,250,FOO,I,1000)",
                    "CICS(\"DLI\")",
                    "CICS(\"FOO\")",
                    "natlang(enu) langlvl(saa)",
                    "NATLANG(ENU), LANGLVL(SAA)",
                    "LANGLVL(SAA2 SAA OS NOEXT)",
                    "DEFAULT(RETURNS(BYADDR)))",
                    "DEFAULT(RETURNS((BYADDR))",
                    "DEFAULT((RETURNS(BYADDR))",
                    "DEFAULT((RETURNS((BYADDR))",
                    "DEFAULT(RETURNS()",
                    "DEFAULT(RETURNS(",
                    "default(initfill(' '))", };
            // SQL inputs expected to pass. Repeated or opposing options such as
            // STDSQL(YES),STDSQL(NO) are accepted because each option is checked on its own.
            String[] sqlTests = new String[] { "STDSQL(NO)", "STDSQL(YES)", "STDSQL(YES),STDSQL(NO)", "APOSTSQL", "APOSTSQL,STDSQL(NO)",
                    "QUOTESQL,APOSTSQL", "QUOTESQL", "COMMA,PERIOD", };
            // SQL inputs expected to fail. For example, STDSQL(NO YES) stops at the blank, and
            // STDSQL alone fails the single-child check.
            String[] sqlTestsBad = new String[] { "X", "STD", "SQLSTD", "STDSQL", "STDSQL(N)", "STDSQL(X)", "STDSQL(Y)", "STDSQL(1)", "STDSQL(NO YES)",
                    "STDSQL(NO) STDSQL(YES)", "DATEPROC(FLAG)NEXTOPT", "COMMA(X)", "PERIOD()", "APOSTSQL(X)", };
            // Each call prints its own heading, one line per input, and a count of unexpected
            // results.
            test(cobolTests, "COB", true);
            test(cobolTestsBad, "COB", false);

            test(pliTests, "PLI", true);
            test(pliTestsBad, "PLI", false);

            test(sqlTests, "SQL", true);
            test(sqlTestsBad, "SQL", false);
        }
        catch (Throwable x)
        {
            // Catches everything, including Errors, thrown by the three combined parses before the
            // table tests begin.
            x.printStackTrace();
        }
    }
    /**
     * Test.
     *
     * @param tests
     *            the tests
     * @param lang
     *            the language: "PLI", "SQL", otherwise COBOL
     * @param isGood
     *            whether the tests are expected to succeed
     */
    static void test(String tests[], String lang, boolean isGood)
    {
        int bad = 0;
        // Any language code other than "PLI" or "SQL", such as the "COB" passed by main, selects
        // COBOL.
        int type = 1; // COBOL (default)
        if (lang.equals("PLI"))
        {
            type = 2; // PLI
        }
        else if (lang.equals("SQL"))
        {
            type = 3; // SQL
        }
        String testType = "COBOL";
        if (type == 1)
        {
            testType = "COBOL";
        }
        else if (type == 2)
        {
            testType = "PL/I";
        }
        else if (type == 3)
        {
            testType = "SQL";
        }

        boolean isErrorCases = !isGood; // error cases (should have errors)
        boolean isUnexpected = false;

        System.out.println("***** " + testType + " tests (expected to " + (isGood ? "SUCCEED" : "FAIL") + ") *****");
        System.out.println("* in column 1 indicates an unexpected result.");
        for (int x = 0; x < tests.length; x++)
        {
            // Remains "success" unless a catch block below replaces it with the error text.
            String ret = "success";
            try
            {
                if (type == 2)
                {
                    // Upper-casing happens only here, so "ar(extend)" reaches the parser as
                    // "AR(EXTEND)".
                    parsePLI(tests[x].toUpperCase());
                }
                else if (type == 3)
                {
                    parseSQL(tests[x].toUpperCase());
                }
                else
                {
                    parseCOBOL(tests[x].toUpperCase());
                }
                isUnexpected = isErrorCases; // error cases are always unexpected ok cases
            }
            catch (WsaaRuntimeException t)
            {
                isUnexpected = !isErrorCases; // bad cases are unexpected when no errors were returned
                // Shows the message identifier and title carried by the WsaaRuntimeException.
                ret = t.getWsaaMessage().getIdentifier().toString() + ": " + t.getWsaaMessage().getTitle().toString();
            }
            catch (Throwable t)
            {
                isUnexpected = !isErrorCases;
                // Covers exceptions that are not WsaaRuntimeException, such as the
                // ArrayIndexOutOfBoundsException from ensureSubOptionExists. If getMessage returns
                // null, string concatenation prints "null".
                ret = t.getMessage();
            }
            // A leading "*" marks any result that differs from the expectation set by isGood.
            System.out.println((isUnexpected ? "*" : " ") + tests[x] + "=" + ret);
            if (isUnexpected)
            {
                bad++;
            }
        }
        System.out.println(bad + " failures out of " + tests.length + " tests.");
    }
    /**
     * Parses the text.
     *
     * @param text
     *            the text
     * @return the token
     */
    private static Token parseText(String text)
    {
        // Holds only the first error. Once it is set, the loop stops and every later check is
        // skipped.
        WsaaMessage errMsgWsaaMessage = null;
        boolean inQuote = false;
        // The quote character that opened the current literal. The other quote character is plain
        // text until this one appears again.
        char quote = 0;
        // The 1-based position of the opening quote, reported if the input ends while still inside
        // quotes.
        int quoteIndexInt = 0;
        int len = text.length();
        int x = 0;
        // Char 0 serves both as the "before start" value of prevc and as the "past end" value of c
        // and nextc. String.valueOf of it equals "\0", which the second pass treats as a
        // separator.
        final char INVALID = 0;
        char c = INVALID;
        char prevc = c;
        char nextc = c;
        boolean done = false;
        Token rootToken = new Token();
        StringBuffer buff = new StringBuffer();
        // Stack of parent tokens. The root sits at the bottom, so top-level words become its
        // children.
        Stack stmbr = new Stack();
        stmbr.push(rootToken);
        // Flat list of words, literals and the punctuation strings "(", ")", "," and "\0", in
        // input order.
        List allTokens = new ArrayList();
        // The 1-based positions of the '(' characters not yet closed, so that error messages can
        // point at the matching one.
        Stack parens = new Stack();
        int parenLevelInt = 0;
        // Runs up to len + 1 times so the last pass sees c as INVALID and flushes the final word.
        // For "ADV", x goes from 0 to 3, and the pass at 3 adds "ADV" and then "\0".
        while (!done && errMsgWsaaMessage == null && x < len + 1)
        {
            prevc = c;
            if (x < len)
            {
                c = text.charAt(x);
            }
            else
            {
                c = INVALID;
            }
            if (x < len - 1)
            {
                nextc = text.charAt(x + 1);
            }
            else
            {
                nextc = INVALID;
            }
            // Toggles only when not inside quotes, or when inside quotes opened by the same
            // character. In 'A"B' the double quote is ordinary text.
            if (c == '\"' && (!inQuote || quote == '\"'))
            {
                inQuote = !inQuote;
                quote = '\"';
                if (inQuote)
                {
                    quoteIndexInt = x + 1;
                }
            }
            if (c == '\'' && (!inQuote || quote == '\''))
            {
                inQuote = !inQuote;
                quote = '\'';
                if (inQuote)
                {
                    quoteIndexInt = x + 1;
                }
            }
            // The quote characters themselves are kept in the buffer, so literal tokens keep their
            // quotes for isLiteral and isHexLiteral. This is also how X'11' becomes a single
            // token.
            if (inQuote || c == '\"' || c == '\'')
            {
                buff.append(c);
            }
            else
            {
                switch (c)
                {
                case INVALID:
                    // End of input: any pending word is flushed, then the "\0" end marker is
                    // added.
                    if (errMsgWsaaMessage == null)
                    {
                        if (buff.length() > 0)
                        {
                            allTokens.add(buff.toString());
                        }
                        buff.setLength(0);
                        allTokens.add(String.valueOf(c));
                    }
                    break;
                case '(':
                    parenLevelInt++;
                    // The position is recorded 1-based, matching how the messages count
                    // characters.
                    parens.push(new Integer(x + 1));
                    // A '(' at the start of the input, right after another '(', or right after a
                    // comma has no option name before it. For "DATEPROC((FLAG)" the second '(' is
                    // at position 10, so dmh5419e receives "10".
                    if (errMsgWsaaMessage == null && (prevc == INVALID || prevc == '(' || prevc == ','))
                    {
                        // '(' without a preceding option name
                        errMsgWsaaMessage = MsgMgr.dmh5419e(String.valueOf(x + 1));
                    }
                    if (errMsgWsaaMessage == null)
                    {
                        if (buff.length() > 0)
                        {
                            allTokens.add(buff.toString());
                        }
                        buff.setLength(0);
                        allTokens.add(String.valueOf(c));
                    }
                    break;
                case ')':
                    // The level is decremented first; the popped position identifies the '(' being
                    // closed.
                    parenLevelInt--;
                    Integer parenIndexInt = null;
                    if (!parens.isEmpty())
                    {
                        parenIndexInt = (Integer) parens.pop();
                    }
                    // There are more ')' than '(', and the stack is empty, so the ')' position
                    // itself is reported. For "DATEPROC(FLAG))" the extra ')' is at position 15.
                    if (errMsgWsaaMessage == null && parenLevelInt < 0)
                    {
                        errMsgWsaaMessage = MsgMgr.dmh5491e(String.valueOf(parenIndexInt != null ? parenIndexInt.intValue() : x + 1));
                    }
                    // Empty parentheses. x is the 0-based index of ')', which equals the 1-based
                    // position of '('. For "BLANK()" that gives "6".
                    if (errMsgWsaaMessage == null && prevc == '(')
                    {
                        // empty parentheses
                        errMsgWsaaMessage = MsgMgr.dmh5492e(String.valueOf(x));
                    }
                    if (errMsgWsaaMessage == null)
                    {
                        if (buff.length() > 0)
                        {
                            allTokens.add(buff.toString());
                        }
                        buff.setLength(0);
                        allTokens.add(String.valueOf(c));
                    }
                    break;
                case ',':
                    // A comma at the end of the input, or one right before ')', leaves an empty
                    // item. "A," fails with dmh5493e("2").
                    if (errMsgWsaaMessage == null && (nextc == INVALID || nextc == ')'))
                    {
                        // ',' at the end or before ')'
                        errMsgWsaaMessage = MsgMgr.dmh5493e(String.valueOf(x + 1));
                    }
                    // For "DATEPROC(,,,)" the first comma is at position 10 and follows '(', so
                    // dmh5494e receives "10".
                    if (errMsgWsaaMessage == null && prevc == '(')
                    {
                        // ',' directly after '('
                        errMsgWsaaMessage = MsgMgr.dmh5494e(String.valueOf(x + 1));
                    }
                    if (errMsgWsaaMessage == null)
                    {
                        if (buff.length() > 0)
                        {
                            allTokens.add(buff.toString());
                        }
                        buff.setLength(0);
                        allTokens.add(String.valueOf(c));
                    }
                    break;
                default:
                    // Only the space character is rejected outside quotes. In "NATLANG(ENU),
                    // LANGLVL(SAA)" the blank is at position 14, so dmh5495e receives "14".
                    if (c == ' ')
                    {
                        // blanks are only allowed inside quotes
                        errMsgWsaaMessage = MsgMgr.dmh5495e(String.valueOf(x + 1));
                        break;
                    }
                    // Any other character, including digits, letters and symbols such as * or $,
                    // joins the current word.
                    buff.append(c);
                    break;
                } /* end switch(c) */
            }
            if (errMsgWsaaMessage == null && !done)
            {
                // x stops advancing once an error is recorded, and the loop condition ends the
                // scan at that point.
                x++;
            }
            // Checked right after stepping past the last real character, so an unclosed quote is
            // reported before the end marker is processed. A double quote selects dmh5496e; a
            // single quote selects dmh5486e.
            if (errMsgWsaaMessage == null && x >= len && inQuote)
            {
                // no matching quote for the quote that was opened
                if (quote == '\"')
                {
                    errMsgWsaaMessage = MsgMgr.dmh5496e(String.valueOf(quoteIndexInt));
                }
                else
                {
                    errMsgWsaaMessage = MsgMgr.dmh5486e(String.valueOf(quoteIndexInt));
                }
            }
            // For "PGMNAME(LU" the unclosed '(' is at position 8, so dmh5491e receives "8". When
            // several remain open, the most recent one is reported.
            if (errMsgWsaaMessage == null && x >= len && parenLevelInt > 0)
            {
                // unmatched '('
                Integer parenIndexInt = null;
                if (!parens.isEmpty())
                {
                    parenIndexInt = (Integer) parens.pop();
                }
                errMsgWsaaMessage = MsgMgr.dmh5491e(String.valueOf(parenIndexInt != null ? parenIndexInt.intValue() : x + 1));
            }
        }
        if (errMsgWsaaMessage == null)
        {
            Iterator ii = allTokens.iterator();
            Token currentToken = null;
            String token = null;
            // Starts as the end-marker string so that the first word counts as following a
            // separator.
            String prev = "\0";
            while (ii.hasNext() && errMsgWsaaMessage == null)
            {
                token = (String) ii.next();
                // Pushes the most recently created word, normally the option name just before the
                // '(', so that the words inside become its children.
                if (token.equals("("))
                {
                    // All right, start a new one.
                    stmbr.push(currentToken);
                }
                else if (token.equals(")"))
                {
                    // Returns to the enclosing parent. The first pass already rejected unbalanced
                    // parentheses, so the pops match the pushes.
                    stmbr.pop();
                }
                else if (token.equals(",") || token.equals("\0"))
                {
                    // separators and the end marker create no token
                }
                else
                {
                    // now check for consecutive tokens, which is only allowed inside a () scope.
                    if (!prev.equals(",") && !prev.equals("\0") && !prev.equals("("))
                    { // we have a problem,
                        // The token below is still attached, but the loop ends on its next check
                        // and the tree is discarded when the exception is thrown.
                        errMsgWsaaMessage = MsgMgr.dmh5497e(token);
                    }
                    currentToken = new Token(token);
                    Token parent = (Token) stmbr.peek();
                    parent.add(currentToken);
                }
                prev = token;
            }
        }
        if (errMsgWsaaMessage != null)
        {
            // The caller gets either the complete tree or this one exception, never a partial
            // tree.
            throw new WsaaRuntimeException(errMsgWsaaMessage);
        }
        return rootToken;
    }
    /**
     * Instantiates a new DmhScanningOptionsParser.
     */
    DmhScanningOptionsParser()
    {
    }
    /**
     * Parses the cobol.
     *
     * @param text
     *            the text
     * @return the token tree
     */
    public static Token parseCOBOL(String text)
    {
        // Syntax errors from parseText are raised before any COBOL rule is checked.
        Token top = parseText(text);
        validateCOBOLOptions(top);
        return top;
    }
    /**
     * Parses the PL/I options.
     *
     * @param text
     *            the text
     * @return the token tree
     */
    public static Token parsePLI(String text)
    {
        Token top = parseText(text);
        validatePLIOptions(top);
        return top;
    }
    /**
     * Parses the SQL token.
     *
     * @param text
     *            the text
     * @return the token tree
     */
    public static Token parseSQL(String text)
    {
        Token top = parseText(text);
        validateSQLOptions(top);
        return top;
    }
    /**
     * Validate cobol options.
     *
     * @param top
     *            the top
     */
    static void validateCOBOLOptions(Token top)
    {
        try
        {
            // Each top-level option is checked independently, so a repeated option such as
            // WORD(XYZ) appearing twice passes. No rule links one option to another.
            int len = top.getSubOptionCount();
            for (int x = 0; x < len; x++)
            {
                Token token = top.getSubOption(x);
                String text = token.getText();
                if (text.equals("AR") || text.equals("ARITH"))
                {
                    token.ensureSingleSubOption();
                    token.getSubOption(0);
                    String[] oneOfThese = { "COMPAT", "EXTEND", "C", "E", };
                    // Passing false makes toString the compared form, so a value with children of
                    // its own, such as C(X), is rejected.
                    token.ensureSubOptionIsOneOf(0, oneOfThese, false);
                }
                else if (text.equals("BUF") || text.equals("BUFSIZE"))
                {
                    token.ensureSingleSubOption();
                    // Exactly one child, either all digits or digits followed by K. A bare BUF
                    // fails with dmh5475e.
                    token.ensureSubOptionIsNumberOrNumberK(0);
                }
                else if (text.equals("CICS"))
                {
                    // A bare CICS is accepted. When suboptions are given, each must be
                    // LINKAGE, NOLINKAGE or DLI, with no children of its own.
                    int ix = token.getSubOptionCount();
                    // CICS(DLI,LINKAGE) passes. CICS(LINKAGE,FOO) fails with dmh5479e naming FOO.
                    // CICS("FOO") fails because the quoted text is not in the list.
                    if (ix > 0)
                    {
                        String[] oneOfThese = { "LINKAGE", "NOLINKAGE", "DLI", };
                        token.ensureSubOptionsAreOneOf(oneOfThese, false);
                    }
                }
                else if (text.equals("CP") || text.equals("CODEPAGE"))
                {
                    token.ensureSingleSubOption();
                    // Digits only; CP(1K) fails because the K suffix is not accepted here.
                    token.ensureSubOptionIsNumber(0);
                }
                else if (text.equals("CURR") || text.equals("CURRENCY"))
                {
                    // a quoted literal or a hex literal
                    token.ensureSingleSubOption();
                    Token suboption = token.getSubOption(0);
                    // CURR('ABC') passes as a literal and CURR(X'11') passes as a hex literal.
                    // Anything else fails through ensureHexLiteral with dmh5479e naming CURR.
                    if (!suboption.isLiteral())
                    {
                        suboption.ensureHexLiteral();
                    }
                }
                else if (text.equals("DP") || text.equals("DATEPROC"))
                {
                    // only the first two suboptions are checked
                    int max = token.getSubOptionCount();
                    // Bare DP and DATEPROC are accepted. DP(X,FLAG) fails on index 0 with
                    // dmh5479e.
                    if (max > 0)
                    {
                        String[] oneOfThese = { "FLAG", "NOFLAG", "TRIG", "NOTRIG" };
                        if (max > 0)
                        {
                            token.ensureSubOptionIsOneOf(0, oneOfThese, false);
                        }
                        if (max > 1)
                        {
                            token.ensureSubOptionIsOneOf(1, oneOfThese, false);
                        }
                    }
                }
                else if (text.equals("NS") || text.equals("NSYMBOL"))
                {
                    token.ensureSingleSubOption();
                    token.getSubOption(0);
                    String[] oneOfThese = { "NATIONAL", "NAT", "DBCS", };
                    // NAT and NATIONAL are both accepted alongside DBCS; a value with children of
                    // its own fails.
                    token.ensureSubOptionIsOneOf(0, oneOfThese, false);
                }
                else if (text.equals("PGMN") || text.equals("PGMNAME"))
                {
                    token.ensureSingleSubOption();
                    token.getSubOption(0);
                    String[] oneOfThese = { "COMPAT", "CO", "LONGMIXED", "LM", "LONGUPPER", "LU", };
                    // Long and short spellings are both listed, so PGMN(LM) and PGMNAME(LONGMIXED)
                    // are treated alike.
                    token.ensureSubOptionIsOneOf(0, oneOfThese, false);
                }
                else if (text.equals("SZ") || text.equals("SIZE"))
                {
                    // a number, a number followed by K, or MAX
                    token.ensureSingleSubOption();
                    Token suboption = token.getSubOption(0);
                    // SZ(256K) passes through isNumberK and SIZE(MAX) passes through the text
                    // test. SIZE(XYK) and SZ(K) fail with dmh5498e because the prefix before K is
                    // not all digits.
                    if (!suboption.isNumber() && !suboption.isNumberK() && !suboption.getText().equals("MAX")) { throw new WsaaRuntimeException(MsgMgr.dmh5498e(
                            token.getText(), suboption.getText())); }
                }
                else if (text.equals("TRUNC"))
                {
                    token.ensureSingleSubOption();
                    token.getSubOption(0);
                    String[] oneOfThese = { "STD", "OPT", "BIN", };
                    // One of STD, OPT or BIN, with no children of its own.
                    token.ensureSubOptionIsOneOf(0, oneOfThese, false);
                }
                else if (text.equals("WD") || text.equals("WORD"))
                {
                    // an unquoted word of 1 to 4 characters
                    token.ensureSingleSubOption();
                    Token suboption = token.getSubOption(0);
                    // WD(XYZ) has length 3 and passes. WORD(ABCDE) has length 5 and WD('A') is a
                    // literal, so both fail with dmh5499e.
                    if (suboption.isLiteral() || suboption.getText().length() < 1 || suboption.getText().length() > 4)
                    { throw new WsaaRuntimeException(MsgMgr.dmh5499e(token.getText(), suboption.getText())); }
                }
                else
                // other options
                {
                    String[] oneOfThese = { "ADV", "NOADV", "AWO", "NOAWO", "NOCICS", "NOSQL", "DIAGTRUNC", "NODIAGTRUNC", "DTR", "NODTR", "NOWORD", "NOWD",
                            "APOST", "Q", "QUOTE", "DBCS", "NODBCS", "NOCURRENCY", "NOCURR", "NODATEPROC", "NODP" };

                    // Matching is by name only. An unknown name such as X fails with dmh5503e; a
                    // listed flag that has children, such as NODBCS(X), then fails with
                    // dmh5502e("NODBCS", "X").
                    if (!token.isOneOf(oneOfThese, true)) { throw new WsaaRuntimeException(MsgMgr.dmh5503e(text));
                    }
                    else
                    {
                        if (token.getSubOptionCount() != 0) { throw new WsaaRuntimeException(MsgMgr.dmh5502e(token.getText(), token.getSubOption(0).getText())); }
                    }
                }
            }
        }
        catch (Throwable x)
        {
            // Rethrows the same object unchanged. This compiles without a throws clause because
            // the try block throws only unchecked exceptions.
            throw x;
        }
    }
    /**
     * Validate pl i options.
     *
     * @param top
     *            the top
     */
    static void validatePLIOptions(Token top)
    {
        try
        {
            // Every top-level option of the PL/I string is checked here, one at a time.
            int len = top.getSubOptionCount();
            // all options are tokens of a tree
            // - option suboptions are subtokens
            for (int x = 0; x < len; x++)
            {
                Token suboption = null;
                Token token = top.getSubOption(x);
                String text = token.getText();
                if (text.equals("BLANK"))
                {
                    token.ensureSingleSubOption();
                    // BLANK('C') passes. BLANK(C) fails with dmh5476e, and a bare BLANK fails the
                    // single-child check.
                    token.ensureSubOptionIsLiteral(0);
                }
                else if (text.equals("CICS"))
                {
                    int ix = token.getSubOptionCount();
                    if (ix > 0)
                    {
                        // In PL/I only one value, DLI, is allowed. CICS(DLI) passes; CICS("DLI")
                        // fails because the quotes are part of the compared text.
                        token.ensureSingleSubOption();
                        String[] oneOfThese = { "DLI", };
                        token.ensureSubOptionIsOneOf(0, oneOfThese, false);
                    }
                }
                else if (text.equals("CP") || text.equals("CODEPAGE"))
                {
                    token.ensureSingleSubOption();
                    token.ensureSubOptionIsNumber(0);
                }
                else if (text.equals("CURR") || text.equals("CURRENCY"))
                {
                    token.ensureSingleSubOption();
                    // Unlike COBOL, only a quoted literal is accepted here; a hex literal fails
                    // with dmh5476e.
                    token.ensureSubOptionIsLiteral(0);
                }
                else if (text.equals("DEFAULT") || text.equals("DFT"))
                {
                    // A bare DEFAULT or DFT fails with dmh5488e. Each suboption is then checked by
                    // name, and LINKAGE, RETURNS, INITFILL, SHORT, DUMMY, ORDINAL and E get their
                    // own nested rules.
                    token.ensureSubOptionsExist();
                    int ix = token.getSubOptionCount();
                    suboption = null;
                    for (int sx = 0; sx < ix; sx++)
                    { // loop over suboptions
                        suboption = token.getSubOption(sx);
                        if (suboption.getText().equals("LINKAGE"))
                        {
                            // LINKAGE suboption of DEFAULT processing
                            suboption.ensureSubOptionsExist();
                            String[] oneOfThese = { "SYSTEM", "OPTLINK", };
                            // LINKAGE needs at least one child, and each must be SYSTEM or
                            // OPTLINK. A bare LINKAGE fails with dmh5488e.
                            suboption.ensureSubOptionsAreOneOf(oneOfThese, false);
                        }
                        else if (suboption.getText().equals("RETURNS"))
                        {
                            // RETURNS suboption of DEFAULT processing
                            suboption.ensureSingleSubOption();
                            String[] oneOfThese = { "BYADDR", "BYVALUE", };
                            // RETURNS(BYADDR) passes; RETURNS(X) fails with dmh5479e naming
                            // RETURNS.
                            suboption.ensureSubOptionsAreOneOf(oneOfThese, false);
                        }
                        else if (suboption.getText().equals("INITFILL"))
                        {
                            // INITFILL suboption of DEFAULT processing
                            if (suboption.getSubOptionCount() > 0)
                            {
                                suboption.ensureSingleSubOption();
                                Token subSuboption = suboption.getSubOption(0);
                                // Blanks can only reach here inside quotes, because the scanner
                                // rejects bare blanks. INITFILL(' ') fails with dmh5479e;
                                // INITFILL('X') and a bare INITFILL pass.
                                if (subSuboption.getText().indexOf(" ") > -1) { throw new WsaaRuntimeException(MsgMgr.dmh5479e(suboption.getText(),
                                        subSuboption.toString())); }
                            }
                        }
                        else if (suboption.getText().equals("SHORT"))
                        {
                            // SHORT suboption of DEFAULT processing
                            suboption.ensureSingleSubOption();
                            String[] oneOfThese = { "HEXADEC", "IEEE" };
                            suboption.ensureSubOptionsAreOneOf(oneOfThese, false);
                        }
                        else if (suboption.getText().equals("DUMMY"))
                        {
                            // DUMMY suboption of DEFAULT processing
                            suboption.ensureSingleSubOption();
                            String[] oneOfThese = { "ALIGNED", "UNALIGNED", };
                            suboption.ensureSubOptionsAreOneOf(oneOfThese, false);
                        }
                        else if (suboption.getText().equals("ORDINAL"))
                        {
                            // ORDINAL suboption of DEFAULT processing
                            suboption.ensureSingleSubOption();
                            String[] oneOfThese = { "MAX", "MIN", };
                            // ORDINAL needs exactly one child, MAX or MIN; a bare ORDINAL fails
                            // with dmh5475e.
                            suboption.ensureSubOptionsAreOneOf(oneOfThese, false);
                        }
                        else if (suboption.getText().equals("E"))
                        {
                            // "E" suboption of DEFAULT processing
                            suboption.ensureSingleSubOption();
                            String[] oneOfThese = { "HEXADEC", "IEEE", };
                            // E(IEEE) passes; E(IE) fails with dmh5479e naming E.
                            suboption.ensureSubOptionsAreOneOf(oneOfThese, false);
                        }
                        else
                        {
                            // other DEFAULT processing
                            String[] oneOfThese = { "IBM", "ANS", "EBCDIC", "ASCII", "ASSIGNABLE", "NOASSIGNABLE", "ASGN", "NOASGN", "BYADDR", "BYVALUE",
                                    "NONCONNECTED", "NONCONN", "CONNECTED", "CONN", "DESCRIPTOR", "NODESCRIPTOR", "NATIVE", "NONNATIVE", "NATIVEADDR",
                                    "NONNATIVEADDR", "NOINLINE", "NOINL", "INLINE", "INL", "ORDER", "REORDER", "EVENDEC", "NOEVENDEC", "NULL370", "NULLSYS",
                                    "NONRECURSIVE", "RECURSIVE", "DESCLOCATOR", "DESCLIT", "NOINITFILL", "INITFILL", "LOWERINC", "UPPERINC", "NORETCODE",
                                    "RETCODE", "ALIGNED", "UNALIGNED", "NOOVERLAP", "OVERLAP", "HEXADEC", "IEEE", "ASGN", "NONASGN", "NONCONN", "CONN",
                                    "INL", "NOINL", };
                            // Matching is by name. The message names the outer option, so
                            // DEFAULT(X) gives dmh5479e("DEFAULT", "X").
                            if (!suboption.isOneOf(oneOfThese, true)) { throw new WsaaRuntimeException(MsgMgr.dmh5479e(text, suboption.getText())); }
                            else
                            {
                                if (suboption.getSubOptionCount() != 0)
                                {
                                    // A listed value with children, such as IBM(X), fails with
                                    // dmh5502e naming the value and its first child.
                                    throw new WsaaRuntimeException(MsgMgr.dmh5502e(suboption.getText(), suboption.getSubOption(0).getText()));
                                }
                            }
                        }
                    }
                }
                else if (text.equals("INCAFTER"))
                {
                    int ix = token.getSubOptionCount();
                    // More than one child fails with dmh5479e, which names the second child.
                    if (ix > 1) { throw new WsaaRuntimeException(MsgMgr.dmh5479e(text, token.getSubOption(1).getText())); }
                    if (ix == 1)
                    { // only PROCESS(...) with a single suboption
                        suboption = token.getSubOption(0);
                        // The single child must be PROCESS with exactly one child of its own.
                        // INCAFTER(PROCESS(FN)) passes; INCAFTER(P(FN)) fails with dmh5504e.
                        if (suboption.getText().equals("PROCESS") == false || suboption.getSubOptionCount() != 1) { throw new WsaaRuntimeException(
                                MsgMgr.dmh5504e(text, suboption.getText())); }
                    }
                }
                else if (text.equals("LANGLVL"))
                {
                    token.ensureSubOptionsExist();
                    token.getSubOptionCount();
                    String[] oneOfThese = { "SAA2", "SAA", "OS", "NOEXT", };
                    // Passing true compares names only, so children under a LANGLVL value are not
                    // examined. LANGLVL(OLD) fails with dmh5479e.
                    token.ensureSubOptionsAreOneOf(oneOfThese, true);
                }
                else if (text.equals("LIMITS"))
                {
                    token.ensureSubOptionsExist();
                    token.getSubOptionCount();
                    String[] oneOfThese1 = { "EXTNAME", "FIXEDDEC", "FIXEDBIN", "NAME" };
                    token.ensureSubOptionsAreOneOf(oneOfThese1, true);
                    // Every suboption name is checked above, but only the first suboption must
                    // have exactly one all-digit child. In LIMITS(NAME(4),FIXEDDEC(1)) only the 4
                    // is tested.
                    suboption = token.getSubOption(0);
                    suboption.ensureSingleSubOption();
                    Token subOption2 = suboption.getSubOption(0);
                    subOption2.ensureNumber();
                }
                else if (text.equals("MAR") || text.equals("MARGINS"))
                {
                    int ix = token.getSubOptionCount();
                    // MARGINS(X) has one child, so dmh5505e receives "1", "2" and "MARGINS". A
                    // bare MAR has zero children and fails the same way.
                    if (ix < 2) { throw new WsaaRuntimeException(MsgMgr.dmh5505e(String.valueOf(ix), "2", token.getText())); }
                    // Four or more children fail with dmh5506e, which receives the count, "3" and
                    // the option name.
                    if (ix > 3) { throw new WsaaRuntimeException(MsgMgr.dmh5506e(String.valueOf(ix), "3", token.getText())); }
                    for (int sx = 0; sx < ix; sx++)
                    { // loop over suboptions
                        suboption = token.getSubOption(sx);
                        // Each margin must be all digits. Their relative order is not checked.
                        suboption.ensureNumber();
                    }
                }
                else if (text.equals("MAXMSG"))
                {
                    token.ensureSubOptionsExist();
                    int ix = token.getSubOptionCount();
                    String[] oneOfThese = { "W", "I", "E", "S", };
                    for (int sx = 0; sx < ix; sx++)
                    { // loop over suboptions
                        suboption = token.getSubOption(sx);
                        // Each item is either a severity letter with no children or an all-digit
                        // count. MAXMSG(E,250,I,1000) passes; MAXMSG(X) fails with dmh5479e.
                        if (suboption.isOneOf(oneOfThese, false) == false && suboption.isNumber() == false)
                        {
                            throw new WsaaRuntimeException(MsgMgr.dmh5479e(token.getText(), suboption.getText()));
                        }
                    }
                }
                else if (text.equals("N") || text.equals("NAMES"))
                {
                    // Any content is accepted as long as at least one child exists.
                    token.ensureSubOptionsExist();
                }
                else if (text.equals("NATLANG"))
                {
                    token.ensureSingleSubOption();
                    String[] oneOfThese = { "ENU", "UEN", };
                    token.ensureSubOptionsAreOneOf(oneOfThese, false);
                }
                else if (text.equals("NOT"))
                {
                    // Any single child is accepted, quoted or not.
                    token.ensureSingleSubOption();
                }
                else if (text.equals("OR"))
                {
                    token.ensureSingleSubOption();
                }
                else if (text.equals("PREFIX"))
                {
                    token.ensureSingleSubOption();
                }
                else if (text.equals("RULES"))
                {
                    int ix = token.getSubOptionCount();
                    // ix is read before this check, but the loop below uses it only after the
                    // check confirms at least one child.
                    token.ensureSubOptionsExist();
                    String[] oneOfThese = { "IBM", "ANS", "BYNAME", "NOBYNAME", "NODECSIZE", "DECSIZE", "EVENDEC", "NOEVENDEC", "GOTO", "NOGOTO",
                            "NOLAXBIF", "LAXBIF", "NOLAXCTL", "LAXCTL", "LAXDCL", "NOLAXDCL", "NOLAXDEF", "LAXDEF", "LAXIF", "NOLAXIF", "LAXINOUT",
                            "NOLAXINOUT", "LAXLINK", "NOLAXLINK", "LAXMARGINS", "LAXPUNC", "NOLAXPUNC", "LAXQUAL", "NOLAXQUAL", "LAXSEMI", "NOLAXSEMI",
                            "NOLAXSTRZ", "LAXSTRZ", "MULTICLOSE", "NOMULTICLOSE", "UNREF", "NOUNREF" };
                    for (int sx = 0; sx < ix; sx++)
                    { // loop over suboptions
                        suboption = token.getSubOption(sx);
                        // NOLAXMARGINS is handled apart from the list. Each of its children must
                        // be STRICT or XNUMERIC, and with no children it passes.
                        if (suboption.getText().equals("NOLAXMARGINS"))
                        {
                            String[] oneOfThesePunc = { "STRICT", "XNUMERIC", };
                            suboption.ensureSubOptionsAreOneOf(oneOfThesePunc, false);
                        }
                        else
                        {
                            // Any other value must be in the list and have no children; RULES(I)
                            // and RULES(5) fail with dmh5479e.
                            token.ensureSubOptionIsOneOf(sx, oneOfThese, false);
                        }
                    }
                }
                else if (text.equals("SYSPARM"))
                {
                    token.ensureSingleSubOption();
                    // SYSPARM('XYZ') passes; SYSPARM(5) fails with dmh5476e because 5 is not
                    // quoted.
                    token.ensureSubOptionIsLiteral(0);
                }
                else if (text.equals("USAGE"))
                {
                    String[] oneOfThese = { "ROUND", "UNSPEC", };
                    String[] oneOfThesePunc = { "IBM", "ANS", };
                    int ix = token.getSubOptionCount();
                    token.ensureSubOptionsExist();
                    for (int sx = 0; sx < ix; sx++)
                    { // loop over suboptions
                        suboption = token.getSubOption(sx);
                        // The name must be ROUND or UNSPEC, children aside. Exactly one child is
                        // then required, and it must be IBM or ANS with no children of its own.
                        // USAGE(X(Y)) fails on the name X.
                        token.ensureSubOptionIsOneOf(sx, oneOfThese, true);
                        suboption.ensureSingleSubOption();
                        suboption.ensureSubOptionsAreOneOf(oneOfThesePunc, false);
                    }
                }
                else
                {
                    // Flags that take no value. Matching is by name, and any children are then
                    // rejected with dmh5502e.
                    String[] oneOfThese = { "DBCS", "NODBCS", "GRAPHIC", "NOGRAPHIC", "GR", "NGR", "NOMARGINS", "NOCICS", "NOSQL", };
                    if (!token.isOneOf(oneOfThese, true))
                    {
                        throw new WsaaRuntimeException(MsgMgr.dmh5503e(text));
                    }
                    else
                    {
                        if (token.getSubOptionCount() != 0) { throw new WsaaRuntimeException(MsgMgr.dmh5502e(token.getText(), token.getSubOption(0)
                                .getText())); }
                    }
                }
            }
        }
        catch (Throwable x)
        {
            throw x;
        }
    }
    /**
     * Validate sql options.
     *
     * @param top
     *            the top
     */
    static void validateSQLOptions(Token top)
    {
        try
        {
            int len = top.getSubOptionCount();
            for (int x = 0; x < len; x++)
            {
                Token suboption = null;
                Token token = top.getSubOption(x);
                String text = token.getText();
                if (text.equals("STDSQL"))
                {
                    token.ensureSingleSubOption();
                    // STDSQL needs exactly one child, YES or NO. STDSQL(N) fails with dmh5479e,
                    // and a bare STDSQL fails with dmh5475e.
                    token.ensureSubOptionIsOneOf(0, new String[] { "YES", "NO" }, false);
                }
                else
                {
                    String[] oneOfThese = { "APOSTSQL", "QUOTESQL", "COMMA", "PERIOD" };
                    // Any other option must be one of these four flags. COMMA(X) fails with
                    // dmh5502e("COMMA", "X"), and SQLSTD fails with dmh5503e.
                    if (!token.isOneOf(oneOfThese, true)) { throw new WsaaRuntimeException(MsgMgr.dmh5503e(text));
                    }
                    else
                    {
                        if (token.getSubOptionCount() != 0)
                        {
                            suboption = token.getSubOption(0);
                            throw new WsaaRuntimeException(MsgMgr.dmh5502e(token.getText(), suboption.getText()));
                        }
                    }
                }
            }
        }
        catch (Throwable x)
        {
            throw x;
        }
    }
}
