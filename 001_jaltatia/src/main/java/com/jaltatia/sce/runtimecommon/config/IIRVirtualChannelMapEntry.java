package com.jaltatia.sce.runtimecommon.config;

/**
 * Application configuration (read only).
 */
public interface IIRVirtualChannelMapEntry
{
	/**
	 * Channel and virtual channel are both exposed as strings.
	 */
	String getStringChannel();
	String getStringVChannel();
}
