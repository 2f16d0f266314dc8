/*
 * Holds the body of a match update request: where and by which mechanism asynchronous results go
 * back, an optional correlation id, and maps of services and resources keyed by integers. Field
 * annotations apply per-field rules through Bean Validation, while the two class-level constraints
 * are evaluated against the object as a whole. The class itself has no logic beyond plain
 * accessors and a reflective toString.
 */
package com.jaltatia.ingensg.ce.wa.imrest.common.model;

import com.jaltatia.ingensg.ce.wa.imrest.common.model.vailidation.constraints.ValidProficiencyRange;
import com.jaltatia.ingensg.ce.wa.imrest.common.model.vailidation.constraints.ValidRequestUpdate;
import com.jaltatia.ingensg.ce.wa.imrest.common.model.vailidation.constraints.ValidService;
import com.jaltatia.ingensg.ce.wa.imrest.common.model.vailidation.constraints.ValidSpecifiedResource;
import com.jaltatia.ingensg.ce.wa.imrest.common.model.vailidation.constraints.ValidURL;

import io.swagger.annotations.ApiModelProperty;

import java.util.Map;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Pattern;
import javax.validation.constraints.Size;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * Class-level constraints receive the whole request, so they can relate several fields to one
 * another rather than checking one value alone.
 */
@ValidRequestUpdate
@ValidSpecifiedResource
public class MatchUpdateRequest {

    @ApiModelProperty(value = "URI used to send async responses back to. Only used in async requests", required = true, notes = "Must be a valid URI", position = 5)
    @NotNull(message = "callbackUrl cannot be null")
    @ValidURL(message = "Invalid callback URL")
    private String callbackUrl;

    @ApiModelProperty(value = "Callback mechanism used to distinguish between types of callback destination", required = true, allowableValues = "SimpleSDK, EventingFramework", position = 6)
    @NotNull(message = "The callback mechanism can not be null")
    @Pattern(regexp = "SimpleSDK|EventingFramework", message = "The provided callback mechanism must be one of SimpleSDK or EventingFramework")
    private String callbackMechanism;

    /**
     * No constraints apply, so a null or empty value passes field validation.
     */
    @ApiModelProperty(value = "CorrelationId used to identify ACD instance and must be set when invoking Eventing Framework", required = false, position = 7)
    private String correlationId;

    @ApiModelProperty(value = "Ordered Map of Services we want to update", required = true, notes = "min = 1, max = 6", position = 4)
    @Size(min = 0, max = 6, message = "A maximum of {max} services are permitted within the service map")
    @Valid
    @ValidService
    @ValidProficiencyRange
    private Map<Integer, Service> serviceMap;

    @ApiModelProperty(value = "Ordered Map of Resources we want to match against", required = true, notes = "min = 0, max = 3", position = 3)
    @Size(min = 0, max = 3, message = "A maximum of {max} resources are permitted within the resource map")
    @Valid
    private Map<Integer, Resource> resourceMap;

    public String getCallbackUrl() {
        return callbackUrl;
    }

    public void setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
    }

    public String getCallbackMechanism() {
        return callbackMechanism;
    }

    public void setCallbackMechanism(String callbackMechanism) {
        this.callbackMechanism = callbackMechanism;
    }

    public Map<Integer, Service> getServiceMap() {
        return serviceMap;
    }

    public void setServiceMap(Map<Integer, Service> serviceMap) {
        this.serviceMap = serviceMap;
    }

    public String getCorrelationId() {
        return correlationId;
    }

    public void setCorrelationId(String correlationId) {
        this.correlationId = correlationId;
    }

    public Map<Integer, Resource> getResourceMap() {
        return resourceMap;
    }

    public void setResourceMap(Map<Integer, Resource> resourceMap) {
        this.resourceMap = resourceMap;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }

}
