// Part of the stand-in server (see StandInServer): minimal JSON reading and writing for the
// stand-in services, so that the server runs on the JDK alone.
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Parses JSON text into Map (objects), List (arrays), String, Double, Boolean and null,
 * and writes string maps as JSON.
 */
final class Json {

	private final String text;
	private int pos;

	private Json(String text) {
		this.text = text;
	}

	/** @throws IllegalArgumentException on malformed JSON */
	static Object parse(String text) {
		Json json = new Json(text);
		Object value = json.value();
		json.skipSpace();
		if (json.pos != text.length()) {
			throw json.error();
		}
		return value;
	}

	/** @return the JSON string literal of value */
	static String quote(String value) {
		StringBuilder sb = new StringBuilder("\"");
		for (char c : value.toCharArray()) {
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c < 0x20) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.append('"').toString();
	}

	/** @return the JSON object of the given string entries */
	static String object(Map<String, String> entries) {
		StringBuilder sb = new StringBuilder("{");
		for (Map.Entry<String, String> e : entries.entrySet()) {
			sb.append(sb.length() > 1 ? "," : "").append(quote(e.getKey())).append(':').append(quote(e.getValue()));
		}
		return sb.append('}').toString();
	}

	private Object value() {
		skipSpace();
		if (pos >= text.length()) {
			throw error();
		}
		char c = text.charAt(pos);
		if (c == '{') {
			Map<String, Object> map = new LinkedHashMap<String, Object>();
			pos++;
			if (!next('}')) {
				do {
					skipSpace();
					String key = string();
					expect(':');
					map.put(key, value());
				} while (next(','));
				expect('}');
			}
			return map;
		}
		if (c == '[') {
			List<Object> list = new ArrayList<Object>();
			pos++;
			if (!next(']')) {
				do {
					list.add(value());
				} while (next(','));
				expect(']');
			}
			return list;
		}
		if (c == '"') {
			return string();
		}
		for (String word : new String[] { "true", "false", "null" }) {
			if (text.startsWith(word, pos)) {
				pos += word.length();
				return word.equals("null") ? null : Boolean.valueOf(word);
			}
		}
		int start = pos;
		while (pos < text.length() && "+-0123456789.eE".indexOf(text.charAt(pos)) >= 0) {
			pos++;
		}
		try {
			return Double.valueOf(text.substring(start, pos));
		} catch (NumberFormatException e) {
			throw error();
		}
	}

	private String string() {
		if (pos >= text.length() || text.charAt(pos) != '"') {
			throw error();
		}
		StringBuilder sb = new StringBuilder();
		for (pos++; pos < text.length(); pos++) {
			char c = text.charAt(pos);
			if (c == '"') {
				pos++;
				return sb.toString();
			}
			if (c == '\\' && pos + 1 < text.length()) {
				c = text.charAt(++pos);
				if (c == 'u' && pos + 4 < text.length()) {
					c = (char) Integer.parseInt(text.substring(pos + 1, pos + 5), 16);
					pos += 4;
				} else if ("bfnrt".indexOf(c) >= 0) {
					c = "\b\f\n\r\t".charAt("bfnrt".indexOf(c));
				}
			}
			sb.append(c);
		}
		throw error();
	}

	private boolean next(char c) {
		skipSpace();
		if (pos < text.length() && text.charAt(pos) == c) {
			pos++;
			return true;
		}
		return false;
	}

	private void expect(char c) {
		if (!next(c)) {
			throw error();
		}
	}

	private void skipSpace() {
		while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
			pos++;
		}
	}

	private IllegalArgumentException error() {
		return new IllegalArgumentException("Malformed JSON at position " + pos);
	}
}
