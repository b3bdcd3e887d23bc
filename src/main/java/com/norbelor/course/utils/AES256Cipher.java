package com.norbelor.course.utils;

/**
 * Stand-in for the app's own AES-256 text cipher. The original class hid the course content by
 * design; this project writes no working decoder, and all shipped and served data is plain sample
 * text. Both methods therefore return the text unchanged, so Encode then Decode round-trips, and
 * any key is accepted.
 */
public class AES256Cipher {

	public static String AES_Encode(String text, String key) {
		return text;
	}

	public static String AES_Decode(String text, String key) {
		return text;
	}
}
