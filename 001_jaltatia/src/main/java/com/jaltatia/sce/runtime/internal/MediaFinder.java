package com.jaltatia.sce.runtime.internal;

/**
 * Finds the media (SMIL) items: classes <code>&lt;language&gt;.media.&lt;Name&gt;</code>,
 * files under <code>/data/&lt;language&gt;/media/</code>.
 *
 * @noextend PRIVATE API, DO NOT EXTEND THIS CLASS
 */
public class MediaFinder extends ResourceFinder {

	public final static String TYPE = "MEDIA";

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

	@Override
	public String resolveResourceName(String simpleName) {
		return dataPath("media", simpleName);
	}
}
