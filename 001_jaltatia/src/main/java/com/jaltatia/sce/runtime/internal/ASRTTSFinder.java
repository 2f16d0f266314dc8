package com.jaltatia.sce.runtime.internal;

/**
 * Finds the ASR/TTS language classes <code>&lt;language&gt;.ASR_TTS_Language</code>.
 *
 * @noextend PRIVATE API, DO NOT EXTEND THIS CLASS
 */
public class ASRTTSFinder extends ClassFinder {

	public final static String TYPE = "ASRTTSCLASS";

	/**
	 * the only access to the correct ASRTTSFinder
	 * @param language
	 * @return
	 */
	public static ASRTTSFinder getASRTTSFinder(String language) {
		return (ASRTTSFinder) ItemFinder.getFinder(TYPE, language);
	}

	/**
	 * ASRTTSFinder constructor.
	 * @param appLanguage
	 */
	public ASRTTSFinder(String appLanguage) {
		super(appLanguage);
	}

	protected String resolveName(String simpleName) {
		return appLanguage + "." + simpleName;
	}
}
