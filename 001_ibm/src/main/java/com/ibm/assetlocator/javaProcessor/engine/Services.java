package com.ibm.assetlocator.javaProcessor.engine;

import com.ibm.assetlocator.javaProcessor.JavaProcessorException;
import com.ibm.assetlocator.javaProcessor.bridge.BridgeManager;
import com.ibm.dmh.logger.Logger;

/**
 * Contain a list of services provided by the JD engine.
 * 
 * They are "services" in the java sence i.e. the engine sets
 * them and the patterns uses them to access the previouly created/set
 * objects.
 */
public interface Services {	

	
	PatternsConfig getPatternsConfig();	
	
	Logger getLogger();
	
	String getTempDirectory();
	
	///\\called by engine, not exported outside the engine.
	void setPatternsConfig( PatternsConfig config );
		
	
	
	public class ServicesImpl implements  Services{
		
		private PatternsConfig patternsConfig;
		
		private Logger logger;
		private String tempDirectory;
				
		/**
		 * The logger and temp directory are read from the bridge once, here. The patterns config
		 * stays null until the engine calls setPatternsConfig.
		 */
		public ServicesImpl( BridgeManager bridge ) throws JavaProcessorException{
			logger = bridge.getLogger();
			tempDirectory = bridge.getTempDirectory();				
		}
					
		/**
		 * Returns null until setPatternsConfig has been called.
		 */
		public PatternsConfig getPatternsConfig() {
			return patternsConfig;
		}

		public Logger getLogger(){
			return logger;
		}		
		
		///\called by engine only.
		public void setPatternsConfig( PatternsConfig config ){
			patternsConfig = config;					
		}

		public String getTempDirectory() {
			return tempDirectory;
		}
		
	}
		
}
