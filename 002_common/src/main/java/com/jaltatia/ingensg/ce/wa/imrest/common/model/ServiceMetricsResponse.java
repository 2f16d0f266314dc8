/*
 * Carries the metrics of one service together with the service attributes and the optional
 * priority they were computed for; the class only stores values, and toString prints every field
 * by reflection.
 */
package com.jaltatia.ingensg.ce.wa.imrest.common.model;

import io.swagger.annotations.ApiModelProperty;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * Metrics of one service of a metrics request. Lists every property the metrics service sends: readers with
 * strict unknown-property handling (Jackson 1 by default) fail on any other.
 */
public class ServiceMetricsResponse {

    /**
     * Each attribute name maps to a list, so one attribute can carry several values.
     */
    @ApiModelProperty(value = "Attributes of the service the metrics are for", required = true)
    private Map<String, List<String>> attributes;

    /**
     * Boxed so an absent priority stays null instead of becoming 0.
     */
    @ApiModelProperty(value = "The priority the metrics are for", required = false)
    private Integer priority;

    /**
     * Values are strings keyed by the metric names given in notes; the class does not parse or
     * check them.
     */
    @ApiModelProperty(value = "Metrics of the service", required = true, notes = "EWT, ResourceStaffedCount, ResourceReadyCount,"
            + " ResourceBusyCount, ProcessingWorkCount, WaitingWorkCount, CompletedWorkCount, OldestWorkWaiting,"
            + " ServiceOccupancy, RollingASA")
    private Map<String, String> metrics;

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

    public Map<String, String> getMetrics() {
        return metrics;
    }

    public void setMetrics(Map<String, String> metrics) {
        this.metrics = metrics;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }
}
