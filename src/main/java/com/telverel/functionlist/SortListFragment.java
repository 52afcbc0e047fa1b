/*
 * Shows the shared FunctionListItem model in a DragListView through a DragListAdapter, so
 * reordering and checking edit the model in place. The lists are saved only when the view is
 * destroyed, through SaveDragList. The host activity must be MainActivity, since both lifecycle
 * methods cast to it.
 */
package com.telverel.functionlist;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telverel.mirrorop.presenter.MainActivity;
import com.casio.c_mirroring.R;

public class SortListFragment extends Fragment {

	DragListView mListView;
	DragListAdapter mAdapter;
	FunctionListItem mFunctionListItem;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.vitali_function_list_view, container, false);
		mListView = (DragListView) v.findViewById(R.id.listview);

		// Only the context of the first getInstance call is kept, as its application context.
		mFunctionListItem = FunctionListItem.getInstance(getActivity());

		mAdapter = new DragListAdapter(getActivity(),mFunctionListItem);

		mListView.setAdapter(mAdapter);

		return v;
	}

	@Override
	public void onResume() {
		
		((MainActivity) this.getActivity()).refreshUI(5);
		
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		((MainActivity) this.getActivity()).refreshUI(5);
		
		// Writes the order and home list to preferences and notifies the model's listener, if one
		// is set.
		mFunctionListItem.SaveDragList();
		super.onDestroyView();
	}
}
