/*
 * Holds one app entry: id, name, link and icon link, plus an icon bitmap that is neither parceled
 * nor copied by update. The Parcel constructor and writeToParcel move the four plain fields in the
 * same order.
 */
package com.norbelor.course.models;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class AppObj implements Parcelable {

    public Integer appID = -1;
    public String appName, appLink, appLinkIcon;
    public Bitmap appIcon;

    public AppObj(Integer ID, String Name, String Link, String Icon)
    {

        appID = ID;
        appName = Name;
        appLink = Link;
        appLinkIcon = Icon;

    }

    public AppObj(Parcel in) {

        appID = in.readInt();
        appName = in.readString();
        appLink = in.readString();
        appLinkIcon = in.readString();
    }

    /**
     * Copies the four plain fields from obj and keeps this object's own appIcon.
     */
    public void update(AppObj obj) {
        appID = obj.appID;
        appName = obj.appName;
        appLink = obj.appLink;
        appLinkIcon = obj.appLinkIcon;
    }

    public static final Creator<AppObj> CREATOR = new Creator<AppObj>() {
        @Override
        public AppObj createFromParcel(Parcel in) {
            return new AppObj(in);
        }

        @Override
        public AppObj[] newArray(int size) {
            return new AppObj[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // writeInt unboxes appID, so an entry built with a null ID throws a NullPointerException
        // here.
        dest.writeInt(appID);
        dest.writeString(appName);
        dest.writeString(appLink);
        dest.writeString(appLinkIcon);
    }

    @Override
    public String toString() {
        // Gives the name, so any view that shows this object through toString shows the app name.
        return appName;
    }
}
