package com.jaltatia.sce.runtimecommon;

/**
 * Trace writer; levels 1 info, 2 detail, 3 warning, 4 error.
 */
public interface ITraceInfo
{
	void writeln(int level, String message);
}
