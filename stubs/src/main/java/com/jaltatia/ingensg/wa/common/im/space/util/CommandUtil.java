/*
 * Stand-in for the work-assignment server's im library (com.jaltatia.ingensg.wa.common.im), which is not available.
 * Only the members this product calls are declared.
 */
package com.jaltatia.ingensg.wa.common.im.space.util;

import com.jaltatia.ingensg.wa.common.im.ActionType;
import com.jaltatia.ingensg.wa.common.im.space.entries.MatchResponse;
import com.jaltatia.ingensg.wa.common.im.space.entries.ServiceEntry;

import java.util.Map;

/**
 * Helpers for the commands exchanged through the space.
 */
public final class CommandUtil {

	private CommandUtil() {
	}

	/**
	 * Finds what a match response tells about its work: RESOURCE_WORK_OFFER when specified resources were offered,
	 * WORK_OFFER when a service found resources, WORK_UNFULFILLED when nothing was offered and a state reason says
	 * why, WORK_QUEUED when nothing was offered yet without a reason, WORK_ERROR for a response without work id.
	 *
	 * @param response the match response read from the space
	 * @return the action type of the response
	 */
	public static ActionType findActionType(MatchResponse response) {
		if (response == null || response.getWorkId() == null) {
			return ActionType.WORK_ERROR;
		}
		if (response.getResourceMap() != null && !response.getResourceMap().isEmpty()) {
			return ActionType.RESOURCE_WORK_OFFER;
		}
		Map<Integer, ServiceEntry> serviceMap = response.getServiceMap();
		if (serviceMap != null) {
			for (ServiceEntry service : serviceMap.values()) {
				if (service != null && service.getResourceList() != null && !service.getResourceList().isEmpty()) {
					return ActionType.WORK_OFFER;
				}
			}
		}
		return response.getStateReason() != null ? ActionType.WORK_UNFULFILLED : ActionType.WORK_QUEUED;
	}
}
