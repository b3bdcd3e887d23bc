/*
 * Holds one radio station's id, name, stream link and image string, and carries them between
 * Android components as a Parcelable; the CREATOR rebuilds an instance through the Parcel
 * constructor.
 */
package com.norbelor.course.models;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class RadioObj implements Parcelable {
    public Integer ID;
    public String name;
    public String link;
    public String image;

    /**
     * appIcon and statusPlay are not written to the parcel, so a copy rebuilt from one has a null
     * icon and statusPlay 0.
     */
    public Bitmap appIcon;

    public int statusPlay=0;


    public RadioObj(Integer ID, String name, String link, String image) {
        this.ID = ID;
        this.name = name;
        this.link = link;
        this.image = image;
    }

    /**
     * Reads the fields in the order writeToParcel writes them; changing one order without the
     * other shifts every later value.
     */
    public RadioObj(Parcel in) {
        ID = in.readInt();
        name= in.readString();
        link = in.readString();
        image = in.readString();
    }

    public static final Parcelable.Creator<RadioObj> CREATOR = new Parcelable.Creator<RadioObj>() {
        @Override
        public RadioObj createFromParcel(Parcel in) {
            return new RadioObj(in);
        }

        @Override
        public RadioObj[] newArray(int size) {
            return new RadioObj[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ID);
        dest.writeString(name);
        dest.writeString(link);
        dest.writeString(image);

    }



    @Override
    public String toString() {
        return name;
    }
}
