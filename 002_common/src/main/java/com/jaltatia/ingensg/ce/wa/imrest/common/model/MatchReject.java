/*
 * Carries a request to reject offered work: the one resource doing the rejecting, an optional map
 * of up to six services, a reason string and an optional correlation id. All rules are declared as
 * Bean Validation annotations, so nothing is checked until a validator runs over the object, and
 * the setters store whatever they are given.
 */
package com.jaltatia.ingensg.ce.wa.imrest.common.model;

import com.jaltatia.ingensg.ce.wa.imrest.common.model.vailidation.constraints.EnumValue;
import com.jaltatia.ingensg.ce.wa.imrest.common.model.vailidation.constraints.ValidService;
import com.jaltatia.ingensg.ce.wa.imrest.common.model.vailidation.constraints.ValidSpecifiedResource;
import com.jaltatia.ingensg.wa.common.im.RejectReason;

import io.swagger.annotations.ApiModelProperty;

import java.util.Map;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * Defines a Jersey Request to Reject MSWA work
 *
 */
@ValidSpecifiedResource
public class MatchReject
{

	// @formatter:off
	
	@ApiModelProperty(
	    value = "CorrelationId used to correlate a request witha response", 
	    required = false, 
	    position = 7
	)
	private String correlationId;

	/**
	 * NotNull and Size together demand exactly one entry: a null map fails on NotNull, an empty
	 * map or two entries fail on Size, and Valid cascades validation into the Resource value.
	 */
	@ApiModelProperty(
	    value = "Resource we want to reject", 
	    required = true, 
	    notes = "min = 1, max = 1", 
	    position = 3
	)
	@NotNull(
	    message = "The resourceMap cannot be null"
	)
	@Size(
	    min = 1, 
	    max = 1, 
	    message = "Only a single entry is permitted in the resource map. This is to specify the resource being rejected"
	)
	@Valid
	private Map<Integer, Resource> resourceMap;
	
	/**
	 * There is no NotNull here, and Size treats null as valid, so a missing service map passes; an
	 * empty map is inside the 0 to 6 range, while seven entries fail.
	 */
	@ApiModelProperty(
	    value = "Ordered Map of Services we want to update", 
	    required = true, 
	    notes = "min = 1, max = 6", 
	    position = 4
	)
	@Size(
	    min = 0, 
	    max = 6, 
	    message = "A maximum of {max} services are permitted within the service map"
	)
	@ValidService
	private Map<Integer, Service> serviceMap;
	
	/**
	 * The reason is kept as a String rather than as the RejectReason enum type; the EnumValue
	 * annotation names RejectReason as its enum class.
	 */
	@ApiModelProperty(
	    value = "Reason code used in reject API calls", 
	    required = true,
        allowableValues = "NO_REASON, RESOURCE_BUSY, RESOURCE_DECLINE, NO_ANSWER, ROUTE_FAILED", 
        position = 6
    )	  
	@EnumValue(enumClass = RejectReason.class)
	private String reason;
	
	// @formatter:on

	public String getCorrelationId()
	{
		return correlationId;
	}

	public void setCorrelationId(String correlationId)
	{
		this.correlationId = correlationId;
	}

	public Map<Integer, Resource> getResourceMap()
	{
		return resourceMap;
	}

	public void setResourceMap(Map<Integer, Resource> resourceMap)
	{
		this.resourceMap = resourceMap;
	}

	public Map<Integer, Service> getServiceMap()
	{
		return serviceMap;
	}

	public void setServiceMap(Map<Integer, Service> serviceMap)
	{
		this.serviceMap = serviceMap;
	}

	public String getReason()
	{
		return reason;
	}

	public void setReason(String reason)
	{
		this.reason = reason;
	}

	@Override
	public String toString()
	{
		// Lists every field by reflection in short-prefix style, giving output of the form
		// MatchReject[correlationId=...,resourceMap=...,serviceMap=...,reason=...].
		return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
	}

}
