/*
 * Carries the result of a metrics request: the request's identifier and a map of per-service
 * ServiceMetricsResponse values under integer keys. It has no validation constraints; the Swagger
 * annotations only document the fields.
 */
package com.jaltatia.ingensg.ce.wa.imrest.common.model;

import io.swagger.annotations.ApiModelProperty;

import java.util.Map;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class MetricsResponse {

    @ApiModelProperty(value = "Unique identfier for the metrics request", required = true)
    private String requestId;

    @ApiModelProperty(value = "Ordered Map of Service's Metrics", required = true)
    private Map<Integer, ServiceMetricsResponse> serviceMetricsResponseMap;

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public Map<Integer, ServiceMetricsResponse> getServiceMetricsResponseMap() {
        return serviceMetricsResponseMap;
    }

    public void setServiceMetricsResponseMap(Map<Integer, ServiceMetricsResponse> serviceMetricsResponseMap) {
        this.serviceMetricsResponseMap = serviceMetricsResponseMap;
    }

    @Override
    public String toString() {
        // Values come from reflection, so the map is printed through its own toString.
        return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }
}
