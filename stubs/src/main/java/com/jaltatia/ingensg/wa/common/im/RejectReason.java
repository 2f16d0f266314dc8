/*
 * Stand-in for the work-assignment server's im library (com.jaltatia.ingensg.wa.common.im), which is not available.
 * Only the members this product calls are declared.
 */
package com.jaltatia.ingensg.wa.common.im;

/**
 * Reasons a resource may give when rejecting offered work.
 */
public enum RejectReason {
	NO_REASON, RESOURCE_BUSY, RESOURCE_DECLINE, NO_ANSWER, ROUTE_FAILED
}
