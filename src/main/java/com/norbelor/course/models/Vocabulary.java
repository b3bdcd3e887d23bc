/*
 * An ActiveAndroid table row holding one unit's vocabulary content. It can be passed between
 * Android components as a Parcelable and can be looked up by unit id. decodeContent replaces the
 * stored content with its AES-decoded form.
 */
package com.norbelor.course.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.norbelor.course.utils.AES256Cipher;

@Table(name = "Vocabulary")
public class Vocabulary extends Model implements Parcelable {

    @Column(name = "Id")
    public int Id;

    @Column(name = "unit_id")
    public int unit_id;

    @Column(name = "content")
    public String content;

    public Vocabulary() {
    }

    public Vocabulary(int Id, int unit_id, String content) {
        this.Id = Id;
        this.unit_id = unit_id;
        this.content = content;
    }
    public void decodeContent(){
        // Overwrites content in place with the result of AES_Decode using the fixed key given
        // here, so calling it a second time would decode text that is already decoded.
        this.content = AES256Cipher.AES_Decode(this.content, "YOUR_32_CHARACTER_AES_KEY_HERE__");
    }

    /**
     * Reads the fields in the same order writeToParcel writes them: Id, unit_id, then content.
     */
    public Vocabulary(Parcel in) {
        this.Id = in.readInt();
        this.unit_id = in.readInt();
        this.content = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.Id);
        dest.writeInt(this.unit_id);
        dest.writeString(this.content);
    }

    public static final Creator<Vocabulary> CREATOR = new Creator<Vocabulary>() {
        @Override
        public Vocabulary createFromParcel(Parcel source) {
            return new Vocabulary(source);
        }

        @Override
        public Vocabulary[] newArray(int size) {
            return new Vocabulary[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // Returns only the Id as a string, not the content.
        return String.valueOf(this.Id);
    }

    public static Vocabulary getVocabularyByUnitID(int _unitID) {
        // Runs a query filtered on unit_id and returns a single matching row from executeSingle,
        // even when several rows share the unit.
        return new Select().from(Vocabulary.class).where("unit_id = ?", _unitID).executeSingle();
    }
}
