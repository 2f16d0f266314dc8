package com.jaltatia.sce.runtime.internal;

/**
 * A class finder whose items also have a web resource
 * (<code>/data/&lt;language&gt;/&lt;kind&gt;/&lt;name&gt;</code>).
 *
 * @noextend PRIVATE API, DO NOT EXTEND THIS CLASS
 */
public abstract class ResourceFinder extends ClassFinder {

	/**
	 * @param appLanguage the language of the items
	 */
	public ResourceFinder(String appLanguage) {
		super(appLanguage);
	}

	/**
	 * @param simpleName the item (file) name
	 * @return the web path of the resource of the item
	 */
	public abstract String resolveResourceName(String simpleName);
}
