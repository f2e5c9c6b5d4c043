/*
 * Feeds an ad gallery that scrolls without end; each cell shows the left and right images of one
 * AdItem. getCount reports Integer.MAX_VALUE, and getView maps the position onto the real list
 * with a modulo, so the ads repeat. On ACTION_DOWN, a touch on either image records in LogicFace's
 * static fields what the ad leads to (a sort id, a detail id or a URL) together with the ad id.
 * The listener returns false so the touch is not consumed here.
 */
package com.milelio.syb.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.milelio.syb.R;
import com.milelio.syb.logic.LogicFace;
import com.milelio.syb.logic.model.store.AdItem;

import java.util.ArrayList;

public class GalleryAdapter extends BaseAdapter {
	/**
	 * Replaced by reference in setList. getSize gives the real number of ads, while getCount gives
	 * the virtual one.
	 */
	ArrayList<AdItem> galleryList;
	public GalleryAdapter(){
		galleryList = new ArrayList<AdItem>();
	}
	
	public void setList(ArrayList<AdItem> list)
	{
		
		galleryList = list;
	}

	@Override
	public int getCount() {
		return Integer.MAX_VALUE; // 返回很大的值使得getView中的position不断增大来实现循环

	}

	@Override
	public Object getItem(int position) {
		return galleryList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public int getSize() {
		return galleryList.size();
	}

	
	public View getView(int position_, View converView, ViewGroup parent) {
		if (getSize() > 0) {
			ViewHolder holder = null;
		// A negative position is shifted once by the list size, e.g. size 3 and position -2 give
		// 1. Positive positions wrap through the modulo, e.g. position 7 with size 3 gives index
		// 1.
		if (position_ < 0) {
			position_ = position_ + getSize();
		}
		final int position = position_ % getSize();
		final AdItem item = galleryList.get(position);
		if(converView == null){
			holder = new ViewHolder();
			LayoutInflater li = (LayoutInflater)parent.getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			converView = li.inflate(R.layout.ad_list_item, null);;
		
		holder.ad_left = (ImageView) converView.findViewById(R.id.left_img);
		 holder.ad_left.setOnTouchListener(new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						AdItem item = (AdItem) v.getTag();
						if (event.getAction() == MotionEvent.ACTION_DOWN ) {
							// Type "3" with a link records a sort target. Type "1" with a link
							// records a detail target, and each of these clears the other id. Type
							// "2" stores the link as ad_url. An empty link for "3" or "1" sets
							// ad_Type to 0. Any other type leaves ad_Type alone, but recom_ad_id
							// is still set.
							if(item.type_left.equals("3")){
			            		if(!item.link_left.equals("")){
			            			LogicFace.ad_Type = 3;
				            		LogicFace.fromAd = true;
				            		LogicFace.sort_id = item.link_left;
				            		LogicFace.detail_id = null;
				            		LogicFace.isFromBook = false;
				            		LogicFace.isFromCommment = false;
			            		}else{
			            			LogicFace.ad_Type = 0;
			            		}
			            	}else if(item.type_left.equals("1")){
			            		if(!item.link_left.equals("")){
			            			LogicFace.ad_Type = 1;
			            			LogicFace.fromAd = false;
			            			LogicFace.sort_id = null;
			            			LogicFace.detail_id = item.link_left;
			            			LogicFace.isFromBook = false;
					            	LogicFace.isFromCommment = false;
			            		}else{
			            			LogicFace.ad_Type = 0;
			            		}
			            	}else if(item.type_left.equals("2")){
			            		LogicFace.ad_Type = 2;
			            		LogicFace.ad_url = item.link_left;
			            	}
			                LogicFace.getInstance().recom_ad_id = item.id_left;
			
						}
						return false;
					}
				});
		holder.ad_right  = (ImageView) converView.findViewById(R.id.right_img);
		holder.ad_right.setOnTouchListener(new View.OnTouchListener() {
					
		public boolean onTouch(View v, MotionEvent event) {
		AdItem item = (AdItem) v.getTag();
		if (event.getAction() == MotionEvent.ACTION_DOWN ) {
						// Same type mapping as the left image, except that an empty link leaves
						// ad_Type as it was, and isFromBook and isFromCommment are not touched.
						if(item.type_right.equals("3")){
		            		if(!item.link_right.equals("")){
		            			LogicFace.ad_Type = 3;
			            		LogicFace.fromAd = true;
			            		LogicFace.sort_id = item.link_right;
			            		LogicFace.detail_id = null;
		            		}
		            	}else if(item.type_right.equals("1")){
		            		if(!item.link_right.equals("")){
		            			LogicFace.ad_Type = 1;
		            			LogicFace.fromAd = false;
		            			LogicFace.detail_id = item.link_right;
		            			LogicFace.sort_id = null;
		            		}
		            	}else if(item.type_right.equals("2")){
		            		LogicFace.ad_Type = 2;
		            		LogicFace.ad_url = item.link_right;
		            	}
						LogicFace.getInstance().recom_ad_id = item.id_right;
		
					}
					return false;
				}
			});
			
			converView.setTag(holder);
		}else{
			holder = (ViewHolder) converView.getTag();
		}

		holder.ad_left.setTag(item);
		holder.ad_right.setTag(item);
		 // A null picture leaves whatever bitmap the image view already shows.
		 if(item!=null){
		             if(item.left_pic != null){
		            	 holder.ad_left.setImageBitmap(item.left_pic);
		             }
		             if(item.right_pic !=null){
		            	 holder.ad_right.setImageBitmap(item.right_pic);
		             }
		 }
		}
		// With an empty list nothing is inflated, so converView is either null or a recycled view
		// that is hidden here.
		if (converView != null) {
			converView.setVisibility(getSize() > 0 ? View.VISIBLE : View.INVISIBLE);
		}
		return converView;
	}
	
	private class ViewHolder{
		private ImageView ad_left;
		private ImageView ad_right;
	}
}
