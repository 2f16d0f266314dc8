/*
 * Stand-in for the work-assignment server's im library (com.jaltatia.ingensg.wa.common.im), which is not available.
 * Only the members this product calls are declared.
 */
package com.jaltatia.ingensg.wa.common.im.space.entries;

import java.util.Map;

/**
 * A resource (agent) in the space: its identifying data and its metrics.
 */
public class ResourceEntry {

	private Map<String, String> resource;
	private Map<String, String> metrics;

	public Map<String, String> getResource() {
		return resource;
	}

	public void setResource(Map<String, String> resource) {
		this.resource = resource;
	}

	public Map<String, String> getMetrics() {
		return metrics;
	}

	public void setMetrics(Map<String, String> metrics) {
		this.metrics = metrics;
	}
}
