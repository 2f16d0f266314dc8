package com.jaltatia.sce.runtimecommon.config;

/**
 * Application configuration (read only).
 */
public interface IAppConfig
{
	/**
	 * Module map of the application named by appName, as string pairs.
	 */
	java.util.HashMap<String, String> getModuleMapCopy(String appName);
}
