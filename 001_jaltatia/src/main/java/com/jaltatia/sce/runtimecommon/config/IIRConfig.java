package com.jaltatia.sce.runtimecommon.config;

/**
 * Application configuration (read only).
 */
public interface IIRConfig
{
	/**
	 * Each call tag carries its own virtual channel map.
	 */
	IIRCallTag[] getIRCallTags();
}
