package com.jaltatia.vp.admin.variables.runtime;

/**
 * A configurable variable's value as loaded from the platform.
 */
public class AdminParameter {
	private String value;

	/**
	 * @param name the variable's name (the cache holds the parameter under it)
	 * @param value the variable's value
	 */
	public AdminParameter(String name, String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
