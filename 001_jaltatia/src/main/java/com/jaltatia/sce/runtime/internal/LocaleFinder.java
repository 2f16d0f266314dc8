package com.jaltatia.sce.runtime.internal;

/**
 * Finds the locale formatter classes <code>&lt;localization&gt;.&lt;Name&gt;</code>,
 * the localization language (e.g. en-us) giving the package (en_us).
 *
 * @noextend PRIVATE API, DO NOT EXTEND THIS CLASS
 */
public class LocaleFinder extends ClassFinder {

	public final static String TYPE = "LOCALE";

	/**
	 * the only access to the correct LocaleFinder
	 * @param language the localization language, lower case
	 * @return
	 */
	public static LocaleFinder getLocaleFinder(String language) {
		return (LocaleFinder) ItemFinder.getFinder(TYPE, language);
	}

	/**
	 * LocaleFinder constructor.
	 * @param appLanguage
	 */
	public LocaleFinder(String appLanguage) {
		super(appLanguage);
	}

	protected String resolveName(String simpleName) {
		return appLanguage.replace('-', '_') + "." + simpleName;
	}
}
