package com.ibm.assetlocator.util;

import com.ibm.toad.cfparse.utils.ByteArray;

public class HashX {

	/**
	 * bits_8 holds 80 words, which is 320 bytes. A 4-byte read at offset 313 ends at byte 316, so
	 * the index stays inside the table.
	 */
	final static int TBLMAX=313;
	
	private final static int[] random_bit_words = { 
    	-42113003, 1716783106, 1530648435, -1738664927,
    	187843312, 1018395437, -850403266, 1570301695,
    	-1123654210, 891309400, -1735419072, 1394564212,
    	-737273809, 662998263, 1013175068, 1120444549,
    	-1369897923, 1349124948, 2123810, -1423620834,
    	735827806, 372074599, 719732506, 685689267,
    	1636917392, -378569830, 1860137893, 1902376965,
    	-98362250, -457447493, 54626914, 1531438937,
    	1823944393, 194053191, -1650244654, -821764647,
    	-1373780052, -1446076649, -423491458, 337460364,
    	1424518568, 304777301, 1111509628, -1967216759,
    	611206190, 259155387, 1726830469, -272001310,
    	1920576847, 223388181, 1085186366, 1576018176,
    	130020352, -1604591051, -1092297616, -555104894,
    	-65600672, -308333122, -916063943, -899608229,
    	-2104089631, 1494219621, 624147472, -738416175,
    	492944507, -1485757047, 216453461, 531241958,
    	-1934997342, 585944527, -1146745013, -1054324756,
    	916036707, -1100534057, 2025448891, 513370927,
    	-776749942, 1703434372, -1092802570, -1741426946
			};

	
	static byte bits_8[]= new byte[random_bit_words.length*4];
	// make a byte array, add the bytes
	static {
		for (int j=0; j<random_bit_words.length; j++) {
			// Four bytes per word, so word j starts at byte j*4.
			ByteArray.writeInt( bits_8, j*4, random_bit_words[j] );
		}
	}
	
	//--------------------------------------------------------------------------------------	
	// 
	// The src string is hashed together with an Integer seed. 
	//
	// A prefix to the src string is generated using the seed as a Integer to String
	// The prefix is used to make hashes from similar strings less likely..
	// 
	//---------------------------------------------------------------------------------------	
	public static int hash(String src, int inSeed) {
		
		// make a prefix from the seed int.  
		StringBuffer prefix = new StringBuffer();
		// The seed is padded with spaces to at least 6 characters and is never cut, for example 42
		// becomes "42    ".
		prefix.append( String.valueOf( inSeed ) );
		while (prefix.length() < 6) {
			prefix.append( ' ' );
		}
		// The seed itself is hashed with the fixed seed 12345 before use.
		int newSeed = internalHash( String.valueOf( inSeed ), 12345);  //challenge the seed...
		return internalHash( prefix.toString() + src, newSeed );
	}	
	
	//
	// this internal method is the one that actually makes the digest.
	//
	//  every byte of the source message is used to set an index into the bit data table.  
	//  
	// The absolute value of each byte advances the index; when the index passes
	// the end of the table, it wraps around and the table is cycled again.
	// sensitive to where ascii spaces occur in the text.
	// differentiates source text which has been reordered.(finds the shift)	
	//
	// The seed decides where the final "less significant" bits are located
	//  though the primary table cycling effects position too.
	//
	//---------------------------------------------------------------------------------------	
	private static int internalHash(String src, int inSeed) {
		int i=0,j=0;
		byte p=0;
		// Uses the platform default charset, so non-ASCII text can hash differently under
		// different defaults.
		byte[] s =  src.getBytes();
		int hash,bits_32;
			
		hash = random_bit_words[0];  // initialize with arbitrariness
		hash = (hash<<1) ^ inSeed;  //now do seed here to begin stirring
			
		for (j=0; j<s.length; j++) {
   			p=s[j];
			// The index starts at 0 and grows by 0 to 128 per byte. One subtraction brings
			// anything above 313 back to 128 or less.
			i+=(Math.abs( p ));  //  absolute binary has the effect...
			if (i>TBLMAX) {
    				i-=TBLMAX;
			}
			bits_32 = ByteArray.getIntAtOffset( bits_8, i );
			// Each step shifts older bits left by one, so the start value and seed are shifted out
			// of hash after 32 bytes. Earlier bytes still count through the index i.
			hash = (hash<<1) ^ bits_32; 
		}
		
		// Dropping the low bit and clearing the sign gives a result from 0 to 2^31-1.
		return ((hash >>1) & 2147483647);  // clear the sign bit, 2^31-1		
	}	
}
