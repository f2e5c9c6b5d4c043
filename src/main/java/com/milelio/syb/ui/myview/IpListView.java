/*
 * A ListView subclass with a pull-up-to-load-more gesture at the end of the list, using a footer
 * view whose layout is named by a styled attribute. onTouchEvent measures the upward drag, scrolls
 * the view by half of it, and sets footer text. On release it switches to REFRESHING and posts
 * itself; run then animates the scroll back to zero with growing steps. When the scroll reaches
 * zero, run asks the BaseActivity for the next page unless the activity reports the end of the
 * data. After release, pulling stays disabled until resetState is called.
 */
package com.milelio.syb.ui.myview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.milelio.syb.R;
import com.milelio.syb.logic.LogicFace;
import com.milelio.syb.ui.activity.account.AccountDetailActivity;
import com.milelio.syb.ui.activity.more.ProductActivity;
import com.milelio.syb.ui.activity.store.BaseActivity;
import com.milelio.syb.ui.activity.store.SortActivity;
import com.milelio.syb.ui.activity.store.book.CommentActivity;
import com.milelio.syb.util.Util;

public class IpListView extends ListView implements Runnable{
	private static final int CAN_PULL = 0;
	private static final int REFRESHING = 1;
	private int state;
	private LinearLayout mRefreshView;
	public TextView info;
	/**
	 * A value of 0 here and in mDistance means no drag is in progress.
	 */
	private float mLastDownY = 0;
	private int mDistance = 0;
	/**
	 * Pixels moved per animation frame; reset to 1 on release and increased each frame.
	 */
	private int mStep = 10;
	private BaseActivity activity;
	/**
	 * Sign of the drag at release, used to detect when the animation crosses zero.
	 */
	private boolean mPositive = false;
	private int[] location = new int[2];
	private View bottomView = null;
	/**
	 * A pull of at most this many pixels (after halving) shows list_update_down; a longer pull
	 * shows list_update_up.
	 */
	private int scrollDistance = 5;
	private boolean isFreeSort;
	/**
	 * Computed on the first ACTION_DOWN; 0 means not yet computed.
	 */
	private int scrollLimitY;
	
	public IpListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefreshListView, defStyle, 0);
		// The string at attribute index 0 is turned into a layout id by Util.getLayout.
		String str = a.getString(0);
		int layoutId = Util.getLayout(str);
		// init reads mRefreshView, which is inflated here for any context.
		if(context instanceof BaseActivity){
			activity = (BaseActivity)context;
			mRefreshView = (LinearLayout) activity.getLayoutInflater().inflate(layoutId, null);
		}else{
			mRefreshView = (LinearLayout) LayoutInflater.from(context).inflate(layoutId, null);
		}
		a.recycle();
		init();
	}

	public IpListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	private void init(){
		info = (TextView) mRefreshView.findViewById(R.id.info);
		bottomView = getBottomView();
	}
	
	/**
	 * Sets isFreeSort, which is passed to addPage and sendRequest when the next page is requested.
	 */
	public void setAdapterType(){
		isFreeSort = true;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
	    if (state != CAN_PULL) {
	    	return super.onTouchEvent(ev);
	    }
    	switch(ev.getAction()){
    	case MotionEvent.ACTION_DOWN:
    		// Screen height minus footer height, also minus the tab menu height except in
    		// ProductActivity, CommentActivity and AccountDetailActivity. Example: 800 - 60 - 50 =
    		// 690.
    		if(scrollLimitY == 0){
    			if(LogicFace.currentActivity instanceof ProductActivity || LogicFace.currentActivity instanceof CommentActivity){
    				scrollLimitY = LogicFace.screenHeight - bottomView.getHeight();
    			}else if(LogicFace.currentActivity instanceof AccountDetailActivity){
    				scrollLimitY = LogicFace.screenHeight - bottomView.getHeight() ;
    			}else{
    				scrollLimitY = LogicFace.screenHeight - bottomView.getHeight() - LogicFace.tabMenuHeight;
    			}
    		}
    		if(mLastDownY == 0 && mDistance == 0){
    			mLastDownY = ev.getY();
    			return super.onTouchEvent(ev);
    		}
    		break;
    	case MotionEvent.ACTION_MOVE:
    		// location[1] becomes the footer's top on screen; a pull counts only once that top is
    		// at or above scrollLimitY.
    		bottomView.getLocationOnScreen(location);
    		if(mLastDownY != 0){
    			// Positive when the finger moves up. Example: down at 500, now at 440, gives 60,
    			// then 30 after halving.
    			mDistance = (int)(mLastDownY - ev.getY());
    			// Pulling up past the last item while the footer is on screen
    			if(mDistance>0 && getLastVisiblePosition() == getCount()-1 && location[1] <= scrollLimitY){
    				// At end of data (no activity, the active sort list's end flag for
    				// SortActivity, or isEnd otherwise), the view still scrolls but shows
    				// list_end.
    				if(activity == null || (activity instanceof SortActivity && (activity.isSortLeftList && activity.isSortNoFreeEnd || !activity.isSortLeftList && activity.isSortFreeEnd )) || (!(activity instanceof SortActivity) && activity.isEnd)){
    					mDistance /= 2;
    					scrollTo(0,mDistance);
    					info.setText(R.string.list_end);
    					return true;
    				}
    				mDistance /= 2;
    				scrollTo(0,mDistance);
    				if(mDistance <= scrollDistance){
    					info.setText(R.string.list_update_down);
    				}else{
    					info.setText(R.string.list_update_up);
    				}
    				return true;
    			}
    		}
    		// A move that fails the pull test zeroes the distance, so release starts no animation.
    		mDistance = 0;
    		break;
    	case MotionEvent.ACTION_CANCEL:
    	case MotionEvent.ACTION_UP:
    		if(mDistance != 0){
    			// REFRESHING makes later touches bypass this method until resetState.
    			state = REFRESHING;
    			mStep = 1;
    			mPositive = mDistance >= 0 ? true :false;
    			post(this);
    			return true;
    		}
    		mLastDownY = 0;
    		mDistance = 0;
    		break;
    	}
		return super.onTouchEvent(ev);
		
	}
	
	@Override
	public void run() {
		// Each frame moves the distance toward zero by a step 1 larger than before. Example: 30
		// becomes 29, 27, 24, 20, 15, 9, 2, then -6, which crosses zero and snaps back to 0.
		mDistance += mDistance > 0 ?-mStep : mStep;
		scrollTo(0,mDistance);
		if((mPositive && mDistance <= 0) || (!mPositive && mDistance >= 0)){
			scrollTo(0, 0);
			mDistance = 0;
			mLastDownY = 0;
			// The same end-of-data test as the drag: at the end, the scroll is reset but no page
			// is requested.
			if(activity == null || (activity instanceof SortActivity && (activity.isSortLeftList && activity.isSortNoFreeEnd || !activity.isSortLeftList && activity.isSortFreeEnd )) || (!(activity instanceof SortActivity) && activity.isEnd)) return;
			info.setText(R.string.list_update_down);
			info.setText(R.string.processing);
			if(activity != null){
				// Both calls get isFreeSort, so the activity can tell which list is paging.
				activity.addPage(isFreeSort);
				activity.sendRequest(isFreeSort);
			}
		}else{
			mStep ++;
			postDelayed(this, 10);
		}
	}
	
	public LinearLayout getBottomView(){
		return mRefreshView;
	}
	
	public void resetState(){
    	// 0 is CAN_PULL, which allows pulling again.
    	state = 0;
		info.setText(R.string.list_update_down);
    }

}
