/*
 * Stand-in for the maker's common utility library (com.jaltatia.ade.common.utils.io, not available):
 * file and text helpers, written on the JDK.
 */
package com.jaltatia.ade.common.utils.io;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * File and text helpers.
 */
public class IO {
	/**
	 * Remove markup tags (&lt;...&gt;) from a text.
	 */
	public static String removeHTMLFromString(String s) {
		if (s == null) {
			return null;
		}
		return s.replaceAll("<[^>]*>", "");
	}

	/**
	 * Keep letters, digits, spaces and the extra allowed characters; whitespace becomes a space, everything
	 * else is dropped.
	 * 
	 * @param s the text
	 * @param extraAllowed characters kept besides letters, digits and spaces (may be null)
	 */
	public static String sanitizeString(String s, String extraAllowed) {
		if (s == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (Character.isLetterOrDigit(c) || (extraAllowed != null && extraAllowed.indexOf(c) >= 0)) {
				sb.append(c);
			} else if (Character.isWhitespace(c)) {
				sb.append(' ');
			}
		}
		return sb.toString();
	}

	/**
	 * @return the file name without directories and without extension, e.g. "a/b/Name.gram" gives "Name"
	 */
	public static String getSimpleName(String fileName) {
		if (fileName == null) {
			return null;
		}
		String name = fileName.substring(Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\')) + 1);
		int dot = name.lastIndexOf('.');
		return dot > 0 ? name.substring(0, dot) : name;
	}

	public static byte[] readFileBytes(File file) throws IOException {
		return Files.readAllBytes(file.toPath());
	}
}
