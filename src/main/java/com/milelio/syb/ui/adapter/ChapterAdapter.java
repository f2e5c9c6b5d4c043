/*
 * Backs a chapter list view. It keeps its own copy of the chapters given to the constructor or to
 * setList, and draws each row with the chapter name. The row at position chapterNum is drawn in
 * the highlight colour with its icon visible; every other row is black with the icon hidden. Row
 * views are recycled, and the ViewHolder of their child views is stored in each row's tag.
 */
package com.milelio.syb.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milelio.syb.R;
import com.milelio.syb.logic.FusionCode;
import com.milelio.syb.logic.LogicFace;
import com.milelio.syb.logic.model.Chapter;

import java.util.ArrayList;
import java.util.List;

public class ChapterAdapter extends BaseAdapter{
	/**
	 * Filled by copying, so later changes to the caller's list do not reach this adapter.
	 */
	private List<Chapter> data = new ArrayList<Chapter>();
	private LayoutInflater mInflater;
	/**
	 * Set only in the constructor; a value outside 0..getCount()-1 leaves every row unhighlighted.
	 */
	private int chapterNum = 0;
	
	public ChapterAdapter(Context mContext, List<Chapter> value, int chapterNum) {
		this.chapterNum = chapterNum;
		mInflater = LayoutInflater.from(mContext);
		
		data.clear();
		data.addAll(value);
	}
	
	/**
	 * Replaces the contents by copying. The ListView redraws only after notifyDataSetChanged,
	 * which this method does not call.
	 */
	public void setList(List<Chapter> list)
	{
		data.clear();
		data.addAll(list);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Chapter tempdata = data.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.chapterlistitem, null);
			holder.textView_name = (TextView) convertView
					.findViewById(R.id.textview_chaptertitle);
			holder.imageView_chapter_icon = (ImageView) convertView
					.findViewById(R.id.imageview_chaptericon);
		
		}
		if(holder == null)
			holder = (ViewHolder) convertView.getTag();
		// Both branches set the colour and the icon visibility, because a recycled row may have
		// been the highlighted one.
		if (position == chapterNum) {
			holder.textView_name.setTextColor(FusionCode.HIGHTLIGHT_COLOR_1);
			holder.imageView_chapter_icon.setVisibility(View.VISIBLE);
		} else {
			holder.textView_name.setTextColor(Color.BLACK);
			holder.imageView_chapter_icon.setVisibility(View.INVISIBLE);
		}
		holder.textView_name.setText(tempdata.chapterName);
		// Type 2 rows are indented by 25 density-scaled pixels, e.g. 50 px at density 2.0; other rows (a recycled
		// row may have shown a type 2 chapter) get the layout's 10 back.
		RelativeLayout.LayoutParams pram = (RelativeLayout.LayoutParams) holder.textView_name.getLayoutParams();
		pram.leftMargin = (int) ((tempdata.type == 2 ? 25 : 10) * LogicFace.density);
		holder.textView_name.setLayoutParams(pram);
		convertView.setTag(holder);

		return convertView;
	}

	private class ViewHolder {
		ImageView imageView_chapter_icon;
		TextView textView_name;
	}
}
