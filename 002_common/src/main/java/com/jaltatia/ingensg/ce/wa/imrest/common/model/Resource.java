/*
 * Carries one resource as a map of identifying data; toString lists its field by reflection in
 * short-prefix style.
 */
package com.jaltatia.ingensg.ce.wa.imrest.common.model;

import io.swagger.annotations.ApiModelProperty;

import java.util.Map;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class Resource {

    /**
     * The keys NativeResourceId and SourceName are required only in the API documentation; nothing
     * in this class checks them.
     */
    @ApiModelProperty(value = "Data identifying the resource", required = true, notes = "must contain NativeResourceId and SourceName")
    private Map<String, String> resource;

    public Map<String, String> getResource() {
        return resource;
    }

    public void setResource(Map<String, String> resource) {
        this.resource = resource;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }
}
