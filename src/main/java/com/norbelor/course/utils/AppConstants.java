/*
 * Holds app-wide constants: the app name and folder name, store page links for the free and pro
 * editions, a server base URL, key strings, an ad unit id and the int NUM_OPEN.
 */
package com.norbelor.course.utils;

public class AppConstants {
	public static final String APP_INFO = "BCourse";
	public static final String APP_FOLDER = "BCourse";
	public static final String APP_LINK = "https://play.google.com/store/apps/details?id=com.norbelor.course"; //TODO: Change appLink
	public static final String APP_LINK_PRO = "https://play.google.com/store/apps/details?id=com.norbelor.coursepro"; //TODO: Change appLink

	public static final int NUM_OPEN = 1;

	public static final String URL = "http://api.example/";

	public static final String KEY = "ANDROID";

	public static final String KEY_API = "YOUR_API_KEY";

	public static final String KEY_DECODE = "YOUR_DECODE_KEY";
	public static final String bcourse_f1 = "YOUR_AD_UNIT_ID";

}
