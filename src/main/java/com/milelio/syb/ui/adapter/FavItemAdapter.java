/*
 * Shows favourite books, one row each, with title, author, a collected-time label, a price or free
 * label and a cover. Covers come from ImageManager: a bitmap returned at once is shown directly,
 * otherwise the default cover appears. When the image is ready, the callback sets it on whichever
 * ImageView in the ListView carries the cover URL as its tag. That is why getView tags the image
 * view with the URL on every bind. setImgStatus(false) skips loading and always shows the default
 * cover.
 */
package com.milelio.syb.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.milelio.syb.R;
import com.milelio.syb.logic.FusionCode;
import com.milelio.syb.logic.img.ImageManager;
import com.milelio.syb.logic.model.store.FavListItem;
import com.milelio.syb.util.Util;

import java.util.ArrayList;
import java.util.List;

public class FavItemAdapter extends BaseAdapter{
	/**
	 * setList stores the caller's list itself, so delFav and clearData also change that list.
	 */
	private List<FavListItem> favList;
	private ListView list;
	private boolean needImg = true;
	public FavItemAdapter(ListView list){
		this.favList= new ArrayList<FavListItem>();
		this.list = list;
	}
	
	public void setList(List<FavListItem> list)
	{
		this.favList = list;
	}
	
	public void setImgStatus(boolean status)
	{
		this.needImg = status;
	}
	
	/**
	 * Removes only the first item whose book_id equals id; with no match the list is unchanged.
	 * The break right after remove is needed, because continuing a for-each after a structural
	 * removal can throw ConcurrentModificationException.
	 */
	public void delFav(String id){
		for(FavListItem item : favList){
			if(item.book_id.equals(id)){
				favList.remove(item);
				break;
			}
		}
	}
	public void clearData(){
		favList.clear();
	}
	
	@Override
	public int getCount() {
		return favList.size();
	}

	@Override
	public Object getItem(int position) {
		return favList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		final FavListItem tempNode = favList.get(position);
		if(convertView == null){
			holder = new ViewHolder();
			LayoutInflater li = (LayoutInflater)parent.getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			convertView = li.inflate(R.layout.fav_list_item, null);;
			holder.img_BookCover = (ImageView)convertView.findViewById(R.id.cover);
			holder.tv_title = (TextView) convertView.findViewById(R.id.name);
			holder.tv_author = (TextView) convertView.findViewById(R.id.author);
			holder.tv_time = (TextView) convertView.findViewById(R.id.time);
			holder.tv_money = (TextView) convertView.findViewById(R.id.money);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}

		if(holder != null){
			holder.tv_title.setText(tempNode.name);
			holder.tv_author.setText(tempNode.author);
			// The label is the COLLECT_TIME prefix followed by the collect date formatted by
			// Util.getTime.
			holder.tv_time.setText(new StringBuilder(
					FusionCode.COLLECT_TIME).append(
					Util.getTime(tempNode.collect_date)).toString());
					// Only a price of exactly "0" is shown as free; any other value shows the price
					// followed by the currency unit text.
					if(tempNode.price.equals("0")){
						holder.tv_money.setText(FusionCode.FREE);
					}
					else
					{
						holder.tv_money.setText(new StringBuilder(tempNode.price)
								.append(FusionCode.MONEY_UNIT).toString());
					}
		}
		
		if(needImg)
		{
		Bitmap temp = ImageManager.getInstance().getBitmap(
				tempNode.cover, new ImageManager.ImageCallback() {

					@Override
					public void imageLoaded(Bitmap bitmap, String imageUrl) {
						// The search is by tag, so a row recycled for another book no longer
						// matches the URL and does not get this bitmap. The result is null when no
						// visible view shows that URL.
						ImageView imageViewByTag = (ImageView) list
								.findViewWithTag(imageUrl);
						if (imageViewByTag != null) {
							imageViewByTag.setImageBitmap(bitmap);
						}

					}
				});
		if(temp != null)
		{
			holder.img_BookCover.setImageBitmap(temp);
		}
		else
		{
			holder.img_BookCover.setImageResource(R.drawable.cover_default);
		}
		}
		else
		{
			holder.img_BookCover.setImageResource(R.drawable.cover_default);
		}
		
		// The tag is set even when images are off, so a pending callback for this view's previous
		// URL can no longer find it.
		holder.img_BookCover.setTag(tempNode.cover);
		return convertView;
	}
	
private class ViewHolder{
	private ImageView img_BookCover;
	private TextView tv_title;
	private TextView tv_author;
	private TextView tv_time;
	private TextView tv_money;
}
}
