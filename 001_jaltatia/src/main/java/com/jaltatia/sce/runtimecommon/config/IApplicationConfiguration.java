/*
 * Gives read access to the application, certificate keystore and proxy configuration objects.
 */
package com.jaltatia.sce.runtimecommon.config;

/**
 * Application configuration (read only).
 */
public interface IApplicationConfiguration
{
	IAppConfig getAppConfig();
	ICertificateKeystoreConfig getCertificateConfig();
	IProxySettings getProxySettings();
}
