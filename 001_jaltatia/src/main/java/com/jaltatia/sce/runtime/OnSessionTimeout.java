package com.jaltatia.sce.runtime;

/**
 * Handles the event generated when an HTTP session timeout has occurred.
 */
public class OnSessionTimeout extends Handler {
    /**
     * Creates a new OnSessionTimeout object. The OnSessionTimeout constructor. Performs default construction.
     *
     * @param next The URL to transitionto if the handler is invoked.
     * @param submit Should variables be submitted on handler invocation?
     */
    public OnSessionTimeout(String next, boolean submit) {
	// The handler is registered for the http_session_timeout event with the _event suffix.
	super(next, submit, "http_session_timeout", "_event");
	this.next = next;
	this.submit = submit;
    }
}
