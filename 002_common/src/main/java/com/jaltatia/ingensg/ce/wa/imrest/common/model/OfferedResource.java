/*
 * Plain holder of four string fields describing a resource: its address, a source address and
 * source name, and a native resource id. It has no validation, documentation annotations or
 * toString override, so its string form is the default class name and hash.
 */
package com.jaltatia.ingensg.ce.wa.imrest.common.model;

public class OfferedResource {

    private String resourceAddress;
    private String sourceAddress;
    private String nativeResourceId;
    private String sourceName;

    public String getResourceAddress() {
        return resourceAddress;
    }

    public void setResourceAddress(String resourceAddress) {
        this.resourceAddress = resourceAddress;
    }

    public String getSourceAddress() {
        return sourceAddress;
    }

    public void setSourceAddress(String sourceAddress) {
        this.sourceAddress = sourceAddress;
    }

    public String getNativeResourceId() {
        return nativeResourceId;
    }

    public void setNativeResourceId(String nativeResourceId) {
        this.nativeResourceId = nativeResourceId;
    }

    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

}
