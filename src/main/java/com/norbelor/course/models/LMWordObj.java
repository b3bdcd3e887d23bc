/*
 * Maps dictionary words to the LM_Word table through ActiveAndroid, keeping bre, ame, imgs and
 * content AES-encoded in the table and decoded in memory. Rows come in from JSON, from a query or
 * from a Parcel. getWordByCode decodes after loading, while addLMWord and addTopWord encode before
 * saving, so whether an object's fields are plain or encoded depends on the path it last took.
 * loadAudio builds title_audio from the decoded bre or ame name. Static helpers find or delete a
 * media file under a BCourse folder, list words by prefix, top-list tag, history or favourites,
 * and write flags back by Id.
 */
package com.norbelor.course.models;

import android.content.Context;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;
import com.norbelor.course.utils.AES256Cipher;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "LM_Word")
public class LMWordObj extends Model implements Parcelable {

	public int statusPlay = 0;
	public String title_audio;
	/**
	 * Word identifier that checkLMWord, update and updateContent use to match the stored row.
	 */
	@Column(name = "Id")
	public int Id;
	@Column(name = "code")
	public String code;
	@Column(name = "word")
	public String word;
	@Column(name = "type")
	public String type;
	@Column(name = "neutral")
	public String neutral;
	@Column(name = "spelling")
	public String spelling;
	@Column(name = "bre")
	public String bre;
	@Column(name = "ame")
	public String ame;
	@Column(name = "imgs")
	public String imgs;
	@Column(name = "content")
	public String content;
	@Column(name = "isLiked")
	public int isLiked;
	@Column(name = "isCompleted")
	public int isCompleted;
	@Column(name = "rdate")
	public String rdate;
	@Column(name = "top_speak")
	public String top_speak;
	@Column(name = "top_write")
	public String top_write;

	/**
	 * Relative folder joined to the bre or ame file name to form an audio path; a bre of x.mp3
	 * gives this prefix followed by x.mp3.
	 */
	private String sub = "MobilePhL/Dictionary/LongmanDict/media/mp3/";

	public LMWordObj() {
	}

	/**
	 * Expects bre, ame, imgs and content in their stored, encoded form and decodes them at the
	 * end, which also sets title_audio. All four must be non-null, because decodeContent calls
	 * length() on them.
	 */
	public LMWordObj(int Id, String code, String word, String type,
			String neutral, String spelling, String bre, String ame,
			String imgs, String content, int isLiked, int isCompleted,
			String rdate, String top_speak, String top_write) {
		super();
		this.Id = Id;
		this.code = code;
		this.word = word;
		this.type = type;
		this.neutral = neutral;
		this.spelling = spelling;
		this.bre = bre;
		this.ame = ame;
		this.imgs = imgs;
		this.content = content;
		this.isLiked = isLiked;
		this.isCompleted = isCompleted;
		this.rdate = rdate;
		this.top_speak = top_speak;
		this.top_write = top_write;
		decodeContent();
	}

	/**
	 * Decodes each of the four fields in place and skips empty strings, so empty stays empty. It
	 * then recomputes title_audio, because the audio path has to be built from the decoded file
	 * names.
	 */
	public void decodeContent() {
		if (bre.length() > 0)
			bre = AES256Cipher.AES_Decode(bre, "YOUR_32_BYTE_AES_KEY_PLACEHOLDER");
		if (ame.length() > 0)
			ame = AES256Cipher.AES_Decode(ame, "YOUR_32_BYTE_AES_KEY_PLACEHOLDER");
		if (imgs.length() > 0)
			imgs = AES256Cipher.AES_Decode(imgs, "YOUR_32_BYTE_AES_KEY_PLACEHOLDER");
		if (content.length() > 0)
			content = AES256Cipher.AES_Decode(content, "YOUR_32_BYTE_AES_KEY_PLACEHOLDER");
		loadAudio();
	}

	/**
	 * Reverses decodeContent on the same four fields before a save, again leaving empty strings
	 * alone; title_audio is not changed, so it keeps the decoded path.
	 */
	public void encodeContent() {
		if (bre.length() > 0)
			bre = AES256Cipher.AES_Encode(bre, "YOUR_32_BYTE_AES_KEY_PLACEHOLDER");
		if (ame.length() > 0)
			ame = AES256Cipher.AES_Encode(ame, "YOUR_32_BYTE_AES_KEY_PLACEHOLDER");
		if (imgs.length() > 0)
			imgs = AES256Cipher.AES_Encode(imgs, "YOUR_32_BYTE_AES_KEY_PLACEHOLDER");
		if (content.length() > 0)
			content = AES256Cipher.AES_Encode(content, "YOUR_32_BYTE_AES_KEY_PLACEHOLDER");
	}

	/**
	 * Copies the fifteen column fields exactly as they are, with no decoding, so addTopWord can
	 * encode the copy and leave the caller's object untouched; statusPlay starts at 0 and
	 * title_audio stays null.
	 */
	public LMWordObj(LMWordObj _obj) {
		this.Id = _obj.Id;
		this.code = _obj.code;
		this.word = _obj.word;
		this.type = _obj.type;
		this.neutral = _obj.neutral;
		this.spelling = _obj.spelling;
		this.bre = _obj.bre;
		this.ame = _obj.ame;
		this.imgs = _obj.imgs;
		this.content = _obj.content;
		this.isLiked = _obj.isLiked;
		this.isCompleted = _obj.isCompleted;
		this.rdate = _obj.rdate;
		this.top_speak = _obj.top_speak;
		this.top_write = _obj.top_write;
	}

	/**
	 * Treats the JSON values as plain text, since nothing here decodes them. Nullable text fields
	 * default to an empty string so later length() checks work, while id, code and word are set
	 * only when present. id is read as a string and parsed, so "42" gives Id 42. A JSONException
	 * is swallowed, and any field after the failing one keeps its Java default.
	 */
	public LMWordObj(JSONObject obj) {
		try {
			// The JSON never carries rdate; addLMWord fills it in when the word is saved.
			rdate = "";
			if (obj.has("id")) {
				Id = Integer.parseInt(obj.getString("id"));
			}
			if (obj.has("code")) {
				code = obj.getString("code");
			}
			if (obj.has("word")) {
				word = obj.getString("word");
			}
			type = "";
			if (obj.has("type") && !obj.isNull("type")) {
				type = obj.getString("type");
			}
			neutral = "";
			if (obj.has("neutral") && !obj.isNull("neutral")) {
				neutral = obj.getString("neutral");
			}
			spelling = "";
			if (obj.has("spelling") && !obj.isNull("spelling")) {
				spelling = obj.getString("spelling");
			}
			bre = "";
			if (obj.has("bre") && !obj.isNull("bre")) {
				bre = obj.getString("bre");
			}

			ame = "";
			if (obj.has("ame") && !obj.isNull("ame")) {
				ame = obj.getString("ame");
			}

			imgs = "";
			if (obj.has("imgs") && !obj.isNull("imgs")) {
				imgs = obj.getString("imgs");
			}

			content = "";
			if (obj.has("content") && !obj.isNull("content")) {
				content = obj.getString("content");
			}
			top_speak = "";
			if (obj.has("top_speak") && !obj.isNull("top_speak")) {
				top_speak = obj.getString("top_speak");
			}
			top_write = "";
			if (obj.has("top_write") && !obj.isNull("top_write")) {
				top_write = obj.getString("top_write");
			}

			// Called directly because the JSON values are already plain and can be joined to the
			// prefix as they are.
			loadAudio();

		} catch (JSONException e) {

		}
	}

	/**
	 * Prefers the British file: with bre a.mp3 and ame b.mp3, title_audio ends in a.mp3. ame is
	 * used only when bre is null or empty, and when both are empty the result is the empty string.
	 */
	private void loadAudio() {
		title_audio = "";
		if (bre != null && bre.length() > 0)
			title_audio = sub + bre;
		else if (ame != null && ame.length() > 0)
			title_audio = sub + ame;
	}

	/**
	 * Joins the prefix and bre without checking bre, so an empty bre gives the bare folder path.
	 */
	public String getLinkBre() {
		return sub + bre;
	}

	public String getLinkAme() {
		return sub + ame;
	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them, so changing one order
	 * without the other shifts every later value. loadAudio is not called, so title_audio stays
	 * null after unparcelling.
	 */
	public LMWordObj(Parcel in) {
		Id = in.readInt();
		code = in.readString();
		word = in.readString();
		type = in.readString();
		neutral = in.readString();
		spelling = in.readString();
		bre = in.readString();
		ame = in.readString();
		imgs = in.readString();
		content = in.readString();
		isLiked = in.readInt();
		isCompleted = in.readInt();
		rdate = in.readString();
		top_speak = in.readString();
		top_write = in.readString();
	}

	public static final Creator<LMWordObj> CREATOR = new Creator<LMWordObj>() {
		public LMWordObj createFromParcel(Parcel in) {
			return new LMWordObj(in);
		}

		public LMWordObj[] newArray(int size) {
			return new LMWordObj[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(Id);
		dest.writeString(code);
		dest.writeString(word);
		dest.writeString(type);
		dest.writeString(neutral);
		dest.writeString(spelling);
		dest.writeString(bre);
		dest.writeString(ame);
		dest.writeString(imgs);
		dest.writeString(content);
		dest.writeInt(isLiked);
		dest.writeInt(isCompleted);
		dest.writeString(rdate);
		dest.writeString(top_speak);
		dest.writeString(top_write);
	}

	/**
	 * String.valueOf turns a null word into the text null instead of throwing.
	 */
	@Override
	public String toString() {
		return String.valueOf(word);
	}

	/**
	 * Uses BCourse under external storage when that root exists, and otherwise BCourse under the
	 * app's files directory. Once one branch is chosen the other location is never tried. It
	 * returns the File only when it already exists, and returns null for a null or empty name or a
	 * missing file.
	 */
	public static File checkLocalFile(Context _context, String fileName) {
		File lc = null;
		File stordir = Environment.getExternalStorageDirectory();
		if (fileName != null && fileName.length() > 0) {
			if (stordir.exists()) {
				lc = new File(Environment.getExternalStorageDirectory()
						+ "/BCourse/" + fileName);
				if (lc != null && lc.exists()) {
					return lc;
				}
			} else {
				if (_context.getFilesDir().getAbsoluteFile().exists()) {
					lc = new File(_context.getFilesDir().getAbsolutePath()
							+ "/BCourse/" + fileName);
					if (lc != null && lc.exists()) {
						return lc;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Chooses the folder by the same rule as checkLocalFile and deletes the file there if it
	 * exists; nothing is reported back.
	 */
	public static void delLocalFile(Context _context, String fileName) {
		File lc = null;
		File stordir = Environment.getExternalStorageDirectory();
		if (fileName != null && fileName.length() > 0) {
			if (stordir.exists()) {
				lc = new File(Environment.getExternalStorageDirectory()
						+ "/BCourse/" + fileName);
				if (lc != null && lc.exists()) {
					lc.delete();
				}
			} else {
				if (_context.getFilesDir().getAbsoluteFile().exists()) {
					lc = new File(_context.getFilesDir().getAbsolutePath()
							+ "/BCourse/" + fileName);
					if (lc != null && lc.exists()) {
						lc.delete();
					}
				}
			}
		}
	}

	/**
	 * Stored rows are encoded, so the matched word is decoded before it is returned; null means no
	 * row has this code.
	 */
	public static LMWordObj getWordByCode(String code) {
		LMWordObj item = new Select().from(LMWordObj.class)
				.where("code=?", code).executeSingle();
		if (item != null) {
			item.decodeContent();
            return item;
        }
		return null;

	}

	/**
	 * Prefix match through LIKE, where "ab" becomes "ab%" and matches every word starting with ab,
	 * capped at 100 rows. As with the other list queries below, the rows come back undecoded.
	 */
	public static List<LMWordObj> fillter(String word) {
		return new Select().from(LMWordObj.class)
				.where("word like ?", word + "%").limit(100).execute();
	}

	/**
	 * Words tagged S1 in top_speak; get1000Written does the same for W1 in top_write.
	 */
	public static List<LMWordObj> get1000Spoken() {
		return new Select().from(LMWordObj.class)
				.where("top_speak=?", "S1").execute();
	}

	public static List<LMWordObj> get1000Written() {
		return new Select().from(LMWordObj.class)
				.where("top_write=?", "W1").execute();
	}

	/**
	 * Completed words, newest first by rdate.
	 */
	public static List<LMWordObj> getHis() {
		return new Select().from(LMWordObj.class).where("isCompleted=1")
				.orderBy("rdate DESC").execute();
	}

	public static List<LMWordObj> getFav() {
		return new Select().from(LMWordObj.class).where("isLiked=1")
				.orderBy("rdate DESC").execute();
	}

	/**
	 * Marks the word as completed and viewed now, encodes it, and then either inserts it when its
	 * Id is new or overwrites content, isLiked, isCompleted and rdate on the stored row. The
	 * passed object stays encoded after the call, and any exception is printed and swallowed.
	 */
	public static void addLMWord(LMWordObj _item) {
		try{
			// Twelve digits, two each for year, month, day, hour, minute and second, so sorting
			// rdate as text follows time order.
			SimpleDateFormat sdfDate = new SimpleDateFormat("yyMMddHHmmss");
			_item.rdate = sdfDate.format(new Date());
			_item.isCompleted = 1;

			// Encoding happens before both branches, so the insert and updateContent both write
			// the encoded content.
			_item.encodeContent();
			if (!checkLMWord(_item)) {
				ActiveAndroid.beginTransaction();
				_item.save();
				ActiveAndroid.setTransactionSuccessful();
				ActiveAndroid.endTransaction();
			}else{
				updateContent(_item);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}

	/**
	 * Inserts, inside one transaction, each word whose Id is not stored yet, encoding a copy so
	 * the caller's list stays decoded. Words that already exist are skipped, not updated.
	 * endTransaction runs in finally, and if an exception stopped the loop,
	 * setTransactionSuccessful was never reached, so the whole batch is rolled back.
	 */
	public static void addTopWord(ArrayList<LMWordObj> items) {
		LMWordObj entity = null;
		ActiveAndroid.beginTransaction();
		try {
			for (LMWordObj item : items) {
				if (!checkLMWord(item)) {
					entity = new LMWordObj(item);
					entity.encodeContent();
					entity.save();
				}
			}
			ActiveAndroid.setTransactionSuccessful();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			ActiveAndroid.endTransaction();
		}
	}

	/**
	 * Writes only isLiked and isCompleted for this Id, so it works the same whether this object is
	 * currently encoded or decoded.
	 */
	public void update(){
		new Update(LMWordObj.class).set("isLiked=?,isCompleted=?",this.isLiked,this.isCompleted).where("Id=?", this.Id).execute();
	}

	/**
	 * Writes content exactly as given, so callers pass the encoded form, as addLMWord does.
	 */
	public static void updateContent(LMWordObj _item) {
		new Update(LMWordObj.class)
				.set("content=?,isLiked=?,isCompleted=?,rdate=?",
						_item.content,_item.isLiked,_item.isCompleted, _item.rdate)
				.where("Id=?", _item.Id).execute();
	}

	/**
	 * Fetches only the Id column and returns true when a row with the same Id already exists.
	 */
	private static boolean checkLMWord(LMWordObj _item) {
		LMWordObj existing = new Select("Id").from(LMWordObj.class)
				.where("Id=?", _item.Id).executeSingle();
		if (existing != null)
			return true;
		return false;
	}
}
