/*
 * Returns the MatchType constant whose name equals the given string exactly and case-sensitively,
 * otherwise null.
 */
package com.jaltatia.ingensg.ce.wa.imrest.common.utils;

public enum MatchType {
	PARTIAL, FULL;
	
	public static MatchType findMatchTypeString(String string) {
		for (MatchType matchTypes : MatchType.values()) {
			if (matchTypes.toString().equals(string)) {
				return matchTypes;
			}
		}
		return null;
	}
}
