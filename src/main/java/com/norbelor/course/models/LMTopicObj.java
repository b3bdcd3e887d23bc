/*
 * Holds a topic row (Id, code, name, word) that can be built from JSON, copied, parcelled and
 * stored through ActiveAndroid. Topics parsed by the JSON constructor are saved in one batch by
 * addLMTopic and read back with getAllTopic or getTopicByCode. Unlike the word rows, nothing here
 * is encoded or decoded on the way to or from the database.
 */
package com.norbelor.course.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name="LM_topic")
public class LMTopicObj extends Model implements Parcelable {
	/** COLUMN - ID */
	@Column(name="Id")
	public int Id;
	@Column(name="code")
	public String code;

	@Column(name="name")
	public String name;
	
	@Column(name="word")
	public String word;
	
	public LMTopicObj() {
		
	}
	
	public LMTopicObj(int id, String code, String name,
			String word) {
		super();
		this.Id = id;
		this.code = code;
		this.name = name;
		this.word = word;
	}
	
	public LMTopicObj(LMTopicObj obj) {
		this.Id = obj.Id;
		this.code = obj.code;
		this.name = obj.name;
		this.word = obj.word;
	}
	
	/**
	 * Reads id as a string and parses it, so "12" gives 12; a non-numeric id throws
	 * NumberFormatException, which the JSONException catch does not stop. name becomes "" when it
	 * is missing or JSON null, while a missing code or word stays null.
	 */
	public LMTopicObj(JSONObject obj) {
		try {
			if (obj.has("id"))
				this.Id = Integer.parseInt(obj.getString("id"));
			if (obj.has("code"))
				this.code = obj.getString("code");
			
			this.name = "";
			if (obj.has("name") && !obj.isNull("name"))
				this.name = obj.getString("name");
			
			if (obj.has("word"))
				this.word = obj.getString("word");	
			
		} catch (JSONException e) {
			
		}
	}
	
	/**
	 * Constructor using Parcable to reload data
	 */
	public LMTopicObj(Parcel in) {
		Id = in.readInt();
		code = in.readString();
		name = in.readString();
		word = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(Id);
		dest.writeString(code);
		dest.writeString(name);
		dest.writeString(word);
	}
	
	
	public static final Parcelable.Creator<LMTopicObj> CREATOR = new Parcelable.Creator<LMTopicObj>() {
		public LMTopicObj createFromParcel(Parcel in) {
            return new LMTopicObj(in);
        }

        public LMTopicObj[] newArray(int size) {
            return new LMTopicObj[size];
        }
    };
    
    public String toString() {
		// Shows the word; String.valueOf gives "null" when word is null.
		return String.valueOf(word);
	}
	
	// ***********************************************************---SELECT STATEMENTS---********************************************************************** //
	
	
	public static List<LMTopicObj> getAllTopic() {
		List<LMTopicObj> list = new Select().from(LMTopicObj.class).execute();
        return list;
	}
	
	public static LMTopicObj getTopicByCode(String code) {
        LMTopicObj obj = new Select().from(LMTopicObj.class).where("code=?", code).executeSingle();
        return obj;
	}

	/**
	 * Saves every topic in one transaction. If any save throws, the stack trace is printed and
	 * setTransactionSuccessful is skipped, so endTransaction rolls back the whole batch and the
	 * caller is not told.
	 */
	public static void addLMTopic(List<LMTopicObj> array) {
        ActiveAndroid.beginTransaction();
		try {
			for (LMTopicObj obj : array) {
				obj.save();
			}
			ActiveAndroid.setTransactionSuccessful();
		} catch (Exception e)  {
			e.printStackTrace();
		} finally {
			ActiveAndroid.endTransaction();
		}
	}
}
