/*
 * Holds one video channel's id, topic id, name and description, and carries them between
 * components as a Parcelable rebuilt through the CREATOR and the Parcel constructor.
 */
package com.norbelor.course.models;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoChannelObj implements Parcelable{
    public Integer Id;

    public Integer topic_id;

    public String name;

    public String desc;


    public VideoChannelObj(Integer Id, Integer topic_id, String name, String desc) {
        super();
        this.Id = Id;
        this.topic_id = topic_id;
        this.name = name;
        this.desc = desc;
    }

    /**
     * Reads the two ints and two strings in the order writeToParcel writes them; autoboxing turns
     * the ints into Integer values.
     */
    public VideoChannelObj(Parcel in) {
        this.Id = in.readInt();
        this.topic_id = in.readInt();
        this.name = in.readString();
        this.desc = in.readString();

    }

    public static final Parcelable.Creator<VideoChannelObj> CREATOR = new Parcelable.Creator<VideoChannelObj>() {
        @Override
        public VideoChannelObj createFromParcel(Parcel in) {
            return new VideoChannelObj(in);
        }

        @Override
        public VideoChannelObj[] newArray(int size) {
            return new VideoChannelObj[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.Id);
        dest.writeInt(this.topic_id);
        dest.writeString(this.name);
        dest.writeString(this.desc);

    }

    /**
     * Returns name, so list and text views that print the object show the channel name.
     */
    @Override
    public String toString() {
        return this.name;
    }
}
