/*
 * Stand-in for the work-assignment server's im library (com.jaltatia.ingensg.wa.common.im), which is not available.
 * Only the members this product calls are declared.
 */
package com.jaltatia.ingensg.wa.common.im.space.entries;

import java.util.Map;

/**
 * Space entry of an action (e.g. WORK_ADD) on a piece of work.
 */
public class WorkActionEntry {

	private String actionType;
	private String workId;
	private String requestId;
	private Boolean async;
	private String templateFlag;
	private Map<Integer, ServiceEntry> serviceMap;

	public String getActionType() {
		return actionType;
	}

	public void setActionType(String actionType) {
		this.actionType = actionType;
	}

	public String getWorkId() {
		return workId;
	}

	public void setWorkId(String workId) {
		this.workId = workId;
	}

	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public Boolean getAsync() {
		return async;
	}

	public void setAsync(Boolean async) {
		this.async = async;
	}

	public String getTemplateFlag() {
		return templateFlag;
	}

	public void setTemplateFlag(String templateFlag) {
		this.templateFlag = templateFlag;
	}

	public Map<Integer, ServiceEntry> getServiceMap() {
		return serviceMap;
	}

	public void setServiceMap(Map<Integer, ServiceEntry> serviceMap) {
		this.serviceMap = serviceMap;
	}
}
