/*
 * Extends a match request with an optional match type for the synchronous match service; the three
 * class-level constraints check single, multi and group resource requests as whole objects.
 */
package com.jaltatia.ingensg.ce.wa.imrest.common.model;

import com.jaltatia.ingensg.ce.wa.imrest.common.model.vailidation.constraints.ValidGroupResource;
import com.jaltatia.ingensg.ce.wa.imrest.common.model.vailidation.constraints.ValidMultiResource;
import com.jaltatia.ingensg.ce.wa.imrest.common.model.vailidation.constraints.ValidSingleResource;

import io.swagger.annotations.ApiModelProperty;

/**
 * Defines a Jersey Request for the synchronous Match Service.
 *
 */
@ValidSingleResource
@ValidMultiResource
@ValidGroupResource
public class MatchRequestSync extends MatchRequest
{
	// @formatter:off

	@ApiModelProperty(
	    value = "Whether a MULTI_RESOURCE or GROUP_RESOURCE request accepts fewer resources than requested."
	        + " Not allowed for SINGLE_RESOURCE; FULL when not given",
	    required = false,
	    allowableValues = "PARTIAL, FULL",
	    position = 6
	)
	private String matchType;

	// @formatter:on

	public String getMatchType()
	{
		// Returns the string as posted, null when not given; the field's documentation treats that
		// case as FULL.
		return matchType;
	}

	public void setMatchType(String matchType)
	{
		this.matchType = matchType;
	}

}
