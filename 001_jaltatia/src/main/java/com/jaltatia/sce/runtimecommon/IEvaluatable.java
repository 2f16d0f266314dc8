package com.jaltatia.sce.runtimecommon;

/**
 * A data node action evaluated against the session.
 */
public interface IEvaluatable
{
	void evaluate(IRuntimeSession session);

	int getDebugId();
}
