package com.jaltatia.sce.runtime;

import com.jaltatia.runtimecommon.platforms.Toolkit;
import com.jaltatia.sce.runtimecommon.SCESession;
import com.jaltatia.sce.runtimecommon.config.IAppConfig;
import com.jaltatia.sce.runtimecommon.config.IApplicationConfiguration;

import java.util.HashMap;

/**
 * Shared support for module invocation entry points.
 */
public class InvokeCommon {
    /**
     * Convert a system entry point into an application name
     *
     * @param entryPoint the system entry point.
     * @return The matching application name.
     */
    static final String entryPointToAppName(String entryPoint) {
        if (entryPoint.startsWith("http")) {
            int index = entryPoint.indexOf('/');

            index = entryPoint.indexOf('/', index + 1);
            index = entryPoint.indexOf('/', index + 1);

            entryPoint = entryPoint.substring(index + 1);
        }
        // Keep only the first path segment as the application name
        int index = entryPoint.indexOf('/');
        if (index != -1)
            entryPoint = entryPoint.substring(0, index);

        // The result always starts with '/', so "App/start" becomes "/App".
        entryPoint = '/' + entryPoint;

        return entryPoint;
    }

    /**
     * Get a redirect entry point if appropriate. This checks for a given
     * dynamic or static redirect and determine the systems entry point that
     * should be used rather than the current one.
     *
     * @param entry
     *            a web application name or web entry point.
     * @return a redirection web entry point if appropriate
     */
    static final String checkEntryPoint(String entry, SCESession mySession,
            IInvoker invoker) {
        // Get the module name
        int ix = entry.indexOf('/');
        // The module name is the text before the first '/', or the whole entry if there is none.
        String moduleName = null;

        if (ix != -1) {
            moduleName = entry.substring(0, ix);
        } else {
            moduleName = entry;
        }

        // Find the app name
        String appName = mySession.getSessionId();

        // The application name is the session id after its first '/', else after its first ':',
        // else the whole id.
        ix = appName.indexOf('/');
        if (ix != -1) {
            appName = appName.substring(ix + 1);
        } else {
            // Just find the base name in the URL
            ix = appName.indexOf(':');
            if (ix != -1) {
                appName = appName.substring(ix + 1);
            }
        }

        // See if we have a redirect for this.
        String redirectEntry = invoker.updateWebAppEntryPoint(mySession,
                appName, moduleName, entry);

        boolean switchEntries = false;

        // A redirect from the invoker is used even if it is empty; only entries taken from the map
        // must be non-empty.
        if (redirectEntry == null) {
            // Load the map that may already be loaded for this session.
            HashMap<String, String> entryPointMap = (HashMap<String, String>) mySession
                    .getProperty("___sageentrypointmap");

            // The map is cached on the session, as an empty map when the configuration has none,
            // so the configuration is read once per session.
            if (entryPointMap == null) {
                // Make sure our session has a simple map set
                IApplicationConfiguration config = Toolkit.getConfig();
                IAppConfig appConf = config.getAppConfig();
                entryPointMap = appConf.getModuleMapCopy(appName);

                if (entryPointMap == null) {
                    entryPointMap = new HashMap<String, String>();
                }

                mySession.setProperty("___sageentrypointmap", entryPointMap);
            }

            // Get the remap if it exists in the map
            redirectEntry = entryPointMap.get(moduleName);
            if ((redirectEntry != null) && (redirectEntry.length() > 0)) {
                switchEntries = true;
            }
        } else {
            switchEntries = true;
        }

        if (switchEntries) {
            if (mySession.isDDTraceEnabled()) {
                // Written at trace level 2.
                mySession.getTraceOutput().writeln(2, "Overriding [" + entry +
                        "] with [" + redirectEntry + "]");
            }
            entry = redirectEntry;
        }

        return entry;
    }
}
