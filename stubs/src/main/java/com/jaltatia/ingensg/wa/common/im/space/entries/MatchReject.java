/*
 * Stand-in for the work-assignment server's im library (com.jaltatia.ingensg.wa.common.im), which is not available.
 * Only the members this product calls are declared.
 */
package com.jaltatia.ingensg.wa.common.im.space.entries;

import com.jaltatia.ingensg.wa.common.im.RejectReason;

/**
 * Space entry of a resource rejecting offered work.
 */
public class MatchReject extends MatchEntry {

	private RejectReason reason;

	public RejectReason getReason() {
		return reason;
	}

	public void setReason(RejectReason reason) {
		this.reason = reason;
	}
}
