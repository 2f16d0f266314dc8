/*
 * Describes a service whose metrics are requested: attribute categories mapped to lists of values
 * and an optional priority. Validation requires the attribute map and bounds priority to 0 through
 * 10. A nested Builder and ValuesBuilder work as a pair, alternating category and values calls
 * before build returns the assembled instance.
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

public class ServiceMetrics {

    @ApiModelProperty(value = "Map of service attributes used to match against", required = true, notes = "min = 1, max = 10")
    @NotNull(message = "The attribute map cannot be null")
    private Map<String, List<String>> attributes;

    @ApiModelProperty(value = "The priority of this Service request", required = true, notes = "any value from 1-10, or not specified. 1 meaning a high priority 10 meaning a low priority")
    @Min(value = 0, message = "The minimum value for priority is {value}")
    @Max(value = 10, message = "The maximum value for priority is {value}")
    private Integer priority;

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

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }

    public static class Builder {

        /**
         * One ValuesBuilder serves every category; each addAttributeCategory call retargets it, so
         * values always go to the most recently added category.
         */
        private final ValuesBuilder vBuilder = new ValuesBuilder(this);

        private final ServiceMetrics serviceMetrics = new ServiceMetrics();

        public Builder priority(Integer priority) {
            serviceMetrics.setPriority(priority);
            return this;
        }

        /**
         * A repeated category reuses its existing list, so values accumulate:
         * addAttributeCategory("skill").withValues("a") followed by
         * addAttributeCategory("skill").withValues("b") leaves skill mapped to [a, b].
         */
        public ServiceMetrics.ValuesBuilder addAttributeCategory(String category) {
            Map<String, List<String>> atts = serviceMetrics.getAttributes();
            if (atts == null) {
                atts = new HashMap<String, List<String>>();
            }
            List<String> vals = atts.get(category);
            if (vals == null) {
                vals = new ArrayList<String>();
            }
            atts.put(category, vals);
            serviceMetrics.setAttributes(atts);
            vBuilder.setCategory(category);
            return vBuilder;
        }

        /**
         * Returns the builder's single instance, not a copy.
         */
        public ServiceMetrics build() {
            return serviceMetrics;
        }

    }

    public static final class ValuesBuilder {

        private final ServiceMetrics.Builder builder;
        private String category;

        private ValuesBuilder(ServiceMetrics.Builder builder) {
            this.builder = builder;
        }

        void setCategory(String category) {
            this.category = category;
        }

        /**
         * Throws NullPointerException if called before any category was added, because the
         * attribute map is still null at that point.
         */
        public ServiceMetrics.Builder withValues(String... values) {
            List<String> vals = builder.serviceMetrics.getAttributes().get(category);
            vals.addAll(Arrays.asList(values));
            builder.serviceMetrics.getAttributes().put(category, vals);
            return builder;
        }
    }


}
