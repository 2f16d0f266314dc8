package com.jaltatia.sce.runtime;

/**
 * One text of a textset.
 */
public class TextsetText {
	private String text;

	public TextsetText(String text) {
		this.text = text;
	}

	/**
	 * @return The text.
	 */
	public String getText() {
		return text;
	}
}
