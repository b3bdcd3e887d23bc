/*
 * Models one word in a topic, with code and audio stored encoded in the database. addLMTopicWord
 * encodes copies before saving, so callers keep plain values, and getAllWordOfTopic decodes each
 * row after loading it. The JSON constructor fills in plain values and puts the media folder
 * before audio, while the eight-argument constructor expects encoded code and audio and decodes
 * them. statusPlay is not a column and is not parcelled; the adapters read it to choose the audio
 * control.
 */
package com.norbelor.course.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.norbelor.course.utils.AES256Cipher;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name="LM_Topic_Word")
public class LMTopicWordObj extends Model implements Parcelable {
	/** COLUMN - ID */
	@Column(name="Id")
	public int Id;
	@Column(name="topic_id")
	public int topic_id;
	
	@Column(name="word_id")
	public int word_id;
	
	@Column(name="topic_name")
	public String topic_name;
	
	@Column(name="code")
	public String code;
	
	@Column(name="word")
	public String word;
	
	@Column(name="type")
	public String type;
	
	@Column(name="audio")
	public String audio;
	
	/**
	 * Playback state read by the adapters: 0 idle, 1 loading, 2 playing. It starts at 0 after a
	 * parcel or a database load.
	 */
	public int statusPlay = 0;
	
	/**
	 * Folder prefix that loadAudio puts before an audio file name taken from JSON.
	 */
	private String sub = "MobilePhL/Dictionary/LongmanDict/media/mp3/";
	
	public LMTopicWordObj() {
		
	}
	
	/**
	 * This treats code and audio as encoded values: it decodes them (audio keeps the prefix it has). Neither
	 * may be null.
	 */
	public LMTopicWordObj(int id, int topic_id, int word_id, String topic_name,
			String code, String word, String type, String audio) {
		super();
		this.Id = id;
		this.topic_id = topic_id;
		this.word_id = word_id;
		this.topic_name = topic_name;
		this.code = code;
		this.word = word;
		this.type = type;
		this.audio = audio;
		decodeContent();
	}
	
	
	/**
	 * Constructor using Parcable to reload data
	 */
	public LMTopicWordObj(Parcel in) {
		Id = in.readInt();
		topic_id = in.readInt();
		word_id = in.readInt();
		topic_name = in.readString();
		code = in.readString();
		word = in.readString();
		type = in.readString();
		audio = in.readString();
	}

	/**
	 * Copies the column fields but not statusPlay; addLMTopicWord encodes such copies so the
	 * caller's objects keep their plain code and audio.
	 */
	public LMTopicWordObj(LMTopicWordObj obj) {
		this.Id = obj.Id;
		this.topic_id = obj.topic_id;
		this.word_id = obj.word_id;
		this.topic_name = obj.topic_name;
		this.code = obj.code;
		this.word = obj.word;
		this.type = obj.type;
		this.audio = obj.audio;
		
	}
	
	/**
	 * Numeric fields arrive as strings and are parsed, giving 0 when absent, and string fields
	 * default to "" so that absent keys leave "" rather than null. A non-numeric number throws
	 * NumberFormatException, which this catch does not cover.
	 */
	public LMTopicWordObj(JSONObject obj) {
		try {
			if (obj.has("id"))
				this.Id = Integer.parseInt(obj.getString("id"));
			this.topic_id = 0;
			if (obj.has("topic_id"))
				this.topic_id = Integer.parseInt(obj.getString("topic_id"));
			this.word_id = 0;
			if (obj.has("word_id"))
				this.word_id = Integer.parseInt(obj.getString("word_id"));
			
			this.topic_name = "";
			if (obj.has("topic_name") && !obj.isNull("topic_name"))
				this.topic_name = obj.getString("topic_name");
			
			this.code = "";
			if (obj.has("code"))
				this.code = obj.getString("code");
			
			this.word = "";
			if (obj.has("word"))
				this.word = obj.getString("word");
			
			this.type = "";
			if (obj.has("type"))
				this.type = obj.getString("type");
			
			this.audio = "";
			if (obj.has("audio"))
				this.audio = obj.getString("audio");
			
			// An audio value "abc.mp3" becomes the sub folder followed by "abc.mp3"; an empty
			// value stays empty.
			loadAudio();
		} catch (JSONException e) {
		}
	}
	
	private void loadAudio() {
    	if (audio != null && audio.length()>0) {
    		this.audio = sub + this.audio;
    	}
    }
	
	/**
	 * Decodes code and audio in place. The stored audio was saved with its prefix already, so it
	 * is not prefixed again. Empty values are left as they are, and null values throw.
	 */
	public void decodeContent() {
		if (code.length() > 0)
			this.code = AES256Cipher.AES_Decode(this.code, "YOUR_AES_KEY");
		if (audio.length() > 0)
			this.audio = AES256Cipher.AES_Decode(this.audio, "YOUR_AES_KEY");
	}
	
	/**
	 * Counterpart of decodeContent with the same key; it skips empty values and throws on null
	 * ones.
	 */
	public void encodeContent() {
		if (code.length() > 0)
			this.code = AES256Cipher.AES_Encode(this.code, "YOUR_AES_KEY");
		if (audio.length() > 0)
			this.audio = AES256Cipher.AES_Encode(this.audio, "YOUR_AES_KEY");
	}
	

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Written in the order the Parcel constructor reads; statusPlay is left out.
		dest.writeInt(Id);
		dest.writeInt(topic_id);
		dest.writeInt(word_id);
		dest.writeString(topic_name);
		dest.writeString(code);
		dest.writeString(word);
		dest.writeString(type);
		dest.writeString(audio);
	}
	
	
	public static final Parcelable.Creator<LMTopicWordObj> CREATOR = new Parcelable.Creator<LMTopicWordObj>() {
		public LMTopicWordObj createFromParcel(Parcel in) {
            return new LMTopicWordObj(in);
        }

        public LMTopicWordObj[] newArray(int size) {
            return new LMTopicWordObj[size];
        }
    };
    
    public String toString() {
		return String.valueOf(word);
	}
	
	// ***********************************************************---SELECT STATEMENTS---********************************************************************** //
	
	public static List<LMTopicWordObj> getAllWordOfTopic(int tpopic_id) {
		// Rows come fresh from the database here, so each one is decoded once before the list is
		// returned.
		List<LMTopicWordObj> list = new Select().from(LMTopicWordObj.class).where("topic_id=?", tpopic_id).execute();
        for (LMTopicWordObj obj: list) {
        	obj.decodeContent();
        }
        
        return list;
	}
	
	public static void addLMTopicWord(ArrayList<LMTopicWordObj> array) {
        ActiveAndroid.beginTransaction();
		try {
			for (LMTopicWordObj obj : array) {
				// Encodes a copy rather than obj, so the caller's list keeps its decoded values.
				// One failing save prints its stack trace and rolls back the whole batch.
				LMTopicWordObj copy = new LMTopicWordObj(obj);
				copy.encodeContent();
				copy.save();
			}
			ActiveAndroid.setTransactionSuccessful();
		} catch (Exception e)  {
			e.printStackTrace();
		} finally {
			ActiveAndroid.endTransaction();
		}
	}

}
