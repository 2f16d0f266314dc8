/*
 * Declares read access to the secure fetch port and the secure proxy host and port, each as a
 * string.
 */
package com.jaltatia.sce.runtimecommon.config;

/**
 * Application configuration (read only).
 */
public interface IProxySettings
{
	String getSecureFetchPort();
	String getSecureProxyHost();
	String getSecureProxyPort();
}
