package com.jaltatia.sce.runtime;

/**
 * Reference to a prompt by name, with the language it is to be loaded in.
 * An empty language means the current language of the session.
 */
public class PromptRefInfo {
	private String name;
	private String language;

	/**
	 * @param name The simple name of the prompt class.
	 * @param language The language label of the prompt, "" for the session language.
	 */
	public PromptRefInfo(String name, String language) {
		this.name = name;
		this.language = (language == null) ? "" : language;
	}

	/**
	 * @return The prompt name.
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return The prompt language, "" for the session language.
	 */
	public String getLanguage() {
		return language;
	}
}
