/*
 * Stand-in for the work-assignment server's im library (com.jaltatia.ingensg.wa.common.im), which is not available.
 * Only the members this product calls are declared.
 */
package com.jaltatia.ingensg.wa.common.im.space.entries;

/**
 * Space entry of an asynchronous match request; the result goes to the callback URL.
 */
public class MatchRequestAsync extends MatchEntry {

	private String callbackUrl;
	private String callbackMechanism;

	public String getCallbackUrl() {
		return callbackUrl;
	}

	public void setCallbackUrl(String callbackUrl) {
		this.callbackUrl = callbackUrl;
	}

	public String getCallbackMechanism() {
		return callbackMechanism;
	}

	public void setCallbackMechanism(String callbackMechanism) {
		this.callbackMechanism = callbackMechanism;
	}
}
