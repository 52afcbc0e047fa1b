/*
 * Singleton model of the ordered function list, each DragListItem with a checked flag, and of the
 * home list, the titles of the checked items. Both are loaded from and saved to the default
 * SharedPreferences as comma-joined strings under "FunctionList" and "HomeList". Loading filters
 * the resource's function names by app variant and mirroring support, uses a fixed default home
 * list when none is saved, fits the saved order to the allowed names, and saves again if anything
 * changed. The adapter edits mList in place; SaveDragList rebuilds the home list from the check
 * flags, writes both keys and calls the listener.
 */
package com.telverel.functionlist;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.telverel.mirrorop.presenter.MOPGlobal;
import com.telverel.screenmirroring.wps.WPSGlobal;
import com.casio.c_mirroring.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FunctionListItem
{
	private FunctionListListener mFunctionListener = null;
	/**
	 * Set at the end of the constructor, after loading, and read by getInstance.
	 */
	static FunctionListItem sFunctionListItem = null;
	SharedPreferences mSettings = null;
	SharedPreferences.Editor mEditor = null;
	List<DragListItem> mList;
	List<String> mHomeList;
	Context mContext;
	static final String SETTING_FUNCTION_LIST_TAG = "FunctionList";
	static final String SETTING_HOME_LIST_TAG = "HomeList";
	/**
	 * Defaults used as the home list only when none is saved; Arrays.asList lists are fixed-size,
	 * so RefreshHomeList builds a new list instead of appending to them.
	 */
	List<String> mDefaultList1 = Arrays.asList("ScreenMirroring", "Document", "Photo", "Camera");
	List<String> mDefaultList2 = Arrays.asList("Document", "Photo", "Camera");
	List<String> mDefaultList1Casio = Arrays.asList("ScreenMirroring", "Photo", "Browser", "Setting");
	List<String> mDefaultList2Casio = Arrays.asList("Photo", "Browser", "Setting");
	
	public interface FunctionListListener
	{
		public void onUpdateList();
	}

	/**
	 * The constructor stores itself in sFunctionListItem, so only the first call's _context is
	 * used, and only its application context is kept.
	 */
	public static FunctionListItem getInstance(Context _context)
	{
		if(sFunctionListItem == null)
			return new FunctionListItem(_context);
		else
			return sFunctionListItem;
	}

	private FunctionListItem(Context _context)
	{
		Log.d("AWSENDER","FunctionListItem::Create"
				+"  Android version : "+Build.VERSION.SDK_INT);
		mContext = _context.getApplicationContext();

		mSettings = PreferenceManager.getDefaultSharedPreferences(mContext);
		mEditor = mSettings.edit();
		
		mList = new ArrayList<DragListItem>();
		mHomeList = new ArrayList<String>();
		
		GetDragList();

		sFunctionListItem = this;
	}

	private void GetDragList()
	{
		// getAll().get gives null for a missing key, which separates a first run from a saved
		// empty string.
		Object functionListObj = mSettings.getAll().get(SETTING_FUNCTION_LIST_TAG);
		Object homeListObj = mSettings.getAll().get(SETTING_HOME_LIST_TAG);

		List<String> device_list = new ArrayList<String>(Arrays.asList(mContext.getResources().getStringArray(
				R.array.function_name_list_item)));

		boolean bSaveFunction = false;
		
		// SnapShot is never offered, whatever the resource array holds.
		if(device_list.contains("SnapShot"))
			device_list.remove("SnapShot");
		if(MOPGlobal.isCasioApp()) //convert casio app 
		{
			if(device_list.contains("Document"))
				device_list.remove("Document");
			if(device_list.contains("Video"))
				device_list.remove("Video");
			if(device_list.contains("Dropbox"))
				device_list.remove("Dropbox");
			if(device_list.contains("OneDrive"))
				device_list.remove("OneDrive");
			if(device_list.contains("GoogleDrive"))
				device_list.remove("GoogleDrive");
			if(device_list.contains("Camera"))
				device_list.remove("Camera");
		}
		// Screen mirroring needs system mirroring or media projection
		if ((!WPSGlobal.bGainSysMirroring)&&(!WPSGlobal.bUseMediaProjection))
		{
			device_list.remove("ScreenMirroring");
		}

		// No saved home list: choose the defaults by variant and by mirroring support, and mark
		// them to be saved.
		if (homeListObj == null) {

			//判断无/Screen Mirroring，默认列表区分
			if (!MOPGlobal.isCasioApp()) { //convert casio app
				if ((WPSGlobal.bGainSysMirroring)||(WPSGlobal.bUseMediaProjection))
				{
					mHomeList = mDefaultList1;
				}
				else
				{
					mHomeList = mDefaultList2;
				}
			} else {
				if ((WPSGlobal.bGainSysMirroring)||(WPSGlobal.bUseMediaProjection))
				{
					mHomeList = mDefaultList1Casio;
				}
				else
				{
					mHomeList = mDefaultList2Casio;
				}
			}

			bSaveFunction = true;
		} 
		else 
		{
			// TextUtils.split turns an empty string into an empty array, so a saved empty home
			// list stays empty.
			mHomeList = new ArrayList<String>(Arrays.asList(TextUtils.split(String.valueOf(homeListObj), ",")));
			// Drops names that are no longer allowed: "ScreenMirroring,Photo" on a device without
			// mirroring becomes "Photo" and is saved again.
			if(!device_list.containsAll(mHomeList))
			{
				mHomeList.retainAll(device_list);
				bSaveFunction = true;
			}
		}

		if (functionListObj != null && !String.valueOf(functionListObj).isEmpty()) 
		{
			List<String> savedList = new ArrayList<String>(Arrays.asList(TextUtils.split(String.valueOf(functionListObj),",")));

			if(!device_list.containsAll(savedList))
			{
				savedList.retainAll(device_list);
				bSaveFunction = true;
			}

			// Names allowed now but missing from the saved order are added at the end in resource
			// order: saved "Photo,Document" with allowed Document, Photo, Camera gives
			// "Photo,Document,Camera".
			if(!savedList.containsAll(device_list))
			{
				for(String name : device_list)
				{
					if(!savedList.contains(name))
					{
						savedList.add(name);
					}
				}
				bSaveFunction = true;
			}

			for (String name : savedList)
			{
				// An item starts checked when its title is in the home list.
				if (mHomeList.contains(name))
				{
					mList.add(new DragListItem(mContext, name, true));
				}
				else
				{
					mList.add(new DragListItem(mContext, name, false));
				}
				Log.d("AWSENDER","Function List : " + name);
			}
		}
		else 
		{
			// With no saved order, the list follows the filtered resource order.
			for (String name : device_list) 
			{
				if (mHomeList.contains(name)) {
					mList.add(new DragListItem(mContext, name, true));
				} else {
					mList.add(new DragListItem(mContext, name, false));
				}
				Log.d("AWSENDER","Function List : " + name);
			}
		}
		Log.d("AWSENDER","Home List: "+mHomeList.toString());
		
		if(bSaveFunction)
			SaveDragList();
	}
	
	public void setListener(FunctionListListener l)
	{
		mFunctionListener = l;
	}
	public void releaseListener()
	{
		mFunctionListener = null;
	}

	public void RefreshDragList(List<DragListItem> _list)
	{
		// A list of a different size is ignored; otherwise a copy replaces mList and the home list
		// is rebuilt from it.
		if (_list != null && _list.size() == mList.size())
		{
			mList = new ArrayList<DragListItem>(_list);
			
			RefreshHomeList();
		}
	}

	public void RefreshHomeList()
	{
		// The home list follows the order of the function list, not the order of checking.
		mHomeList = new ArrayList<String>();

		for (DragListItem item : mList)
		{
			if (item.item_status)
				mHomeList.add(item.item_title);
		}
	}

	public void SaveDragList()
	{
		Log.d("AWSENDER","FunctionListItem::SaveDragList");
		// mList always passes the size check, so this only rebuilds mHomeList from the current
		// check flags before writing.
		RefreshDragList(mList);

		List<String> list = new ArrayList<String>();

		for (DragListItem item : mList) 
		{
			list.add(item.item_title);
		}
		String functionList = TextUtils.join(",", list);
		mEditor.putString(SETTING_FUNCTION_LIST_TAG, functionList);

		String homeList = TextUtils.join(",", mHomeList);
		mEditor.putString(SETTING_HOME_LIST_TAG, homeList);
		
		// commit writes synchronously before the listener is told about the new lists.
		mEditor.commit();
		
		if(mFunctionListener != null)
			mFunctionListener.onUpdateList();
	}

	public void add(int _index, DragListItem _obj)
	{
		mList.add(_index, _obj);
	}

	public void remove(int _index)
	{
		mList.remove(_index);
	}

	public void remove(DragListItem _obj)
	{
		mList.remove(_obj);
	}

	public void setChecked(int _index, boolean _status)
	{
		// Changes only the flag; mHomeList is stale until RefreshHomeList or SaveDragList runs.
		mList.get(_index).item_status = _status;
	}

	public List<DragListItem> GetFunctionList()
	{
		return mList;
	}

	public List<String> GetHomeFunctionList()
	{
		return mHomeList;
	}

	public int getCount()
	{
		return mList.size();
	}

	public DragListItem GetItemInfo(int position)
	{
		// Only the upper bound is checked; a negative position reaches List.get.
		if(position >= mList.size())
			return null;
		return mList.get(position);
	}

	/**
	 * The index of the item with that title, or -1 when none has it.
	 */
	public int getPosition(String _msg)
	{
		for (int i = 0; i < mList.size(); i++)
		{
			if (mList.get(i).item_title.equals(_msg))
				return i;
		}
		return -1;
	}
	
}
