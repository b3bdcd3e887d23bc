/*
 * Stores a course unit (title, subtitle, course type) as an ActiveAndroid table row and passes it
 * between components as a Parcelable. getUnitByCourse loads a course's units, and decodeContent
 * turns the stored title and subtitle into plain text.
 */
package com.norbelor.course.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.norbelor.course.utils.AES256Cipher;

import java.util.List;

@Table(name="Unit")
public class Unit extends Model implements Parcelable {
    @Column(name="Id")
    public int Id;

    @Column(name="title")
    public String title;

    @Column(name="subtitle")
    public String subtitle;


    @Column(name="coure_type")
    public String coure_type;


    public Unit(){
        super();
    }

    public Unit(int Id, String title, String subtitle, String coure_type) {
        super();
        this.Id = Id;
        this.title = title;
        this.subtitle = subtitle;
        this.coure_type = coure_type;
    }

    /**
     * Decodes title and subtitle in place with AES256Cipher and the fixed key string. Empty fields
     * are skipped and null fields throw. A second call would decode text that is already plain.
     */
    public void decodeContent(){
        if( this.title.length() > 0){
            this.title = AES256Cipher.AES_Decode(this.title, "YOUR_AES_KEY");
        }

        if( this.subtitle.length() > 0){
            this.subtitle = AES256Cipher.AES_Decode(this.subtitle, "YOUR_AES_KEY");
        }

    }

    /**
     * Reads Id, title, subtitle and coure_type in the order writeToParcel writes them.
     */
    public Unit(Parcel src) {
        this.Id = src.readInt();
        this.title = src.readString();
        this.subtitle = src.readString();
        this.coure_type = src.readString();
    }

    public static final Creator<Unit> CREATOR = new Creator<Unit>() {
        @Override
        public Unit createFromParcel(Parcel source) {
            return new Unit(source);
        }

        @Override
        public Unit[] newArray(int size) {
            return new Unit[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.Id);
        dest.writeString(this.title);
        dest.writeString(this.subtitle);
        dest.writeString(this.coure_type);
    }

    @Override
    public String toString() {
        return String.valueOf(this.Id);
    }


    /**
     * Returns every unit whose coure_type equals the argument, in ascending Id order; UnitAdapter
     * also shows that Id as the unit's number.
     */
    public static List<Unit> getUnitByCourse(String coure_type){
        return new Select()
                .from(Unit.class)
                .where("coure_type=?", coure_type)
                .orderBy("Id ASC")
                .execute();
    }


}
