/*
 * Plugs into the runtime connector lifecycle so that the admin variable cache is loaded when an
 * application starts; the other three lifecycle callbacks do nothing. Start-up fetches a timestamp
 * and an application name from AdminVarCache. It then passes both, with the starting flag and the
 * session, to AdminVarCache.loadAdminVarCache.
 */
package com.jaltatia.vp.admin.variables.runtime;

import com.jaltatia.sce.runtime.IPluggableConnectorLifeCycle;
import com.jaltatia.sce.runtimecommon.IRuntimeSession;
import com.jaltatia.sce.runtimecommon.LoggerUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * This is the RT Pluggable Connector implementation used to load the Admin Variable cache.
 */
public class Initializer implements IPluggableConnectorLifeCycle {

	@Override
	public void applicationStarted(IRuntimeSession session, boolean isMainAppStarting) {
		LoggerUtil.writeTrace(session, 1,
				"Initializer:applicationStarted:Initializing admin variables...");
		String sTimeStamp = AdminVarCache.getTimeStamp(isMainAppStarting, session);
		LoggerUtil.writeTrace(session, 1, "Initializer:applicationStarted:__VPVarAppDate is " + sTimeStamp);

		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yy H:mm:ss");
		// The timestamp string is read as milliseconds since the epoch; a non-numeric value makes
		// Long.parseLong throw NumberFormatException before the cache is loaded.
		Date dTimeStamp = new Date(Long.parseLong(sTimeStamp));
		LoggerUtil.writeTrace(session, 1, "Initializer:applicationStarted:Timestamp is " + sdf.format(dTimeStamp));
		String appName = AdminVarCache.getAppName(isMainAppStarting, session);
		LoggerUtil.writeTrace(session, 1, "Initializer:applicationStarted:Appname is " + appName);

		AdminVarCache.loadAdminVarCache(appName, isMainAppStarting, dTimeStamp, session);
	}

	@Override
	public void initialVariablesPosted(IRuntimeSession session, boolean isMainAppStarting) {}

	@Override
	public void applicationReentered(IRuntimeSession session) {}

	@Override
	public void sentApplicationExit(IRuntimeSession session) {}
}
