package com.jaltatia.sce.runtime;

/**
 * Formats a value into the names of the phrases that speak it in one locale.
 */
public interface ILocaleFormatter {
	/**
	 * @param value The value to format.
	 * @param formats The format options of the prompt element, may be null.
	 * @param messages Collects warnings.
	 * @return The phrase names.
	 * @throws InputFormatException If the value does not fit the format.
	 */
	public String[] formatTextToAudio(String value, Format formats, LocaleResults messages) throws InputFormatException;
}
