/*
 * Shows one photo in a plain ImageView, loading it from its file path with Glide and using the
 * photo's name as the content description.
 */
package com.telverel.file;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * Screen 1: shows the photo at PHOTOS_POSITION of PHOTOS.
 */
public class GalleryViewerFragment extends Fragment {
    public static final String PHOTOS = "com.barco.PhotoViewerFragment.photos";
    public static final String PHOTOS_POSITION = "com.barco.PhotoViewerFragment.photos.position";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView image = new ImageView(getActivity());
        ArrayList<FileInfoList> photos = getArguments().getParcelableArrayList(PHOTOS);
        // Both arguments must be set. A missing list makes this line throw, and a missing position
        // reads as 0, which picks the first photo.
        FileInfoList photo = photos.get(getArguments().getInt(PHOTOS_POSITION));
        image.setContentDescription(photo.name);
        Glide.with(this).load(photo.filePath).into(image);
        return image;
    }
}
