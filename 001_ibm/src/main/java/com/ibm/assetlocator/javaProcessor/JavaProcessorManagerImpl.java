package com.ibm.assetlocator.javaProcessor;

import com.ibm.assetlocator.javaProcessor.bridge.BridgeManager;
import com.ibm.assetlocator.util.AssertUtil;
import com.ibm.dmh.msg.MsgMgr;

import java.io.File;
import java.io.InputStream;

/**
 * Concrete implementation of the JavaProcessorManager interface.
 */
public class JavaProcessorManagerImpl implements JavaProcessorManager {

	/**
	 * The engine that holds the actual processing logic.
	 */
	private Engine engine;

	/**
	 * constructor
	 * 
	 * @param processor
	 */
	JavaProcessorManagerImpl(Engine processor) {
		this.engine = processor;
	}

	/**
	 * @see com.ibm.assetlocator.javaProcessor.JavaProcessorManager#run(com.ibm.assetlocator.javaProcessor.bridge.BridgeManager, java.io.InputStream[])
	 */
	public void run(BridgeManager bridgeManager, InputStream[] patternsData) throws JavaProcessorException {
		// A null bridge must fail here, because validation calls methods on it straight away.
		AssertUtil.pre(bridgeManager != null, "bridge==null");
		validateBridgeData(bridgeManager);
		try {
			this.engine.run(bridgeManager, patternsData);
			// Flushing happens only when the engine run returns normally.
			bridgeManager.flush();
		} catch (JavaProcessorException ex) {
			// An engine failure is logged through the bridge's own logger and then rethrown to the
			// caller.
			bridgeManager.getLogger().log(1, MsgMgr.dmh7016e(engine.getName()));
			throw ex;
		}
	}

	/**
	 * @see com.ibm.assetlocator.javaProcessor.JavaProcessorManager#stop()
	 */
	public void stop() throws JavaProcessorException {
		// Without an engine, stop reports this through a checked exception.
		if (this.engine == null) {
			throw new JavaProcessorException(MsgMgr.dmh7014i());
		} else {
			this.engine.stop();
		}
	}

	/**
	 * Validate that bridge data makes sense. Throw a checked exception if it does not.
	 */
	private void validateBridgeData(BridgeManager bridgeManager) throws JavaProcessorException {
		// Catching Throwable turns failed assertions and any NullPointerException, such as one
		// from a null temp directory, into one checked exception. A whitespace-only directory
		// counts as empty.
		try {
			AssertUtil.doAssert(bridgeManager.getResultsBridge() != null, "ResultsBridge==null");
			AssertUtil.doAssert(bridgeManager.getLogger() != null, "logger==null");
			AssertUtil.doAssert(bridgeManager.getAnalyzableUnits() != null, "Servers==null");
			AssertUtil.doAssert(!bridgeManager.getTempDirectory().trim().equals(""), "TempDirectory==\"\"");
		} catch (Throwable e) {
			throw new JavaProcessorException(MsgMgr.dmh7015e(), e);
		}
		// This runs only after the checks pass, so the name is known to be non-blank. Missing
		// parent directories are created too.
		validateDircectoryExists(bridgeManager.getTempDirectory());
	}

	/**
	 * Creates the directory in the file system if it does not exist yet.
	 */
	private void validateDircectoryExists(String directoryName) {
		File dir = new File(directoryName);
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}
}
