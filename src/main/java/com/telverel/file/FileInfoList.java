/*
 * Carries one file's id, path, name and type as strings, and writes them to a Parcel and reads
 * them back, so that a list of files can travel in a Bundle.
 */
package com.telverel.file;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One file of a media bucket.
 */
public class FileInfoList implements Parcelable {
    public String ID;
    public String filePath;
    public String name;
    public String type;

    public FileInfoList() {
    }

    /**
     * Reads the fields in the same order that writeToParcel writes them. If one order changes
     * without the other, the values end up in the wrong fields.
     */
    protected FileInfoList(Parcel in) {
        ID = in.readString();
        filePath = in.readString();
        name = in.readString();
        type = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ID);
        dest.writeString(filePath);
        dest.writeString(name);
        dest.writeString(type);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FileInfoList> CREATOR = new Creator<FileInfoList>() {
        @Override
        public FileInfoList createFromParcel(Parcel in) {
            return new FileInfoList(in);
        }

        @Override
        public FileInfoList[] newArray(int size) {
            return new FileInfoList[size];
        }
    };
}
