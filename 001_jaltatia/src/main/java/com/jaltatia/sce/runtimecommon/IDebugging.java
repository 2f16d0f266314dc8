package com.jaltatia.sce.runtimecommon;

/**
 * An action that carries a debugger id, so breakpoints can be checked on it.
 */
public interface IDebugging
{
	int getDebugId();
}
