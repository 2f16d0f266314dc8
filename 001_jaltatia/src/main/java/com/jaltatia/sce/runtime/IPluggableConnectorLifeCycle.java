package com.jaltatia.sce.runtime;

import com.jaltatia.sce.runtimecommon.IRuntimeSession;

/**
 * Notifications of the application life cycle to pluggable connectors.
 */
public interface IPluggableConnectorLifeCycle {

	/**
	 * The application starts (Entry).
	 *
	 * @param mySession the session
	 * @param isMainApplication true for the main (root) application
	 */
	void applicationStarted(IRuntimeSession mySession, boolean isMainApplication);

	/**
	 * The initial (session) variables have been posted.
	 *
	 * @param mySession the session
	 * @param isMainApplication true for the main (root) application
	 */
	void initialVariablesPosted(IRuntimeSession mySession, boolean isMainApplication);

	/**
	 * The application is re-entered after a module returned.
	 *
	 * @param mySession the session
	 */
	void applicationReentered(IRuntimeSession mySession);

	/**
	 * The application sent its exit to the browser.
	 *
	 * @param mySession the session
	 */
	void sentApplicationExit(IRuntimeSession mySession);
}
