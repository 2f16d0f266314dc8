package com.jaltatia.vp.admin.variables.runtime;

/**
 * A configurable variable's value as loaded from the platform.
 */
public class AdminParameter {
	private String name;
	private String value;

	public AdminParameter(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	@Override
	public String toString() {
		return name + "=" + value;
	}
}
