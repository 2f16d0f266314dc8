/*
 * Stand-in for the maker's configurable application variables client (com.jaltatia.vp.appruntimevars,
 * not available): one variable as answered by the portal manager.
 */
package com.jaltatia.vp.appruntimevars;

/**
 * One configurable variable: name (may be module.var), type and value.
 */
public class AppRuntimeVarsEntry {
	private final String name;
	private final String type;
	private final String value;

	public AppRuntimeVarsEntry(String name, String type, String value) {
		this.name = name;
		this.type = type;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public String getValue() {
		return value;
	}
}
