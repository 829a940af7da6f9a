/*
 * Runs J2EE pattern detection. run builds shared services and loads the pattern configuration into
 * them. It then walks the analyzable servers, generates each server's scopes and searches each
 * scope, sending results to a collector bound to the link bridge. Afterwards the detector's
 * statistics go to the results bridge, followed by the finish notice. stop sets a flag that the
 * loop checks before each server and each scope; detection then ends early but still returns the
 * statistics gathered so far.
 */
package com.ibm.assetlocator.javaProcessor.j2eeEngine;

import com.ibm.assetlocator.javaProcessor.AbstractEngine;
import com.ibm.assetlocator.javaProcessor.Engine;
import com.ibm.assetlocator.javaProcessor.JavaProcessorException;
import com.ibm.assetlocator.javaProcessor.bridge.BridgeManager;
import com.ibm.assetlocator.javaProcessor.bridge.j2eeBridge.J2eeBridgeManager;
import com.ibm.assetlocator.javaProcessor.bridge.j2eeBridge.J2eeServerBridge;
import com.ibm.assetlocator.javaProcessor.engine.PatternsConfig;
import com.ibm.assetlocator.javaProcessor.engine.Services;
import com.ibm.assetlocator.javaProcessor.engine.scopesGenerator.ScopesGenerator;
import com.ibm.assetlocator.javaProcessor.j2eeEngine.foundPattern.ResultCollectorImpl;
import com.ibm.assetlocator.javaProcessor.j2eeEngine.patterns.J2eePatternsConfig;
import com.ibm.assetlocator.javaProcessor.j2eeEngine.patterns.PatternConfigfactory;
import com.ibm.assetlocator.javaProcessor.javaLayer.PatternsDetector;
import com.ibm.assetlocator.javaProcessor.javaLayer.PatternsDetectorFactory;
import com.ibm.assetlocator.javaProcessor.javaLayer.scope.Scope;
import com.ibm.assetlocator.pp.javaProcessor.bridge.ScopeGeneratorFactory;
import com.ibm.assetlocator.util.AssertUtil;
import com.ibm.dmh.msg.MsgMgr;

import java.io.InputStream;

public class J2eeEngine extends AbstractEngine implements Engine {
	
	/**
	 * Volatile, so a stop() made on another thread is seen by the running loop.
	 */
	private volatile boolean shouldStop = false;
	private static final String CONFIG_PATH = "data";
	
	public void run(BridgeManager bridgeMgr, InputStream[] patternsConfigurationPath) 
		throws JavaProcessorException 
	{
		AssertUtil.pre(bridgeMgr instanceof J2eeBridgeManager);
			
		// Reset at the start of each run, so a stop from an earlier run does not end this one at
		// once.
		shouldStop = false;
		startEngine();
				
		Services services = new Services.ServicesImpl( bridgeMgr );
						
		//the pattern config must be in services, some of the patterns
		//refer to it.
		PatternsConfig config = PatternConfigfactory.createPatternConfig( services, J2eePatternsConfig.class, CONFIG_PATH, patternsConfigurationPath );
		services.setPatternsConfig(config);
		
		PatternsDetector.Statistics stat = analyzeServers( (J2eeBridgeManager)bridgeMgr, services );

		// This also runs after an early stop, because analyzeServers returns the partial
		// statistics in that case.
		bridgeMgr.getResultsBridge().reportStatistics( stat );
		bridgeMgr.getResultsBridge().patternDetectorFinished();

		endEngine();		
	}

	public void stop(){
		shouldStop = true;
		System.out.println("stopping");
	}

	/**
	 * Return a statistics about this detection
	 */
	private PatternsDetector.Statistics analyzeServers( J2eeBridgeManager bridgeMgr, Services services ) throws JavaProcessorException{	
		//if there is no iterator, then something is wrong
		BridgeManager.AnalyzableUnitsIterator servers = bridgeMgr.getAnalyzableUnits();		
		if (servers == null)
		{	
			throw new JavaProcessorException( MsgMgr.dmh7080e() );
		}
			
		PatternsDetector detector = PatternsDetectorFactory.createDetector( );
		
		PatternsDetector.ResultsCollector resultsCollector = new ResultCollectorImpl( services, bridgeMgr.getLinkBridge() );
							
		// Progress counters are 1-based: the second of five servers is started as index 2 of count
		// 5.
		int index=1;
		while( servers.hasNext() ){
			J2eeServerBridge server = null;
			try{
				//allows to stop the pattern detection once stop() was called
				if( shouldStop ){
					logger.log( 3, MsgMgr.dmh7081i() );
					return detector.getStatistics();
				}					
								
				server = (J2eeServerBridge) servers.nextAnalyzableUnit();
				startServer( server.getName(), index, servers.getAnalyzableUnitsCount() );
								
				ScopesGenerator scopeGen = ScopeGeneratorFactory.createScopeGenerator( server, services );
				ScopesGenerator.ScopesIterator scopesIt = scopeGen.generateScopes();
								
				int scopeIndex=1;
				while( scopesIt.hasNext() == true ){
					startScope( scopeIndex, scopesIt.getScopesCount() );
					
					if( shouldStop ){
						logger.log( 3, MsgMgr.dmh7081i() );
						return detector.getStatistics();
					}					
					
					Scope scope = scopesIt.nextScope();
					// A failure in one scope is logged, and the loop moves on to the next scope,
					// so the rest of the server is still searched.
					try{
		                  detector.searchPatterns( scope, services.getPatternsConfig().getJavaInterestingPatterns(), resultsCollector );
					}catch(JavaProcessorException e){
						logger.logErr( 1, e );
					}
					
					endScope();
					scopeIndex++;
				}				
			}catch( JavaProcessorException e ){
				// A failure in getting the server or generating its scopes ends only that server.
				// The message names the server when it was obtained, and the loop goes on to the
				// next server.
				if(server != null){				
					logger.log( 1, MsgMgr.dmh7082e(server.toString()) );
				}else{
					logger.log( 1, MsgMgr.dmh7083e() );
				}
				bridgeMgr.getLogger().logErr( 1, e );
			}
			
			// endServer and the index increment run whether or not the server failed, which keeps
			// the progress numbering in step.
			endServer( );
			index++;
		}
				
		return detector.getStatistics();
	}

	public String getName() {
		return "J2eeEngine";
	}
	
}
