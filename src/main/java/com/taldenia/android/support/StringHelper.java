package com.taldenia.android.support;

/**
 * Text helpers shared by the fragments.
 */
public class StringHelper {

	/**
	 * Puts the first letter of each word in upper case and the rest in lower case, so "MAHON PARK"
	 * gives "Mahon Park".
	 */
	public static String toProperCase(String text) {
		StringBuilder properCase = new StringBuilder(text.length());
		boolean wordStart = true;
		for (char c : text.toCharArray()) {
			properCase.append(wordStart ? Character.toUpperCase(c) : Character.toLowerCase(c));
			wordStart = Character.isWhitespace(c);
		}
		return properCase.toString();
	}
}
