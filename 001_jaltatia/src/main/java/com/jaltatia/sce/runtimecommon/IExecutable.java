package com.jaltatia.sce.runtimecommon;

/**
 * A data node operation run on its own (e.g. a web service call).
 */
public interface IExecutable
{
	/**
	 * Declares no checked exceptions, so a failure can only surface unchecked.
	 */
	void execute();

	int getDebugId();
}
