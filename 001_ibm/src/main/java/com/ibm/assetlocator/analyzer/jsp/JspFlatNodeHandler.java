/*
 * Extends the tag handling of its superclass to pull JSP code out of each structured document
 * region and pass it to a shared JspTranslator. It forwards JSP content embedded in tags, page
 * directive text, and the text between a scriptlet open region and the next close region. It also
 * collects prefixed custom tag names into a TreeSet stored on the record as CUSTOM_TAGS.
 * scriptletBegin carries state across calls: an open region records an offset and turns
 * handlingTags off until a JSP_CLOSE region arrives. For that reason regions must be handled in
 * document order.
 */
package com.ibm.assetlocator.analyzer.jsp;

import com.ibm.assetlocator.BadResourceException;
import com.ibm.assetlocator.analyzer.dataobject.AnalyzedResourceDO;
import com.ibm.assetlocator.semanticTagHandler.SemanticHandler;
import com.ibm.assetlocator.semanticTagHandler.TagInfo;
import com.ibm.assetlocator.semanticTagHandler.TaggedFlatNodeHandler;
import com.ibm.assetlocator.util.AssetLocatorException;
import com.ibm.assetlocator.util.OrderedPair;
import com.ibm.dmh.logger.Logger;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.sed.parser.ContextRegionContainer;
import com.ibm.sed.parser.FlatNodeHandler;
import com.ibm.sed.structured.text.IStructuredDocumentRegion;
import com.ibm.sed.structured.text.ITextRegion;
import com.ibm.sed.structured.text.ITextRegionList;
import com.ibm.wsaa.util.StringUtils;

import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

public class JspFlatNodeHandler
  extends TaggedFlatNodeHandler
  implements FlatNodeHandler
{
  // Used for extracting JSP scriptlets.
  Integer scriptletBegin = null;
  Integer scriptletEnd = null;
  JspTranslator jspTranslator = null;
  /**
   * Constructor
   */
  JspFlatNodeHandler(
    String  string,
    SemanticHandler semanticHandler, 
    AnalyzedResourceDO ar,
    boolean caseSensitive,
    Logger  logger,
    JspTranslator jspTranslator)
  {
    super (string, semanticHandler, ar, caseSensitive, logger);
    this.jspTranslator = jspTranslator;
    // The set is stored at construction so that doAdditionalHandling can cast it and add to it. A
    // TreeSet keeps the names sorted and unique.
    ar.setSemanticFeature("CUSTOM_TAGS", new TreeSet());
  }
  
  /**
   * Collects embedded scriptlets, page directives, custom tags and
   * scriptlet blocks from the document regions.
   */
  protected void doAdditionalHandling (IStructuredDocumentRegion region)
  throws AssetLocatorException
  {
    String name = null;
    int start = region.getStart ();
    region.getEnd ();
    
    // Regions of length 0 or 1 are skipped entirely, including the scriptlet open and close
    // tracking.
    if (region.getLength()>1) {
  
      if (region.getType().equals ("XML_TAG_NAME") ||
    	  region.getType().equals("JSP_DIRECTIVE_NAME")) {
        string.substring (region.getStart (), region.getEnd ()).trim ();
        String scriptlet = null;
        
        // Grab embedded scriptlets out of tags.
        ITextRegionList regions = region.getRegions();
        Iterator iter = regions.iterator();
        while (iter.hasNext()) {
          Object regionObject = iter.next();
          ITextRegion node = (ITextRegion) regionObject;
          
          if (node.getType().equals("JSP_CONTENT")) {
            // Child offsets are relative to the region, hence the added start. Example: region
            // start 100 with a node spanning 5 to 12 gives substring(100 + 5, 100 + 12), that is
            // (105, 112).
            scriptlet = string.substring(start + node.getStart(), start + node.getEnd());
            jspTranslator.addUserCode(scriptlet);
            
          } else if (node instanceof ContextRegionContainer) {
            ContextRegionContainer contextRegionContainer = (ContextRegionContainer) node;
            ITextRegion previousRegion = null;
            ITextRegion childRegion = null;
            Iterator childIterator = contextRegionContainer.getRegions().iterator();
            while (childIterator.hasNext()) {
              previousRegion = childRegion;
              Object object = childIterator.next();
              childRegion = (ITextRegion) object;
              
              if (childRegion.getType().equals("JSP_CONTENT")) {
                // A second level of nesting adds both the region start and the container start.
                scriptlet = string.substring(start + node.getStart() + childRegion.getStart(), 
                                             start + node.getStart() + childRegion.getEnd());
                // When the preceding child is an expression opener, the content is wrapped as a
                // statement. Example: <%= x %> becomes System.out.println( x );.
                if (previousRegion.getType() == "JSP_EXPRESSION_OPEN") {
                  scriptlet = "System.out.println(" + scriptlet + ");";
                }
                
                // A backslash-quote not preceded by a backslash gains another backslash, so a\"b
                // becomes a\\"b before StringUtils unescapes backslashes and quotes.
                scriptlet = scriptlet.replaceAll("([^\\\\])\\\\\"", "$1\\\\\\\\\"");
                scriptlet = StringUtils.unEscapeChars(scriptlet, new char[] { '\\', '\"' } );
                jspTranslator.addUserCode(scriptlet);
    
              } else if (childRegion instanceof ContextRegionContainer) {
                // Containers nested deeper than one level are rejected, which fails the handling
                // of this region.
                throw new BadResourceException(MsgMgr.dmh5255e());
              }
  
            }
          }
        }
      } 
      
      // A JSP directive...
      if (region.getType().equals ("JSP_DIRECTIVE_NAME")) {
		TagInfo ti = new TagInfo (string, nodes, region, caseSensitive);
		name = ti.getName().toLowerCase();
		
		String prefix = null;
		// Both the XML form with a dot and the form without one are reduced to the bare directive
		// name. Example: "jsp:directive.page" becomes "page".
		if (name.startsWith("jsp:directive.")) {
			prefix = "jsp:directive.";
			name = name.substring("jsp:directive.".length());
		} else if (name.startsWith("jsp:directive")) {
			prefix = "jsp:directive";
			name = name.substring("jsp:directive".length());
		}
		
		if (name.equals("page")) {
		  // Delimiters are stripped. Example: <%@ page import="x" %> gives @ page import="x" . The
		  // XML form <jsp:directive.page import="x"/> gives jsp:directive.page import="x", and
		  // removing the prefix below leaves page import="x".
		  String text = string.substring(region.getStart(), region.getEnd()).trim();
		  if (text.startsWith("<%")) {
		    text = text.substring(2, text.length() - 2);
		  } else if (text.startsWith("<") && text.endsWith("/>")) {
		    text = text.substring(1, text.length() - 2);
		  } else if (text.startsWith("<") && text.endsWith(">")) {
		    text = text.substring(1, text.length() - 1);
		  }
		  if (prefix != null)
			text = text.trim().substring(prefix.length());
		  
		  jspTranslator.handleJspDirective(text);
		  // Returning here means a page directive region never reaches the scriptlet tracking
		  // below.
		  return;
		}
      } else if (region.getType().equals("XML_TAG_NAME")) {
		// Ordinary tag name.
		TagInfo ti = new TagInfo(string, nodes, region, caseSensitive);
		name = ti.getName().toLowerCase().trim();
		
		// Prefixed tags outside the standard namespaces are custom tags.
		if (name.indexOf(":") > -1 &&
				!name.startsWith("jsp:") && !name.startsWith("jspx:") && 
				!name.startsWith("java:") && !name.startsWith("javax:") &&
				!name.startsWith("servlet:")) {
		  Set customTags = (Set) ar.getSemanticFeature("CUSTOM_TAGS"); 
		  if (!customTags.contains(ti.getName().trim()))
			customTags.add(ti.getName().trim());
		}
      }
      
      // Works as a small state machine across calls: an open region starts capture, and the next
      // JSP_CLOSE region ends it.
      if (scriptletBegin == null) {
        // Note the current position, and that we're not handling markup tags.
        if (region.getType().equals ("JSP_SCRIPTLET_OPEN")) {
          scriptletBegin = new Integer(region.getEnd());
          this.handlingTags = false;
        }
      } else {
        // If there's an open, that there's a close...
        // TODO: Handle <%= ... %> expressions
        if (region.getType().equals ("JSP_CLOSE")) {
          scriptletEnd = new Integer(region.getStart());
          
          // And grab the begin/end positions.
          String scriptletText = string.substring(scriptletBegin.intValue(), scriptletEnd.intValue());
          
          jspTranslator.handleJsp(scriptletText);
          
          // Reset and proceed...
          scriptletBegin = null;
          scriptletEnd = null;
          this.handlingTags = true;
        }
      }
    }    
  }
  
  /**
   * Finds the next scriptlet in the tag after the previous one, skipping
   * comments and expressions, and returns its content bounds.
   */
OrderedPair getNextScriptlet (
    String tag,
    IStructuredDocumentRegion region,
    OrderedPair previous)
  {
    int begin = 0,
    nextOpen,
    nextClose;
    region.getRegions();
    
    if (previous==null)
      begin = 1;
    else
      begin = ((Integer) previous.getSecond()).intValue() + 1;
    
    nextOpen = tag.indexOf("<%", begin);
    
    while (nextOpen != -1 && nextOpen != tag.length()-1) {
      nextClose = tag.indexOf("%>", nextOpen+1);
      if (nextClose == -1)
        return null;
      
      String candidateScriptlet = tag.substring(nextOpen, nextClose);
      
      candidateScriptlet = candidateScriptlet.trim();
      if (!candidateScriptlet.startsWith("<%--")) {
        if (candidateScriptlet.substring(2).trim().startsWith("=")) {
          // Expressions are skipped.
        } else {
          candidateScriptlet = candidateScriptlet.substring(2, candidateScriptlet.length());
          return new OrderedPair(new Integer(nextOpen + 2), new Integer(nextClose));
        }
      }

      nextOpen = tag.indexOf("<%", nextClose + 1);
      
    }
    
    return null;
  }
}
