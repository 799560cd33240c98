/*
 * Carries a text string and a media path string across Android Parcel boundaries, with read-only
 * getters once built. writeToParcel and the private Parcel constructor work as a pair, and CREATOR
 * is how the framework rebuilds an instance from a Parcel.
 */
package com.tencent.qqconnect.dataprovider.datatype;

import android.os.Parcel;
import android.os.Parcelable;

public class TextAndMediaPath implements Parcelable {

    private String text;
    private String mediaPath;

    public String getText() {
        return text;
    }

    public String getMediaPath() {
        return mediaPath;
    }

    public TextAndMediaPath(String text, String mediaPath) {
        this.text = text;
        this.mediaPath = mediaPath;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order matters: the Parcel constructor reads text first and mediaPath second, so swapping
        // these writes would swap the two fields on the receiving side.
        dest.writeString(text);
        dest.writeString(mediaPath);

    }

    private TextAndMediaPath(Parcel src) {
        text = src.readString();
        mediaPath = src.readString();
    }

    public static final Creator<TextAndMediaPath> CREATOR = new Creator<TextAndMediaPath>() {
        @Override
        public TextAndMediaPath createFromParcel(Parcel source) {
            return (new TextAndMediaPath(source));
        }

        @Override
        public TextAndMediaPath[] newArray(int size) {
            return (new TextAndMediaPath[size]);
        }
    };
}
