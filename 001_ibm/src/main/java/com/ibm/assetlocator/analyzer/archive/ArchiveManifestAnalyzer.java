package com.ibm.assetlocator.analyzer.archive;

import com.ibm.assetlocator.BadResourceException;
import com.ibm.assetlocator.Resource;
import com.ibm.assetlocator.analyzer.AnalyzedResourceCollection;
import com.ibm.assetlocator.analyzer.Analyzer;
import com.ibm.assetlocator.analyzer.AnalyzerDescriptor;
import com.ibm.assetlocator.analyzer.ScopeSpaceRegFunctor;
import com.ibm.assetlocator.analyzer.dataobject.AnalyzedResourceDO;
import com.ibm.assetlocator.crawler2analyzer.AnalysisContext;
import com.ibm.assetlocator.crawler2analyzer.ResourceDescriptor;
import com.ibm.assetlocator.scopespace.ConcreteScopeSpace;
import com.ibm.assetlocator.tables.analyzers.AnalyzersCommonTable;
import com.ibm.assetlocator.util.AssertUtil;
import com.ibm.dmh.msg.MsgMgr;

import java.io.InputStream;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

/**
 * Analyzes and processes subsequent semantic information for jar MANIFEST files
 */
public class ArchiveManifestAnalyzer extends Analyzer
{
    /**
     * constructor
     * @param ad the analyzer descriptor for which this <code>Analyzer</code> does the
     * 		  analysis
     */
    public ArchiveManifestAnalyzer(AnalyzerDescriptor ad)
    {
        super(ad);
    }

    /**
     * return false - the analyzer is called with the current context, not a clone
     * 
     * @return boolean indicating if the analyzer makes changes to the context
     * 
     * @see AnalysisContext
     */
    public boolean isAnalyzerChangingContext()
    {
        return false;
    }

    /**
     * Analyze the Resource and return a result collection
     * @param resourceDesc the resource whose data should be analyzed and stored in
     * 		  the <code>AnalyzedResourceCollection</code>
     * @param context the current analysis context
     * @return the result of the additional Analysis
     */
    public AnalyzedResourceCollection analyzeResource(ResourceDescriptor resourceDesc, AnalysisContext context) 
    	throws BadResourceException
    {
        AssertUtil.pre(resourceDesc instanceof Resource
        		, "Not a Resource" + resourceDesc.getClass().getName());
        Resource resource = (Resource)resourceDesc;
        AnalyzedResourceCollection analyzedResourceCollection = new AnalyzedResourceCollection();
        try
        {
            AnalyzedResourceDO ar = new AnalyzedResourceDO(this
                                        , getURI(resourceDesc)
                                        , getPhysicalID(resourceDesc, context)
                                        , context);
            analyzedResourceCollection.addAnalyzedResource(ar);

            String sealed = null;

            Manifest manifest;
            InputStream in = resource.getContentsInputStream();
            try
            {
                manifest = new Manifest(in);
            }
            finally
            {
                in.close();
            }
            Attributes attrs = manifest.getMainAttributes();
            ar.setSemanticFeature("CLASS_PATH", attrs
                                    .getValue(Attributes.Name.CLASS_PATH)); 
            ar.setSemanticFeature("MAIN_CLASS", attrs
                                    .getValue(Attributes.Name.MAIN_CLASS));
            ar.setSemanticFeature("IMPLEMENT_VERSION", attrs
                                    .getValue(Attributes.Name.IMPLEMENTATION_VERSION));
            ar.setSemanticFeature("MANIFEST_VERSION", attrs
                                    .getValue(Attributes.Name.MANIFEST_VERSION));
            sealed = attrs.getValue(Attributes.Name.SEALED);

            if (sealed != null)
            {
                if (sealed.toLowerCase().trim().equals("true"))
                    ar.setSemanticFeature("SEALED", AnalyzersCommonTable.TRUE_INTEGER);
                else
                    ar.setSemanticFeature("SEALED", AnalyzersCommonTable.FALSE_INTEGER);
            }
            else
                ar.setSemanticFeature("SEALED", AnalyzersCommonTable.FALSE_INTEGER);

            this.registerInScopeSpace(ar, context);
        }
        catch (Exception ioe)
        {
			logErr(ioe);
            throw new BadResourceException(MsgMgr.dmh5038e(resource.getName()));
        }
        return analyzedResourceCollection;
    }

    /**
     * Registers the resource's name in the current scope space of the context,
     * once the resource has been stored.
     */
    private void registerInScopeSpace(AnalyzedResourceDO resource
                                    , AnalysisContext context)
    {
        ConcreteScopeSpace scope_space = (ConcreteScopeSpace)context.getContext("CURRENT_SCOPE_SPACE");
        String name = (String)resource.getSemanticFeature("NAME");

        ScopeSpaceRegFunctor functor = new ScopeSpaceRegFunctor(resource
                                            , name
                                            , "" /*parentID*/
                                            , scope_space);
        resource.addPostStoringFunctor(functor);
    }
}
