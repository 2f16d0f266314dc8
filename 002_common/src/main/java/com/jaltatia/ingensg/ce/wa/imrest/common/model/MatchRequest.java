/*
 * Abstract base holding the matching fields shared by the concrete request types;
 * RequestJsonBuilder reads incoming JSON into a subclass such as MatchRequestAsync or
 * MatchRequestSync. After reading, RequestJsonBuilder uses taskType to decide which service
 * attributes to null out: priority and rank for MULTI_RESOURCE or GROUP_RESOURCE, and for
 * SINGLE_RESOURCE any resourceCount other than 1 plus the sync matchType. Constraints are Bean
 * Validation annotations, so they apply only when a validator runs.
 */
package com.jaltatia.ingensg.ce.wa.imrest.common.model;

import com.jaltatia.ingensg.ce.wa.imrest.common.model.vailidation.constraints.EnumValue;
import com.jaltatia.ingensg.ce.wa.imrest.common.model.vailidation.constraints.ValidProficiencyRange;
import com.jaltatia.ingensg.ce.wa.imrest.common.model.vailidation.constraints.ValidService;
import com.jaltatia.ingensg.ce.wa.imrest.common.model.vailidation.constraints.ValidSpecifiedResource;
import com.jaltatia.ingensg.wa.common.im.TaskType;

import io.swagger.annotations.ApiModelProperty;

import java.util.Map;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Pattern;
import javax.validation.constraints.Size;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * Defines a Jersey Request for the Match Service.
 *
 */
@ValidSpecifiedResource
public abstract class MatchRequest
{
	// @formatter:off
	
	@ApiModelProperty(
	    value = "Strategy to use when matching", 
	    required = true,
	    allowableValues = "RSSMostIdle, RSSOccupancy", 
	    position = 1
	)
    @NotNull(
	    message = "The strategy cannot be null"
	)
    @Pattern(
	    regexp = "RSSMostIdle|RSSOccupancy",
	    message = "The provided strategy must be one of RSSMostIdle or RSSOccupancy"
	)
	private String strategy;
    
	/**
	 * RequestJsonBuilder compares taskType as a plain string, so a null or any other value,
	 * MULTI_RESOURCE_QUERY included, leaves every service attribute untouched; the case and
	 * spelling must match exactly.
	 */
	@ApiModelProperty(
	    value = "Used to return a single resource for Q2M or Muliple resource for TeamBuilder", 
	    required = true,
	    allowableValues = "SINGLE_RESOURCE, MULTI_RESOURCE,"
	        + " GROUP_RESOURCE, MULTI_RESOURCE_QUERY", 
	    position = 2, 
	    dataType = "com.jaltatia.ingensg.wa.common.im.TaskType"
	)
	@EnumValue(enumClass = TaskType.class)
	private String taskType;
	
	@ApiModelProperty(
	    value = "workRequestId is used as a session identifier to"
	        + " track overarching contact across the solution", 
	    required = true, 
	    position = 3
	)
    @NotNull(
	    message = "The workRequestId cannot be null"
	)
	private String workRequestId;
	
	/**
	 * Size allows zero to three entries and lets a null map through; Valid cascades validation
	 * into each Resource value.
	 */
	@ApiModelProperty(
	    value = "Ordered Map of Resources we want to match against", 
	    required = true,
	    notes = "min = 0, max = 3", 
	    position = 4
	)
    @Size(
	    min = 0,
	    max = 3,
        message = "A maximum of {max} resources are permitted within the resource map"
	)
    @Valid
	private Map<Integer, Resource> resourceMap;
	
	/**
	 * The map may be null, and both RequestJsonBuilder branches allow for that, the
	 * SINGLE_RESOURCE branch by iterating an empty map instead. For example, a SINGLE_RESOURCE
	 * service with resourceCount 2 has it rewritten to null, while a count of 1 or null is kept.
	 */
	@ApiModelProperty(
	    value = "Ordered Map of Services we want to match against", 
	    required = true,
	    notes = "max = 6", 
	    position = 5)
    @Size(max = 6, 
        message = "A maximum of {max} services are permitted within the service map"
    )
    @Valid 
    @ValidService
    @ValidProficiencyRange
	private Map<Integer, Service> serviceMap;
	
	// @formatter:on

	public String getStrategy()
	{
		return strategy;
	}

	public void setStrategy(String strategy)
	{
		this.strategy = strategy;
	}

	public String getTaskType()
	{
		return taskType;
	}

	public void setTaskType(String taskType)
	{
		this.taskType = taskType;
	}

	public String getWorkRequestId()
	{
		return workRequestId;
	}

	public void setWorkRequestId(String workRequestId)
	{
		this.workRequestId = workRequestId;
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

	@Override
	public String toString()
	{
		// reflectionToString walks up the class hierarchy, so a subclass instance prints its own
		// fields together with these, under the subclass name.
		return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
	}

}
