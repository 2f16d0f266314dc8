/*
 * Stand-in for the work-assignment server's im library (com.jaltatia.ingensg.wa.common.im), which is not available.
 * Only the members this product calls are declared.
 */
package com.jaltatia.ingensg.wa.common.im.space.entries;

import java.util.Map;

/**
 * Space entry holding the result of a match: the offered resources per service, or why none was offered.
 */
public class MatchResponse {

	private String workId;
	private String workRequestId;
	private String stateReason;
	private Map<Integer, ResourceEntry> resourceMap;
	private Map<Integer, ServiceEntry> serviceMap;

	public String getWorkId() {
		return workId;
	}

	public void setWorkId(String workId) {
		this.workId = workId;
	}

	public String getWorkRequestId() {
		return workRequestId;
	}

	public void setWorkRequestId(String workRequestId) {
		this.workRequestId = workRequestId;
	}

	public String getStateReason() {
		return stateReason;
	}

	public void setStateReason(String stateReason) {
		this.stateReason = stateReason;
	}

	public Map<Integer, ResourceEntry> getResourceMap() {
		return resourceMap;
	}

	public void setResourceMap(Map<Integer, ResourceEntry> resourceMap) {
		this.resourceMap = resourceMap;
	}

	public Map<Integer, ServiceEntry> getServiceMap() {
		return serviceMap;
	}

	public void setServiceMap(Map<Integer, ServiceEntry> serviceMap) {
		this.serviceMap = serviceMap;
	}
}
