package com.ibm.dmh.msg;

/**
 * A message of the catalog (see {@link MsgMgrTable}) with its tokens put in: number, severity
 * (0 information, 1 warning, 2 error), identifier such as DMH5147E, and text.
 */
public class WsaaMessage {

    private static final String LETTERS = "IWE";

    private final int number;
    private final int severity;
    private final String text;

    /**
     * @param number  the message number
     * @param entry  the catalog entry: severity letter, then the text with its token places
     * @param tokenNames  the names of the token places, such as "0" for {0}
     * @param tokens  the values put in the places
     */
    WsaaMessage(int number, String entry, String[] tokenNames, String[] tokens) {
        this.number = number;
        this.severity = LETTERS.indexOf(entry.charAt(0));
        String t = entry.substring(1).trim();
        for (int i = 0; tokens != null && i < tokens.length; i++)
            t = t.replace("{" + tokenNames[i] + "}", String.valueOf(tokens[i]));
        this.text = t;
    }

    public int getMessageNumber() { return number; }

    public int getSeverity() { return severity; }

    /** DMH, the number and the severity letter, e.g. DMH5147E. */
    public String getIdentifier() { return "DMH" + number + LETTERS.charAt(severity); }

    /** The text with its tokens; the identifier for a message without text. */
    public String getTitle() { return text.length() > 0 ? text : getIdentifier(); }

    public String toTextString() { return (getIdentifier() + " " + text).trim(); }

    public String toHtmlString() {
        return toTextString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    public String toString() { return toTextString(); }
}
