package com.jaltatia.sce.runtime;

import com.jaltatia.sce.runtimecommon.SCESession;

/**
 * An operation of a pluggable data connector, run as a data action.
 */
public interface IPluggableExecutable {

	/**
	 * @return the identifier of the connector operation
	 */
	String getId();

	/**
	 * @return a text describing the operation for the trace
	 */
	String getTraceMessage();

	/**
	 * Runs the operation.
	 *
	 * @param mySession the session of the request
	 * @throws Exception any failure of the operation
	 */
	void execute(SCESession mySession) throws Exception;

	/**
	 * @return the debug id of the operation
	 */
	int getDebugId();
}
