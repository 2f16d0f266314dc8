/*
 * Answers keystore queries: the protocol for a security setting, mutual-certificate flag and port,
 * and the keystore location.
 */
package com.jaltatia.sce.runtimecommon.config;

/**
 * Application configuration (read only).
 */
public interface ICertificateKeystoreConfig
{
	Object getProtocolForPort(String security, boolean mutualCertificate, int port);
	Object getKeystoreLocationURL();
}
