/*
 * Holds one function entry: its title key, whether it is checked for the home list, and a drawable
 * id picked in the constructor. The title is matched case-insensitively against the
 * function_name_list_item string array by index, so which icon a title gets depends on that
 * array's order, and the array needs at least eleven entries whenever a title fails the earlier
 * matches. FunctionListItem writes the package-private fields directly and DragListAdapter reads
 * them.
 */
package com.telverel.functionlist;

import android.content.Context;

import com.casio.c_mirroring.R;

public class DragListItem
{
	String item_title = null;
	int item_icon_id = 0;
	boolean item_status = false;
    
    public DragListItem(Context _context, String _list_item, boolean _status) 
    {
    	item_title = _list_item;
    	item_status = _status;

    	String device_list[] = _context.getResources().getStringArray(R.array.function_name_list_item);

		if (device_list[0].toLowerCase().equals(item_title.toLowerCase())) 
		{
			item_icon_id = R.drawable.vitali_ico_mirroring;
		} 
		else if (device_list[1].toLowerCase().equals(item_title.toLowerCase())) 
		{
			item_icon_id = R.drawable.vitali_ico_doc;
		} 
		else if (device_list[2].toLowerCase().equals(item_title.toLowerCase())) 
		{
			item_icon_id = R.drawable.vitali_ico_photo;
		} 
		else if (device_list[3].toLowerCase().equals(item_title.toLowerCase())) 
		{
			item_icon_id = R.drawable.vitali_ico_camera;
		} 
		else if (device_list[4].toLowerCase().equals(item_title.toLowerCase())) 
		{
			item_icon_id = R.drawable.vitali_ico_video;
		} 
		else if (device_list[5].toLowerCase().equals(item_title.toLowerCase())) 
		{
			item_icon_id = R.drawable.vitali_ico_browser;
		} 
		else if (device_list[6].toLowerCase().equals(item_title.toLowerCase())) 
		{
			item_icon_id = R.drawable.vitali_ico_snapshot;
		} 
		else if (device_list[7].toLowerCase().equals(item_title.toLowerCase())) 
		{
			item_icon_id = R.drawable.vitali_ico_dropbox;
		} 
		else if (device_list[8].toLowerCase().equals(item_title.toLowerCase())) 
		{
			item_icon_id = R.drawable.vitali_ico_googledrive;
		} 
		else if (device_list[9].toLowerCase().equals(item_title.toLowerCase())) 
		{
			item_icon_id = R.drawable.vitali_ico_onedrive;
		}
		else if (device_list[10].toLowerCase().equals(item_title.toLowerCase())) 
		{
			item_icon_id = R.drawable.vitali_ico_setting;
		}
		else
		{
			// 0 tells DragListAdapter to keep the row layout's default icon.
			item_icon_id = 0;
		}
    }

}
