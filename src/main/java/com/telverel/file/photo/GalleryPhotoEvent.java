package com.telverel.file.photo;

import com.telverel.file.FileInfoList;

import java.util.List;

/**
 * A batch of a bucket's photos from PhotoFileGetter's task; done marks the last, but every batch
 * is shown as it comes.
 */
public class GalleryPhotoEvent {
    private final List<FileInfoList> mPhotos;

    public GalleryPhotoEvent(boolean done, List<FileInfoList> photos) {
        mPhotos = photos;
    }

    public List<FileInfoList> getmPhotos() {
        return mPhotos;
    }
}
