package com.jaltatia.sce.runtime;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.jaltatia.sce.runtimecommon.IPlatformClientToolkit;
import com.jaltatia.sce.runtimecommon.SCESession;

/**
 * The TerminationURL that every page names (see OutputGenerator): the voice
 * browser requests it when the call is over, and the call's session, found by
 * its <code>___DDSESSIONID</code>, ends. It renders no page.
 */
public class JaltatiaSessionTerminationServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response) {
		SCESession.getSession(request, response, this, (IPlatformClientToolkit) null).removeSession();
	}
}
