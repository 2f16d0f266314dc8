/*
 * Asynchronous form of the match request: to the inherited matching fields it adds where and how
 * the response is delivered, plus a correlation id. RequestJsonBuilder reads ASYNC input into this
 * class, and JsonIgnoreProperties drops unknown JSON properties even for a mapper that would
 * otherwise fail on them.
 */
package com.jaltatia.ingensg.ce.wa.imrest.common.model;

import com.jaltatia.ingensg.ce.wa.imrest.common.model.vailidation.constraints.ValidCallbackURL;
import com.jaltatia.ingensg.ce.wa.imrest.common.model.vailidation.constraints.ValidSingleResource;
import com.jaltatia.ingensg.ce.wa.imrest.common.model.vailidation.constraints.ValidURL;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import io.swagger.annotations.ApiModelProperty;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.Pattern;

/**
 * Defines a Jersey Request for the Match Service.
 *
 */
@ValidCallbackURL
@ValidSingleResource
@JsonIgnoreProperties(
    ignoreUnknown = true
)
public class MatchRequestAsync extends MatchRequest
{
    // @formatter:off

    @ApiModelProperty(
        value = "URI used to send async responses back to. Only used in async requests", 
        required = true, 
        notes = "Must be a valid URI", 
        position = 5
    )
    @NotNull(
        message = "callbackUrl cannot be null"
    )
    @ValidURL(
        message = "Invalid callback URL"
    )
    private String callbackUrl;

    /**
     * Pattern treats null as valid, so a missing callbackMechanism passes validation; a non-null
     * value must equal SimpleSDK or EventingFramework in full, so lowercase or padded text fails.
     */
    @ApiModelProperty(
        value = "Callback mechanism used to distinguish between types of callback destination", 
        required = true,
        allowableValues = "SimpleSDK, EventingFramework", 
        position = 6
    )
    @Pattern(
        regexp = "SimpleSDK|EventingFramework",
        message = "The provided callback mechanism must be one of SimpleSDK or EventingFramework"
    )
    private String callbackMechanism;
    
    
    /**
     * No constraint is declared on correlationId, so it may be null or empty when validated.
     */
    @ApiModelProperty(
        value = "CorrelationId used to identify ACD instance and must be set when invoking Eventing Framework", 
        required = false, 
        position = 7
    )
    private String correlationId;

    // @formatter:on

    public String getCallbackUrl()
    {
        return callbackUrl;
    }

    public void setCallbackUrl(String callbackUrl)
    {
        this.callbackUrl = callbackUrl;
    }

    public void setCallbackMechanism(String callbackMechanism)
    {
        this.callbackMechanism = callbackMechanism;
    }

    public String getCallbackMechanism()
    {
        return callbackMechanism;
    }

    public void setCorrelationId(String correlationId)
    {
        this.correlationId = correlationId;
    }

    /**
     * toString is inherited from MatchRequest, whose reflection walk also prints these three
     * fields.
     */
    public String getCorrelationId()
    {
        return correlationId;
    }

}
