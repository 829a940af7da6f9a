/*
 * Turns a package descriptor into a single analyzed resource named after the package.
 * analyzeResource casts the descriptor, builds the resource, sets its NAME feature and attaches a
 * scope-space registration functor, then returns a one-element collection. readEntry drains a zip
 * stream into a byte array in fixed-size chunks.
 */
package com.ibm.assetlocator.analyzer.pkg;

import com.ibm.assetlocator.BadResourceException;
import com.ibm.assetlocator.analyzer.AnalyzedResourceCollection;
import com.ibm.assetlocator.analyzer.Analyzer;
import com.ibm.assetlocator.analyzer.AnalyzerDescriptor;
import com.ibm.assetlocator.analyzer.ScopeSpaceRegFunctor;
import com.ibm.assetlocator.analyzer.dataobject.AnalyzedResourceDO;
import com.ibm.assetlocator.crawler2analyzer.AnalysisContext;
import com.ibm.assetlocator.crawler2analyzer.ResourceDescriptor;
import com.ibm.assetlocator.persistency.PersistencyHelperException;
import com.ibm.assetlocator.scopespace.JavaClassScopeSpace;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.ZipInputStream;

public class PackageAnalyzer extends Analyzer {

    private static int BUFF_SIZE = 1024;
	public static String PACKAGE_LIST_CONTEXT = "PACKAGE_LIST_CONTEXT";

	public PackageAnalyzer(AnalyzerDescriptor ad) {
		super(ad);
	}
	
	public boolean isAnalyzerChangingContext() { return false; }
		
	public AnalyzedResourceCollection analyzeResource(ResourceDescriptor resourceDesc, AnalysisContext context) 
    	             throws BadResourceException, PersistencyHelperException {

		// The cast throws ClassCastException if a descriptor of any other type reaches this
		// analyzer.
		PackageResourceDescriptor pkgDcr = (PackageResourceDescriptor)resourceDesc;
		AnalyzedResourceCollection analyzedResources = new AnalyzedResourceCollection();
        AnalyzedResourceDO ar = new AnalyzedResourceDO(this, getURI(resourceDesc), getPhysicalID(resourceDesc, context), context);
		// NAME must be set before registerPackageInScopeSpace, which reads it back as the name to
		// register.
		ar.setSemanticFeature("NAME", pkgDcr.getName());	
		registerPackageInScopeSpace(ar, context);
		analyzedResources.addAnalyzedResource(ar);

		return analyzedResources;
	}
	
	/** Register the package in the scope space */
	private void registerPackageInScopeSpace(AnalyzedResourceDO pkgResource, AnalysisContext context) {
		// The context must hold a JavaClassScopeSpace under this key, or the cast fails.
		JavaClassScopeSpace scope_space = (JavaClassScopeSpace)context.getContext("CURRENT_SCOPE_SPACE");

		String name = (String)pkgResource.getSemanticFeature("NAME");
		String extra_info = "";
		ScopeSpaceRegFunctor functor = new ScopeSpaceRegFunctor(pkgResource, name, extra_info, scope_space);

		// The functor is attached to the resource rather than run here, so registration happens
		// whenever the resource runs its post-storing functors.
		pkgResource.addPostStoringFunctor(functor);		
	}


    private byte[] readEntry(ZipInputStream extractingStream) throws IOException {
        
        ByteArrayOutputStream accumulator = new ByteArrayOutputStream();                
        byte[] buffer = new byte[BUFF_SIZE];
        // The loop ends only on a negative return, which marks the end of the data. For example, a
        // 2500-byte entry gives reads of 1024, 1024 and 452 bytes, then -1.
        int readSize = extractingStream.read(buffer, 0, BUFF_SIZE);
        while (readSize >= 0) {
            accumulator.write(buffer, 0, readSize);
            readSize = extractingStream.read(buffer, 0, BUFF_SIZE);			                
        }
        return accumulator.toByteArray();
   }

}
