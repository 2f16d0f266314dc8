/*
 * Carries one matched resource in a response: its identifying data and its metrics, both as
 * string-to-string maps.
 */
package com.jaltatia.ingensg.ce.wa.imrest.common.model;

import io.swagger.annotations.ApiModelProperty;

import java.util.Map;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class ResourceResponse {

    @ApiModelProperty(value = "Data identifying the matched resource", required = true)
    private Map<String, String> resource;

    /**
     * Metric values stay strings here; no parsing into numbers happens in this class.
     */
    @ApiModelProperty(value = "Metrics of the matched resource", required = true)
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

    @Override
    public String toString() {
        // Reflection-based, so output looks like ResourceResponse[resource={...},metrics={...}]
        // and picks up any field added later.
        return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }
}
