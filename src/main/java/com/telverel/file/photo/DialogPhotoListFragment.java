/*
 * Shows the images of one media-store folder in a grid dialog. onCreate reads the folder from the
 * arguments and subscribes to GalleryPhotoEvent on the main thread. onCreateDialog builds the
 * header and the grid adapter, then starts a PhotoFileGetter task for the folder's bucket id. The
 * task's batches arrive through RxBus and are appended to the adapter, whose list is the same
 * object as fileList. Tapping a cell hands that list and the tapped position to the detail area
 * through PresenterManager and closes the dialog. onDestroy cancels the task and disposes the
 * subscription.
 */
package com.telverel.file.photo;

import android.app.Dialog;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telverel.file.DialogFragmentBase;
import com.telverel.file.FileInfoList;
import com.telverel.file.FolderInfoList;
import com.telverel.file.GalleryViewerFragment;
import com.telverel.mirrorop.presenter.MainActivity;
import com.telverel.mirrorop.presenter.PresenterManager;
import com.telverel.util.RxBus;
import com.casio.c_mirroring.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;

public class DialogPhotoListFragment extends DialogFragmentBase implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener, View.OnClickListener {
    /**
     * Argument key for the FolderInfoList of the folder being shown. It is read in onCreate and
     * passed on to the viewer in startPhotoViewerFragment.
     */
    public static final String BUNDLE_FOLDER = "com.barco.DialogPhotoListFragment.folder";
    private static final String TAG = DialogPhotoListFragment.class.getSimpleName();
    /**
     * Backing list shared with PhotoListAdapter, so it grows as batches arrive.
     * startPhotoViewerFragment indexes it with the grid position, and the two stay aligned because
     * the adapter reads from this same list.
     */
    private ArrayList<FileInfoList> fileList = new ArrayList<FileInfoList>();
    private PresenterManager mPresenterManager = null;
    private FolderInfoList mFolder = null;
    private PhotoListAdapter photoAdapter = null;
    /**
     * Created only when a folder is present, which is why onDestroy checks it for null.
     */
    private PhotoFileGetter mGetter;
    private Disposable mSubscription;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i("AWSENDER", "DialogPhotoListFragment::onCreate()");
        // With no arguments the dialog dismisses itself and mFolder stays null, so no header data
        // is set and no listing task is started.
        if (getArguments() != null) {
            Bundle args = getArguments();
            mFolder = args.getParcelable(BUNDLE_FOLDER);
        } else {
            dismiss();
        }
        this.mPresenterManager = PresenterManager.getInstance(getActivity());
        // The getter's task posts from a background thread, and observeOn moves each append onto
        // the main thread, where the adapter must be changed. Every event's list is appended,
        // whatever its finished flag says, because intermediate and final events each carry
        // different rows.
        mSubscription = RxBus.getDefault().toObservable(GalleryPhotoEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<GalleryPhotoEvent>() {
                    @Override
                    public void accept(GalleryPhotoEvent event) throws Exception {
                        photoAdapter.addPhotos(event.getmPhotos());
                    }
                });
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.i("AWSENDER", "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Log.i("AWSENDER", "onCreateDialog");
        // The header and the adapter are built before the task starts, so the subscription has an
        // adapter to append to.
        initPhotoListUI();
        initAdapter();
        if (mFolder != null) {
            mGetter = new PhotoFileGetter();
            mGetter.startPhotoListTask(getActivity(), mFolder.id);
        }
        return super.onCreateDialog(savedInstanceState);
    }

    private void initPhotoListUI() {
        initUI(R.layout.vitali_pics_gride_view);
        // Without a folder the header stays empty.
        if (mFolder != null) {
            if (null != mFolder.folder_name) {
                mTitle.setText(mFolder.folder_name);
            }
            if (null != mFolder.folder_count) {
                mCount.setText(mFolder.folder_count);
            }
            // Falls back in order: the mini thumbnail of the folder's newest image, then that
            // image's own file path, then folder_path. PhotoFileGetter fills folder_path from the
            // same newest image row.
            String thumbnailPath = PhotoFileGetter.getThumbnailPathWithID(getActivity(), mFolder.thumbnailID, false);
            if (thumbnailPath == null || thumbnailPath.isEmpty()) {
                thumbnailPath = PhotoFileGetter.getFilePathWithID(getActivity(), mFolder.thumbnailID, false);
            }
            if (thumbnailPath == null || thumbnailPath.isEmpty()) {
                Log.w(TAG, "did not hit DB.");
                thumbnailPath = mFolder.folder_path;
            }
            if (thumbnailPath != null) {
                // BitmapFactory.decodeFile returns null for an unreadable file, and
                // setImageBitmap(null) then leaves the icon empty.
                Bitmap thumbnail = BitmapFactory.decodeFile(thumbnailPath);
                mThumbnail.setImageBitmap(thumbnail);
            }
        }

        if (mFolder != null && mFolder.folder_path != null && !mFolder.folder_path.isEmpty()) {
            // Takes the parent directory of the folder's sample file, for example
            // "/storage/emulated/0/a.jpg" gives "/storage/emulated/0". When that directory is the
            // external storage root, the device-storage label replaces the bucket name.
            if (mFolder.folder_path.substring(0, mFolder.folder_path.lastIndexOf("/")).equalsIgnoreCase(Environment.getExternalStorageDirectory().toString())) {
                mTitle.setText(getActivity().getResources().getString(R.string.STR_IDX_DEVICE_STORAGE));
            }
        }
        setThumbnailLayout(mRootView, mThumbnail);
        setListHeight(0.8f);
        setListWidth(0.9f);
    }

    private void initAdapter() {
        photoAdapter = new PhotoListAdapter(getActivity(), fileList);
        gridview.setAdapter(photoAdapter);
    }

    /**
     * Makes the icon container a square of the layout dimension and the image a smaller square of
     * the image dimension. It also replaces the root view's layout params with full width and a
     * height equal to the container size.
     */
    private void setThumbnailLayout(View rootView, ImageView thumbnail) {
        int layoutSize = (int) getActivity().getResources().getDimension(R.dimen.VITALI_FOLDER_LIST_THUMBNAIL_LAYOUT_SIZE);
        int imgSize = (int) getActivity().getResources().getDimension(R.dimen.VITALI_FOLDER_LIST_THUMBNAIL_IMG_SIZE);
        LinearLayout iconLayout = (LinearLayout) rootView.findViewById(R.id.iconLayout);
        iconLayout.getLayoutParams().width = layoutSize;
        iconLayout.getLayoutParams().height = layoutSize;
        rootView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, layoutSize));
        thumbnail.getLayoutParams().width = imgSize;
        thumbnail.getLayoutParams().height = imgSize;
    }

    @Override
    public void onDestroy() {
        Log.i("AWSENDER", "onDestroy");
        if (mGetter != null) mGetter.stopPhotoListTask();
        // Set unconditionally in onCreate, so it is non-null here.
        mSubscription.dispose();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        Log.i("AWSENDER", "onResume");
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        Log.i("AWSENDER", "onDestroyView");
        super.onDestroyView();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view,
                            int position, long id) {
        startPhotoViewerFragment(position);
    }

    /**
     * Opens the viewer on the photo at position, replacing whatever is in the detail area, then
     * dismisses this dialog.
     */
    public void startPhotoViewerFragment(int position) {

        Log.i("AWSENDER", "DialogPhotoListFragment::startPhotoViewerFragment position = " + position);
        MainActivity mainActivity = (MainActivity) getActivity();
        // fragment ID 1 is the photo viewer
        if (1 == mainActivity.getCurrentFragmentID()) {
            // If the viewer is already showing, its existing arguments get nomove set to true
            // before it is removed. The new bundle below sets nomove to false.
            Fragment fragment = getFragmentManager().findFragmentById(R.id.detailLayout);
            if (fragment instanceof GalleryViewerFragment) {
                Bundle bundle = fragment.getArguments();
                if (null != bundle) {
                    bundle.putBoolean("com.barco.GalleryViewerFragment.nomove", true);
                }
            }
        }

        mPresenterManager.removeAllFragments(getActivity());
        Bundle bdl = new Bundle();
        // The same file path goes under both keys.
        bdl.putString("path", fileList.get(position).filePath);
        bdl.putString("filePath", fileList.get(position).filePath);
        bdl.putParcelable("com.barco.PhotoViewerFragment.folder", mFolder);
        // The viewer receives every row loaded so far, together with the tapped index. Rows still
        // loading when the user taps are not included.
        bdl.putParcelableArrayList("com.barco.PhotoViewerFragment.photos", fileList);
        bdl.putInt("com.barco.PhotoViewerFragment.photos.position", position);
        bdl.putBoolean("com.barco.GalleryViewerFragment.nomove", false);
        mPresenterManager.showDetailFragment(1, ((MainActivity) getActivity()).getCurrentFragmentID(), bdl);
        dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The back button and the title group both switch the detail area to fragment 6 and
            // close the dialog.
            case R.id.back:
            case R.id.titleGroup:
                mPresenterManager.showDetailFragment(6, ((MainActivity) getActivity()).getCurrentFragmentID(), null);
                dismiss();
                break;
        }
    }

}
