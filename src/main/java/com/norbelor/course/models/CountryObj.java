/*
 * Holds one country with its area and image name, plus an optional icon bitmap that is not
 * parceled. The Parcel constructor and writeToParcel move the five plain fields in the same order,
 * and CountryAdapter shows the object, treating ID -1 as a header row.
 */
package com.norbelor.course.models;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class CountryObj implements Parcelable {

    /**
     * An ID of -1 marks a header row rather than a country.
     */
    public Integer ID, area_id;
    public String name, area_name, image;
    public Bitmap appIcon;

    public CountryObj(Integer _id, String _name, Integer _area_id, String _area_name, String _image) {
        this.ID = _id;
        this.name = _name;
        this.area_id = _area_id;
        this.area_name = _area_name;
        this.image = _image;
    }

    public CountryObj(Parcel in) {

        // Reads the fields in the order writeToParcel writes them; a change to one order must be
        // made in the other as well.
        ID = in.readInt();
        name = in.readString();
        area_id = in.readInt();
        area_name = in.readString();
        image = in.readString();
    }

    public static final Parcelable.Creator<CountryObj> CREATOR = new Parcelable.Creator<CountryObj>() {
        @Override
        public CountryObj createFromParcel(Parcel in) {
            return new CountryObj(in);
        }

        @Override
        public CountryObj[] newArray(int size) {
            return new CountryObj[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // writeInt unboxes ID and area_id, so a null value in either throws a NullPointerException
        // here.
        dest.writeInt(ID);
        dest.writeString(name);
        dest.writeInt(area_id);
        dest.writeString(area_name);
        dest.writeString(image);

    }

    @Override
    public String toString() {
        // Gives the country name as the object's text.
        return name;
    }

}
