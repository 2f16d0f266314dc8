package com.jaltatia.sce.runtime;

import java.util.ArrayList;
import java.util.List;

/**
 * Warnings collected while a locale formatter formats a value.
 */
public class LocaleResults {
	private List<String> messages = new ArrayList<String>();

	/**
	 * @return The list of warning messages, to which a formatter adds.
	 */
	public List<String> getMessages() {
		return messages;
	}
}
