package com.jaltatia.sce.runtimecommon;

/**
 * Called when the HTTP session of a call expires.
 */
public interface IHttpSessionTimeoutHandler
{
	void handleTimout(SCESession session);
}
