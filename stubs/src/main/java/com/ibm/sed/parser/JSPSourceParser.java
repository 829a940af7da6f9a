// Stand-in for com.ibm.sed.parser.JSPSourceParser of the structured-document (JSP/HTML) editor: a
// hand-written tokenizer that splits a page into flat nodes (tags, JSP directives, JSP delimiters
// and content, comments, text) and hands each to the registered FlatNodeHandlers. Flat node and
// region types are the strings the JSP and HTML analyzers compare; piece offsets are relative to the
// flat node (or container) that holds them.
package com.ibm.sed.parser;

import com.ibm.sed.parser.internal.regions.impl.AttributeNameRegion;
import com.ibm.sed.parser.internal.regions.impl.TagNameRegion;
import com.ibm.sed.structured.text.IStructuredDocumentRegion;
import com.ibm.sed.structured.text.ITextRegion;
import com.ibm.sed.structured.text.ITextRegionList;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class JSPSourceParser {

    /** One typed piece of a flat node. */
    public static class Region implements ITextRegion {
        private final String type;
        private final int start;
        private final int end;

        public Region(String type, int start, int end) {
            this.type = type;
            this.start = start;
            this.end = end;
        }

        public String getType() {
            return type;
        }

        public int getStart() {
            return start;
        }

        public int getEnd() {
            return end;
        }
    }

    /** A piece that holds JSP pieces of its own, offsets relative to its start. */
    static class Container extends Region implements ContextRegionContainer {
        final List children = new ArrayList();

        Container(String type, int start, int end) {
            super(type, start, end);
        }

        public ITextRegionList getRegions() {
            return children::iterator;
        }
    }

    /** A flat node: absolute offsets, its type and its pieces. */
    static class DocRegion implements IStructuredDocumentRegion {
        final int start;
        int end;
        String type;
        final List children = new ArrayList();

        DocRegion(int start) {
            this.start = start;
        }

        public String getType() {
            return type;
        }

        public int getStart() {
            return start;
        }

        public int getEnd() {
            return end;
        }

        public int getLength() {
            return end - start;
        }

        public ITextRegionList getRegions() {
            return children::iterator;
        }
    }

    private final List handlers = new ArrayList();
    private String text = "";
    private String lower = "";
    private List nodes;

    public void addFlatNodeHandler(FlatNodeHandler handler) {
        handlers.add(handler);
    }

    public void reset(Reader reader) {
        StringBuilder sb = new StringBuilder();
        char[] buf = new char[4096];
        try {
            for (int n; (n = reader.read(buf)) > 0;)
                sb.append(buf, 0, n);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        text = sb.toString();
        lower = text.toLowerCase(Locale.ROOT);
        for (Object h : handlers)
            ((FlatNodeHandler) h).resetNodes();
    }

    /** Tokenizes the text given to reset; each flat node reaches the handlers as it is made. */
    public List getRegions() {
        nodes = new ArrayList();
        int n = text.length();
        int pos = 0;
        String rawTag = null; // inside <script> or <style>: text up to its end tag (JSP still counts)
        while (pos < n) {
            DocRegion r = new DocRegion(pos);
            if (text.startsWith("<%--", pos)) {
                int c = text.indexOf("--%>", pos + 4);
                int e = c < 0 ? n : c;
                r.type = "JSP_COMMENT_OPEN";
                r.children.add(new Region("JSP_COMMENT_OPEN", 0, 4));
                r.children.add(new Region("JSP_COMMENT_TEXT", 4, e - pos));
                if (c >= 0)
                    r.children.add(new Region("JSP_COMMENT_CLOSE", e - pos, e + 4 - pos));
                pos = c < 0 ? n : c + 4;
            } else if (text.startsWith("<%@", pos)) {
                r.type = "JSP_DIRECTIVE_NAME";
                r.children.add(new Region("JSP_DIRECTIVE_OPEN", 0, 3));
                int s = skipWs(pos + 3);
                int e = s;
                while (e < n && !Character.isWhitespace(text.charAt(e)) && !text.startsWith("%>", e))
                    e++;
                r.children.add(new Region("JSP_DIRECTIVE_NAME", s - pos, e - pos));
                pos = attributes(r, e, true);
            } else if (text.startsWith("<%", pos)) {
                pos = topLevelJsp(pos);
                continue;
            } else if (rawTag == null && text.startsWith("<!--", pos)) {
                int c = text.indexOf("-->", pos + 4);
                pos = c < 0 ? n : c + 3;
                r.type = "XML_COMMENT_TEXT";
                r.children.add(new Region(r.type, 0, pos - r.start));
            } else if (isTagStart(pos) && (rawTag == null || lower.startsWith("</" + rawTag, pos))) {
                boolean endTag = text.charAt(pos + 1) == '/';
                int s = pos + (endTag ? 2 : 1);
                int e = s;
                while (e < n && "<>/=\"'".indexOf(text.charAt(e)) < 0 && !Character.isWhitespace(text.charAt(e)))
                    e++;
                String name = lower.substring(s, e);
                r.type = name.startsWith("jsp:directive") ? "JSP_DIRECTIVE_NAME" : "XML_TAG_NAME";
                r.children.add(new Region(endTag ? "XML_END_TAG_OPEN" : "XML_TAG_OPEN", 0, s - pos));
                r.children.add(new TagNameRegion(r.type, s - pos, e - pos));
                pos = attributes(r, e, false);
                rawTag = !endTag && !text.startsWith("/>", pos - 2) && (name.equals("script") || name.equals("style"))
                        ? name : null;
            } else if (rawTag == null && (text.startsWith("<!", pos) || text.startsWith("<?", pos))) {
                int c = text.indexOf('>', pos);
                pos = c < 0 ? n : c + 1;
                r.type = "XML_DECLARATION_OPEN";
                r.children.add(new Region(r.type, 0, pos - r.start));
            } else {
                int e = rawTag == null ? text.indexOf('<', pos + 1) : nextOf(pos + 1, "<%", "</" + rawTag);
                pos = e < 0 ? n : e;
                r.type = "XML_CONTENT";
                r.children.add(new Region(r.type, 0, pos - r.start));
            }
            r.end = pos;
            emit(r);
        }
        return nodes;
    }

    private void emit(DocRegion r) {
        nodes.add(r);
        for (Object h : handlers)
            ((FlatNodeHandler) h).nodeParsed(r);
    }

    /** A scriptlet, expression or declaration outside tags: open, content and close are flat nodes of their own. */
    private int topLevelJsp(int pos) {
        int len = openLength(pos);
        emit(single(openType(pos), pos, pos + len));
        int c = text.indexOf("%>", pos + len);
        int e = c < 0 ? text.length() : c;
        if (e > pos + len)
            emit(single("JSP_CONTENT", pos + len, e));
        if (c < 0)
            return e;
        emit(single("JSP_CLOSE", c, c + 2));
        return c + 2;
    }

    private DocRegion single(String type, int s, int e) {
        DocRegion r = new DocRegion(s);
        r.type = type;
        r.end = e;
        r.children.add(new Region(type, 0, e - s));
        return r;
    }

    private String openType(int pos) {
        char c = pos + 2 < text.length() ? text.charAt(pos + 2) : ' ';
        return c == '=' ? "JSP_EXPRESSION_OPEN" : c == '!' ? "JSP_DECLARATION_OPEN" : "JSP_SCRIPTLET_OPEN";
    }

    private int openLength(int pos) {
        return openType(pos).equals("JSP_SCRIPTLET_OPEN") ? 2 : 3;
    }

    /** Attribute names, values, embedded JSP and the close of a tag or directive; returns the end of the tag. */
    private int attributes(DocRegion r, int p, boolean directive) {
        int n = text.length();
        while (true) {
            p = skipWs(p);
            if (p >= n)
                return p;
            char c = text.charAt(p);
            if (directive && text.startsWith("%>", p)) {
                r.children.add(new Region("JSP_DIRECTIVE_CLOSE", p - r.start, p + 2 - r.start));
                return p + 2;
            }
            if (!directive && text.startsWith("/>", p)) {
                r.children.add(new Region("XML_EMPTY_TAG_CLOSE", p - r.start, p + 2 - r.start));
                return p + 2;
            }
            if (!directive && c == '>') {
                r.children.add(new Region("XML_TAG_CLOSE", p - r.start, p + 1 - r.start));
                return p + 1;
            }
            if (text.startsWith("<%", p)) {
                int e = jspEnd(p);
                Container box = new Container(openType(p), p - r.start, e - r.start);
                jspPieces(box, p, e, p);
                r.children.add(box);
                p = e;
                continue;
            }
            if (c == '<')
                return p; // unclosed tag: the next one starts here
            int q = p;
            while (q < n && "<>=".indexOf(text.charAt(q)) < 0 && !Character.isWhitespace(text.charAt(q))
                    && !text.startsWith("/>", q) && !(directive && text.startsWith("%>", q)))
                q++;
            if (q == p) { // a stray '=' or the like
                p++;
                continue;
            }
            r.children.add(new AttributeNameRegion(p - r.start, q - r.start));
            p = skipWs(q);
            if (p < n && text.charAt(p) == '=') {
                r.children.add(new Region("XML_TAG_ATTRIBUTE_EQUALS", p - r.start, p + 1 - r.start));
                p = value(r, skipWs(p + 1), directive);
            }
        }
    }

    /** An attribute value, quoted or not; one with JSP inside becomes a container of its pieces. */
    private int value(DocRegion r, int p, boolean directive) {
        int n = text.length();
        char quote = p < n && (text.charAt(p) == '"' || text.charAt(p) == '\'') ? text.charAt(p) : 0;
        int q = quote != 0 ? p + 1 : p;
        boolean jsp = false;
        while (q < n) {
            if (text.startsWith("<%", q)) {
                jsp = true;
                q = jspEnd(q);
                continue;
            }
            char c = text.charAt(q);
            if (quote == 0 && (Character.isWhitespace(c) || c == '>' || text.startsWith(directive ? "%>" : "/>", q)))
                break;
            q++;
            if (c == quote)
                break;
        }
        if (q == p)
            return p;
        if (!jsp) {
            r.children.add(new Region("XML_TAG_ATTRIBUTE_VALUE", p - r.start, q - r.start));
            return q;
        }
        Container box = new Container("XML_TAG_ATTRIBUTE_VALUE", p - r.start, q - r.start);
        int s = p;
        while (s < q) {
            int j = text.indexOf("<%", s);
            int e = j < 0 || j >= q ? q : j;
            if (e > s)
                box.children.add(new Region("XML_TAG_ATTRIBUTE_VALUE", s - p, e - p));
            if (e < q) {
                int je = jspEnd(e);
                jspPieces(box, e, je, p);
                e = je;
            }
            s = e;
        }
        r.children.add(box);
        return q;
    }

    /** Open, content and close of the JSP at s (ending at e) into box, relative to base. */
    private void jspPieces(Container box, int s, int e, int base) {
        int len = openLength(s);
        box.children.add(new Region(openType(s), s - base, s + len - base));
        boolean closed = text.startsWith("%>", e - 2) && e - 2 >= s + len;
        int ce = closed ? e - 2 : e;
        if (ce > s + len)
            box.children.add(new Region("JSP_CONTENT", s + len - base, ce - base));
        if (closed)
            box.children.add(new Region("JSP_CLOSE", ce - base, e - base));
    }

    private int jspEnd(int s) {
        int c = text.indexOf("%>", s + 2);
        return c < 0 ? text.length() : c + 2;
    }

    private boolean isTagStart(int p) {
        int i = text.startsWith("</", p) ? p + 2 : p + 1;
        return text.charAt(p) == '<' && i < text.length() && Character.isLetter(text.charAt(i));
    }

    private int nextOf(int from, String a, String b) {
        int i = lower.indexOf(a, from);
        int j = lower.indexOf(b, from);
        return i < 0 ? j : j < 0 ? i : Math.min(i, j);
    }

    private int skipWs(int p) {
        while (p < text.length() && Character.isWhitespace(text.charAt(p)))
            p++;
        return p;
    }
}
