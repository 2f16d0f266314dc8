package english;

import com.jaltatia.sce.runtime.ILanguage;

/**
 * Language class of the application language "english" (US English), looked up by the
 * runtime's ASRTTSFinder as "ASR_TTS_Language". Gives the codes the speech recognizer,
 * the text-to-speech engine and the locale formatting use.
 */
public class ASR_TTS_Language implements ILanguage {

	/** language code of US English, as VoiceXML xml:lang takes it */
	private static final String LANGUAGE_CODE = "en-US";

	public String getTTSLanguage() {
		return LANGUAGE_CODE;
	}

	public String getLocalizationLanguage() {
		return LANGUAGE_CODE;
	}

	public String getASRLanguage() {
		return LANGUAGE_CODE;
	}
}
