package com.jaltatia.sce.runtimecommon;

import com.jaltatia.vp.ws.EPMWebServicesClientBase;

/**
 * Runtime licence check. The answer comes from the platform's licence service, asked through the session's platform
 * client; without a platform client the runtime is not licensed.
 */
public class License
{
	private final EPMWebServicesClientBase client;

	private License(EPMWebServicesClientBase client)
	{
		this.client = client;
	}

	public static License getInstance(SCESession session)
	{
		return new License(session == null ? null : session.getVPClient());
	}

	/**
	 * @return true only when the platform's licence service grants the runtime
	 */
	public boolean isRuntimeEnabled()
	{
		return client != null && client.isRuntimeLicensed();
	}
}
