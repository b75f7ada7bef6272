/*
 * Carries what a floating player window needs, namely a path, display name, image URL and
 * position, as a Parcelable that FloatingService receives through an Intent extra. The three
 * strings start as "" rather than null. The Parcel constructor and writeToParcel handle path,
 * name, imageUrl and position in one fixed order, and changing one means changing the other.
 */
package com.obsavel.ijkplayer_ui.bean;

import android.os.Parcel;
import android.os.Parcelable;

public final class FloatingVideoData implements Parcelable {

    public static final Creator CREATOR = new Creator();

    public String path = "";

    public String name = "";

    public String imageUrl = "";

    public int position;

    public FloatingVideoData() {

    }

    public FloatingVideoData(Parcel parcel) {
        this();
        path = String.valueOf(parcel.readString());
        name = String.valueOf(parcel.readString());
        imageUrl = String.valueOf(parcel.readString());
        position = parcel.readInt();
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(path);
        parcel.writeString(name);
        parcel.writeString(imageUrl);
        parcel.writeInt(position);
    }


    /**
     * The constructor is private, so the static CREATOR is the only instance; Android finds it by
     * that field name when unparceling.
     */
    public static final class Creator implements Parcelable.Creator<FloatingVideoData> {
        private Creator() {

        }

        @Override
        public FloatingVideoData createFromParcel(Parcel parcel) {
            return new FloatingVideoData(parcel);
        }

        @Override
        public FloatingVideoData[] newArray(int size) {
            return new FloatingVideoData[size];
        }
    }
}
