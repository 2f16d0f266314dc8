/*
 * Reports the outcome of a resource query: an identifier for the work item, the ordering used, and
 * a map of ServiceResponse values under integer keys. It is a plain data holder with no validation
 * constraints and a reflective toString.
 */
package com.jaltatia.ingensg.ce.wa.imrest.common.model;

import io.swagger.annotations.ApiModelProperty;

import java.util.Map;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class QueryResourceResponse {

    @ApiModelProperty(value = "Unique identfier for the match request", required = true)
    private String workId;

    /**
     * Stored as a free-form string; the allowable values only document the expected keys and are
     * not enforced here.
     */
    @ApiModelProperty(value = "Ordering to use when querying resources", required = true, allowableValues = "LEAST_OCCUPIED, AVAILABILITY, PROFICIENCY")
    private String ordering;

    @ApiModelProperty(value = "Service queried against", required = true)
    private Map<Integer, ServiceResponse> serviceResponseMap;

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

    public Map<Integer, ServiceResponse> getServiceResponseMap() {
        return serviceResponseMap;
    }

    public void setServiceResponseMap(Map<Integer, ServiceResponse> serviceResponseMap) {
        this.serviceResponseMap = serviceResponseMap;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }
}
