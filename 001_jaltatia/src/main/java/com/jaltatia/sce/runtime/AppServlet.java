package com.jaltatia.sce.runtime;

import java.io.IOException;

import javax.servlet.ServletException;

import com.jaltatia.sce.runtime.internal.Utils;
import com.jaltatia.sce.runtimecommon.SCESession;

/**
 * Base class of the processing (data) nodes of an application. An AppServlet
 * produces no markup: the posted values are stored in the session, the node
 * runs and then moves on to the next node by a server side forward.
 *
 * @see AppDocument for the document (markup producing) counterpart.
 */
public abstract class AppServlet extends SCEServlet {

	/** The name of this node, defaults to the simple class name */
	protected String name;

	/** Constructor, initializes name */
	public AppServlet() {
		name = Utils.getDefaultName(this);
	}

	/**
	 * Returns the name of this node.
	 *
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Runs the node. Implementations continue to the next node themselves
	 * (forward or redirect).
	 *
	 * @param mySession the session of the request
	 * @throws IOException
	 * @throws ServletException
	 */
	abstract void handleRequest(SCESession mySession) throws IOException, ServletException;

	/**
	 * Called at the start of each request, after the posted values are stored
	 * and before the node runs, as for documents. This default does nothing.
	 *
	 * @param mySession the session of the request
	 */
	public void requestBegin(SCESession mySession) {
	}

	/**
	 * Stores the posted values (and the other common request processing of
	 * SCEServlet), calls {@link #requestBegin(SCESession)} and then runs the node.
	 */
	@Override
	final void processRequest(SCESession mySession) throws ServletException, IOException {
		super.processRequest(mySession);
		requestBegin(mySession);
		handleRequest(mySession);
	}
}
