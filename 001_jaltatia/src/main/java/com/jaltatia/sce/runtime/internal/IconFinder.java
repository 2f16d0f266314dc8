package com.jaltatia.sce.runtime.internal;

/**
 * Finds the icons (images) of the HTML pages under
 * <code>/data/&lt;language&gt;/icons/</code>.
 *
 * @noextend PRIVATE API, DO NOT EXTEND THIS CLASS
 */
public class IconFinder extends ItemFinder {

	public final static String TYPE = "ICON";

	/**
	 * the only access to the correct IconFinder
	 * @param language
	 * @return
	 */
	public static IconFinder getIconFinder(String language) {
		return (IconFinder) ItemFinder.getFinder(TYPE, language);
	}

	/**
	 * IconFinder constructor.
	 * @param appLanguage
	 */
	public IconFinder(String appLanguage) {
		super(appLanguage);
	}

	/**
	 * @param simpleName the icon file name
	 * @return the web path of the icon
	 */
	public String resolveName(String simpleName) {
		return "/data/" + appLanguage + "/icons/" + simpleName;
	}
}
