/*
 * A ListView whose rows can be reordered by dragging their handle. A down touch on a row's drag
 * handle, seen in onInterceptTouchEvent, copies the row into a bitmap, shows it in a floating
 * window through WindowManager, and removes the item from the adapter. Later moves go to onDrag,
 * which moves the image, tracks the target position and scrolls near the edges; up calls onDrop to
 * insert the item at the target, and cancel puts it back at its source. A non-null dragImageView
 * marks a drag in progress, and the adapter must be a DragListAdapter.
 */
package com.telverel.functionlist;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;

import com.casio.c_mirroring.R;

public class DragListView extends ListView
{
	// Touch Y offset inside the dragged item
	private int dragPoint;
	/**
	 * Widens the scroll trigger zones around the touch point so small finger jitter at the start
	 * does not scroll the list.
	 */
	private int scaledTouchSlop;


	// DragListAdapter's index in listView
	private int dragSrcPosition;
	// AdapterDragList's current index in listView
	private int dragDestPosition;

	//拖動項的Item對應的Object
	private DragListItem dragItemObj;
	// Offset between raw screen Y and view Y
	private int dragOffset;
	//替代用戶拖動的項的View
	private ImageView dragImageView;
	//listView的window manager
	private WindowManager windowManager;
	//拖拽時的一些參數, 如Y軸透明度等
	private WindowManager.LayoutParams windowParams;

	//拖拽時的上滾與下滾邊界
	private int upScrollBounce;
	private int downScrollBounce;

	private Context mContext;

	public DragListView(Context _context) 
	{
		this(_context, null);
	}

	public DragListView(Context _context, AttributeSet attrs) 
	{
		this(_context, attrs, 0);
	}

	public DragListView(Context _context, AttributeSet _attrs, int _defStyle) 
	{
		super(_context, _attrs, _defStyle);

		scaledTouchSlop = ViewConfiguration.get(_context).getScaledTouchSlop();
		mContext = _context;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) 
	{
		if (ev.getAction() != MotionEvent.ACTION_DOWN) 
		{
			return super.onInterceptTouchEvent(ev);
		}
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		//這裏看見, 用了pointToPosition指定位置測試一次. 拖拽的拖動項由其按下的位置決定.
		dragDestPosition = dragSrcPosition = pointToPosition(x, y);
		if (dragDestPosition == INVALID_POSITION) 
		{
			return super.onInterceptTouchEvent(ev);
		}
		View viewGroup = getChildAt(dragSrcPosition - getFirstVisiblePosition());
		// dragPoint keeps the finger's offset inside the row, and dragOffset turns list Y into
		// screen Y: row top 200, touch y 230, raw Y 430 give dragPoint 30 and dragOffset 200, so
		// the image's top lands at 230 - 30 + 200 = 400, the row's own screen top.
		dragPoint = y - viewGroup.getTop();
		dragOffset = (int) (ev.getRawY() - y);
        
		View dragHandler = viewGroup.findViewById(R.id.img_function_drag_flag);
		// Only touches no more than 10 px left of the handle's left edge, or anywhere right of it,
		// start a drag; other touches stay ordinary list touches.
		if (dragHandler != null && x > dragHandler.getLeft() - 10) {
			// With height 900, slop 24 and touch y 100, upScrollBounce is min(76, 300) = 76 and
			// downScrollBounce is max(124, 600) = 600, so the finger has to move past one of these
			// before scrolling starts.
			upScrollBounce = Math.min(y - scaledTouchSlop, getHeight() / 3);
			downScrollBounce = Math.max(y + scaledTouchSlop, getHeight() * 2 / 3);
			viewGroup.setDrawingCacheEnabled(true);
			// The cached bitmap is copied before the cache is disabled.
			Bitmap dragBitmap = Bitmap.createBitmap(viewGroup.getDrawingCache());
			viewGroup.setDrawingCacheEnabled(false);
			startDrag(dragBitmap, y);
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// While a drag is active every event is used up here and not passed to ListView; on up,
		// the floating image goes first, then onDrop inserts the item.
		if (dragImageView != null && dragDestPosition != INVALID_POSITION) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_UP:
				int upY = (int) ev.getY();
				stopDrag();
				onDrop(upY);
				break;
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_MOVE:
				int moveY = (int) ev.getY();
				onDrag(moveY);
				break;
			case MotionEvent.ACTION_CANCEL:
				// A cancelled gesture puts the item back where it was taken from.
				stopDrag();
				((DragListAdapter) getAdapter()).insert(dragSrcPosition, dragItemObj);
				((DragListAdapter) getAdapter()).notifyDataSetChanged();
				break;
			default:
				break;
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}


	//開始時, 會產生一個全局Bitmap imageview.
	//然後隱藏掉被拖的原是項
	//這樣, 使得在整個區域可以看見Bitmap的垂直同步拖動(因Bitmap由項產生. 因這裏是listview. 所以是垂直拖動).
	private void startDrag(Bitmap bm, int y) 
	{
		// Removes any leftover floating image, so there is never more than one.
		stopDrag();

		windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

		windowParams = new WindowManager.LayoutParams();
		windowParams.gravity = Gravity.TOP;
		windowParams.x = 0;
		windowParams.y = y - dragPoint + dragOffset;

		windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// FLAG_NOT_TOUCHABLE lets touches pass through the image to the list, which keeps
		// receiving the moves.
		windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		windowParams.format = PixelFormat.TRANSLUCENT;
		windowParams.windowAnimations = 0;

		ImageView imageView = new ImageView(getContext());
		imageView.setImageBitmap(bm);
		windowManager.addView(imageView, windowParams);
		dragImageView = imageView;

		DragListAdapter adapter = (DragListAdapter) getAdapter();
		dragItemObj = adapter.getItem(dragSrcPosition);
		// The item stays out of the adapter for the whole drag, so the list is one shorter until
		// onDrop or cancel inserts dragItemObj again.
		adapter.remove(dragItemObj);
		adapter.notifyDataSetChanged();

	}

	private void onDrag(int y) {
		if (dragImageView != null) {
			windowParams.alpha = 0.8f;
			windowParams.y = y - dragPoint + dragOffset;
			windowManager.updateViewLayout(dragImageView, windowParams);
		}
		//這裏pointToPostion指定位置測試. 就是point to pointToPosition不是準備拖拽的項在哪裏, 而是要測試重新排序時候, 最好是插入到哪個位侗內
		int dragDestTmpPosition = pointToPosition(0, y);
		if (dragDestTmpPosition != INVALID_POSITION) {
			dragDestPosition = dragDestTmpPosition;
		}
		int scroll = 0;
		if (y < upScrollBounce) {
			// setSelectionFromTop then puts the target row 8 px lower than it is, so each move
			// inside the upper zone scrolls the list up by 8 px, and -8 in the lower zone scrolls
			// it down.
			scroll = 8;
		} else if (y > downScrollBounce) {
			scroll = -8;
		}
		// Above the top of the second visible row the target becomes adapter position 0; below the
		// top of the last visible row it becomes the last position.
		if (y < getChildAt(1).getTop()) {
			dragDestPosition = 0;
		} else if (y > getChildAt(getChildCount() - 1).getTop()) {
			dragDestPosition = getAdapter().getCount() - 1;
		}
		// Clamped into the visible children so getChildAt below does not return null.
		int childIndex = dragDestPosition - getFirstVisiblePosition();
		if (childIndex < 0) {
			childIndex = 0;
		} else if (childIndex > getChildCount() - 1) {
			childIndex = getChildCount() - 1;
		}
		if (scroll != 0) {
			//setSelectionFromTop 能一定程序保證dragDestPosition
			setSelectionFromTop(dragDestPosition, getChildAt(childIndex).getTop() + scroll);
		}
	}

	private void stopDrag() {
		if (dragImageView != null) {
			//一論程序處理完成後, 刪除浮動圖像
			windowManager.removeView(dragImageView);
			dragImageView = null;
		}
	}

	private void onDrop(int y) {

		// Same probe as in onDrag; a miss keeps the last target onDrag found.
		int dragDestTmpPosition = pointToPosition(0, y);
		if (dragDestTmpPosition != INVALID_POSITION) {
			dragDestPosition = dragDestTmpPosition;
		}
		
		Log.d("AWSENDER",String.format("getChildCount() return %d", getChildCount()));
		Log.d("AWSENDER",String.format("getAdapter().getCount() return %d",getAdapter().getCount()));
		
		// Above the second row means the first visible row. Below the last visible row means
		// append at count, which is a valid insert index because the item was removed.
		if (y < getChildAt(1).getTop()) {
			dragDestPosition = getFirstVisiblePosition();
		} else if (y > getChildAt(getChildCount() - 1).getBottom()) {
			dragDestPosition = getAdapter().getCount();
		}

		// Count itself is allowed because insert appends there.
		if (dragDestPosition >= 0 && dragDestPosition <=  getAdapter().getCount()) {

			DragListAdapter adapter = (DragListAdapter) getAdapter();
			adapter.insert(dragDestPosition, dragItemObj);
			adapter.notifyDataSetChanged();
		}
		
		// A target past the last visible row is scrolled into view with the same 8 px shift onDrag
		// uses.
		if (getFirstVisiblePosition() + getChildCount() - 1 < dragDestPosition) {
			int childIndex = getChildCount() - 1;
			int scroll = -8;
			setSelectionFromTop(dragDestPosition, getChildAt(childIndex).getTop() + scroll);
		}
	}

}
