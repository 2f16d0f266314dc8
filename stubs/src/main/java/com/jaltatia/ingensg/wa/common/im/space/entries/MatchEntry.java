/*
 * Stand-in for the work-assignment server's im library (com.jaltatia.ingensg.wa.common.im), which is not available.
 * Only the members this product calls are declared.
 */
package com.jaltatia.ingensg.wa.common.im.space.entries;

import com.jaltatia.ingensg.wa.common.im.TaskType;
import com.jaltatia.ingensg.wa.common.im.TemplateFlag;
import java.util.Map;

/**
 * What the space entries of a match request, update or reject have in common: the work, the request, the matching
 * strategy and the services and resources asked for.
 */
public abstract class MatchEntry {

	private String workId;
	private String workRequestId;
	private String correlationId;
	private TemplateFlag templateFlag;
	private String spaceId;
	private String strategy;
	private TaskType taskType;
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

	public String getCorrelationId() {
		return correlationId;
	}

	public void setCorrelationId(String correlationId) {
		this.correlationId = correlationId;
	}

	public TemplateFlag getTemplateFlag() {
		return templateFlag;
	}

	public void setTemplateFlag(TemplateFlag templateFlag) {
		this.templateFlag = templateFlag;
	}

	public String getSpaceId() {
		return spaceId;
	}

	public void setSpaceId(String spaceId) {
		this.spaceId = spaceId;
	}

	public String getStrategy() {
		return strategy;
	}

	public void setStrategy(String strategy) {
		this.strategy = strategy;
	}

	public TaskType getTaskType() {
		return taskType;
	}

	public void setTaskType(TaskType taskType) {
		this.taskType = taskType;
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
