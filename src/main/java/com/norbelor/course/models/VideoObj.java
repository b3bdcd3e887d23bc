/*
 * Holds one video as an ActiveAndroid row in the "Video" table and can be passed through a Parcel.
 * Text columns are stored AES-encoded: addVideo(list) saves encoded clones, getVideo returns rows
 * as stored, and decodeContent decodes them in place before display. decodeContent then calls
 * getLocalFile, which finds a downloaded copy and turns relative mp4 and image paths into full
 * URLs. The Parcel carries only the twelve values the field constructor takes, so isCompleted,
 * isLiked, permission and the local-file fields are not sent.
 */
package com.norbelor.course.models;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.norbelor.course.activity.BaseActivity;
import com.norbelor.course.utils.AES256Cipher;

import java.io.File;
import java.util.List;

@Table(name = "Video")
public class VideoObj extends Model implements Parcelable {

	/**
	 * encodeContent and decodeContent both use this key, so rows saved with one key can only be
	 * read back with the same key.
	 */
	private static final String AES_KEY = "<AES_KEY_PLACEHOLDER>";

	@Column(name = "Id")
	public Integer Id;
	@Column(name = "channel_id")
	public Integer channel_id;
	@Column(name = "topic_id")
	public Integer topic_id;
	@Column(name = "title")
	public String title;
	@Column(name = "sub_title")
	public String sub_title;
	@Column(name = "image")
	public String image;
	@Column(name = "mp3")
	public String mp3;
	@Column(name = "mp4")
	public String mp4;
	@Column(name = "vkey")
	public String vkey;
	@Column(name = "time")
	public Integer time;
	@Column(name = "num_view")
	public Integer num_view;
	@Column(name = "num_like")
	public Integer num_like;
	@Column(name = "isCompleted")
	public Integer isCompleted;
	@Column(name = "isLiked")
	public Integer isLiked;
	@Column(name = "permission")
	public Integer permission;

	/**
	 * isDownloaded and filePath are set only by getLocalFile; neither is a column nor parcelled.
	 */
	public boolean isDownloaded = false; 
	public File filePath = null;
	public String fileName;

	/**
	 * VideoObjAdapter shows this bitmap when it is non-null; no code in this class sets it.
	 */
	public Bitmap videoThumb;

	/**
	 * Copies column values as they are, including isCompleted, isLiked and permission, without
	 * the BaseActivity lookups that the field constructor performs.
	 */
	public VideoObj(VideoObj obj) {
		this.Id = obj.Id;
		this.channel_id = obj.channel_id;
		this.topic_id = obj.topic_id;
		this.title = obj.title;
		this.sub_title = obj.sub_title;
		this.image = obj.image;
		this.mp3 = obj.mp3;
		this.mp4 = obj.mp4;
		this.vkey = obj.vkey;
		this.time = obj.time;
		this.num_view = obj.num_view;
		this.num_like = obj.num_like;
		this.isCompleted = obj.isCompleted;
		this.isLiked = obj.isLiked;
		this.permission = obj.permission;
	}

	/**
	 * The completed and liked flags are not taken as arguments but looked up in BaseActivity by Id
	 * and stored as 1 or 0.
	 */
	public VideoObj(Integer id, Integer _channel_id, Integer _topic_id,
			String _title, String _sub_title, String _image, String _mp3,
			String _mp4, String _vkey, Integer _time, Integer _num_view,
			Integer _num_like) {
		this.Id = id;
		this.channel_id = _channel_id;
		this.topic_id = _topic_id;
		this.title = _title;
		this.sub_title = _sub_title;
		this.image = _image;
		this.mp3 = _mp3;
		this.mp4 = _mp4;
		this.vkey = _vkey;
		this.time = _time;
		this.num_view = _num_view;
		this.num_like = _num_like;

		this.isCompleted = (BaseActivity.checkVideoCompleted(this.Id)?1:0);
		this.isLiked = (BaseActivity.checkVideoLiked(this.Id)?1:0);
	}

	/**
	 * Expects encoded values, as addVideo(list) stores them; each non-empty field is replaced by
	 * its decoded text, and empty fields stay empty.
	 */
	public void decodeContent(Context ctt){
		if (this.title.length()>0) this.title = AES256Cipher.AES_Decode(this.title, AES_KEY);
		if (this.sub_title.length()>0) this.sub_title = AES256Cipher.AES_Decode(this.sub_title, AES_KEY);
		if (this.image.length()>0) this.image = AES256Cipher.AES_Decode(this.image, AES_KEY);
		if (this.mp3.length()>0) this.mp3 = AES256Cipher.AES_Decode(this.mp3, AES_KEY);
		if (this.mp4.length()>0) this.mp4 = AES256Cipher.AES_Decode(this.mp4, AES_KEY);
		if (this.vkey.length()>0) this.vkey = AES256Cipher.AES_Decode(this.vkey, AES_KEY);
		
		getLocalFile(ctt);
	}
	
	/**
	 * addVideo(list) applies this to clones, so the objects the caller holds keep their readable
	 * text.
	 */
	public void encodeContent(){
		if (this.title.length()>0) this.title = AES256Cipher.AES_Encode(this.title, AES_KEY);
		if (this.sub_title.length()>0) this.sub_title = AES256Cipher.AES_Encode(this.sub_title, AES_KEY);
		if (this.image.length()>0) this.image = AES256Cipher.AES_Encode(this.image, AES_KEY);
		if (this.mp3.length()>0) this.mp3 = AES256Cipher.AES_Encode(this.mp3, AES_KEY);
		if (this.mp4.length()>0) this.mp4 = AES256Cipher.AES_Encode(this.mp4, AES_KEY);
		if (this.vkey.length()>0) this.vkey = AES256Cipher.AES_Encode(this.vkey, AES_KEY);
	}
	
	/**
	 * Acts only on the file that getLocalFile found; when filePath is null or the file is gone it
	 * does nothing.
	 */
	public void removeFile() {
		if (this.filePath != null && this.filePath.exists()) {
			this.filePath.delete();
		}
	}

	/**
	 * The file name comes from Id, e.g. Id 42 gives "esl_42.mp4" under a BCourse folder. External
	 * storage is used when its root exists, otherwise the app's files directory; a video is marked
	 * downloaded only when mp4 is non-empty and that file exists.
	 */
	public void getLocalFile(Context ctt) {

		File sdCard = Environment.getExternalStorageDirectory();
		this.fileName = "esl_" + Id+".mp4";

		 // Prefer external storage; fall back to the app's files directory
		 if (sdCard.exists()) {
		 if (this.mp4 != null && this.mp4.length() > 0) {
		 sdCard = new File(Environment.getExternalStorageDirectory() +
		 "/BCourse/" + fileName);
		 } else {
		 sdCard = null;
		 }
		 if (sdCard != null && sdCard.exists()) {
		 this.filePath = sdCard;
		 this.isDownloaded = true;
		 }
		 } else {
		 sdCard = ctt.getFilesDir().getAbsoluteFile();
		 if (sdCard.exists()) {
		 if (this.mp4 != null && this.mp4.length() > 0) {
		 sdCard = new File(ctt.getFilesDir().getAbsolutePath() +
		 "/BCourse/"+fileName);
		
		 } else {
		 sdCard = null;
		 }
		 if (sdCard != null && sdCard.exists()) {
		 this.filePath = sdCard;
		 this.isDownloaded = true;
		 }
		
		 }
		 }

		if (this.mp4.length() > 0 && !this.mp4.startsWith("http://"))
			this.mp4 = "http://media.example/" + this.mp4;
		if (!this.image.startsWith("http://"))
			this.image = "http://media.example/" + this.image;
	}

	/**
	 * Must read in exactly the order writeToParcel writes; changing one side means changing the
	 * other.
	 */
	public VideoObj(Parcel in) {
		this.Id = in.readInt();
		this.channel_id = in.readInt();
		this.topic_id = in.readInt();
		this.title = in.readString();
		this.sub_title = in.readString();
		this.image = in.readString();
		this.mp3 = in.readString();
		this.mp4 = in.readString();
		this.vkey = in.readString();
		this.time = in.readInt();
		this.num_view = in.readInt();
		this.num_like = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.Id);
		dest.writeInt(this.channel_id);
		dest.writeInt(this.topic_id);
		dest.writeString(this.title);
		dest.writeString(this.sub_title);
		dest.writeString(this.image);
		dest.writeString(this.mp3);
		dest.writeString(this.mp4);
		dest.writeString(this.vkey);
		dest.writeInt(this.time);
		dest.writeInt(this.num_view);
		dest.writeInt(this.num_like);
	}
	
	@Override
	public String toString() {
		return this.title;
	}
	
	/**
	 * Rows come back ordered by Id ascending and still encoded, so callers run decodeContent on
	 * each.
	 */
	public static List<VideoObj> getVideo(){
		return new Select().from(VideoObj.class).orderBy("Id ASC").execute();
	}
	
	/**
	 * Saves this object as it is, without encoding, inside its own transaction.
	 */
	public void addVideo(){
		ActiveAndroid.beginTransaction();
		try {
			save();
			ActiveAndroid.setTransactionSuccessful();
		} finally {
			ActiveAndroid.endTransaction();
		}
	}
	
	/**
	 * Each item is copied before encoding, so the caller's list stays decoded. All saves share one
	 * transaction; if a save throws, endTransaction runs without success being set and nothing is
	 * committed.
	 */
	public static void addVideo(List<VideoObj> list){
		ActiveAndroid.beginTransaction();
		try {
			for(VideoObj o:list){
				VideoObj clone = new VideoObj(o);
				clone.encodeContent();
				clone.save();
			}
			
			ActiveAndroid.setTransactionSuccessful();
		} finally {
			ActiveAndroid.endTransaction();
		}
	}
	
	/**
	 * Deletes only the row; a downloaded file stays until removeFile is called.
	 */
	public void delVideo(){
		ActiveAndroid.beginTransaction();
		try {
			delete();
			ActiveAndroid.setTransactionSuccessful();
		} finally {
			ActiveAndroid.endTransaction();
		}
	}

	public static final Parcelable.Creator<VideoObj> CREATOR = new Parcelable.Creator<VideoObj>() {
		@Override
		public VideoObj createFromParcel(Parcel in) {
			return new VideoObj(in);
		}

		@Override
		public VideoObj[] newArray(int size) {
			return new VideoObj[size];
		}

	};

}
