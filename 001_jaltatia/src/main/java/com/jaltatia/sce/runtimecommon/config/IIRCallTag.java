package com.jaltatia.sce.runtimecommon.config;

/**
 * Application configuration (read only).
 */
public interface IIRCallTag
{
	String getCallTag();
	/**
	 * Channel map entries that belong to this call tag.
	 */
	IIRVirtualChannelMapEntry[] getIRVirtualChannelMap();
}
