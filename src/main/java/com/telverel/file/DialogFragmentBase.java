/*
 * Builds a dialog from a layout that must contain a header, title, count, thumbnail, back button,
 * title group and grid, and sizes its window as a share of the screen. A subclass must call initUI
 * before the dialog is created, because onCreateDialog sets the inflated view as the content. The
 * ratio setters must also run before that point, or they have no effect. The scroll callbacks do
 * nothing here, so a subclass overrides only the ones it needs.
 */
package com.telverel.file;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.casio.c_mirroring.R;

/**
 * A dialog of a header row (thumbnail, title and count, back) over a grid. The grid's item clicks
 * and the back and title clicks go to the subclass.
 */
public abstract class DialogFragmentBase extends DialogFragment
        implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener, View.OnClickListener {
    private View mView = null;
    private float mHeightRatio = 1f;
    private float mWidthRatio = 1f;
    protected View mRootView = null;
    protected TextView mTitle = null;
    protected TextView mCount = null;
    protected ImageView mThumbnail = null;
    protected GridView gridview = null;

    /**
     * Each id must exist in the layout: a missing grid, back view or titleGroup view makes
     * findViewById return null, and the next call on it throws. Inflating with a null parent
     * leaves the root's layout params to the dialog.
     */
    protected void initUI(int layout) {
        mView = LayoutInflater.from(getActivity()).inflate(layout, null);
        mRootView = mView.findViewById(R.id.header);
        mTitle = (TextView) mView.findViewById(R.id.title);
        mCount = (TextView) mView.findViewById(R.id.count);
        mThumbnail = (ImageView) mView.findViewById(R.id.thumbnail);
        gridview = (GridView) mView.findViewById(R.id.gridview);
        gridview.setOnItemClickListener(this);
        gridview.setOnScrollListener(this);
        mView.findViewById(R.id.back).setOnClickListener(this);
        mView.findViewById(R.id.titleGroup).setOnClickListener(this);
    }

    /** The dialog's height as a share of the screen's. */
    protected void setListHeight(float ratio) {
        mHeightRatio = ratio;
    }

    /** The dialog's width as a share of the screen's. */
    protected void setListWidth(float ratio) {
        mWidthRatio = ratio;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(mView);
        DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();
        // Example: on a 1080 x 1920 screen, a width ratio of 0.9 and a height ratio of 0.5 give a
        // 972 x 960 window. The casts drop any fraction.
        dialog.getWindow().setLayout((int) (metrics.widthPixels * mWidthRatio), (int) (metrics.heightPixels * mHeightRatio));
        return dialog;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
