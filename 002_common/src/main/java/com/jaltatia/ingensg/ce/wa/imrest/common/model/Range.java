/*
 * Models a proficiency range of two bounds, each validated to lie between 1 and 16, with helpers
 * that return the lower and upper bound whichever way round the bounds were supplied.
 */
package com.jaltatia.ingensg.ce.wa.imrest.common.model;

import io.swagger.annotations.ApiModelProperty;

import javax.validation.constraints.Max;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;
import javax.xml.bind.annotation.XmlTransient;

public class Range {

    @ApiModelProperty(value = "The starting value in the proficiency range", required = true)
    @NotNull(message = "The starting value in the proficiency range cannot be null")
    @Min(value = 1, message = "The minimum starting value in the proficiency range is {value}")
    @Max(value = 16, message = "The maximum starting value in the proficiency range is {value}")
    private Integer from;

    @ApiModelProperty(value = "The ending value in the proficiency range", required = true)
    @NotNull(message = "The ending value in the proficiency range cannot be null")
    @Min(value = 1, message = "The minimum ending value in the proficiency range is {value}")
    @Max(value = 16, message = "The maximum ending value in the proficiency range is {value}")
    private Integer to;

    public Integer getFrom() {
        return from;
    }

    public void setFrom(Integer from) {
        this.from = from;
    }

    public Integer getTo() {
        return to;
    }

    public void setTo(Integer to) {
        this.to = to;
    }

    // Lower bound, whichever order from and to were given in
    @XmlTransient
    public Integer getMin() {
        // Unboxing needs both from and to to be non-null, otherwise a NullPointerException is
        // thrown; with from 12 and to 3 this returns 3 and getMax returns 12.
        return (to < from) ? to : from;
    }

    // Upper bound, whichever order from and to were given in
    @XmlTransient
    public Integer getMax() {
        // Equal bounds, such as 5 and 5, give 5 from both helpers.
        return (to < from) ? from : to;
    }

}
