/*
 * Plain response model for the match service, holding an action type, a work id, a work-request
 * id, a state reason, and maps of resource and service responses keyed by integer. No validation
 * annotations are declared, so the required flags and allowable values on ApiModelProperty only
 * feed the generated API documentation; any field may be null and actionType may hold any string.
 */
package com.jaltatia.ingensg.ce.wa.imrest.common.model;

import io.swagger.annotations.ApiModelProperty;

import java.util.Map;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * Defines a Jersey Response from the Match Service.
 *
 */
public class MatchResponse
{

	// @formatter:off

	@ApiModelProperty(
	    value = "The state of the match request",
	    required = true, 
	    allowableValues = "WORK_OFFER, RESOURCE_WORK_OFFER,"
	        + " WORK_QUEUED, WORK_UNFULFILLED, WORK_ERROR"
	)
	private String actionType;

	@ApiModelProperty(
	    value = "Unique identfier for the match request", 
	    required = true
	)
	private String workId;

	@ApiModelProperty(
	    value = "Reason for the Queued or Offer", 
	    required = true
	)
	private String stateReason;

	/**
	 * The declared Map type promises no iteration order; any ordering depends on the Map
	 * implementation passed to the setter.
	 */
	@ApiModelProperty(
	    value = "Ordered Map of Resource responses", 
	    required = true
	)
	private Map<Integer, ResourceResponse> resourceResponseMap;

	@ApiModelProperty(
	    value = "Ordered Map of Service responses", 
	    required = true
	)
	private Map<Integer, ServiceResponse> serviceResponseMap;

	@ApiModelProperty(
	    value = "Unique identfier used as a session identifier to"
	        + " track overarching contact across the solution", 
	    required = true
	)
	private String workRequestId;

	// @formatter:on

	public String getActionType()
	{
		return actionType;
	}

	public void setActionType(String actionType)
	{
		this.actionType = actionType;
	}

	public String getWorkId()
	{
		return workId;
	}

	public void setWorkId(String workId)
	{
		this.workId = workId;
	}

	public String getStateReason()
	{
		return stateReason;
	}

	public void setStateReason(String stateReason)
	{
		this.stateReason = stateReason;
	}

	public Map<Integer, ResourceResponse> getResourceResponseMap()
	{
		return resourceResponseMap;
	}

	public void setResourceResponseMap(Map<Integer, ResourceResponse> resourceResponseMap)
	{
		this.resourceResponseMap = resourceResponseMap;
	}

	public Map<Integer, ServiceResponse> getServiceResponseMap()
	{
		return serviceResponseMap;
	}

	/**
	 * The setter keeps the caller's map reference, so later changes the caller makes to that map
	 * show through the getter.
	 */
	public void setServiceResponseMap(Map<Integer, ServiceResponse> serviceResponseMap)
	{
		this.serviceResponseMap = serviceResponseMap;
	}

	public String getWorkRequestId()
	{
		return workRequestId;
	}

	public void setWorkRequestId(String workRequestId)
	{
		this.workRequestId = workRequestId;
	}

	@Override
	public String toString()
	{
		// Prints every field by reflection, including the full contents of both maps through their
		// own toString.
		return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
	}

}
