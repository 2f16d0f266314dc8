package com.jaltatia.sce.runtime;

/**
 * Reference to a grammar by name, with its weight and language.
 * An empty language means the current language of the session.
 */
public class GrammarInfo {
	private String name;
	private String weight;
	private String language = "";

	/**
	 * @param name The simple name of the grammar.
	 * @param weight The weight of the grammar, e.g. "1.0".
	 */
	public GrammarInfo(String name, String weight) {
		this.name = name;
		this.weight = weight;
	}

	public String getName() {
		return name;
	}

	public String getWeight() {
		return weight;
	}

	/**
	 * @return The grammar language, "" for the session language.
	 */
	public String getLanguage() {
		return language;
	}
}
