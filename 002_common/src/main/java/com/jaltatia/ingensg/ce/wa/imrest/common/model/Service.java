/*
 * Describes one requested service: attribute categories mapped to lists of values, plus priority,
 * rank, resource count and a preferred proficiency window. Bean Validation bounds priority to 1
 * through 10 and resourceCount to at least 1, while rank and the proficiency fields carry no
 * constraints. A nested Builder assembles an instance step by step and returns a ValuesBuilder
 * after each attribute category is added, so calls chain as category, then values, then back to
 * the Builder.
 */
package com.jaltatia.ingensg.ce.wa.imrest.common.model;

import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.validation.constraints.Max;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class Service {

    @ApiModelProperty(value = "List of service attributes used to match against", required = true, notes = "min = 1, max = 10")
    @NotNull(message = "The attribute list cannot be null")
    private Map<String, List<String>> attributes;

    @ApiModelProperty(value = "The priority of this Service request", required = true, notes = "any valid value from 1-10, 1 meaning a high priority 10 meaning a low priority")
    @Min(value = 1, message = "The minimum value for priority is {value}")
    @Max(value = 10, message = "The maximum value for priority is {value}")
    private Integer priority;

    @ApiModelProperty(value = "For a SINGLE_RESOURCE request rank must be null or a value between 1 - 2^31-1", required = true)
    private Integer rank;

    /**
     * Only the lower bound is checked at field level; no upper limit applies here.
     */
    @ApiModelProperty(value = "An Integer representing the number of resources returned by this Service request", required = true, notes = "If a SINGLE_RESOURCE request type then resourceCount must equal 1. If a MULTI_RESOURCE request type then the total for all resourceCount(s) must not exceed the max permitted 10.")
    @Min(value = 1, message = "The minimum value for resourceCount is {value}")
    private Integer resourceCount;

    /**
     * Neither proficiency field is validated in this class, so any Integer or null is accepted.
     */
    @ApiModelProperty("Agents who have a proficiency equal or greater than this for the required service will be preferred. Default is 16")
    private Integer minProficiency;
    @ApiModelProperty("Agents who have a proficiency equal or less than this for the required service will be preferred. Default is 1")
    private Integer maxProficiency;

    public Map<String, List<String>> getAttributes() {
        return attributes;
    }

    public void setAttributes(Map<String, List<String>> attributes) {
        this.attributes = attributes;
    }

    public Integer getPriority() {
        return priority;
    }

    public void setPriority(Integer priority) {
        this.priority = priority;
    }

    public Integer getResourceCount() {
        return resourceCount;
    }

    public void setResourceCount(Integer resourceCount) {
        this.resourceCount = resourceCount;
    }

    public Integer getRank() {
        return rank;
    }

    public void setRank(Integer rank) {
        this.rank = rank;
    }

    public Integer getMinProficiency() {
        return minProficiency;
    }

    public void setMinProficiency(Integer minProficiency) {
        this.minProficiency = minProficiency;
    }

    public Integer getMaxProficiency() {
        return maxProficiency;
    }

    public void setMaxProficiency(Integer maxProficiency) {
        this.maxProficiency = maxProficiency;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }

    /**
     * Each Builder owns one Service and one ValuesBuilder for its whole life; build returns that
     * same instance every time, so builder calls made afterwards change a Service already
     * returned.
     */
    public static class Builder {

        /**
         * Created before service in field order, which works because ValuesBuilder only keeps the
         * Builder reference and reads service later.
         */
        private final ValuesBuilder vBuilder = new ValuesBuilder(this);

        private final Service service = new Service();

        public Builder priority(Integer priority) {
            service.setPriority(priority);
            return this;
        }

        public Builder rank(Integer rank) {
            service.setRank(rank);
            return this;
        }

        public Builder resourceCount(Integer resourceCount) {
            service.setResourceCount(resourceCount);
            return this;
        }

        public Builder minProficiency(Integer minProficiency) {
            service.setMinProficiency(minProficiency);
            return this;
        }

        public Builder maxProficiency(Integer maxProficiency) {
            service.setMaxProficiency(maxProficiency);
            return this;
        }

        /**
         * Creates the attribute map and the category's list on first use, keeps any values already
         * under that category, then points the shared ValuesBuilder at it; adding the same
         * category twice appends to one list rather than resetting it.
         */
        public Service.ValuesBuilder addAttributeCategory(String category) {
            Map<String, List<String>> atts = service.getAttributes();
            if (atts == null) {
                atts = new HashMap<String, List<String>>();
            }
            List<String> vals = atts.get(category);
            if (vals == null) {
                vals = new ArrayList<String>();
            }
            atts.put(category, vals);
            service.setAttributes(atts);
            vBuilder.setCategory(category);
            return vBuilder;
        }

        public Service build() {
            return service;
        }
    }

    public static final class ValuesBuilder {

        private final Service.Builder builder;
        private String category;

        private ValuesBuilder(Service.Builder builder) {
            this.builder = builder;
        }

        void setCategory(String category) {
            this.category = category;
        }

        /**
         * Must follow addAttributeCategory, since before that the attribute map is null; for
         * example addAttributeCategory("lang").withValues("en", "fr") leaves lang mapped to [en,
         * fr] and returns the Builder for further calls.
         */
        public Service.Builder withValues(String... values) {
            List<String> vals = builder.service.getAttributes().get(category);
            vals.addAll(Arrays.asList(values));
            builder.service.getAttributes().put(category, vals);
            return builder;
        }
    }
}
