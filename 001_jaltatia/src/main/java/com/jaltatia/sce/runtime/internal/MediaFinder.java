package com.jaltatia.sce.runtime.internal;

/**
 * Finds the media (SMIL) items: classes <code>&lt;language&gt;.media.&lt;Name&gt;</code>.
 *
 * @noextend PRIVATE API, DO NOT EXTEND THIS CLASS
 */
public class MediaFinder extends ItemFinder {

	/**
	 * MediaFinder constructor.
	 * @param appLanguage
	 */
	public MediaFinder(String appLanguage) {
		super(appLanguage);
	}

	protected String resolveName(String simpleName) {
		return appLanguage + ".media." + simpleName;
	}
}
