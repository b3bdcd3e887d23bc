/*
 * Stores grammar text per unit through ActiveAndroid and passes it between Android components as a
 * Parcelable. getGrammarByUnitID returns rows whose content is still encoded, so a caller runs
 * decodeContent once before showing the text. The Parcel constructor and writeToParcel carry Id,
 * unit_id and content in one fixed order.
 */
package com.norbelor.course.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.norbelor.course.utils.AES256Cipher;

@Table(name="Grammar")
public class Grammar extends Model implements Parcelable {

	/** COLUMN - ID */
	@Column(name="Id")
	public int Id;
	
	@Column(name="unit_id")
	public int unit_id;
	
	@Column(name="content")
	public String content;

	public Grammar() {
		
	}
	
	public Grammar(int id, int unit_id, String content) {
		this.Id = id;
		this.unit_id = unit_id;
		this.content = content;
	}

	/**
	 * Replaces content with its decoded form, so a second call would decode text that is already
	 * decoded; call it once per loaded row.
	 */
	public void decodeContent() {
		this.content = AES256Cipher.AES_Decode(this.content, "YOUR_AES_KEY");
	}
	
	/**
	 * Constructor using Parcable to reload data
	 */
	public Grammar(Parcel in) {
		// Reads in the same order that writeToParcel writes: Id, unit_id, then content.
		Id = in.readInt();
		unit_id = in.readInt();
		content = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(Id);
		dest.writeInt(unit_id);
		dest.writeString(content);
	}
	
	
	public static final Parcelable.Creator<Grammar> CREATOR = new Parcelable.Creator<Grammar>() {
		public Grammar createFromParcel(Parcel in) {
            return new Grammar(in);
        }

        public Grammar[] newArray(int size) {
            return new Grammar[size];
        }
    };
    
    public String toString() {
		return String.valueOf(Id);
	}
	
	// ***********************************************************---SELECT STATEMENTS---********************************************************************** //
	
	public static Grammar getGrammarByUnitID(int unit) {
		// Returns the first row whose unit_id matches, with its content not yet decoded.
		return new Select().from(Grammar.class).where("unit_id = ?", unit).executeSingle();
	}
	
}
