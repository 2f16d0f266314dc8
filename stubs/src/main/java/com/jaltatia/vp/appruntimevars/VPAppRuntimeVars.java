/*
 * Stand-in for the maker's configurable application variables client (com.jaltatia.vp.appruntimevars,
 * not available). Fetches an application's configurable variables from the (stand-in) portal manager:
 *   GET <base>/appruntimevars?application=<url-encoded name>
 *   200 text/plain UTF-8, one variable per line "name<TAB>type<TAB>value"; 404 if the application is unknown.
 */
package com.jaltatia.vp.appruntimevars;

import com.jaltatia.vp.ws.EPMWebServicesClientBase;
import com.jaltatia.vp.ws.EPMWebServicesClientFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

/**
 * Client of the portal manager's configurable application variables service.
 */
public class VPAppRuntimeVars {
	private static final int CONNECT_TIMEOUT_MS = 2000;
	private static final int READ_TIMEOUT_MS = 5000;

	private final HttpServlet servlet;
	private EPMWebServicesClientBase epmClient;

	public VPAppRuntimeVars(HttpServletRequest request, HttpServlet servlet) {
		this.servlet = servlet;
	}

	/**
	 * Use the portal manager address of this client (null: the servlet's context parameter vp-portal-url).
	 */
	public void setEPMCAVWebServicesClient(EPMWebServicesClientBase client) {
		this.epmClient = client;
	}

	/**
	 * Fetch the configurable variables of an application.
	 * 
	 * @param appName the application name
	 * @return the variables, or null if the application is unknown or the portal manager cannot be reached
	 *         or answers something else than the protocol
	 */
	public AppRuntimeVarsResponse getAppRuntimeVars(String appName) {
		if (appName == null) {
			return null;
		}
		HttpURLConnection conn = null;
		try {
			URL url = new URL(getBaseUrl() + "/appruntimevars?application=" + URLEncoder.encode(appName, "UTF-8"));
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
			conn.setReadTimeout(READ_TIMEOUT_MS);
			conn.setUseCaches(false);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			List<AppRuntimeVarsEntry> entries = new ArrayList<AppRuntimeVarsEntry>();
			BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			try {
				String line;
				while ((line = in.readLine()) != null) {
					if (line.length() == 0) {
						continue;
					}
					String[] parts = line.split("\t", 3);
					if (parts.length < 2 || parts[0].length() == 0) {
						return null; // not the protocol
					}
					entries.add(new AppRuntimeVarsEntry(parts[0], parts[1], parts.length == 3 ? parts[2] : ""));
				}
			} finally {
				in.close();
			}
			return new AppRuntimeVarsResponse(AppRuntimeVarsResponse.SUCCESS,
					entries.toArray(new AppRuntimeVarsEntry[entries.size()]));
		} catch (IOException e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private String getBaseUrl() {
		String base = epmClient != null ? epmClient.getBaseUrl()
				: EPMWebServicesClientFactory.getPortalUrl(servlet == null || servlet.getServletConfig() == null ? null
						: servlet.getServletContext());
		while (base.endsWith("/")) {
			base = base.substring(0, base.length() - 1);
		}
		return base;
	}
}
