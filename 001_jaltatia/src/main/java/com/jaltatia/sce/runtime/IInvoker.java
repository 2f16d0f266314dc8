package com.jaltatia.sce.runtime;

import com.jaltatia.sce.runtimecommon.SCESession;

/**
 * A node calling a module; may redirect the entry point of the called module.
 */
public interface IInvoker {

	/**
	 * @param mySession the session of the request
	 * @param appName the called application
	 * @param moduleName the called module
	 * @param oldEntryPoint the configured entry point
	 * @return the entry point to use instead, or null to keep it
	 */
	String updateWebAppEntryPoint(SCESession mySession, String appName, String moduleName, String oldEntryPoint);
}
