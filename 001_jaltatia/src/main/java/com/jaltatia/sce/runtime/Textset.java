package com.jaltatia.sce.runtime;

import com.jaltatia.sce.runtimecommon.SCESession;

/**
 * Base class for a set of texts that are looked up by name.
 */
public abstract class Textset {
	private SCESession mySession;
	private String language;

	/**
	 * Get the text whose index into the textset is textIndex.
	 * @param textIndex The index into the text set.
	 * @return The text.
	 */
	public abstract TextsetText getTextsetText(String textIndex);

	public SCESession getMySession() {
		return mySession;
	}

	public void setMySession(SCESession mySession) {
		this.mySession = mySession;
	}

	/**
	 * Sets the language of the texts in this textset.
	 * @param language The language.
	 */
	public void setLanguage(String language) {
		this.language = language;
	}

	public String getLanguage() {
		return language;
	}
}
