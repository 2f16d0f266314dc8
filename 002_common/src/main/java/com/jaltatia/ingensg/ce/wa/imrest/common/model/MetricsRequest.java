/*
 * Holds a request for metrics on one to six services, each described by a ServiceMetrics entry
 * under an integer key, plus an optional caller-supplied id.
 */
package com.jaltatia.ingensg.ce.wa.imrest.common.model;

import io.swagger.annotations.ApiModelProperty;

import java.util.Map;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class MetricsRequest {

    @ApiModelProperty(value = "Identfier for the metrics request", required = false)
    private String id;

    @ApiModelProperty(value = "Ordered Map of Services we want to retrieve metrics for", required = true, notes = "min = 1, max = 6")
    @NotNull(message = "The service map cannot be null")
    @Size(min = 1, max = 6, message = "A minimum of {min} and a maximum of {max} services are permitted within the service map")
    @Valid
    private Map<Integer, ServiceMetrics> serviceMap;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Map<Integer, ServiceMetrics> getServiceMap() {
        return serviceMap;
    }

    public void setServiceMap(Map<Integer, ServiceMetrics> serviceMap) {
        this.serviceMap = serviceMap;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }
}
