package com.ibm.assetlocator.analyzer.jsp;

import com.ibm.assetlocator.BadResourceException;
import com.ibm.assetlocator.analyzer.AnalyzedResourceCollection;
import com.ibm.assetlocator.analyzer.Analyzer;
import com.ibm.assetlocator.analyzer.UrlMappingFunctor;
import com.ibm.assetlocator.crawler2analyzer.AnalysisContext;
import com.ibm.assetlocator.crawler2analyzer.ResourceDescriptor;
import com.ibm.assetlocator.util.Util;
import com.ibm.dmh.db.DbUtil;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Class jsp.SymbolTable is intended to hold custom javadoc-like tags as well as
 * HTML specific tags.
 * It can be referenced also as a container for all external symbols that a JSP uses
 * (included files, forwarded files, beans, custom tags)
 */
class SymbolTable extends com.ibm.assetlocator.analyzer.html.SymbolTable {
    /**
     * These lists are null until reset() runs; getJspSingleton() always resets first.
     */
    private List includeFilesDynamic = null;
    private List forwardFiles = null;
    private List beanUsed = null;
    private List beanClass = null;

    /**The Names of Custom tags that I get from a page
    */
    private HashSet customTags = new HashSet();

    protected void reset() {
    	super.reset();
        includeFilesDynamic = new LinkedList();
        forwardFiles = new LinkedList();
        beanUsed = new LinkedList();
        beanClass = new LinkedList();
        customTags.clear();
    }
    /**
     * One shared instance: each getJspSingleton() call clears whatever the previous caller
     * collected.
     */
    private static SymbolTable singleton = new SymbolTable();
    private static boolean someoneHasSingleton = false;

    public static SymbolTable getJspSingleton() {
        singleton.reset();
        someoneHasSingleton = true;
        return singleton;
    }
    private SymbolTable() {}

    /**
    * Given a token that I think it is a tag, I try to see whether I can translate
    * it to a symbol in the Symbol Table.
    * @return <code>false</code> if the tag was not interpreted, or <code>true</code> in other case.
    */
    protected boolean handleTag(HTMLToken t) {

        //in parent class first
        if (super.handleTag(t))
        	return true;

        // Names are compared in lower case, so JSP:UseBean matches. Custom tags keep their
        // original case below.
        String tag = t.getContents().toLowerCase();
        String arg;

        if (tag.equals("jsp:include")) {
        	// <jsp:include page="filetoinclude" flush="true" />
            //where the included directive contains a page that I may expect to
            //know if it belongs to my application.
            //I take the file from the argument named "page"
			if ((arg = t.getArgument("page"))!=null)
                includeFilesDynamic.add(arg);
            // A jsp:include without a page argument still counts as handled but records nothing.
            return true;
        }
        else if (tag.equals("jsp:forward")) {
        	// <jsp:forward page="filetoinclude" flush="true" />
            //where the included directive contains a page that I may expect to
            //know if it belongs to my application.
            //I take the file from the argument named "page"
			if ((arg = t.getArgument("page"))!=null)
                forwardFiles.add(arg);
            return true;
        }
        else if (tag.equals("jsp:usebean")) {
            // <jsp:usebean id="a"
            //
			arg = t.getArgument("id");
            //put it in beanUsed
            beanUsed.add(t.getArgument("id"));
            //either I get the class name from the argument "class" or from the
            //argument "type"
            String classParam;
            // The bean's class comes from "class", else from "type", and is null if neither is
            // present. Both lists get one entry per tag, so the same index pairs an id with its
            // class.
            if ((classParam = t.getArgument("class"))==null)
                classParam = t.getArgument("type");
            //put it in beanClass
			beanClass.add(classParam);
            return true;
        }
        else if (tag.indexOf(':')!=-1) {
            //then I have a prefixed tag
            //it may be any of 'somePrefix:someTag' or '/somePrefix:someTag'
            if (tag.charAt(0)!='/')
            //I do not append these markups.
            {
            // The trailing '/' of a self-closing tag is dropped, so "c:out/" and "c:out" become
            // one entry in the set.
            String tagWCase = t.getContents();
            /**
             * Check if the tag contains a trailing slash '/', if so remove it.
             */
            if(tagWCase.charAt(tagWCase.length() - 1) == '/')
            	tagWCase = tagWCase.substring(0, tagWCase.length() - 1);
	            customTags.add(tagWCase);
    	        return true;
            }
        }
        // Closing tags such as "/prefix:tag" and unprefixed unknown tags end up here as not
        // interpreted.
        return false;
    }


/**
    * This method fills a given AnalyzedResourceCollection with information about a
    * JSP file contained by the ResourceDescriptor: included files, forwarded files,
    * beans, custom tags found, and all 'free text'. I get this info from objects in the
    * class SymbolTable.
  */
	public void fillAnalyzedResourceCollection(AnalyzedResourceCollection arc, Analyzer analyzer, String URI, Integer physicalID, Short url_space, ResourceDescriptor resourceDesc, AnalysisContext context) throws BadResourceException {

		// The URL mapping functor is given the path of the page inside the war.
		JspAnalyzedResourceDO jsp_ar = new JspAnalyzedResourceDO(analyzer, URI, physicalID, context);
		//get the internal path of the URI inside the war
		String internalPath = Util.getInternalPath(URI, "war");

		// Add functor to update URL map
		jsp_ar.addPostStoringFunctor(new UrlMappingFunctor(url_space, resourceDesc.getUniqueID(), jsp_ar, context, internalPath));

		//I have to fill the JspAnalyzedResourceDO with the SymbolTable contents
		fillJspAnalyzedResource(jsp_ar);

		//Then I include the JspAnalyzedResourceDO instance into the
		//AnalyzedResourceCollection passed as a parameter
		arc.addAnalyzedResource(jsp_ar);
	}

	private void fillJspAnalyzedResource(JspAnalyzedResourceDO ar) {
		fillAnalyzedResource(ar);

		//get from the current Symbol Table (in this class) the information for the JspAnalyzedResourceDO
        ar.includeFiles.addAll( this.includeFilesDynamic);

		//all the set of custo-tags found by me must be stored in the DB
		Iterator i= this.customTags.iterator();
		// Tags are added in HashSet iteration order, not page order.
		while (i.hasNext())
        	DbUtil.addValueSeparatedToField(ar.customTag, (String)i.next());

        ar.beanUsed.addAll( this.beanUsed);
        ar.beanClass.addAll( this.beanClass);
        ar.forwardFiles.addAll( this.forwardFiles);
        //also append them to freetext
        ar.appendListToFreeText(this.includeFilesDynamic);
		// The spaces keep the last word of one list from joining the first word of the next.
		ar.appendToFreeText(" ");
        ar.appendListToFreeText(this.forwardFiles);
		ar.appendToFreeText(" ");
        ar.appendListToFreeText(this.beanUsed);
		ar.appendToFreeText(" ");
        ar.appendListToFreeText(this.beanClass);
		ar.appendToFreeText(" ");
}


}
