package com.jaltatia.sce.runtime;

/**
 * Handles the event generated when the caller hangs up.
 */
public class OnDisconnect extends Handler {

	/**
	 * @param next The servlet to transition to if the handler is invoked.
	 * @param submit Should variables be submitted on handler invocation?
	 */
	public OnDisconnect(String next, boolean submit) {
		super(next, submit, "connection.disconnect.hangup", "_event");
	}
}
