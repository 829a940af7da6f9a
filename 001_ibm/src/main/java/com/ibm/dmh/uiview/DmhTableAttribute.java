package com.ibm.dmh.uiview;

/**
 * The purpose of this class is to provide a strongly-typed interface
 * for specifying HTML table attributes.
 * 
 */
public class DmhTableAttribute {
    static final String copyright =
        "Licensed Material - Property of IBM\n"
            + "5655-D92\n"
            + "(C) Copyright IBM Corp. 2000, 2001\n"
            + "The source code for this program is not published or otherwise\n"
            + "divested of its trade secrets, irrespective of what has been\n"
            + "deposited with the U.S. Copyright Office.";

    /**
     * Indicates left justification.
     * <p>
     * caption: <code>LEFT_JUSTIFY</code>
     */
    public static final DmhTableAttribute LEFT_JUSTIFY = new DmhTableAttribute(0);
    /**
     * Indicates center justification.
     * <p>
     * caption: <code>CENTER_JUSTIFY</code>
     */
    public static final DmhTableAttribute CENTER_JUSTIFY = new DmhTableAttribute(1);
    /**
     * Indicates right justification.
     * <p>
     * caption: <code>RIGHT_JUSTIFY</code>
     */
    public static final DmhTableAttribute RIGHT_JUSTIFY = new DmhTableAttribute(2);

    private int value = 0;

    /**
     * Package-private constructor.
     */
    DmhTableAttribute(int value) {
        this.value = value;
    }
    /**
     * @return
     * <ul>
     * <li> LEFT_JUSTIFY -> "align=\"LEFT\""
     * <li> CENTER_JUSTIFY -> "align=\"CENTER\""
     * <li> RIGHT_JUSTIFY -> "align=\"RIGHT\""
     * </ul>
     */
    public String getTag() {
        String tag = "";
        switch (value) {
            case 0 :
                tag = "align=\"LEFT\"";
                break;
            case 1 :
                tag = "align=\"CENTER\"";
                break;
            case 2 :
                tag = "align=\"RIGHT\"";
                break;
            default :
                ;
        }
        return tag;
    }

    /**
     * @return Value of this object.
     */
    public int getValue() {
        return this.value;
    }
}
