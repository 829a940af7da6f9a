/*
 * String constants naming page types. Some of them, such as "searchall" and "explore", are the
 * same values that appear as the pagetype parameter in links built elsewhere in this program.
 */
package com.ibm.dmh.uiview;

public class DmhPageType
{
    static final String copyright = "Licensed Material - Property of Examplesoft\n" + "5655-D92\n"
                                    + "(C) Copyright Examplesoft 2000, 2001\n" + "The source code for this program is not published or otherwise\n"
                                    + "divested of its trade secrets, irrespective of what has been\n"
                                    + "deposited with the U.S. Copyright Office.";

    public static final String HOME = "home";
    public static final String EXPLORE = "explore";
    public static final String SUMMARY = "summary";
    public static final String DETAILS = "details";
    public static final String MAINT = "maint";
    public static final String CBA0 = "cba0";
    public static final String SEARCHALL = "searchall";
    public static final String CREATE = "create";
    public static final String UPDATE = "update";
    public static final String UPDATE_AMD_RETURN = "updateAndReturn";
}
