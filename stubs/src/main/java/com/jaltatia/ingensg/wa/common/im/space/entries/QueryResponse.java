/*
 * Stand-in for the work-assignment server's im library (com.jaltatia.ingensg.wa.common.im), which is not available.
 * Only the members this product calls are declared.
 */
package com.jaltatia.ingensg.wa.common.im.space.entries;

import java.util.Map;

/**
 * Space entry answering a QueryRequest.
 */
public class QueryResponse {

	private String workId;
	private String ordering;
	private Map<Integer, ServiceEntry> serviceMap;

	public String getWorkId() {
		return workId;
	}

	public void setWorkId(String workId) {
		this.workId = workId;
	}

	public String getOrdering() {
		return ordering;
	}

	public void setOrdering(String ordering) {
		this.ordering = ordering;
	}

	public Map<Integer, ServiceEntry> getServiceMap() {
		return serviceMap;
	}

	public void setServiceMap(Map<Integer, ServiceEntry> serviceMap) {
		this.serviceMap = serviceMap;
	}
}
