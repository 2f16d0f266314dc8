package com.jaltatia.sce.runtime;

/**
 * The ASR, TTS and localization languages of one application language.
 */
public interface ILanguage {
	public String getTTSLanguage();

	public String getLocalizationLanguage();

	public String getASRLanguage();
}
