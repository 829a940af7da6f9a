package com.ibm.assetlocator.analyzer.jsp;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Accumulates the pieces of a JSP and assembles a Java source skeleton from them. Imports come
 * first, then class _JSPServlet with the declarations as members, then _jspService holding
 * scriptlets and expressions.
 */
public class JspTranslator {
    private StringBuffer userCode = new StringBuffer();
    private StringBuffer userDeclarations = new StringBuffer();
    private StringBuffer imports = new StringBuffer();
    private StringBuffer result;

    protected static final String endl = "\n";
    protected static final String classHeader = "public class _JSPServlet ";
    protected static final String serviceHeader = "public void _jspService(HttpServletRequest request, HttpServletResponse  response) throws IOException, ServletException {\n";
    /**
     * Closes _jspService and then the class, in that order.
     */
    protected static final String footer = "\n}\n}\n";
    protected static final String expressionPrefix = "out.print( ";
    protected static final String expressionSuffix = " );";
    protected static final String startTag = "<%";
    protected static final String endTag = "%>";

    //I record the files included statically
    //also, I record the import statements
    List includeFilesStatic = new LinkedList();
    List javaImport = new LinkedList();

    //I record the path in the WEB server for a TAG LIBRARY
    ArrayList tagLibrary = new ArrayList();
    //I record the prefix that is used in the file for such library
    ArrayList tagLibPrefix = new ArrayList();

	//I record comments found in file
	StringBuffer comments = new StringBuffer();


    /**
    * Dispatches the contents of a JSP tag according to its first character(s):
    * directive, expression, declaration, comment or scriptlet.
    */
    protected void handleJsp(String contents) {

        // contents excludes the "<%" and "%>" delimiters. The prefix picks the kind of tag, and
        // anything unmatched is treated as a scriptlet. A comment is expected to also end with
        // "--"; two characters are cut from each end, so contents shorter than four characters
        // throw StringIndexOutOfBoundsException.
        if (contents.startsWith("@"))
            //jsp <%@ ------%>
            handleJspDirective(contents);
        else if (contents.startsWith("="))
            //expression <%= a+b %>.
            addUserExpression(contents.substring(1));
        else if (contents.startsWith("!"))
            //declaration <%! ... %>
            addUserDeclarations(contents.substring(1));
        else if (contents.startsWith("--"))
            //comment
            comments.append(contents.substring(2,contents.length()-2));
		else
            //unknown type of tag
            //we assume that it is a chunk of user code or a scriptlet
            addUserCode(contents);
    }

    /**
    * Translates a JspDirective into the java code corresponding to an import.
    * If it has an "include" file directive, it only appends it to includeFiles
    * to well, include it.
    */
    protected void handleJspDirective(String contents) {

        //When a jsp directive is received, it may have one of these information
        //directives:
        //1. page import="somepackage.someclass"
        //2. taglib uri="some_uri" prefix="some_prefix"
        //3. include file="filename"
        int index1, index2;
        // Keywords are found case-insensitively by first occurrence and position only. The checks
        // run include, page, taglib, and the first match returns. A directive matching none of
        // them is ignored.
        if (((index1 = contents.toLowerCase().indexOf("include")) != -1) //if contains "include"
         && ((index2 = contents.toLowerCase().indexOf("file")) != -1)     //and contains "file"
         && (index1 < index2)) //and "file" is in a place coming after "include" definition,
        { //then I am dealing with an "include file" directive
            includeFilesStatic.add(getArgumentFromContents(contents, "file"));
            return;
        }
        if (((index1 = contents.toLowerCase().indexOf("page")) != -1) //if it contains a "page" statement
         && ((index2 = contents.toLowerCase().indexOf("import")) != -1) //and contains an "import" statement
         && (index1 < index2)) //and "import" is in a place coming after "page" definition
        { //then I am dealing with a "page" directive
            // A comma list is split and trimmed: import="java.util.*, java.io.File" gives
            // "java.util.*" and "java.io.File".
            StringTokenizer tok = new StringTokenizer(getArgumentFromContents( contents, "import"), ",");
            while (tok.hasMoreTokens()) {
                String token = tok.nextToken().trim();
                javaImport.add(token);
                addImport(token);
            }
            return;
        }
        if (((index1 = contents.toLowerCase().indexOf("taglib")) != -1) //if it contains a "taglib" statement
         && ((index2 = contents.toLowerCase().indexOf("uri")) != -1) //if it contains a "uri" statement
         && (index1 < index2)) //and "uri" is in a place coming after "taglib" definition
        {
            // uri and prefix go into parallel lists at the same index; a missing prefix is stored
            // as "".
            tagLibrary.add(getArgumentFromContents( contents, "uri"));
            tagLibPrefix.add(getArgumentFromContents( contents, "prefix"));
            return;
        }

    }

    /** From JspDirective I get a specific argument found inside a <@ */
    private String getArgumentFromContents(String contents, String argname) {
        // Returns "" when argname, a following '=', or a closing quote is missing. Matching is
        // case-sensitive and uses the first occurrence of argname. Example: include file="a.jsp"
        // gives a.jsp.
        int argStart=0, equalsignStart=0;
        //however, I make sure that the argument named arg is in the JspDirective
        //so the condition is that contents contains arg
       if ((argStart = contents.indexOf(argname))==-1)
            return "";

        //then I accept that the next character coming from arg might
        //be an '=' character (or a ' ' --> I do not support this one)
        if ((equalsignStart = contents.indexOf( "=",argStart))==-1)
            return "";

        //then we may accept any number of spaces between the '=' and the subsequent
		//quoting string. -- I do not implement here this functionality -- not now

        //then any quoting character is allowed.
		int quotingIdx1=0,quotingIdx2=0;

        // A double quote after '=' is preferred; single quotes are used only when no double quote
        // follows the '='.
        if ((quotingIdx1=contents.indexOf( "\"",equalsignStart))==-1) {
		//then I have a non-canonical '
            if ((quotingIdx1=contents.indexOf( "'",equalsignStart))==-1)
                return "";
            else
				//I also support non-canonical quotes as "'").
		        quotingIdx2=contents.indexOf( "'",quotingIdx1+1);

        }
		else
            quotingIdx2=contents.indexOf( "\"",quotingIdx1+1);

        if (quotingIdx2==-1)
            return "";

        return contents.substring( quotingIdx1+1,quotingIdx2);
    }


    protected final void addImport(String value) { imports.append("import " + value +";" + endl); }
    protected final void addUserDeclarations(String value) { userDeclarations.append(value + endl); }
    /**
     * A newline and a lone ';' follow each scriptlet, so a scriptlet without its own semicolon
     * still ends its statement; the extra empty statement is legal Java.
     */
    protected final void addUserCode(String value) { userCode.append(value + endl + ";" + endl); }
    /**
     * For example, "a+b" becomes "out.print( a+b );".
     */
    protected final void addUserExpression(String value) { userCode.append(expressionPrefix + value + expressionSuffix + endl); }

    /**
     * null until translate() has been called.
     */
    public final StringBuffer getTranslation() {
	return result;
    }
    /**
    * Builds the Java translation from the collected imports, declarations and user code.
    */
    public final void translate() {
	// The 2048 extra characters leave room for the fixed header and footer text.
	result = new StringBuffer(imports.length() + userDeclarations.length() + userCode.length() + 2048);

	result.append(imports.toString());   //imports
	result.append(classHeader);          //class header
	result.append("{" + endl);           //bracket + newline
	result.append(userDeclarations.toString()); //user declarations
	result.append(serviceHeader);        //service header
	result.append(userCode.toString()); //user code
	result.append(footer);              //footer (close brakets)
    }

}
