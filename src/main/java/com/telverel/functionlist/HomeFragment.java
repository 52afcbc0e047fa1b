/*
 * Shows the home functions, held as strings, from the shared FunctionListItem. Each row takes its
 * title and icon from a DragListItem built from that string, and hides the row's drag handle and
 * check button. The fragment registers as FunctionListItem's listener, so that object can call
 * onUpdateList to refill the rows, and it releases the listener in onDestroy. A tap either maps
 * the function name to a screen id for PresenterManager or opens the browser.
 */
package com.telverel.functionlist;

import android.app.ListFragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telverel.mirrorop.presenter.MOPGlobal;
import com.telverel.mirrorop.presenter.MainApplication;
import com.telverel.mirrorop.presenter.PresenterManager;
import com.casio.c_mirroring.R;

/**
 * The home screen: the functions chosen in the function list, in its order, each with the title
 * and icon that list shows. A tap opens the function.
 */
public class HomeFragment extends ListFragment implements FunctionListItem.FunctionListListener {
	private FunctionListItem mFunctionListItem;
	private DragListAdapter mTitles;
	private ArrayAdapter<String> mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mFunctionListItem = FunctionListItem.getInstance(getActivity());
		mFunctionListItem.setListener(this);
		mTitles = new DragListAdapter(getActivity(), mFunctionListItem);
		mAdapter = new ArrayAdapter<String>(getActivity(), R.layout.vitali_function_list_item, R.id.tv_function_item_title) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// super.getView builds the row with the raw function string as its title. The next
				// lines replace that title with what mTitles.setlanguage returns for the item's
				// title.
				View v = super.getView(position, convertView, parent);
				DragListItem item = new DragListItem(getContext(), getItem(position), true);
				((TextView) v.findViewById(R.id.tv_function_item_title)).setText(mTitles.setlanguage(item.item_title));
				// An icon id of 0 leaves the image unchanged, so the row keeps whatever image its
				// layout or a recycled row already had.
				if (item.item_icon_id != 0)
					((ImageView) v.findViewById(R.id.img_function_item_icon)).setImageResource(item.item_icon_id);
				v.findViewById(R.id.img_function_drag_flag).setVisibility(View.GONE);
				v.findViewById(R.id.imgbtn_function_item_check).setVisibility(View.GONE);
				return v;
			}
		};
		onUpdateList();
		setListAdapter(mAdapter);
	}

	@Override
	public void onDestroy() {
		mFunctionListItem.releaseListener();
		super.onDestroy();
	}

	@Override
	public void onUpdateList() {
		// Clears before adding, so a repeated update replaces the rows instead of adding
		// duplicates.
		mAdapter.clear();
		mAdapter.addAll(mFunctionListItem.GetHomeFunctionList());
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		String function = mAdapter.getItem(position);
		PresenterManager presenterManager = PresenterManager.getInstance(getActivity());
		if (function.equals("ScreenMirroring")) {
			presenterManager.showDetailFragment(3, PresenterManager.ID_HOME, null);
		} else if (function.equals("Photo")) {
			presenterManager.showDetailFragment(6, PresenterManager.ID_HOME, null);
		} else if (function.equals("Setting")) {
			presenterManager.showDetailFragment(8, PresenterManager.ID_HOME, null);
		} else if (function.equals("Browser")) {
			String url = MainApplication.getSettings().getString(getString(R.string.PREF_SETTING_BROWSER), "www.google.com");
			if (!url.contains("://"))
				url = "http://" + url;
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} else {
			// A function name with no matching case is only logged, and nothing opens.
			Log.w(MOPGlobal.szLogTag, "HomeFragment: no screen for " + function);
		}
	}
}
