/*
 * Holds a query for resources against a service map, together with an ordering key. Field
 * constraints check the ordering value and that the map is present, and the class-level
 * @ValidQueryResource constraint is evaluated against the whole object.
 */
package com.jaltatia.ingensg.ce.wa.imrest.common.model;

import com.jaltatia.ingensg.ce.wa.imrest.common.model.vailidation.constraints.ValidQueryResource;

import io.swagger.annotations.ApiModelProperty;

import java.util.Map;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Pattern;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

@ValidQueryResource
public class QueryResourceRequest {

    /**
     * The whole string must equal one of the three keys, case-sensitively, so for example
     * least_occupied fails.
     */
    @ApiModelProperty(value = "Ordering to use when querying resources", required = true, allowableValues = "LEAST_OCCUPIED, AVAILABILITY, PROFICIENCY", position = 1)
    @NotNull(message = "The ordering cannot be null")
    @Pattern(regexp = "LEAST_OCCUPIED|AVAILABILITY|PROFICIENCY", message = "The provided ordering key must be one of LEAST_OCCUPIED, AVAILABILITY or PROFICIENCY")
    private String ordering;

    @ApiModelProperty(value = "Service we want to query against", required = true, notes = "must not be null", position = 2)
    @NotNull(message = "The service cannot be null")
    @Valid
    private Map<Integer, Service> serviceMap;

    public String getOrdering() {
        return ordering;
    }

    public void setOrdering(String ordering) {
        this.ordering = ordering;
    }

    public Map<Integer, Service> getServiceMap() {
        return serviceMap;
    }

    public void setServiceMap(Map<Integer, Service> serviceMap) {
        this.serviceMap = serviceMap;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }

}
