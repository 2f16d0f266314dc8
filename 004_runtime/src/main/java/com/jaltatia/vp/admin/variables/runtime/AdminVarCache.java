/*
 * Keeps, in one shared instance, the admin parameter values of each application, together with
 * parameter metadata read from PageletField XML elements. loadAdminMetaInfo fills the metadata.
 * loadAdminVarCache compares the caller's timestamp with the one stored for the application and
 * runs init when they differ or none is stored. init picks a proxy by session type and platform,
 * or reads module parameters left in the session, then splits dotted keys into per-module maps and
 * rebuilds the application's parameter map. getValue reads that map and falls back to metadata
 * defaults. The static load methods are synchronized on the class, while getValue and reset are
 * not.
 */
package com.jaltatia.vp.admin.variables.runtime;

import com.jaltatia.ade.common.utils.xml.XML;
import com.jaltatia.sce.runtimecommon.IRuntimeSession;
import com.jaltatia.sce.runtimecommon.LoggerUtil;
import com.jaltatia.sce.runtimecommon.SCERuntimeException;
import com.jaltatia.sce.runtimecommon.SCESession;

import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Cache Admin Variables retrived from backend service.
 */
/*
 *  Cache params from the run time instance.
 *  There is a timestamp keeping track of the instance version. Whenever the
 *  timestamp differs from the cached one, the cache is reloaded. Otherwise, nothing is loaded.
 */
public class AdminVarCache {
	/**
	 * Get parameter value. If not found, return the default value.
	 * 
	 * @return param value. "" for all null
	 */
	public String getValue(IRuntimeSession session, String paramName) {
		// Lookup order is the value cached for this application, then the default from the
		// parameter's metadata, then an empty string. getAppInstanceCache hands back an empty map
		// for an application with no stored cache, so such lookups go straight to the defaults.
		String appName = getAppName(session);
		LoggerUtil.writeTrace(session, 1,
				"get param for app: " + appName);
		HashMap<String, AdminParameter> paramCache = getAppInstanceCache(
				appName).getParamCache();
		AdminParameter adminParam = paramCache.get(paramName);
		if (adminParam == null) {
			ParameterMetaInfo metaInfo = paramMetaInfo.get(paramName);
			if (metaInfo != null) {
				return metaInfo.getDefaultValue();
			}
			return "";
		} else {
			return adminParam.getValue();
		}
	}

	/**
	 * Reloads one application's parameters. Main applications fetch them through a proxy chosen by
	 * platform. Modules on Desktop use the simulator only when the session holds nothing for them;
	 * otherwise they take the parameters a calling main application left in the session.
	 */
	private void init(String appName, boolean isMainApp, Date timeStamp,
			IRuntimeSession session) {
		LoggerUtil
				.writeTrace(
						session,
						1,
						"AdminVarCache:init: Timestamp is different; Load parameters....");

		IClientProxy proxy = null;
		LoggerUtil.writeTrace(session, 1,
				"AdminVarCache:init: Module? " + !isMainApp);

		if (isMainApp) {
			// Only the platform names Desktop, Voice Portal and Experience Portal get a proxy; any
			// other name leaves proxy null, so no parameters are loaded.
			if (session instanceof SCESession) {
				if (((SCESession) session).getPlatformSettings().getPlatform()
						.equals("Desktop")) {
					// 1. main app, Desktop
					LoggerUtil.writeTrace(session, 1,
							"AdminVarCache:init: loading simulation data...");
					proxy = new SimulatorClientProxy(session);
				} else if (((SCESession) session).getPlatformSettings()
						.getPlatform().equals("Voice Portal")
						|| ((SCESession) session).getPlatformSettings()
								.getPlatform().equals("Experience Portal")) {
					// 2. main app, VP
					LoggerUtil
							.writeTrace(session, 1,
									"AdminVarCache:init: load data from the Experience Portal platform");
					proxy = new VPClientProxy(appName, (SCESession) session);
				} else {
					LoggerUtil
							.writeTrace(session, 1,
									"AdminVarCache:init: platform not supported for admin variables.");
				}
			} else if (session instanceof MockSession) {
				// 2. or unit test data
				LoggerUtil.writeTrace(session, 1,
						"AdminVarCache:init: loading unit test data...");
				// For a MockSession main application the static paramService is used, and only
				// when it has been set.
				if (paramService != null)
					proxy = paramService;
			}
		} else {
			// 3. module, desktop
			// Check if module profile exists. It could be a new module.
			if (session instanceof SCESession
					&& ((SCESession) session).getPlatformSettings()
							.getPlatform().equals("Desktop")) {
				// The simulator is used when the session has no module map at all, or no entry
				// under this module's physical name, such as a module run on its own. Otherwise
				// proxy stays null and the session data is read further down.
				boolean loadModuleProfData = false;
				HashMap<String, HashMap<String, String>> modules = (HashMap<String, HashMap<String, String>>) ((SCESession) session)
						.getProperty(MODULAR_ADMINVAR_KEY);
				if (modules == null) {
					loadModuleProfData = true;
				}
				if (modules != null) {
					String moduleName = getPhysicalAppName(session);
					HashMap<String, String> moduleParams = modules
							.get(moduleName);
					if (moduleParams == null) {
						loadModuleProfData = true;
					}
				}

				if (loadModuleProfData) {
					LoggerUtil
							.writeTrace(session, 1,
									"AdminVarCache:init: loading simulation data from module profile...");
					proxy = new SimulatorClientProxy(session);
				}
			}
		}

		// appParams collects keys without a dot, which belong to this application; modules
		// collects dotted keys grouped by module name.
		HashMap<String, String> appParams = new HashMap<String, String>();
		HashMap<String, HashMap<String, String>> modules = new HashMap<String, HashMap<String, String>>();
		if (proxy != null) {
			HashMap<String, String> proxyParams = proxy.getParams(appName);

			if (proxyParams.size() > 0) {
				Iterator<Entry<String, String>> iter = proxyParams.entrySet()
						.iterator();
				while (iter.hasNext()) {
					Entry<String, String> entry = iter.next();
					// Parse module names and parameter names, put them together as subapps.
					if (entry.getKey().indexOf(".") < 0) {
						appParams.put(entry.getKey(), entry.getValue());
					} else {
						// A dotted key is split at its first dot: 'billing.limit' goes to module
						// 'billing' as 'limit', and 'a.b.c' goes to module 'a' as 'b.c'.
						int pos = entry.getKey().indexOf(".");
						if (pos > -1) {
							String moduleName = entry.getKey().substring(0,
									pos);
							String varName = entry.getKey()
									.substring(pos + 1);

							HashMap<String, String> moduleParams = modules
									.get(moduleName);
							if (moduleParams == null) {
								moduleParams = new HashMap<String, String>();
								modules.put(moduleName, moduleParams);
							}
							moduleParams.put(varName, entry.getValue());
						}
					}
				}

				// Storing the module maps in the session lets each module's own init find its
				// parameters there instead of calling a proxy.
				if (modules.size() > 0) {
					LoggerUtil.writeTrace(session, 1,
							"Dump module var cache: " + modules);

					// Keep the module parameters in the session
					if (session instanceof SCESession) {
						((SCESession) session).setProperty(
								MODULAR_ADMINVAR_KEY, modules);
					} else if (session instanceof MockSession) {
						((MockSession) session).setProperty(
								MODULAR_ADMINVAR_KEY, modules);
					}
				}
			} else {
				LoggerUtil.writeTrace(session, 1,
						"AdminVarCache:init: no data comes back from proxy.");
			}
		} else {
			if (isMainApp) {
				// 1. main app does not support the platform.
				LoggerUtil.writeTrace(session, 1,
						"AdminVarCache:init: No data loaded.");
			} else {
				// 2. module, parameters are taken from the session.
				LoggerUtil.writeTrace(session, 1,
						"AdminVarCache:init: Load data from module...");

				// A session property of another type raises ClassCastException here. It is caught
				// and logged at level 4, leaving modulesData null, so no parameters are loaded.
				HashMap<String, HashMap<String, String>> modulesData = null;
				try {
					if (session instanceof SCESession) {
						modulesData = (HashMap<String, HashMap<String, String>>) ((SCESession) session)
								.getProperty(MODULAR_ADMINVAR_KEY);
					} else if (session instanceof MockSession) {
						modulesData = (HashMap<String, HashMap<String, String>>) ((MockSession) session)
								.getProperty(MODULAR_ADMINVAR_KEY);
					}
				} catch (Exception ex) {
					// modular data has been hampered
					LoggerUtil.writeTrace(session, 4,
							"AdminVarCache:init: modular data has been hampered.");
				}

				LoggerUtil.writeTrace(session, 1,
						"modules: " + modulesData);

				String moduleName = getPhysicalAppName(session);
				if (modulesData != null) {
					HashMap<String, String> moduleParams = (HashMap<String, String>) modulesData
							.get(moduleName);
					if (moduleParams != null) {
						// The module's entry is copied and then removed from the session map, so a
						// second init of the same module in this session finds nothing and loads
						// no parameters.
						appParams = (HashMap<String, String>) moduleParams
								.clone();
						modulesData.remove(moduleName);
					}
				}
			}
		}

		LoggerUtil.writeTrace(session, 1, "app params: "
				+ appParams);

		// When parameters were found, the map is cleared and stored under a new AppInstanceCache
		// with this timestamp and the module maps. When none were found, any stored cache keeps
		// its old timestamp, so the next load with the same timestamp runs init again.
		HashMap<String, AdminParameter> paramCache = getAppInstanceCache(appName)
				.getParamCache();

		// Rebuild VP scope parameters
		if (appParams.size() > 0) {
			// Cleanup current cache
			paramCache.clear();

			storeAppInstanceCache(new AppInstanceCache(appName, timeStamp,
					paramCache, modules));
		}

		// //////////////////////////////////////////////
		// Load parameters
		// //////////////////////////////////////////////

		Iterator<Entry<String, String>> iter = appParams.entrySet().iterator();
		while (iter.hasNext()) {
			Entry<String, String> entry = iter.next();
			String paramName = entry.getKey();
			String value = entry.getValue();
			// A parameter missing from the metadata, or whose type differs from the proxy's type,
			// is only logged at level 3 and is still loaded below.
			if (paramMetaInfo.get(paramName) == null) {
				// Not defined parameter
				LoggerUtil
						.writeTrace(session, 3,
								"AdminVarCache:init: parameter "
										+ paramName
										+ " is not defined in the application but loaded from platform.");
			} else {
				// Check parameter type
				ParameterMetaInfo parameterInfo = paramMetaInfo.get(paramName);
				String typeInApp = parameterInfo.getType().getType();
				if (proxy != null) {
					String typeRemote = proxy.getType(paramName);
					if (typeRemote != null && !typeInApp.equals(typeRemote)) {
						LoggerUtil
								.writeTrace(session, 3,
										"AdminVarCache:init: parameter "
												+ paramName + " type \""
												+ typeRemote
												+ "\" from plateform "
												+ "and type \"" + typeInApp
												+ "\" from the application are not the same.");
					}
				}
			}
			LoggerUtil.writeTrace(session, 1,
					"load param: " + paramName);
			AdminParameter parameter = new AdminParameter(paramName, value);
			paramCache.put(entry.getKey(), parameter);
		}
		// //////////////////////////////////////////////

		LoggerUtil.writeTrace(session, 1,
				"AdminVarCache:init: Finish loading.");
	}

	/**
	 * store the cav meta info in the cache
	 */
	private void loadMetaInfo(InputStream inputStream) {
		// Cleanup current cache
		paramMetaInfo.clear();

		// Process the document
		try {
			// Each PageletField element becomes one ParameterMetaInfo keyed by its name, and a
			// repeated name keeps the last one. The map is cleared before parsing, so after an
			// error it holds only the entries read before it. The error is rethrown as
			// SCERuntimeException carrying the cause's text.
			Document doc = XML.getDocument(inputStream);

			NodeList nodeList = doc.getElementsByTagName("PageletField");
			for (int i = 0; i < nodeList.getLength(); i++) {
				ParameterMetaInfo metaInfo = new ParameterMetaInfo(nodeList
						.item(i));
				paramMetaInfo.put(metaInfo.getName(), metaInfo);
			}
		} catch (Exception e) {
			throw new SCERuntimeException("Error loading meta info" + e);
		}
	}

	/**
	 * Gets the cache of an application, or a new empty one if none is stored.
	 * 
	 * @param appName
	 */
	private AppInstanceCache getAppInstanceCache(String appName) {
		// The empty cache made for an unknown application is not stored; only
		// storeAppInstanceCache adds to appInstances. getAppInstanceCache therefore never returns
		// null.
		AppInstanceCache cache = appInstances.get(appName);
		if (cache == null) {
			cache = new AppInstanceCache(appName, null,
					new HashMap<String, AdminParameter>(), null);
		}
		return cache;
	}

	/**
	 * 
	 * @param cache
	 */
	private void storeAppInstanceCache(AppInstanceCache cache) {
		// Replaces any cache previously stored under the same application name.
		appInstances.put(cache.getAppName(), cache);
	}

	// ///////////////////////////////////////////
	// Load Cache
	// ///////////////////////////////////////////

	/**
	 * Loads the parameter meta info into the single instance of AdminVarCache.
	 */
	public static synchronized void loadAdminMetaInfo(InputStream inputStream) {
		// The metadata is shared by every application that uses the singleton.
		getAdminVarCache().loadMetaInfo(inputStream);
	}

	/**
	 * 
	 * @param session
	 */
	public static synchronized void loadAdminVarCache(String vpAppName,
			boolean isMainApp, Date timeStamp, IRuntimeSession session) {
		// Called first so that the static adminVarCache field is set before it is read directly
		// below.
		getAdminVarCache();

		Date cacheTimeStamp = null;
		AppInstanceCache appCache = adminVarCache.getAppInstanceCache(vpAppName);
		if (appCache != null) {
			cacheTimeStamp = appCache.getTimeStamp();
		}
		// Dates are compared with compareTo: a cache stored at 1000 ms and a request at 1000 ms
		// reuse the cache, while 1001 ms triggers init. On reuse, a main application's session
		// receives the module maps stored with its cache, so its modules can read them.
		if (cacheTimeStamp == null
				|| cacheTimeStamp.compareTo(timeStamp) != 0) {
			adminVarCache.init(vpAppName, isMainApp, timeStamp, session);
		} else {
			// Copy the cached module parameters into the session.
			if (isMainApp) {
				((SCESession) session).setProperty(MODULAR_ADMINVAR_KEY,
						appCache.getModuleParams());
			}
		}
	}

	/**
	 * Gets the single instance of AdminVarCache.
	 * 
	 * @return single instance of AdminVarCache
	 */
	public static synchronized AdminVarCache getAdminVarCache() {
		// Lazy creation under the class lock means all callers share one instance until reset.
		if (adminVarCache == null) {
			adminVarCache = new AdminVarCache();
		}
		return adminVarCache;
	}

	/**
	 * 
	 * @param session
	 */
	public static String getAppName(boolean mainApp, IRuntimeSession session) {
		// Unlike the one-argument form, sessions of any other type yield NO_APPNAME.
		if (session instanceof SCESession) {
			SCESession sceSession = (SCESession) session;
			return (String) sceSession.getProperty("__VPappname");
		} else if (session instanceof MockSession) {
			return ((MockSession) session).getAppName();
		} else {
			return "NO_APPNAME";
		}
	}

	public static String getAppName(IRuntimeSession session) {
		// Any session that is not an SCESession is cast to MockSession.
		if (session instanceof SCESession) {
			SCESession sceSession = (SCESession) session;
			return (String) sceSession.getProperty("__VPappname");
		} else {
			// From MockSession
			return ((MockSession) session).getAppName();
		}
	}

	/**
	 * 
	 * @param session
	 */
	public static String getTimeStamp(boolean mainApp, IRuntimeSession session) {
		// A missing __VPVarAppDate property falls back to the current time in milliseconds as a
		// decimal string.
		if (session instanceof SCESession) {
			String dateString = (String) ((SCESession) session)
					.getProperty("__VPVarAppDate");
			if (dateString == null)
				dateString = "" + new Date().getTime();
			return dateString;
		} else if (session instanceof MockSession) {
			return ((MockSession) session).getTimeStamp();
		} else
			return null;
	}

	/**
	 * Get physical application name by stripping off the leading character
	 */
	private String getPhysicalAppName(IRuntimeSession session) {
		// For SCESession the first character of the session's app name is dropped, so 'xmod'
		// becomes 'mod'. MockSession names are used as they are, and other sessions give null.
		if (session instanceof SCESession) {
			SCESession sceSession = (SCESession) session;
			return sceSession.getAppName().substring(1);
		} else if (session instanceof MockSession) {
			return ((MockSession) session).getAppName();
		} else
			return null;
	}

	/**
	 * reset
	 */
	public static void reset() {
		// Dropping the singleton discards every application cache and the metadata. The next
		// getAdminVarCache creates an empty instance, so the metadata has to be loaded again.
		adminVarCache = null;
	}

	/**
	 * private fields
	 */

	// Singleton instance
	private static AdminVarCache adminVarCache = null;

	// Application instance caches mapped by application name
	private HashMap<String, AppInstanceCache> appInstances = new HashMap<String, AppInstanceCache>();

	// Parameter Meta info. Map from param name to param info
	private HashMap<String, ParameterMetaInfo> paramMetaInfo = new HashMap<String, ParameterMetaInfo>();

	/**
	 * Proxy used for MockSession main applications; when it is null they load nothing.
	 */
	public static IClientProxy paramService;

	/**
	 * Session property key under which init stores the per-module parameter maps and from which
	 * modules read them.
	 */
	private static final String MODULAR_ADMINVAR_KEY = "modular_admin_var_hidden";
}
