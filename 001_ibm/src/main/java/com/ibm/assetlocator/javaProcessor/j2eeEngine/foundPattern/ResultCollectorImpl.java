package com.ibm.assetlocator.javaProcessor.j2eeEngine.foundPattern;

import com.ibm.assetlocator.javaProcessor.JavaProcessorException;
import com.ibm.assetlocator.javaProcessor.bridge.Component;
import com.ibm.assetlocator.javaProcessor.bridge.j2eeBridge.J2eeServerBridge;
import com.ibm.assetlocator.javaProcessor.bridge.j2eeBridge.LinkBridge;
import com.ibm.assetlocator.javaProcessor.engine.PatternInstanceInformation;
import com.ibm.assetlocator.javaProcessor.engine.Services;
import com.ibm.assetlocator.javaProcessor.j2eeEngine.ComponentCollection;
import com.ibm.assetlocator.javaProcessor.j2eeEngine.patterns.J2eePatternsConfig;
import com.ibm.assetlocator.javaProcessor.j2eeEngine.patterns.impl.ComponentsMap;
import com.ibm.assetlocator.javaProcessor.j2eeEngine.scopesGenerator.J2eeScope;
import com.ibm.assetlocator.javaProcessor.javaLayer.PatternsDetector;
import com.ibm.assetlocator.javaProcessor.javaLayer.patterns.FoundPatternInfo;
import com.ibm.assetlocator.util.AssertUtil;
import com.ibm.dmh.logger.Logger;
import com.ibm.dmh.msg.MsgMgr;

/**
 * This class implements the object of collector of pattern instances among the 
 * application components.
 *
 */
public class ResultCollectorImpl  implements PatternsDetector.ResultsCollector {

	private Services services;
	private LinkBridge linkBridge;
	/** Contains the relations for finding the source and target components of a pattern */
	private ComponentsMap componentsMap;
	
	/**
	 * Constructor.
	 * @param services the engine services.
	 * @param bridge the link bridge.
	 */
	public ResultCollectorImpl(Services services, LinkBridge bridge) {
		this.services = services;
		linkBridge=bridge ;	
		// The engine's patterns config must be a J2eePatternsConfig, or construction fails with a
		// ClassCastException.
		componentsMap = ((J2eePatternsConfig)this.services.getPatternsConfig()).getComponentsMap();
	}

	/**
	 * Reports a found pattern
	 * @see PatternsDetector.ResultsCollector#foundPattern(
	 * FoundPatternInfo)
	 */
	public void foundPattern(
			FoundPatternInfo pattern) {
		AssertUtil.pre(pattern!=null);
		
		boolean sourceFound=false ;
		Logger err = services.getLogger();
		
		// get the source components for the given pattern.
		ComponentCollection.ComponentIterator itSource=null;
		// A JavaProcessorException is logged and leaves itSource null, so the pattern still
		// reaches reportPattern below. Any other Throwable is logged and ends the call with no
		// report at all.
		try {
			itSource = findSourceComponents (pattern) ;
		} catch (JavaProcessorException jpe) {
			err.log(1,MsgMgr.dmh7201e());
			err.logErr(1,jpe);
		}
		catch (Throwable t) {
			err.logErr(1,t);
			return;
		}
		// sourceFound becomes true once any source exists, even if that source yields no targets
		// or all its links fail, so such a pattern is never passed to reportPattern.
		while(itSource!= null && itSource.hasNext()){
			sourceFound=true ;
			Component source =itSource.nextComponent();
			ComponentCollection.ComponentIterator itTarget = null;
			// A failure finding targets for one source is logged and skipped, and the loop moves
			// to the next source. Any other Throwable ends the whole call.
			try {
				itTarget = findTargetComponents (source,pattern);
			} catch (JavaProcessorException jpe) {
	            err.log(1,MsgMgr.dmh7202e());	
                err.logErr(1,jpe);
			}
            catch (Throwable t) {
				err.logErr(1,t);
				return;
			}
			// create a link for any source and target components for the found pattern.
			while(itTarget!= null && itTarget.hasNext()){
				// A failed link is logged and skipped so the remaining targets are still linked;
				// any other Throwable stops all linking for this pattern.
				try{
					Component targetComp = itTarget.nextComponent();	
					// A target that could not be resolved is recorded with unfoundTargetLink
					// instead of an ordinary link.
					if(targetComp instanceof UnfoundTargetComponent){
						linkBridge.unfoundTargetLink(source, (UnfoundTargetComponent)targetComp ,new PatternInstanceInformation(pattern) );
					}
					else{
						linkBridge.link(source,targetComp, new PatternInstanceInformation(pattern) );
					}
				} catch (JavaProcessorException jpe) {
	                err.log(1,MsgMgr.dmh7204e());	
                    err.logErr(1,jpe);
				}
                catch (Throwable t) {
                	err.logErr(1,t);
    				return;
    			}
			}		
		}
		
		try {
			// A pattern with no source component is still reported, just without any link.
			if(!sourceFound){
				//nothing found
				linkBridge.reportPattern (new PatternInstanceInformation(pattern));
			}
		} catch (JavaProcessorException jpe) {
            err.log(1,MsgMgr.dmh7200e());	
            err.logErr(1,jpe);
		}
        catch (Throwable t) {
			err.logErr(1,t);
			return;
		}
		
	}
	
	/**
 	 * Find the source components of a given pattern.
	 * @param pattern the found pattern to search the source components for.
	 * @return the iterator through the components found.
	 * @throws JavaProcessorException if failed to find the source component.
	 */
	protected ComponentCollection.ComponentIterator findSourceComponents(FoundPatternInfo pattern) 
			throws JavaProcessorException{
				
		return componentsMap.getSourceCandidates(pattern, getServerBridge(pattern));
	}
	
	/**
	 * Find the target components for a given source component of a given pattern.
	 * @param source the source component.
	 * @param pattern the found pattern to search the target components for.
	 * @return the iterator through the components found.
	 * @throws JavaProcessorException if failed to find any target component.
	 */
		protected ComponentCollection.ComponentIterator findTargetComponents(Component source, FoundPatternInfo pattern) 
		throws JavaProcessorException{
			
			return componentsMap.getTargetCandidates(pattern, getServerBridge(pattern), source);
		}
	
	/**
	 * Returns the J2eeServerBridge for the current pattern.
	 * @param pattern the found pattern.
	 * @return the J2eeServerBridge for the current pattern
	 */
	private J2eeServerBridge getServerBridge (FoundPatternInfo pattern){
		// Precondition: the pattern's scope must be a J2eeScope.
		AssertUtil.pre (pattern.getScope() instanceof J2eeScope);
		return ((J2eeScope)pattern.getScope()).getServerBridge();
	}

}
