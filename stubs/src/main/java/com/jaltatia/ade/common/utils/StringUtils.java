/*
 * Stand-in for the maker's common utility library (com.jaltatia.ade.common.utils, not available):
 * string helpers, written on the JDK.
 */
package com.jaltatia.ade.common.utils;

/**
 * String helpers.
 */
public class StringUtils {
	/**
	 * Join the items with the delimiter between them.
	 * 
	 * @return the joined string, "" for null or no items
	 */
	public static String toDelimitedString(String[] items, String delimiter) {
		if (items == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < items.length; i++) {
			if (i > 0) {
				sb.append(delimiter);
			}
			sb.append(items[i]);
		}
		return sb.toString();
	}
}
