package com.jaltatia.sce.runtime;

/**
 * Reference to a grammar by name, with its weight. The grammar is loaded in
 * the current language of the session.
 */
public class GrammarInfo {
	private String name;
	private String weight;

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
		return "";
	}
}
