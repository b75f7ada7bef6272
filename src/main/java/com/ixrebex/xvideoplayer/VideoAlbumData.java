/*
 * Parcelable holder for one video folder: its name, its list of video files and an int status. The
 * parcel constructor must read the fields in the same order that writeToParcel writes them.
 */
package com.ixrebex.xvideoplayer;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * @Description: 视频文件夹
 */
public class VideoAlbumData implements Parcelable {
    protected VideoAlbumData(){

    }
    /**
     * The read order (name, typed list, status) mirrors writeToParcel; changing one without the
     * other corrupts every field read after the change. A list written as null is read back as
     * null.
     */
    protected VideoAlbumData(Parcel parcel){
        albumName = parcel.readString();
        videoFiles = parcel.createTypedArrayList(VideoFileData.CREATOR);
        status = parcel.readInt();
    }

    public String albumName;//文件夹名字

    public List<VideoFileData> videoFiles;//该文件夹下的视频列表

    /**
     * SearchActivity skips albums whose status is 1.
     */
    private int status;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(albumName);
        dest.writeTypedList(videoFiles);
        dest.writeInt(status);
    }

    public static final Parcelable.Creator<VideoAlbumData> CREATOR = new Creator<VideoAlbumData>() {
        @Override
        public VideoAlbumData createFromParcel(Parcel parcel) {
            return new VideoAlbumData(parcel);
        }

        @Override
        public VideoAlbumData[] newArray(int size) {
            return new VideoAlbumData[size];
        }
    };
}
