package com.jaltatia.sce.runtimecommon;

import com.jaltatia.vp.ws.EPMWebServicesClientBase;

import javax.servlet.http.HttpServletRequest;

/**
 * Builds the platform's web service client for a request.
 */
public interface IPlatformClientToolkit
{
	EPMWebServicesClientBase initializeClient(HttpServletRequest request);
}
