package com.jaltatia.sce.runtime;

/**
 * A rule of a dynamic grammar.
 */
public interface IGrammarRule {
	/**
	 * Set the compatibility (ASR vendor flavour) the rule is written for.
	 * @param compatibility The compatibility.
	 */
	public void setCompatibility(String compatibility);

	/**
	 * @param id The rule index, or indent, the rule is written with.
	 * @return The SRGS text of the rule.
	 */
	public String toString(int id);

	public void setId(String id);

	public String getId();

	/**
	 * @param mode "voice" or "dtmf".
	 */
	public void setMode(String mode);
}
