/*
 * Defines three content-type codes and two Parcelable holders, one carrying only text and one
 * carrying text plus a single media path. Each holder writes its strings to a Parcel in a fixed
 * order, and its private Parcel constructor, reached through CREATOR, reads them back in that same
 * order. Changing the write order without changing the read order would silently swap the fields.
 */
package com.tencent.connect.dataprovider;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Class of DataType 发表说说类型
 */
public final class DataType {
    /**
     * The three codes are distinct powers of two (1, 2, 4), so each occupies its own bit.
     */
    public final static int TYPE_TEXT = 0X01; // 消息类型是纯文字

    public final static int TYPE_MEDIA = 0X02; // 消息类型是图片

    public final static int TYPE_MIXED = 0X04; // 消息类型是“混合”

    /**
     * 只有文字，没有图片
     */
    public static class TextOnly implements Parcelable {
        private String text;

        public TextOnly(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }

        @Override
        public int describeContents() {
            // Returns 0 because only strings are written and no file descriptors are written.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The single string written here is exactly what the private constructor reads back.
            dest.writeString(text);
        }

        /**
         * Android's Parcelable mechanism looks up this static field by name to rebuild instances;
         * it delegates to the private Parcel constructor.
         */
        public static final Creator<TextOnly> CREATOR = new Creator<TextOnly>() {
            @Override
            public TextOnly createFromParcel(Parcel source) {
                return new TextOnly(source);
            }

            @Override
            public TextOnly[] newArray(int size) {
                return new TextOnly[size];
            }
        };

        private TextOnly(Parcel in) {
            text = in.readString();
        }
    }

    /**
     * 有文字，有单张图片
     */
    public static class TextAndMediaPath implements Parcelable {
        private String text;
        private String mediaPath;

        public TextAndMediaPath(String text, String mediaPath) {
            this.text = text;
            this.mediaPath = mediaPath;
        }

        public String getText() {
            return text;
        }

        public String getMediaPath() {
            return mediaPath;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes text first and mediaPath second; the constructor below must read them in the
            // same sequence.
            dest.writeString(text);
            dest.writeString(mediaPath);
        }

        public static final Creator<TextAndMediaPath> CREATOR = new Creator<TextAndMediaPath>() {
            @Override
            public TextAndMediaPath createFromParcel(Parcel source) {
                return new TextAndMediaPath(source);
            }

            @Override
            public TextAndMediaPath[] newArray(int size) {
                return new TextAndMediaPath[size];
            }
        };

        private TextAndMediaPath(Parcel in) {
            // Reads in the order writeToParcel wrote, so the first string is text and the second
            // is mediaPath.
            text = in.readString();
            mediaPath = in.readString();
        }

    }
}
