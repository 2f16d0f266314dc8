/*
 * Stand-in for the maker's configurable application variables client (com.jaltatia.vp.appruntimevars,
 * not available): the answer of the portal manager for one application.
 */
package com.jaltatia.vp.appruntimevars;

/**
 * The configurable variables of an application and the status of the request ("success").
 */
public class AppRuntimeVarsResponse {
	public static final String SUCCESS = "success";

	private final String status;
	private final AppRuntimeVarsEntry[] entries;

	public AppRuntimeVarsResponse(String status, AppRuntimeVarsEntry[] entries) {
		this.status = status;
		this.entries = entries;
	}

	public String getStatus() {
		return status;
	}

	public AppRuntimeVarsEntry[] getEntries() {
		return entries;
	}
}
