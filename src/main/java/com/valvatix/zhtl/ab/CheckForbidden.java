package com.valvatix.zhtl.ab;

/**
 * Word filter for texts the player writes (role names, chat). The words are the string-array
 * forbidden_words in res/values/arrays.xml.
 */
public class CheckForbidden {

	static boolean isForbidden(String str) {
		String[] words = chinarailway.getContext().getResources().getStringArray(R.array.forbidden_words);
		for (String word : words) {
			if (str.contains(word)) {
				return true;
			}
		}
		return false;
	}
}
