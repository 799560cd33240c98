/*
 * Wraps a single text string so it can be passed in an Android Parcel; writeToParcel writes it and
 * CREATOR rebuilds the object through the private Parcel constructor.
 */
package com.tencent.qqconnect.dataprovider.datatype;

import android.os.Parcel;
import android.os.Parcelable;

public class TextOnly implements Parcelable {

    private String text;

    public String getText() {
        return text;
    }

    public TextOnly(String text) {
        this.text = text;
    }

    @Override
    public int describeContents() {
        // Returning 0 declares that the parcelled contents hold no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
    }

    private TextOnly(Parcel src) {
        text = src.readString();
    }

    /**
     * Android looks this static field up by name when unparcelling; newArray only allocates,
     * leaving each slot null.
     */
    public static final Creator<TextOnly> CREATOR = new Creator<TextOnly>() {
        @Override
        public TextOnly createFromParcel(Parcel source) {
            return (new TextOnly(source));
        }

        @Override
        public TextOnly[] newArray(int size) {
            return (new TextOnly[size]);
        }
    };
}
