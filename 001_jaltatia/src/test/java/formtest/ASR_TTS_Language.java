package formtest;

import com.jaltatia.sce.runtime.ILanguage;

/**
 * Language class of the test language "formtest" of FormRenderingTest.
 */
public class ASR_TTS_Language implements ILanguage {
	public String getTTSLanguage() {
		return "en-GB";
	}

	public String getLocalizationLanguage() {
		return "en-GB";
	}

	public String getASRLanguage() {
		return "en-GB";
	}
}
