package com.jaltatia.sce.runtimecommon;

/**
 * Writes trace lines to a session's trace output when tracing is on.
 */
public class LoggerUtil
{
	public static void writeTrace(IRuntimeSession session, int level, String message)
	{
		if (session != null && session.isTraceEnabled())
		{
			ITraceInfo trace = session.getTraceOutput();
			if (trace != null)
			{
				trace.writeln(level, message);
			}
		}
	}
}
