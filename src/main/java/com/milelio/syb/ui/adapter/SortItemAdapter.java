/*
 * Lists books with a Button as the cover. A loaded bitmap becomes the button's background and its
 * text is cleared; without one, the default cover is used with the book name as the button text.
 * Bitmaps that arrive later go, through the ImageManager callback, to the Button in the ListView
 * whose tag equals the cover URL. setImgStatus(false) always uses the default cover.
 */
package com.milelio.syb.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.milelio.syb.R;
import com.milelio.syb.logic.img.ImageManager;
import com.milelio.syb.logic.model.store.BookListItem;

import java.util.ArrayList;
import java.util.List;

public class SortItemAdapter extends BaseAdapter{
	private List<BookListItem> bookList;
	private ListView list;
	private boolean needImg = true;
	public SortItemAdapter(ListView list){
		bookList = new ArrayList<BookListItem>();
		this.list = list;
	}

	
	public void setImgStatus(boolean status){
		this.needImg = status;
	}
	
	/**
	 * Stores the given list by reference rather than copying it.
	 */
	public void setList(List<BookListItem> bookList){
		this.bookList = bookList;
		
	}
	
	@Override
	public int getCount() {
		return bookList.size();
	}

	@Override
	public Object getItem(int position) {
		return bookList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		final BookListItem tempNode = bookList.get(position);
		if(convertView == null){
			holder = new ViewHolder();
			LayoutInflater li = (LayoutInflater)parent.getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			convertView = li.inflate(R.layout.sort_list_item, null);;
			holder.img_BookCover = (Button)convertView.findViewById(R.id.cover);
			holder.tv_title = (TextView) convertView.findViewById(R.id.name);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}

		if(holder != null){
			holder.tv_title.setText(tempNode.name);
			if(needImg)
			{
				Bitmap temp = ImageManager.getInstance().getBitmap(tempNode.cover,
						new ImageManager.ImageCallback() {

							@Override
							public void imageLoaded(Bitmap bitmap, String imageUrl) {
								Button imageViewByTag = (Button) list
										.findViewWithTag(imageUrl);
								if (imageViewByTag != null) {
									// The text is cleared because a recycled button may still show
									// the name from the default cover.
									imageViewByTag.setBackgroundDrawable(new BitmapDrawable(bitmap));
									imageViewByTag.setText("");
								}

							}
						});
					if (temp != null) {
						// Same as the callback path: the cover image replaces the background and
						// the name text is removed.
						holder.img_BookCover.setBackgroundDrawable(new BitmapDrawable(temp));
						holder.img_BookCover.setText("");
					} else {
						int type = position % 5;
						setDefaultCover(type,holder.img_BookCover,tempNode.name);
					}
			}
			else
			{
				int type = position % 5;
				setDefaultCover(type,holder.img_BookCover,tempNode.name);
			}
		}
		// Tagging with the cover URL on every bind lets the callback find this button, and stops a
		// load for the button's earlier book from reaching it.
		holder.img_BookCover.setTag(tempNode.cover);
		return convertView;
	}
	
	/**
	 * Resets both the background and the text, so a recycled button that showed a loaded cover
	 * goes back to the default with this book's name.
	 */
	private void setDefaultCover(int type,Button button,String name){
		button.setBackgroundResource(R.drawable.cover_default);
		button.setText(name);
	}
	
private class ViewHolder{
	private Button img_BookCover;
	private TextView tv_title;
}
}
