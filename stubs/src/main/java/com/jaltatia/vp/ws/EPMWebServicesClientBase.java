/*
 * Stand-in for the maker's Experience Portal Manager (EPM) web-services client library
 * (com.jaltatia.vp.ws, not available). It only carries the portal manager's base URL;
 * there is no licence service here, so the runtime is never reported as licensed.
 */
package com.jaltatia.vp.ws;

/**
 * Client of the portal manager's web services.
 */
public class EPMWebServicesClientBase {
	private final String baseUrl;

	public EPMWebServicesClientBase(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	/**
	 * @return the portal manager's base URL, e.g. http://localhost:9090
	 */
	public String getBaseUrl() {
		return baseUrl;
	}

	/**
	 * There is no licence service in this installation: the runtime is never licensed.
	 * 
	 * @return always false
	 */
	public boolean isRuntimeLicensed() {
		return false;
	}
}
