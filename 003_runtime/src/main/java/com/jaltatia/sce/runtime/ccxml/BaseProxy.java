package com.jaltatia.sce.runtime.ccxml;

import com.jaltatia.sce.runtime.SCEServlet;
import com.jaltatia.sce.runtimecommon.SCESession;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Base of the servlets a CCXML page calls over HTTP: GET and POST both go to
 * {@link #requestHandler(HttpServletRequest, HttpServletResponse)}.
 */
public abstract class BaseProxy extends HttpServlet {

	private static final long serialVersionUID = 1L;

	protected abstract void requestHandler(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException;

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		requestHandler(request, response);
	}

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		requestHandler(request, response);
	}

	/**
	 * Converts a posted value as the runtime does: null to "", encrypted values
	 * decrypted, others decoded from UTF-8.
	 */
	protected String convertString(String value, SCESession session) {
		return SCEServlet.convertString(value, session, false);
	}
}
