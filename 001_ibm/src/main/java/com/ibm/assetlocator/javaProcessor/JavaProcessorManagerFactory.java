package com.ibm.assetlocator.javaProcessor;

/**
 * Associated factory class for the JavaProcessorManager.
 */
public class JavaProcessorManagerFactory {

	/**
	 * Private constructor.
	 */
	private JavaProcessorManagerFactory() {
	}

	/**
	 * Returns an actual JavaProcessorManager.
	 * 
	 * @param engine The engine that does the processing.
	 * @return an actual JavaProcessorManager.
	 */
	public static final JavaProcessorManager getJavaProcessorManager(Engine engine) {
		// Each call builds a new manager around the given engine. A null engine is accepted here,
		// and stop() on the result then throws.
		return new JavaProcessorManagerImpl(engine);
	}
}
