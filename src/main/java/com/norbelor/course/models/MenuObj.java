/*
 * Holds one menu entry: an ID, a display name and an optional icon bitmap. Only the ID and name
 * travel through a Parcel, written and read in the same order, so an entry rebuilt by CREATOR has
 * a null bitmap. toString returns the name, which is the text ArrayAdapter shows by default.
 */
package com.norbelor.course.models;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class MenuObj implements Parcelable {

    public int ID;
    public String name;
    public Bitmap bitmap;
    /**
     * Constructor
     **/
    public MenuObj() {
    }

    public MenuObj(int _ID, String _name, Bitmap _bitmap) {
        this.ID = _ID;
        this.name = _name;
        this.bitmap = _bitmap;
    }

    public MenuObj(Parcel in) {
        ID = in.readInt();
        name = in.readString();
    }

    /**
     * Return the name of the menu item
     **/
    @Override
    public String toString() {
        return this.name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int i) {
        out.writeInt(ID);
        out.writeString(name);
    }

    public static final Parcelable.Creator<MenuObj> CREATOR = new Parcelable.Creator<MenuObj>() {
        public MenuObj createFromParcel(Parcel in) {
            return new MenuObj(in);
        }

        public MenuObj[] newArray(int size) {
            return new MenuObj[size];
        }
    };
}
