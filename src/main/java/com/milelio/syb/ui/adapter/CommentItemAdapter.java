/*
 * Turns a list of CommentItem records into comment rows, each showing a display name, title,
 * content, send time and star rating. setList replaces the list, add appends to it and clear
 * empties it. getView reuses recycled row views through a ViewHolder kept in each view's tag.
 */
package com.milelio.syb.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.milelio.syb.R;
import com.milelio.syb.logic.model.store.CommentItem;

import java.util.ArrayList;

/**
 * 评论列表
 */
public class CommentItemAdapter extends BaseAdapter {
	/**
	 * Starts empty so getCount is 0 before any data arrives. After setList, add and clear act on
	 * the caller's own list.
	 */
	private ArrayList<CommentItem> commList = new ArrayList<CommentItem>();

	/**
	 * Keeps the caller's list itself, not a copy.
	 */
	public void setList(ArrayList<CommentItem> list) {
		this.commList = list;
	}

	public void add(ArrayList<CommentItem> list) {
		// Appends to the current list, for example a further page of comments. Passing a null list
		// throws.
		commList.addAll(list);
	}

	public void clear() {
		commList.clear();
	}

	@Override
	public int getCount() {
		return commList.size();
	}

	@Override
	public Object getItem(int position) {
		return commList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		CommentItem item = commList.get(position);
		// A row is inflated only when no recycled view is passed in; its child views are looked up
		// once and kept in the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.comment_list_item, null);
			holder.tv_name = (TextView) convertView.findViewById(R.id.user_name);
			holder.tv_title = (TextView) convertView.findViewById(R.id.title);
			holder.tv_content = (TextView) convertView.findViewById(R.id.content);
			holder.tv_time = (TextView) convertView.findViewById(R.id.time);
			holder.rating = (RatingBar) convertView.findViewById(R.id.rating);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 昵称为空时显示用户名
		if (item.nickname != null && !item.nickname.equals("")) {
			holder.tv_name.setText(item.nickname);
		} else {
			holder.tv_name.setText(item.user_name);
		}
		holder.tv_title.setText(item.title);
		holder.tv_content.setText(item.content);
		holder.tv_time.setText(item.sendtime);
		// star must be a numeric string; for example, "3.5" sets a rating of 3.5. A null or
		// non-numeric value throws.
		holder.rating.setRating(Float.parseFloat(item.star));
		return convertView;
	}

	class ViewHolder {
		TextView tv_name;
		TextView tv_title;
		TextView tv_content;
		TextView tv_time;
		RatingBar rating;
	}
}
