/*
 * Turns server JSON responses into lists of app, radio, country, channel and video objects. Each
 * parser reads a top-level "type" and builds entries from the "datas" array only when type equals
 * "1"; any other type gives an empty list. A missing field becomes "" for text or -1 for numbers.
 * Link and image fields are percent-encoded with Uri.encode for apps, radios and countries, while
 * video fields are kept as sent. On JSONException, parserApp, parserChannel and parserVideo return
 * null, while parserRadio and parserCountry return what they had built so far.
 */
package com.norbelor.course.server;

import android.content.Context;
import android.net.Uri;

import com.norbelor.course.models.AppObj;
import com.norbelor.course.models.CountryObj;
import com.norbelor.course.models.RadioObj;
import com.norbelor.course.models.VideoChannelObj;
import com.norbelor.course.models.VideoObj;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParserJsonData {
	/**
	 * Characters Uri.encode leaves alone besides letters, digits and unreserved marks. Keeping ':'
	 * '/' '?' '&' '=' and '%' lets a full URL, with any escapes it already has, pass through whole
	 * while, for example, a space becomes %20.
	 */
	public static final String ALLOWED_URI_CHARS = "@#&=*+-_.,:!?()/~'%";
	public List<AppObj> parserApp(Context context, String jsonText) throws UnsupportedEncodingException{
		// A missing "type" or "datas", or invalid JSON text, ends in the catch and returns null
		// rather than an empty list.
		try {
			ArrayList<AppObj> rs = new ArrayList<AppObj>();
			JSONObject object = new JSONObject(jsonText);
			String action = object.getString("type");
			if("1".compareToIgnoreCase(action) == 0){
				JSONArray jsonArray = object.getJSONArray("datas");
				rs = getApp(context, jsonArray);
			}
			return rs;
		} catch (JSONException je) {
			return null;
		}
	}

	/**
	 * Declares JSONException, so a bad element ends the whole parse instead of being skipped;
	 * parserApp then turns that into null.
	 */
	public ArrayList<AppObj> getApp(Context context, JSONArray jsonArray) throws UnsupportedEncodingException, JSONException {
		ArrayList<AppObj> rs = new ArrayList<AppObj>();
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			// Numeric fields are read with getString and parsed, so the value may be a JSON number
			// or a numeric string; a non-numeric value throws NumberFormatException, which no
			// parser here catches.
			int id = (jsonObject.has("id") == true) ? Integer.parseInt(jsonObject.getString("id")) : -1;
			String name = "";
			String link = "";
			String icon = "";
			if (jsonObject.has("app_name"))
				name = jsonObject.getString("app_name");
			if (jsonObject.has("app_link"))
				link = Uri.encode(jsonObject.getString("app_link"), ALLOWED_URI_CHARS);
			if (jsonObject.has("app_icon"))
				icon = Uri.encode(jsonObject.getString("app_icon"), ALLOWED_URI_CHARS);

			AppObj abj = new AppObj(id, name, link, icon);
			rs.add(abj);
		}
		return rs;
	}
	public ArrayList<RadioObj> parserRadio(Context context, String jsonText) throws UnsupportedEncodingException{
		ArrayList<RadioObj> rs = new ArrayList<RadioObj>();
		// The list is created before the try so that the catch can return the entries added before
		// the failure.
		try {
			JSONObject object = new JSONObject(jsonText);
			String action = object.getString("type");
			if("1".compareToIgnoreCase(action) == 0){
				JSONArray jsonArray = object.getJSONArray("datas");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					int id = (jsonObject.has("id") == true) ? Integer.parseInt(jsonObject.getString("id")) : -1;
					String name = "";
					String url = "";
					String image = "";
					if (jsonObject.has("name"))
						name = jsonObject.getString("name");
					if (jsonObject.has("url"))
						url = Uri.encode(jsonObject.getString("url"), ALLOWED_URI_CHARS);
					if (jsonObject.has("image"))
						image = Uri.encode(jsonObject.getString("image"), ALLOWED_URI_CHARS);

					RadioObj abj = new RadioObj(id, name, url, image);
					rs.add(abj);
				}
			}
		}catch (JSONException je){
			return rs;
		}
		return rs;
	}

	public ArrayList<CountryObj> parserCountry(Context context, String jsonText) throws UnsupportedEncodingException{
		ArrayList<CountryObj> rs = new ArrayList<CountryObj>();
		try {
			JSONObject object = new JSONObject(jsonText);
			String action = object.getString("type");
			if("1".compareToIgnoreCase(action) == 0){
				JSONArray jsonArray = object.getJSONArray("datas");
				// Tracks the area of the previous entry so that a header row is inserted each time
				// the area changes. It starts at 0, so a first entry with area_id 0 gets no
				// header.
				Integer lastArea = 0;
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					int id = (jsonObject.has("id") == true) ? Integer.parseInt(jsonObject.getString("id")) : -1;
					String country_name = "";
					int area_id = (jsonObject.has("area_id") == true) ? Integer.parseInt(jsonObject.getString("area_id")) : -1;
					String area_name = "";
					String country_image = "";

					if (jsonObject.has("country_name"))
						country_name = jsonObject.getString("country_name");
					if (jsonObject.has("area_name"))
						area_name = jsonObject.getString("area_name");
					if (jsonObject.has("country_image"))
						country_image = Uri.encode(jsonObject.getString("country_image"), ALLOWED_URI_CHARS);

					// Example: area ids 1, 1, 2 give header(1), country, country, header(2),
					// country. The server must send countries grouped by area, or the same area
					// header appears more than once.
					if(lastArea != area_id){ //ADD AREA HEADER
						// A header row is marked by id -1 and area_id -1 and carries only the area
						// name.
						rs.add(new CountryObj(-1,area_name,-1,"",""));
						lastArea = area_id;
					}

					CountryObj abj = new CountryObj(id, country_name, area_id, area_name, country_image);
					rs.add(abj);
				}
			}
		}catch (JSONException je){
			return rs;
		}
		return rs;
	}

	public ArrayList<VideoChannelObj> parserChannel(Context context, String jsonText) throws UnsupportedEncodingException{
		try {
			// Unlike parserRadio, the list lives inside the try, so a failure returns null.
			ArrayList<VideoChannelObj> rs = new ArrayList<VideoChannelObj>();
			JSONObject object = new JSONObject(jsonText);
			String action = object.getString("type");
			if("1".compareToIgnoreCase(action) == 0){
				JSONArray jsonArray = object.getJSONArray("datas");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					int id = (jsonObject.has("id") == true) ? Integer.parseInt(jsonObject.getString("id")) : -1;
					int topic_id = (jsonObject.has("topic_id") == true) ? Integer.parseInt(jsonObject.getString("topic_id")) : -1;
					String name = "";
					String desc = "";
					if (jsonObject.has("name"))
						name = jsonObject.getString("name");
					if (jsonObject.has("desc"))
						desc = jsonObject.getString("desc");
					VideoChannelObj abj = new VideoChannelObj(id,topic_id, name,desc);
					rs.add(abj);
				}
			}
			return rs;
		} catch (JSONException je) {
			return null;
		}

	}

	public List<VideoObj> parserVideo(Context context, String jsonText) throws UnsupportedEncodingException{
		try {
			List<VideoObj> rs = new ArrayList<>();
			JSONObject object = new JSONObject(jsonText);
			String action = object.getString("type");
			if("1".compareToIgnoreCase(action) == 0){
				JSONArray jsonArray = object.getJSONArray("datas");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					int id = (jsonObject.has("id") == true) ? Integer.parseInt(jsonObject.getString("id")) : -1;
                    int topic_id = (jsonObject.has("topic_id") == true) ? Integer.parseInt(jsonObject.getString("topic_id")) : -1;
                    int channel_id = (jsonObject.has("channel_id") == true) ? Integer.parseInt(jsonObject.getString("channel_id")) : -1;
					String title = "";
					String sub_title = "";
					String image = "";
					String mp3 = "";
					String mp4 = "";
					String vkey = "";
					if (jsonObject.has("title"))
						title = jsonObject.getString("title");
					if (jsonObject.has("sub_title"))
						sub_title = jsonObject.getString("sub_title");
					if (jsonObject.has("image"))
						image = jsonObject.getString("image");
					if (jsonObject.has("mp3"))
						mp3 = jsonObject.getString("mp3");
					if (jsonObject.has("mp4"))
						mp4 = jsonObject.getString("mp4");
					if (jsonObject.has("vkey"))
						vkey = jsonObject.getString("vkey");
					// time, num_view and num_like default to -1 when missing. The adapter prints
					// the counters as they are, so -1 would show up as text.
					int time = (jsonObject.has("time") == true) ? Integer.parseInt(jsonObject.getString("time")) : -1;
					int num_view = (jsonObject.has("num_view") == true) ? Integer.parseInt(jsonObject.getString("num_view")) : -1;
					int num_like = (jsonObject.has("num_like") == true) ? Integer.parseInt(jsonObject.getString("num_like")) : -1;
					VideoObj abj = new VideoObj(id,channel_id,topic_id, title, sub_title,image,mp3,mp4,vkey, time, num_view, num_like);
					rs.add(abj);
				}
			}
			return rs;
		} catch (JSONException je) {
			return null;
		}
	}
}
