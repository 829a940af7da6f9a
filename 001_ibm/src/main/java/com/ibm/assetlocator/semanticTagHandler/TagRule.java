/*
 * Extracts the text between a matching pair of opening and closing tags and stores it as semantic
 * features of an analyzed resource, together with fixed constant values and chosen attributes of
 * the opening tag. Opening tags whose name matches the rule are pushed on a stack. A closing tag
 * with that name pops the most recent one, so nested tags of the same name pair innermost first.
 * init must run before apply or doesMatch: it sets the resource and the source text that the
 * TagInfo offsets refer to, and it clears the stack. Results go either to columns of the resource
 * itself or, when external is set, to rows of an external table.
 */
package com.ibm.assetlocator.semanticTagHandler;

import com.ibm.assetlocator.analyzer.dataobject.AnalyzedResourceDO;
import com.ibm.assetlocator.persistency.PersistencyHelperException;
import com.ibm.assetlocator.util.AssertUtil;
import com.ibm.assetlocator.util.AssetLocatorException;
import com.ibm.dmh.db.DbUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * This class represent a rule for the explicit extraction or manual introduction of facts about a tag.
 * The comparision with a tag is done as defined in AbstractSemanticTagBasedRule.
 * If the a tag matches then the functor is called with attributes / default values. 
 * 
 * @see com.ibm.assetlocator.semanticTagHandler.SemanticContentFunctor
 * @see com.ibm.assetlocator.semanticTagHandler.SemanticTagBasedRule
 * @see com.ibm.assetlocator.semanticTagHandler.AbstractSemanticTagBasedRule
 */
public class TagRule extends AbstractSemanticTagBasedRule implements SemanticTagBasedRule{

        /**
         * Column that receives the enclosed text.
         */
        String columnName;
        String externalTableName; 
        /**
         * Full document text; the start and end offsets of TagInfo objects index into it.
         */
        String string;

        /**
         * Opening TagInfo objects still waiting for their closing tag, with the innermost on top.
         */
        Stack taginfos;
        /**
         * When null, the raw enclosed text is the only extracted value.
         */
        SemanticContentFunctor functor;
        /**
         * When true, facts become rows in externalTableName instead of columns of the resource.
         */
        boolean external;

        static Class tagInfoClass;
    
    
        /**
         * Replaces the stack, so open tags left over from an earlier document are dropped.
         */
        public void init(AnalyzedResourceDO ar,
                         String string){
            this.ar = ar;
            this.string = string;
            taginfos = new Stack();
       }

    public TagRule(String tagName,
                   String columnName,
                   SemanticContentFunctor functor,
                   Map constantsMap,
                   String externalTableName,
                   Map attributes,
                   Map attr_matches,
                   boolean caseSensitive, boolean external) {
        super(attributes, constantsMap, attr_matches, tagName, caseSensitive);

        this.columnName = columnName;
        this.externalTableName = externalTableName;
        this.external = external;
        this.functor = functor;
    }

    /**
	    * Apply the rule - Store a fact as defined by the TagRule.
     * @param tag - Tag to process. If the Tag is an opening Tag then nothing will happen.
     * A closing tag must be passed trough, to create the semantic feat.  
	    */
    public void apply(Object tag) throws PersistencyHelperException,
                                         AssetLocatorException {
        // Objects that are not TagInfo are ignored; the class is looked up once and then cached.
        if (( ( tagInfoClass == null ) ? (tagInfoClass = loadClass( "com.ibm.assetlocator.semanticTagHandler.TagInfo" ) ) : tagInfoClass).isInstance( tag ) ){
            TagInfo ti = (TagInfo) tag;
            String name = ti.getName();

            if (compareStrings(name, this.tagName)) {
                if (ti.isEnded()) {
                    // A closing tag with no open tag on the stack is ignored.
                    if (!taginfos.isEmpty()) {
                        List extracted = null;

                        TagInfo oldTi = (TagInfo) taginfos.peek();

                        taginfos.pop();
                        // For <x a="1">hello</x>, from is just past the first ">" and to is at
                        // "</x>", so value is "hello"; for <x><x>in</x>out</x>, the outer pair
                        // yields "<x>in</x>out".
                        int from = oldTi.getEnd();
                        int to = ti.getStart();
                        Map values = new HashMap();

                        String value = this.string.substring(from, to);

                        // Without a functor, non-external mode writes the text straight to
                        // columnName; external mode only collects it for the row building below.
                        if (this.functor == null) {
                            extracted = new LinkedList();
                            if (!external) {
                                ar.setSemanticFeature(columnName, value);
                                extracted.add(value);
                            }
                            else {

                                extracted.add(value);
                            }
                        }
                        else {
                            // The functor receives the attribute map, the constants, the tag name
                            // and the text, and may return several parts.
                            extracted = functor.extract(attributes, consts, name, value);
                        }
                        //Handle fixed values.
                        Iterator iter = this.consts.entrySet().iterator();

                        // Each constant is stored under its key, and String constants are encoded
                        // with DbUtil.encodeString first; non-external mode asserts exactly one
                        // extracted value because a resource column holds one value.
                        while (iter.hasNext()) {

                            Map.Entry entry = (Map.Entry) iter.
                                              next();
                            Object constValue = entry.getValue();

                            if (constValue instanceof String) {
                                constValue = DbUtil.encodeString((String) constValue);
                            }
                            if (!external) {
                                AssertUtil.doAssert(extracted.size() == 1);
                                ar.setSemanticFeature((String) entry.getKey(), constValue);
                            }
                            else {
                                // External values are one-element String arrays keyed by column,
                                // the shape that addExternalSemanticFeature receives.
                                String[] arr = new String[1];

                                arr[0] = (String) constValue;
                                values.put(entry.getKey(), arr);
                            }

                        }
                        //Handle attribute values of the opening tag.
                        iter = this.attributes.entrySet().iterator();
                        // Keys of this map are attribute names and values are target column names;
                        // attributes absent from the opening tag are skipped.
                        while (iter.hasNext()) {
                            Map.Entry entry = (Map.Entry) iter.
                                              next();
                            String attrName = (String) entry.getKey();
                            String attrColumnName = (String) entry.getValue();
                            // Read from the popped opening tag, because the closing tag carries no
                            // attributes.
                            String attrValue = oldTi.getAttribute(attrName);

                            if (attrValue != null) {
                                attrValue = DbUtil.encodeString(attrValue);

                                if (external) {
                                    String[] arr = new String[1];

                                    arr[0] = attrValue;
                                    values.put(attrColumnName, arr);
                                }
                                else {
                                    AssertUtil.doAssert(extracted.size() == 1);
                                    ar.setSemanticFeature(attrColumnName, attrValue);
                                }
                            }
                        }
                        if (external) {
                            Iterator iter2 = extracted.iterator();

                            // Adds one row per extracted part; if the functor returns [a, b], two
                            // rows are added that share the constant and attribute columns, with
                            // columnName set to a and then to b.
                            while (iter2.hasNext()) {
                                String extractedPart = (String) iter2.
                                                       next();
                                Map tmpValues = new HashMap();

                                // Each row gets a fresh copy, so the shared map never holds a
                                // columnName entry from an earlier part.
                                tmpValues.putAll(values);
                                String[] arr = new String[1];

                                arr[0] = DbUtil.encodeString(extractedPart);
                                tmpValues.put(columnName, arr);
                                ar.addExternalSemanticFeature(this.externalTableName, tmpValues);
                            }
                        }
                    }
                }
                else {
                    // An opening tag is only remembered here; the fact is produced when its
                    // closing tag arrives.
                    taginfos.push(ti);
                }
            }
        }
    }

 /**
	    * Check wether this Rule applies to the given tag. (when overwriting this method please make sure that you get all the starting and closing tags for which your rule applies) 
     * @param tagInfo
     * @return true if the tag will be handled by this.apply
     * @throws AssetLocatorException
     */
    public boolean doesMatch(TagInfo tagInfo) throws AssetLocatorException {
        TagInfo ti = tagInfo;

        // A closing tag matches only if it closes the tag on top of the stack; that opening tag is
        // then passed on, so the inherited check sees its attributes.
        if (tagInfo.isEnded) {

            TagInfo top = null;

            if (taginfos.isEmpty()) {
                return(false);
            }
            top = (TagInfo) taginfos.peek();
                                           
            if (!compareStrings(tagInfo.getName(), top.getName())) {
                return(false);
            }
            ti = top;
        }

        return(super.doesMatch(ti));
    }
    
    /**
     * Same lazy lookup as in TagInfo; a missing class becomes NoClassDefFoundError.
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
