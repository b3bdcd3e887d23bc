/*
 * Maps lessons to the English_6Mins table through ActiveAndroid and also carries the transient
 * playback state that the list adapter draws. title, data, mp3 and image are stored encoded, and
 * decodeContent and encodeContent convert all four in place. loadThumb fills bmThumb from a
 * bundled asset named after the episode. getAll lists rows by episode, and AddAllLesson saves a
 * batch in one transaction.
 */
package com.norbelor.course.models;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.norbelor.course.activity.BaseActivity;
import com.norbelor.course.utils.AES256Cipher;

import java.util.List;

@Table(name = "English_6Mins")
public class LessonObj extends Model implements Parcelable {

	public Bitmap bmThumb = null;
	public int statusPlay = 0;
	public Integer playPercel = 0;
    public int timePlay = 0;
	@Column(name = "Id")
	public int Id;
	@Column(name = "episode")
	public String episode;
	@Column(name = "rdate")
	public String rdate;
	@Column(name = "title")
	public String title;
	@Column(name = "data")
	public String data;
	@Column(name = "mp3")
	public String mp3;
	@Column(name = "image")
	public String image;
	@Column(name = "duration")
	public int duration;

	public LessonObj() {
	}

	public LessonObj(int Id, String episode, String rdate, String title,
			String data, String mp3, String image, int duration) {
		super();
		this.Id = Id;
		this.episode = episode;
		this.rdate = rdate;
		this.title = title;
		this.data = data;
		this.mp3 = mp3;
		this.image = image;
		this.duration = duration;
	}

	public LessonObj(Parcel in) {
		Id =in.readInt();
		episode= in.readString();
		rdate= in.readString();
		title= in.readString();
		data= in.readString();
		mp3= in.readString();
		image= in.readString();
		duration =in.readInt();
	}

	public static final Creator<LessonObj> CREATOR = new Creator<LessonObj>() {
		public LessonObj createFromParcel(Parcel in) {
			return new LessonObj(in);
		}

		public LessonObj[] newArray(int size) {
			return new LessonObj[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Decodes all four fields with no empty check, unlike the word model; episode, rdate and
	 * duration are never encoded.
	 */
	public void decodeContent(){
		title = AES256Cipher.AES_Decode(title, "YOUR_32_BYTE_AES_KEY_PLACEHOLDER");
		data = AES256Cipher.AES_Decode(data, "YOUR_32_BYTE_AES_KEY_PLACEHOLDER");
		mp3 = AES256Cipher.AES_Decode(mp3, "YOUR_32_BYTE_AES_KEY_PLACEHOLDER");
		image = AES256Cipher.AES_Decode(image, "YOUR_32_BYTE_AES_KEY_PLACEHOLDER");
	}
	
	public void encodeContent(){
		title = AES256Cipher.AES_Encode(title, "YOUR_32_BYTE_AES_KEY_PLACEHOLDER");
		data = AES256Cipher.AES_Encode(data, "YOUR_32_BYTE_AES_KEY_PLACEHOLDER");
		mp3 = AES256Cipher.AES_Encode(mp3, "YOUR_32_BYTE_AES_KEY_PLACEHOLDER");
		image = AES256Cipher.AES_Encode(image, "YOUR_32_BYTE_AES_KEY_PLACEHOLDER");
	}
	
	/**
	 * Episode 12 loads images/6mins_12.jpg from assets.
	 */
	public void loadThumb(Context _context){
		bmThumb = BaseActivity.getBitmapFromAssets(_context.getAssets(),  
				"images/"+"6mins_"+this.episode + ".jpg");
	}
	
	
	/**
	 * The write order must match the Parcel constructor. An unparcelled lesson has statusPlay 0
	 * and no thumbnail.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(Id);
		dest.writeString(episode);
		dest.writeString(rdate);
		dest.writeString(title);
		dest.writeString(data);
		dest.writeString(mp3);
		dest.writeString(image);
		dest.writeInt(duration);
	}

	@Override
	public String toString() {
		return String.valueOf(Id);
	}

	/**
	 * episode is a String column, so the descending order is by text: "9" comes before "10".
	 */
	public static List<LessonObj> getAll() {
		return new Select().from(LessonObj.class)
				.orderBy("episode DESC").execute();
	}

	/**
	 * Saves each lesson as given, with no encoding. If a save throws, finally ends the transaction
	 * before setTransactionSuccessful is reached, so no lesson in the batch is kept and the
	 * exception propagates.
	 */
	public static void AddAllLesson(List<LessonObj> lessons) {
		ActiveAndroid.beginTransaction();
		try {
			for (LessonObj lesson : lessons) {
				lesson.save();
			}
			ActiveAndroid.setTransactionSuccessful();
		} finally {
			ActiveAndroid.endTransaction();
		}
	}

}
