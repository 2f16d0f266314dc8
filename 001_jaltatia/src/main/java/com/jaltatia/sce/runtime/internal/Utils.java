package com.jaltatia.sce.runtime.internal;

/**
 * Internal helpers of the runtime.
 *
 * @noextend PRIVATE API, DO NOT EXTEND THIS CLASS
 */
public final class Utils {

	private Utils() {
	}

	/**
	 * @param o an application object (document, servlet, prompt)
	 * @return its default name: the simple name of its class
	 */
	public static String getDefaultName(Object o) {
		return o.getClass().getSimpleName();
	}
}
