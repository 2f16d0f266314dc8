/*
 * Stand-in for the work-assignment server's im library (com.jaltatia.ingensg.wa.common.im), which is not available.
 * Only the members this product calls are declared.
 */
package com.jaltatia.ingensg.wa.common.im.space.entries;

import java.util.List;
import java.util.Map;

/**
 * A service of a piece of work in the space, with the matched resources and the service metrics.
 */
public class ServiceEntry {

	private Map<String, List<String>> attributes;
	private Integer priority;
	private Integer rank;
	private Integer resourceCount;
	private Integer minProficiency;
	private Integer maxProficiency;
	private List<Map<String, String>> resourceList;
	private Map<String, String> metrics;
	private long considerAfter;
	private Map<String, String> properties;

	public Map<String, List<String>> getAttributes() {
		return attributes;
	}

	public void setAttributes(Map<String, List<String>> attributes) {
		this.attributes = attributes;
	}

	public Integer getPriority() {
		return priority;
	}

	public void setPriority(Integer priority) {
		this.priority = priority;
	}

	public Integer getRank() {
		return rank;
	}

	public void setRank(Integer rank) {
		this.rank = rank;
	}

	public Integer getResourceCount() {
		return resourceCount;
	}

	public void setResourceCount(Integer resourceCount) {
		this.resourceCount = resourceCount;
	}

	public Integer getMinProficiency() {
		return minProficiency;
	}

	public void setMinProficiency(Integer minProficiency) {
		this.minProficiency = minProficiency;
	}

	public Integer getMaxProficiency() {
		return maxProficiency;
	}

	public void setMaxProficiency(Integer maxProficiency) {
		this.maxProficiency = maxProficiency;
	}

	public List<Map<String, String>> getResourceList() {
		return resourceList;
	}

	public void setResourceList(List<Map<String, String>> resourceList) {
		this.resourceList = resourceList;
	}

	public Map<String, String> getMetrics() {
		return metrics;
	}

	public void setMetrics(Map<String, String> metrics) {
		this.metrics = metrics;
	}

	public long getConsiderAfter() {
		return considerAfter;
	}

	public void setConsiderAfter(long considerAfter) {
		this.considerAfter = considerAfter;
	}

	public Map<String, String> getProperties() {
		return properties;
	}

	public void setProperties(Map<String, String> properties) {
		this.properties = properties;
	}
}
