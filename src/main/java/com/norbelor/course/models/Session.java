/*
 * Stores a course session as an ActiveAndroid table row and passes it between components as a
 * Parcelable. Rows are loaded with getSessionByUnit. decodeContent then turns the stored title,
 * subtitle and image text into plain text, and loadThumb fills bmThumb from a bundled asset. Only
 * the annotated fields are persisted and parcelled; bmThumb stays in memory.
 */
package com.norbelor.course.models;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.norbelor.course.activity.BaseActivity;
import com.norbelor.course.utils.AES256Cipher;

import java.util.List;

@Table(name="Session")
public class Session extends Model implements Parcelable {
    @Column(name="Id")
    public int Id;


    @Column(name="unit_id")
    public int unit_id;

    @Column(name="session_id")
    public int session_id;

    @Column(name="rdate")
    public String rdate;

    @Column(name="title")
    public String title;

    @Column(name="subtitle")
    public String subtitle;

    @Column(name="activity")
    public int activity;

    @Column(name="image")
    public String image;

    /**
     * Not a column and not parcelled, so it is null after loading or unparcelling until loadThumb
     * runs.
     */
    public Bitmap bmThumb = null;



    public Session(){
        super();
    }

    public Session(int Id, int unit_id, int session_id, String rdate, String title, String subtitle, int activity, String image) {
        super();
        this.Id = Id;
        this.unit_id = unit_id;
        this.session_id = session_id;
        this.rdate = rdate;
        this.title = title;
        this.subtitle = subtitle;
        this.activity = activity;
        this.image = image;
    }

    /**
     * Reads in writeToParcel's order: three ints, three strings, an int, then a string.
     */
    public Session(Parcel src) {
        this.Id = src.readInt();

        this.unit_id = src.readInt();
        this.session_id = src.readInt();
        this.rdate = src.readString();
        this.title = src.readString();
        this.subtitle = src.readString();
        this.activity = src.readInt();

        this.image = src.readString();
    }

    /**
     * Decodes title, subtitle and image in place with AES256Cipher and the fixed key string. Empty
     * fields are left as they are and null fields throw. A second call would decode text that is
     * already decoded.
     */
    public void decodeContent(){
       if( this.title.length() > 0){
            this.title = AES256Cipher.AES_Decode(this.title, "YOUR_AES_KEY");
        }


        if( this.subtitle.length() > 0){
            this.subtitle = AES256Cipher.AES_Decode(this.subtitle, "YOUR_AES_KEY");
        }

        if( this.image.length() > 0){
            this.image = AES256Cipher.AES_Decode(this.image, "YOUR_AES_KEY");
        }
    }



    public void loadThumb(Context c, String course){
        // Builds the asset path from the course and the ids, so course "demo", unit 2, session 5
        // gives images/demo/u2_s5.jpg.
        bmThumb = BaseActivity.getBitmapFromAssets(c.getAssets(), "images/"+course + "/" + "u" + this.unit_id + "_s" + this.session_id + ".jpg" );
    }




    public static final Creator<Session> CREATOR = new Creator<Session>() {
        @Override
        public Session createFromParcel(Parcel source) {
            return new Session(source);
        }

        @Override
        public Session[] newArray(int size) {
            return new Session[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.Id);

        dest.writeInt(this.unit_id);
        dest.writeInt(this.session_id);
        dest.writeString(this.rdate);
        dest.writeString(this.title);
        dest.writeString(this.subtitle);
        dest.writeInt(this.activity);
        dest.writeString(this.image);

    }

    @Override
    public String toString() {
        return String.valueOf(this.Id);
    }


    /**
     * Matches both unit_id and coure_type and sorts by session_id ascending, so rows come back in
     * session order.
     */
    public static List<Session> getSessionByUnit(int unit_id, String coure_type){
        return new Select()
                .from(Session.class)
                .where("unit_id=? and coure_type=?", unit_id, coure_type)
                .orderBy("session_id ASC")
                .execute();
    }


}
