package com.jaltatia.sce.runtimecommon;

import java.util.Collection;

/**
 * The local variables of the data node being run.
 */
public interface IDataContext
{
	IVariable getVariable(String varName);

	Collection<String> getVariableNames();

	void cleanup();
}
