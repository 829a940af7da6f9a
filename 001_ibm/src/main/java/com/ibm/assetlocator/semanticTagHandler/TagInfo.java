/*
 * Parses one tag region of a JSP or XML document into a tag name, a map of attribute values, the
 * region's absolute start and end offsets in the source text, and a flag telling whether it is a
 * closing tag. The constructor walks the region's sub-regions once: it reads the name from a
 * tag-name or directive-name node and pairs each attribute-name node with the next attribute-value
 * node. Sub-region offsets are relative to the enclosing region, so each substring adds the region
 * start. Attribute names are lower-cased unless caseSensitive is set, and getAttribute applies the
 * same rule to its argument so that lookups match the stored keys.
 */
package com.ibm.assetlocator.semanticTagHandler;

import com.ibm.assetlocator.util.AssetLocatorException;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.sed.structured.text.IStructuredDocumentRegion;
import com.ibm.sed.structured.text.ITextRegion;
import com.ibm.sed.structured.text.ITextRegionList;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This class represent one specific instance of a tag within a jsp file.
 */
public class TagInfo {
    protected String name = null;

    /**
     * Maps each attribute name to its trimmed value with surrounding quotes removed; a later
     * attribute with the same name overwrites the earlier one.
     */
    protected Map attributes = null;

    protected boolean isEnded = false;

    /**
     * Absolute offset in the source string, taken from the region; TagRule cuts the enclosed text
     * from the end of an opening tag to the start of the closing tag.
     */
    protected int start = -1;

    protected int end = -1;

    protected boolean caseSensitive = false;

    /**
     * Resolved on first use through loadClass and then cached for all instances.
     */
    static Class m_clSeoTagNameRegion;
    static Class m_clSeoAttributeNameRegion;
    
    public TagInfo(String source,
                   List nodes,
                   IStructuredDocumentRegion region,
                   boolean caseSensitive) throws AssetLocatorException {
        Iterator iter;

        attributes = new HashMap();

        ITextRegionList regions;

        regions = region.getRegions();
        iter = regions.iterator();
        // Decided from the raw tag text before the type check, so text that does not start with
        // "<" throws here first.
        isEnded = getIsEnded(source.substring(region.getStart(), region.getEnd()));
        start = region.getStart();
        end = region.getEnd();
        this.caseSensitive = caseSensitive;

        // Only tag-name and directive-name regions are accepted; any other region type throws with
        // the tag text in the message.
        if (!region.getType().equals("JSP_DIRECTIVE_NAME") && 
            !region.getType().equals("XML_TAG_NAME")) {
            throw new AssetLocatorException(MsgMgr.dmh7656e(source.substring(start, end)));
        }
        
        while (iter.hasNext()) {
            Object obj;
            ITextRegion node;

            obj = iter.
                  next();
            
            node = (ITextRegion) obj;
            // Both tag-name nodes and directive-name nodes supply the name; if several occur, the
            // last one seen wins.
            if ((m_clSeoTagNameRegion == null ?
                ( m_clSeoTagNameRegion = loadClass( "com.ibm.sed.parser.internal.regions.impl.TagNameRegion" ) ) :
                   m_clSeoTagNameRegion).isInstance( node ) || node.getType().equals("JSP_DIRECTIVE_NAME")) {
                name = source.substring(region.getStart() + node.getStart(),
                                        region.getStart() + node.getEnd()).
                       trim();
            }            
            if ((m_clSeoAttributeNameRegion == null ? ( m_clSeoAttributeNameRegion = loadClass( "com.ibm.sed.parser.internal.regions.impl.AttributeNameRegion" ) ) :
                m_clSeoAttributeNameRegion).isInstance( node )) {
                String attName;
                String attValue;

                attName = source.substring(region.getStart() + node.getStart(),
                                           region.getStart() +
                                           node.getEnd());
                attName = ((caseSensitive) ? attName : attName.toLowerCase()).trim(); // attrib names are case insensitive unless caseSensitive is set

                //find value for this attrib

                while (iter.hasNext()) {
                    // Consumes the same iterator as the outer loop until a value node appears; if
                    // another attribute name comes first, the value goes to that newer name, so an
                    // attribute without a value is never stored.
                    ITextRegion vnode = (ITextRegion) iter.
                                        next();

                    if (m_clSeoAttributeNameRegion.isInstance(vnode)) {
                        attName = source.substring(region.getStart() + vnode.getStart(),
                                                   region.getStart() + vnode.getEnd());
                        attName = ((caseSensitive) ? attName : attName.toLowerCase()).trim();
                        continue;
                    }

                    if (vnode.getType().equals("XML_TAG_ATTRIBUTE_VALUE")) {
                        attValue = source.substring(region.getStart() +
                                                    vnode.getStart(),
                                                    region.getStart() +
                                                    vnode.getEnd());
                        attValue = attValue.trim();
                        // Drops one character from each end when the value starts with a quote,
                        // e.g. "a.jsp" becomes a.jsp; unquoted values are kept as they are.
                        if (attValue.startsWith("\"") || attValue.startsWith("'")) {
                            attValue = attValue.substring(1, attValue.length() - 1);
                        }
                        attributes.put(attName, attValue);
                        // Ends the inner scan so the outer loop resumes after the value node.
                        break;
                    }
                }
            }
        }
    }

    public String getAttribute(String name) {
        String normalName;
        
        // Normalizes the argument the same way the keys were normalized when they were stored.
        normalName = ((caseSensitive) ? name : name.toLowerCase());
        return (String) attributes.get(normalName);
    }

    /**
     * For example "</x>" and "< /x" give true, "<x a='1'>" gives false, and text without a leading
     * "<" throws.
     */
    static boolean getIsEnded(String tag) throws AssetLocatorException {
        String tmp = tag.trim();

        if (tmp.startsWith("<")) {
            tmp = tmp.substring(1).trim();
            if (tmp.startsWith("/")) {
                return true;
            }
            else {
                return false;
            }
        }
        throw new AssetLocatorException(MsgMgr.dmh7656e(tag));
    }

    public String getName() {
        return name;
    }

    public boolean isEnded() {
        return isEnded;
    }

    public int getEnd() {
        return end;
    }

    public int getStart() {
        return start;
    }
    
    
    /**
     * Turns a missing class into NoClassDefFoundError, an unchecked error, so the inline class
     * checks need no checked-exception handling.
     */
    static Class loadClass( String className )
    {
        try{
            return Class.forName( className );
        } catch( ClassNotFoundException e )
        {
            throw new NoClassDefFoundError( e.getMessage() );
        }
    }    
}
