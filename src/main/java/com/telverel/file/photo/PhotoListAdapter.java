/*
 * Feeds the photo grid from the list handed to the constructor. addPhotos appends new rows to that
 * caller-owned list, so the caller's list grows too, then refreshes the grid. Each cell loads the
 * full image with Glide and uses the MediaStore mini thumbnail as a quicker preview.
 */
package com.telverel.file.photo;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telverel.file.FileInfoList;
import com.telverel.wifidocutil.CusImageView;
import com.bumptech.glide.Glide;
import com.casio.c_mirroring.R;

import java.util.List;

public class PhotoListAdapter extends ArrayAdapter<FileInfoList> {
    private static final String TAG = "PhotoListAdapter";
    private Context mContext;
    private List<FileInfoList> mPhotos;


    /**
     * The same list goes to ArrayAdapter and to mPhotos, so count, items and addPhotos all see one
     * list.
     */
    public PhotoListAdapter(@NonNull Context context, @NonNull List<FileInfoList> photos) {
        super(context, R.layout.vitali_pic_item, photos);
        mPhotos = photos;
        mContext = context;
    }

    @Override
    public int getCount() {
        return mPhotos.size();
    }

    @Nullable
    @Override
    public FileInfoList getItem(int position) {
        return mPhotos.get(position);
    }

    /**
     * Called by the fragment's subscription on the main thread, as notifyDataSetChanged requires.
     */
    public void addPhotos(List<FileInfoList> photos) {
        mPhotos.addAll(photos);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.vitali_pic_item, null);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The views are looked up again on every bind, even when a recycled row already holds
        // them.
        viewHolder.image = (CusImageView) convertView.findViewById(R.id.image);
        viewHolder.text = (TextView) convertView.findViewById(R.id.pageText);
        viewHolder.text.setVisibility(View.GONE);
        FileInfoList photo = mPhotos.get(position);
        if (photo != null) {
            // Runs a MediaStore thumbnail query on every bind.
            String thumbnailPathStr = PhotoFileGetter.getThumbnailPathWithID(mContext, photo.ID, false);
            // Glide's thumbnail request loads alongside the full image and is shown until the full
            // image is ready.
            Glide.with(mContext).load(photo.filePath).thumbnail(Glide.with(mContext).load(thumbnailPathStr)).into(viewHolder.image);
        }
        return convertView;
    }


    public class ViewHolder {
        public ImageView image;
        public TextView text;
    }
}
