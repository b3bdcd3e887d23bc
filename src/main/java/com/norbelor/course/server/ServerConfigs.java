/*
 * Builds the request URLs for the course server. Each method appends a script path and an action
 * query to a base address and returns the result. The instances hold no state, so each call
 * returns a fresh string. Endpoints that take no argument return only the action part, and any
 * other parameters have to be added by the code that sends the request.
 */
package com.norbelor.course.server;

import com.norbelor.course.utils.AppConstants;

public class ServerConfigs {
	/**
	 * Base address shared by all endpoints except the dictionary ones, which spell out their own
	 * base string.
	 */
	private static final String SERVER = "http://course-server.example/";

	/**
	 * Both timeouts are exposed as plain constants for the HTTP code to use.
	 */
	public static final int SESSION_TIMEOUT = 60000;
	public static final int CONNECT_TIMEOUT = 60000;

	/**
	 * type_os is appended without URL encoding, so it must already be safe to use in a query
	 * string.
	 */
	public String loadapp(String type_os) {
		StringBuffer urlBuffer = new StringBuffer().append(SERVER).append("MoreApp/moreapp.php?action=get_banner")
				.append("&type_os=").append(type_os);
		return urlBuffer.toString();
	}

	/**
	 * The OS is fixed to ANDROID here, and version and the API key are appended raw, so neither
	 * may contain '&', '=' or spaces.
	 */
	public String checkUpdate(String version) {
		StringBuffer urlBuffer = new StringBuffer().append(SERVER).append("BBC_English/MyBBC.php?action=checkupdate_britishcourse")
				.append("&type_os=").append("ANDROID").append("&app_version=").append(version).append("&key_api=").append(AppConstants.KEY_API);
		return urlBuffer.toString();
	}

	public String translate() {
		StringBuffer urlBuffer = new StringBuffer().append(SERVER).append("MoreApp/moreapp.php?action=translate_content");
		return urlBuffer.toString();
	}

    public String getChannelOfID() {
		StringBuffer urlBuffer = new StringBuffer().append(SERVER).append("TalkEnglish/radio_eng.php?action=get_channel");
		return urlBuffer.toString();
	}

    public String getCountry() {
        StringBuffer urlBuffer = new StringBuffer().append(SERVER).append("TalkEnglish/radio_eng.php?action=get_country");
        return urlBuffer.toString();
    }

    public String getChannelVideo() {
        StringBuffer urlBuffer = new StringBuffer().append(SERVER).append("xMedia/video_eng.php?action=get_channel_video_bbc");
        return urlBuffer.toString();
    }
    public String getVideo() {
        StringBuffer urlBuffer = new StringBuffer().append(SERVER).append("xMedia/video_eng.php?action=get_item");
        return urlBuffer.toString();
    }
    public String addViewVideo() {
        StringBuffer urlBuffer = new StringBuffer().append(SERVER).append("xMedia/video_eng.php?action=addview");
        return urlBuffer.toString();
    }

	public String likeVideo() {
		StringBuffer urlBuffer = new StringBuffer().append(SERVER).append("xMedia/video_eng.php?action=like");
		return urlBuffer.toString();
	}

	public String disLikeVideo() {
		StringBuffer urlBuffer = new StringBuffer().append(SERVER).append("xMedia/video_eng.php?action=dislike");
		return urlBuffer.toString();
	}

	/**
	 * Returns the search action URL without a query term; the term has to be supplied with the
	 * request.
	 */
	public String searhcVideo() {
		StringBuffer urlBuffer = new StringBuffer().append(SERVER).append("xMedia/video_eng.php?action=search");
		return urlBuffer.toString();
	}

	public String search_lmword() {
		// The dictionary endpoints build their own base instead of using SERVER, so changing
		// SERVER does not move them; each of the six methods repeats the same base string and
		// changes only the action.
		String url = "http://course-server.example/MobilePhL/Dictionary/LongmanDict/";
		StringBuffer urlBuffer = new StringBuffer().append(url).append("search_api.php?action=search_word");
		return urlBuffer.toString();
	}

	public String get_lmword() {
		String url = "http://course-server.example/MobilePhL/Dictionary/LongmanDict/";
		StringBuffer urlBuffer = new StringBuffer().append(url).append("search_api.php?action=get_word");
		return urlBuffer.toString();
	}
	public String get_lmtopic() {
		String url = "http://course-server.example/MobilePhL/Dictionary/LongmanDict/";
		StringBuffer urlBuffer = new StringBuffer().append(url).append("search_api.php?action=get_topic");
		return urlBuffer.toString();
	}

    public String get_lmwordoftopic() {

        String url = "http://course-server.example/MobilePhL/Dictionary/LongmanDict/";
        StringBuffer urlBuffer = new StringBuffer().append(url).append("search_api.php?action=get_wordoftopic");
        return urlBuffer.toString();
    }

	/**
	 * Returns the URL for the get_1000_spoken action of the dictionary search script.
	 */
	public String get_1000_spoken() {

		String url = "http://course-server.example/MobilePhL/Dictionary/LongmanDict/";
		StringBuffer urlBuffer = new StringBuffer().append(url).append("search_api.php?action=get_1000_spoken");
		return urlBuffer.toString();
	}

	public String get_1000_written() {

		String url = "http://course-server.example/MobilePhL/Dictionary/LongmanDict/";
		StringBuffer urlBuffer = new StringBuffer().append(url).append("search_api.php?action=get_1000_written");
		return urlBuffer.toString();
	}

}
