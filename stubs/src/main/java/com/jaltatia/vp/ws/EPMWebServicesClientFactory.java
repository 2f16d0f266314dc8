/*
 * Stand-in for the maker's Experience Portal Manager (EPM) web-services client factory
 * (com.jaltatia.vp.ws, not available). The portal manager's address comes from the web
 * application's context parameter "vp-portal-url".
 */
package com.jaltatia.vp.ws;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

/**
 * Builds the portal manager's web-services client for a request.
 */
public class EPMWebServicesClientFactory {
	/** context parameter holding the portal manager's base URL */
	private static final String PORTAL_URL_PARAM = "vp-portal-url";
	private static final String DEFAULT_PORTAL_URL = "http://localhost:9090";

	public static EPMWebServicesClientBase createEPMWebServicesClient(HttpServletRequest request) {
		return new EPMWebServicesClientBase(getPortalUrl(request == null ? null : request.getServletContext()));
	}

	/**
	 * @return the context parameter vp-portal-url of the given web application, or the default
	 */
	public static String getPortalUrl(ServletContext context) {
		String url = context == null ? null : context.getInitParameter(PORTAL_URL_PARAM);
		if (url == null || url.trim().length() == 0) {
			return DEFAULT_PORTAL_URL;
		}
		return url.trim();
	}
}
