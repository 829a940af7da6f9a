package com.ibm.assetlocator.javaProcessor.javaLayer.analysis.jan.results;

import com.ibm.assetlocator.javaProcessor.javaLayer.analysis.jan.operation.JanJavaAnalyzer;
import com.ibm.assetlocator.javaProcessor.javaLayer.analysis.results.CallGraph;
import com.ibm.assetlocator.javaProcessor.javaLayer.analysis.results.ResultsStructure;
import com.ibm.assetlocator.javaProcessor.javaLayer.analysis.results.TypeGraph;
import com.ibm.assetlocator.javaProcessor.javaLayer.scope.Scope;
import com.ibm.assetlocator.util.AssertUtil;
import com.ibm.toad.jan.coreapi.CG;

/**
 * Wraps a ResultsCollector; each getter builds a new wrapper on every call, nothing is cached.
 */
public class JanResultsStructure implements ResultsStructure {

    /**
     * the JanJavaAnalyzer.ResultsCollector that contains all the relevant results.
     * serves as input for the different requests.
     */
    protected JanJavaAnalyzer.ResultsCollector result = null;
    protected Scope scope = null;

    /**
     * constructs a JanResultsStructure for result.
     * @param result the JanJavaAnalyzer.ResultsCollector that contains all the relevant results.
     */
    public JanResultsStructure(JanJavaAnalyzer.ResultsCollector result,
			       Scope scope) {
	super();
	// result is required, while scope may be null.
	AssertUtil.pre(result != null);
	this.result = result;
	this.scope = scope;
    }

    /**
     * get the scope for the analysis.
     * @return the scope of the Analysis
     */
    public Scope getScope() {
	return scope;
    }

    /* (non-Javadoc)
     * @see com.ibm.assetlocator.javaProcessor.javaLayer.analysis.results.ResultsStructure#getCallGraph()
     */
    public CallGraph getCallGraph() {
	CG cg = result.getCG();
	// With no call graph in the results this returns null, not an empty graph.
	return (cg == null ? null : new CallGraphImpl(cg));
    }

    /* (non-Javadoc)
     * @see com.ibm.assetlocator.javaProcessor.javaLayer.analysis.results.ResultsStructure#getTypeGraph()
     */
    public TypeGraph getTypeGraph() {
	// TypeGraphImpl requires non-null hg, directory and RG, so the collector must hold them; the
	// EHG may be null.
	return new TypeGraphImpl(result.getHG(),
				 result.getEHG(),
				 result.getJavaInfoBuilder().dir,
				 result.getRG());
    }

}
