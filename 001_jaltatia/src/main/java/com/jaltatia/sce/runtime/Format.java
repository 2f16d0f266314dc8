package com.jaltatia.sce.runtime;

import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * Ordered format options of a prompt element, e.g. format=digits.
 * Iterating gives the option names in order.
 */
public class Format implements Iterable<String> {
	private LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();

	/**
	 * @param key The option name.
	 * @return The option value, null if not set.
	 */
	public String get(String key) {
		return values.get(key);
	}

	@Override
	public Iterator<String> iterator() {
		return values.keySet().iterator();
	}
}
