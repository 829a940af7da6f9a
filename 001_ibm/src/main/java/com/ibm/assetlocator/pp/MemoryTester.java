package com.ibm.assetlocator.pp;

/**
 * Main class for testing the memory footprint of an {@link com.ibm.assetlocator.pp.AssetID}
 */
public class MemoryTester {

	// the number of objects to test
	private static final int _SIZE = 500;

	
	public static void main(String[] args) throws Exception {

		// array to hold _SIZE objects
		AssetID[] array = new AssetID[_SIZE];
		
		// collect all possible garbage (remove objects that have been
		// allocated and dont have references to them in the heap)
		Runtime.getRuntime().gc ();
		
		// get the amount of free memory in the heap
		long start = Runtime.getRuntime().freeMemory();

		// initializing the array with a 'relatively real' AssetID
		// initiated by constructor
		for (int i = 0; i < _SIZE; i++) {
			array[i] = new AssetID((short)0,1234);
		}
		
		// take out the garbage again
		Runtime.getRuntime().gc ();
		
		// get the amount of free memory again
		long end = Runtime.getRuntime().freeMemory();

		// print the avarage amount of memory per object on average
		long difference = (start - end) / _SIZE;
		System.out.println(difference + " bytes used per object on average");
	}
}
