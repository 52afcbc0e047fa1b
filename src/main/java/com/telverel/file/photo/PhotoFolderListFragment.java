/*
 * Lists image folders from PhotoFileGetter in an ArrayAdapter whose rows show each folder's name,
 * count and thumbnail, loaded through Glide. On creation it fills the list at once if reading
 * images is allowed. Otherwise it asks for the permission and fills the list in
 * onRequestPermissionsResult once it is granted. A refusal shows a warning through MainActivity
 * and leaves the list empty. A tap puts the tapped folder into the arguments of a new
 * DialogPhotoListFragment.
 */
package com.telverel.file.photo;

import android.Manifest;
import android.app.ListFragment;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.telverel.file.FolderInfoList;
import com.telverel.mirrorop.presenter.MainActivity;
import com.casio.c_mirroring.R;

/**
 * Screen 6: the photo folders, each with its name, count and newest photo. A tap opens the
 * folder's photos in DialogPhotoListFragment. It asks for the permission to read images first
 * where that is not granted yet.
 */
public class PhotoFolderListFragment extends ListFragment {
    private static final int REQUEST_READ_IMAGES = 113;
    /**
     * From API 33 the image permission is READ_MEDIA_IMAGES; older systems use
     * READ_EXTERNAL_STORAGE instead.
     */
    private static final String READ_IMAGES = Build.VERSION.SDK_INT >= 33 ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
    private ArrayAdapter<FolderInfoList> mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAdapter = new ArrayAdapter<FolderInfoList>(getActivity(), R.layout.vitali_folder_item) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses a recycled row when the list offers one, and inflates a new row
                // otherwise.
                View v = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(R.layout.vitali_folder_item, parent, false);
                FolderInfoList folder = getItem(position);
                ((TextView) v.findViewById(R.id.folder_name)).setText(getFolderName(folder));
                ((TextView) v.findViewById(R.id.folder_count)).setText(folder.folder_count);
                Glide.with(getContext()).load(folder.folder_path).into((ImageView) v.findViewById(R.id.folder_thumbnail));
                return v;
            }
        };
        setListAdapter(mAdapter);
        // Runtime permission checks exist only from API 23. Below that, the permission is granted
        // at install, so the folders load straight away.
        if (Build.VERSION.SDK_INT >= 23 && getActivity().checkSelfPermission(READ_IMAGES) != PackageManager.PERMISSION_GRANTED)
            requestPermissions(new String[]{READ_IMAGES}, REQUEST_READ_IMAGES);
        else
            mAdapter.addAll(PhotoFileGetter.getPhotoFolderList(getActivity()));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result, which Android returns when the request is interrupted, is treated as a
        // refusal.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            mAdapter.addAll(PhotoFileGetter.getPhotoFolderList(getActivity()));
        else
            MainActivity.getActivity().permissionMsgBox(getString(R.string.PERMISSION_WARNING_READ_IMAGES));
    }

    /**
     * A folder right under external storage shows as the device storage.
     */
    private String getFolderName(FolderInfoList folder) {
        // Takes the directory that holds the folder's image. Example: a path of
        // /storage/emulated/0/a.jpg gives /storage/emulated/0, and when that equals the external
        // storage directory the row shows the device-storage label. A path with no slash makes
        // lastIndexOf return -1, and substring then throws.
        String parent = folder.folder_path.substring(0, folder.folder_path.lastIndexOf("/"));
        return parent.equalsIgnoreCase(Environment.getExternalStorageDirectory().toString())
                ? getString(R.string.STR_IDX_DEVICE_STORAGE) : folder.folder_name;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Bundle args = new Bundle();
        // The folder goes into the dialog's arguments, so it is still there if the dialog is
        // recreated.
        args.putParcelable(DialogPhotoListFragment.BUNDLE_FOLDER, mAdapter.getItem(position));
        DialogPhotoListFragment dialog = new DialogPhotoListFragment();
        dialog.setArguments(args);
        dialog.show(getFragmentManager(), DialogPhotoListFragment.class.getSimpleName());
    }
}
