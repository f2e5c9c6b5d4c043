/*
 * Fills a grid of recommended apps, each cell showing a title and a large image from ImageManager.
 * A bitmap returned at once is shown directly; otherwise the app icon is shown until the callback
 * finds, in the RecomAppView, the ImageView tagged with the loaded URL and sets the bitmap there.
 */
package com.milelio.syb.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.milelio.syb.R;
import com.milelio.syb.logic.img.ImageManager;
import com.milelio.syb.logic.model.store.RecomAppItem;
import com.milelio.syb.ui.myview.RecomAppView;

import java.util.ArrayList;
import java.util.List;

public class RecomAppAdapter extends BaseAdapter {
	private List<RecomAppItem> appList;
	LayoutInflater inflator;
	RecomAppView app_grid;
	public RecomAppAdapter(Context con,RecomAppView app_grid){
		appList = new ArrayList<RecomAppItem>();
		inflator = (LayoutInflater)con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.app_grid = app_grid;
	}
	
	/**
	 * Keeps the caller's list by reference; the grid updates after notifyDataSetChanged.
	 */
	public void setList(List<RecomAppItem> data){
		appList = data;
	}
	
	@Override
	public int getCount() {
		return appList.size();
	}

	@Override
	public Object getItem(int position) {
		return appList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = inflator.inflate(R.layout.app_grid_item, null);
			holder.img_app = (ImageView)convertView.findViewById(R.id.image_item);
			holder.tv_title = (TextView)convertView.findViewById(R.id.textview_appname);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		final RecomAppItem item = appList.get(position);
		// The null check guards only the title; the image code below reads item.big_img_url
		// regardless.
		if(item != null){
			holder.tv_title.setText(item.title);
		}
     
		Bitmap temp = ImageManager.getInstance().getBitmap(
				item.big_img_url, new ImageManager.ImageCallback() {

					@Override
					public void imageLoaded(Bitmap bitmap, String imageUrl) {
						ImageView imageViewByTag = (ImageView) app_grid
								.findViewWithTag(imageUrl);
						if (imageViewByTag != null) {
							imageViewByTag.setImageBitmap(bitmap);
						}

					}
				});
		if (temp != null) {
			holder.img_app.setImageBitmap(temp);
		} else {
			holder.img_app
					.setImageResource(R.drawable.icon);
		}
		// The tag must equal the URL passed to getBitmap, because the callback looks the view up
		// by it. A cell recycled for another app gets a new tag, so an older load cannot land on
		// it.
		holder.img_app.setTag(item.big_img_url);
		return convertView;
	}
	
	private class ViewHolder{
		private ImageView img_app;
		private TextView tv_title;
	}

}
