package com.ibm.assetlocator.util.md;

import java.util.HexFormat;

/**
 * Converts between bytes and their hexadecimal text, two digits per byte.
 */
public class HexString {

	public static String fromByteArray(byte[] bytes) {
		return HexFormat.of().formatHex(bytes);
	}

	public static byte[] toByteArray(String hex) {
		return HexFormat.of().parseHex(hex);
	}
}
