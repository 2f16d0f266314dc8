/*
 * Stand-in for the work-assignment server's im library (com.jaltatia.ingensg.wa.common.im), which is not available.
 * Only the members this product calls are declared.
 */
package com.jaltatia.ingensg.wa.common.im;

/**
 * Actions on a piece of work: the request adding it and the outcomes a match response reports.
 */
public enum ActionType {
	WORK_ADD, WORK_OFFER, RESOURCE_WORK_OFFER, WORK_QUEUED, WORK_UNFULFILLED, WORK_ERROR
}
