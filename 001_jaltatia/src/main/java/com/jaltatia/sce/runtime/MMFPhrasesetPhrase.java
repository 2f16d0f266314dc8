package com.jaltatia.sce.runtime;

import com.jaltatia.sce.runtime.internal.PhrasesetFinder;

/**
 * A phraseset phrase that is held in an MMF file of the media server. Platforms that
 * cannot play it from the MMF play the simulation audio of the phraseset instead.
 */
public class MMFPhrasesetPhrase extends Phrase {
	private String mmfFilename;
	private String simulationAudioName;
	private String language;

	/**
	 * @param mmfFilename The MMF file that holds the phrase.
	 * @param simulationAudioName The audio file of the phraseset played instead of the MMF phrase, may be empty.
	 */
	public MMFPhrasesetPhrase(String mmfFilename, String simulationAudioName) {
		this.mmfFilename = mmfFilename;
		this.simulationAudioName = simulationAudioName;
		setType(Phrase.Type.MMF);
	}

	/**
	 * @return The MMF file that holds the phrase.
	 */
	public String getParentMMFFilename() {
		return mmfFilename;
	}

	@Override
	public void setLanguage(String language) {
		super.setLanguage(language);
		this.language = language;
	}

	/**
	 * The URL of the simulation audio, or of the phrase file when there is none.
	 */
	@Override
	public String getURL() {
		if (simulationAudioName == null || simulationAudioName.length() == 0)
			return super.getURL();
		String lang = (language == null) ? mySession.getCurrentLanguage() : language;
		return mySession.getFileURL(PhrasesetFinder.getPhrasesetFinder(lang).resolveResourceName(simulationAudioName)).toString();
	}
}
