/*
 * Carries one folder's id, name, count, path and thumbnail id as strings, and is parcelable so a
 * folder can travel in a Bundle, as PhotoFolderListFragment passes one to its dialog.
 */
package com.telverel.file;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One media bucket: its id and name, how many images it holds, and its newest image's id and path.
 */
public class FolderInfoList implements Parcelable {
    public String id;
    public String folder_name;
    /**
     * The count is kept as text and shown in the list exactly as stored.
     */
    public String folder_count;
    /**
     * PhotoFolderListFragment loads this path as the row's thumbnail and uses its parent directory
     * to decide the row's name.
     */
    public String folder_path;
    public String thumbnailID;

    public FolderInfoList() {
    }

    /**
     * Reads the five fields in the order that writeToParcel writes them, so the two methods must
     * change together.
     */
    protected FolderInfoList(Parcel in) {
        id = in.readString();
        folder_name = in.readString();
        folder_count = in.readString();
        folder_path = in.readString();
        thumbnailID = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(folder_name);
        dest.writeString(folder_count);
        dest.writeString(folder_path);
        dest.writeString(thumbnailID);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FolderInfoList> CREATOR = new Creator<FolderInfoList>() {
        @Override
        public FolderInfoList createFromParcel(Parcel in) {
            return new FolderInfoList(in);
        }

        @Override
        public FolderInfoList[] newArray(int size) {
            return new FolderInfoList[size];
        }
    };
}
