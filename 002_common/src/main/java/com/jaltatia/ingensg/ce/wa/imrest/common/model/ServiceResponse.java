/*
 * Carries the result for one service of a match: the attributes it was matched against, its
 * metrics, and the resources found, each resource given as its own identifying-data map.
 */
package com.jaltatia.ingensg.ce.wa.imrest.common.model;

import io.swagger.annotations.ApiModelProperty;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class ServiceResponse {

    @ApiModelProperty(value = "Service attributes matched against", required = true)
    private Map<String, List<String>> attributes;

    @ApiModelProperty(value = "Metrics of the service", required = true)
    private Map<String, String> metrics;

    /**
     * One map per matched resource, in the same shape as the map in Resource and ResourceResponse;
     * the order is the order the list was set with.
     */
    @ApiModelProperty(value = "Resources matched for the service, each given by its identifying data", required = true)
    private List<Map<String, String>> resourceList;

    public Map<String, List<String>> getAttributes() {
        return attributes;
    }

    public void setAttributes(Map<String, List<String>> attributes) {
        this.attributes = attributes;
    }

    public Map<String, String> getMetrics() {
        return metrics;
    }

    public void setMetrics(Map<String, String> metrics) {
        this.metrics = metrics;
    }

    public List<Map<String, String>> getResourceList() {
        return resourceList;
    }

    public void setResourceList(List<Map<String, String>> resourceList) {
        this.resourceList = resourceList;
    }

    @Override
    public String toString() {
        // The nested list and maps are printed through their own toString methods.
        return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }
}
