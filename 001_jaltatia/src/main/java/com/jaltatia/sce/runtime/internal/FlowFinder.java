package com.jaltatia.sce.runtime.internal;

/**
 * Finds the flow nodes (servlet classes of package <code>flow</code>) by name.
 *
 * @noextend PRIVATE API, DO NOT EXTEND THIS CLASS
 */
public class FlowFinder extends ClassFinder {

	public final static String TYPE = "FLOW";

	/**
	 * the only access to the correct FlowFinder
	 * @param language
	 * @return
	 */
	public static FlowFinder getFlowFinder(String language) {
		return (FlowFinder) ItemFinder.getFinder(TYPE, language);
	}

	/**
	 * FlowFinder constructor.
	 * @param appLanguage
	 */
	public FlowFinder(String appLanguage) {
		super(appLanguage);
	}

	protected String resolveName(String simpleName) {
		return "flow." + simpleName;
	}
}
