/*
 * Stand-in for the maker's common utility library (com.jaltatia.ade.common.utils.crypto, not available):
 * Base64 encoding on the JDK.
 */
package com.jaltatia.ade.common.utils.crypto;

import java.util.Base64;

/**
 * Base64 encoder (RFC 4648, no line breaks).
 */
public class Base64Encoder {
	public static String encode(byte[] data) {
		return Base64.getEncoder().encodeToString(data);
	}
}
