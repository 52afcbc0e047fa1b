/*
 * Adapts the shared FunctionListItem model to a ListView: the row count and items come straight
 * from the model, and insert and remove forward into its list so DragListView can take an item out
 * and put it back during a drag. Each getView builds a row from the model item at that position
 * and wires the check button to write its toggled state back through setItemChecked. Titles pass
 * through setlanguage, which swaps in string resources only when the default locale's language was
 * "zh" at construction. Callers must call notifyDataSetChanged after insert or remove.
 */
package com.telverel.functionlist;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.casio.c_mirroring.R;

import java.util.Locale;

public class DragListAdapter extends BaseAdapter
{
	/**
	 * Held by reference, so insert, remove and check changes edit the model's own list, which
	 * SaveDragList later persists.
	 */
	FunctionListItem mItemList;
	LayoutInflater mInflater;
	Context mContext;
	Locale mLocale;
	/**
	 * Read once in the constructor; a later locale change only shows up in a newly created
	 * adapter.
	 */
	String language;

	public DragListAdapter(Context c, FunctionListItem _itemList)
	{
		mContext = c;
		mItemList = _itemList;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mLocale = Locale.getDefault();
		language = mLocale.getLanguage();
	}

	public int getCount()
	{
		return mItemList.getCount();
	}

	public DragListItem getItem(int position)
	{
		return mItemList.GetItemInfo(position);
	}

	/**
	 * Every row reports id 0, so ids cannot tell rows apart.
	 */
	public long getItemId(int position)
	{
		return 0;
	}

	public int getPosition(String _txt)
	{
		return mItemList.getPosition(_txt);
	}

	public void insert(int _index, DragListItem _obj)
	{
		mItemList.add(_index, _obj);
	}

	public void remove(String _txt)
	{
		// Uses the first item whose title matches; getPosition gives -1 for an unknown title, and
		// that case is ignored instead of reaching List.remove.
		int pos = getPosition(_txt);
		if (pos >= 0)
		{
			mItemList.remove(pos);
		}

	}

	public void remove(DragListItem _obj)
	{
		// DragListItem does not override equals, so this removes the very instance passed in, as
		// DragListView does with the item it got from getItem.
		mItemList.remove(_obj);
	}


	@Override
	public View getView(final int _pos, View _v, ViewGroup _parent)
	{
		// The recycled view _v is never used: each call inflates a new row, and the ViewHolder tag
		// is set but not read back here.
		View v = mInflater.inflate(R.layout.vitali_function_list_item, null);
		ViewHolder holder = new ViewHolder();
		holder.layout = (RelativeLayout) v.findViewById(R.id.function_item_layout);
		holder.img_icon = (ImageView) v.findViewById(R.id.img_function_item_icon);
		holder.img_drag = (ImageView) v.findViewById(R.id.img_function_drag_flag);
		holder.item_title = (TextView) v.findViewById(R.id.tv_function_item_title);
		holder.img_check = (ImageButton) v.findViewById(R.id.imgbtn_function_item_check);
		
		holder.layout.setBackgroundColor(mContext.getResources().getColor(R.color.VitaliHomeBackground));
		
		holder.img_check.setImageResource(R.drawable.vitali_btn_checkmark_selector);
		
		holder.img_drag.setImageResource(R.drawable.vitali_btn_rowreorder);
        
		// GetItemInfo returns null for a position at or past the count, so _pos must be below
		// getCount().
		holder.title = mItemList.GetItemInfo(_pos).item_title;

		holder.status = mItemList.GetItemInfo(_pos).item_status;

		// An icon id of 0 means DragListItem matched no known title, so the layout's own image is
		// left as it is.
		if(mItemList.GetItemInfo(_pos).item_icon_id != 0)
			holder.img_icon.setImageResource(mItemList.GetItemInfo(_pos).item_icon_id);


		holder.item_title.setText(setlanguage(holder.title));
		holder.img_check.setSelected(holder.status);

		holder.img_check.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) 
			{
				Log.d("AWSENDER","DragListAdapter onClickListener position = " +_pos +", status="+v.isSelected());
				// The button is toggled first and its new state is passed on, so the button and
				// the model agree; the change reaches preferences only when SaveDragList runs.
				v.setSelected(!v.isSelected());
				setItemChecked(_pos, v.isSelected());
			}
		});


		v.setTag(holder);
		return v;
	}


	static public class ViewHolder
	{
		public RelativeLayout layout;
		public String title;
		public Boolean status;
		public ImageView img_icon;
		public ImageView img_drag;
		
		public TextView item_title;
		public ImageButton img_check;
	}

	public FunctionListItem getListItem()
	{
		return mItemList;
	}
	
	public void setItemChecked(int _index, boolean _status)
	{
		mItemList.setChecked(_index, _status);
	}

	// Localized titles for Chinese; other languages keep the item key
	String setlanguage(String item_title)
	{
		String org_item_title = item_title;
		// Keys are compared case-sensitively, and titles outside these seven, such as Dropbox,
		// stay unchanged even in Chinese.
		if(language.trim().equals("zh"))
		{
			if(org_item_title.equals("ScreenMirroring"))
				org_item_title = mContext.getResources().getString(R.string.STR_SETTING_SCREEN_MRRORING);
			else if(org_item_title.equals("Document"))
				org_item_title = mContext.getResources().getString(R.string.STR_IDX_TITLE_DOCUMENT);
			else if(org_item_title.equals("Photo"))
				org_item_title = mContext.getResources().getString(R.string.STR_IDX_TITLE_PICTURE);
			else if(org_item_title.equals("Camera"))
				org_item_title = mContext.getResources().getString(R.string.STR_IDX_TITLE_CAMERA);
			else if(org_item_title.equals("Video"))
				org_item_title = mContext.getResources().getString(R.string.STR_IDX_TITLE_VIDEO);
			else if(org_item_title.equals("Browser"))
				org_item_title = mContext.getResources().getString(R.string.STR_IDX_TITLE_BROWSER);
			else if(org_item_title.equals("Setting"))
				org_item_title = mContext.getResources().getString(R.string.STR_IDX_TITLE_SETTING);
		}
		return org_item_title;
	}
}
