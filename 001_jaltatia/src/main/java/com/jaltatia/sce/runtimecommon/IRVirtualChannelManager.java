/*
 * Holds the IR configuration found for a session's application; getInstance builds a new holder on
 * each call and looks the configuration up at that moment.
 */
package com.jaltatia.sce.runtimecommon;

import com.jaltatia.runtimecommon.platforms.Toolkit;
import com.jaltatia.sce.runtimecommon.config.IIRConfig;

/**
 * Gives the IR platform's virtual channel configuration of the application.
 */
public class IRVirtualChannelManager
{
	private final IIRConfig config;

	private IRVirtualChannelManager(IIRConfig config)
	{
		this.config = config;
	}

	public static IRVirtualChannelManager getInstance(SCESession session)
	{
		String appName = session.getAppName();
		// Drops the first character of the application name before the lookup, e.g. "abc" gives
		// "bc"; a null name is passed on as null.
		return new IRVirtualChannelManager(Toolkit.getIRConfig(appName == null ? null : appName.substring(1)));
	}

	public IIRConfig getIRConfig()
	{
		return config;
	}
}
