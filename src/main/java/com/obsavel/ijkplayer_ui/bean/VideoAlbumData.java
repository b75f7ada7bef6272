/*
 * Groups videos under an album name for a list, and reports count through a() from the a
 * interface. Only name and the videos list cross a Parcel, written and read in the same order.
 * count is not written, so an unparceled copy starts with count 0 until it is set again.
 */
package com.obsavel.ijkplayer_ui.bean;

import android.os.Parcel;
import android.os.Parcelable;

import f.b.a.a.a.c.a;

import java.util.ArrayList;

public class VideoAlbumData implements Parcelable, a {

    public String name = "";
    public ArrayList<VideoFileData> videos = new ArrayList<>();

    public int count = 0;


    public VideoAlbumData()
    {

    }

    public VideoAlbumData(Parcel in) {
        name = in.readString();
        // createTypedArrayList rebuilds each element with VideoFileData.CREATOR, the counterpart
        // of writeTypedList below.
        videos = in.createTypedArrayList(VideoFileData.CREATOR);
    }

    public static final Parcelable.Creator<VideoAlbumData> CREATOR = new Parcelable.Creator<VideoAlbumData>() {
        @Override
        public VideoAlbumData createFromParcel(Parcel in) {
            return new VideoAlbumData(in);
        }

        @Override
        public VideoAlbumData[] newArray(int size) {
            return new VideoAlbumData[size];
        }
    };

    @Override
    public int a() {
        return count;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.name);
        parcel.writeTypedList(this.videos);
    }

}
