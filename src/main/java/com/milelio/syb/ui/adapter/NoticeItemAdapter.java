/*
 * Lists announcements added one at a time through addItem. Each row shows a date range, a title
 * and a body. isEnabled returns isclick, so rows are not selectable; for link announcements the
 * title handles taps itself through LinkMovementMethod.
 */
package com.milelio.syb.ui.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.milelio.syb.R;
import com.milelio.syb.logic.model.announce.AnnounceItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NoticeItemAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Only ever holds its initial false here, so every row reports itself disabled.
	 */
	private boolean isclick = false;
	private List<AnnounceItem> data = new ArrayList<AnnounceItem>();

	public NoticeItemAdapter(Context cText) {
		this.context = cText;
	}

	@Override
	public boolean isEnabled(int position) {
		return isclick;
	}

	/**
	 * Appends without notifyDataSetChanged, so the list shows new items only when it is next
	 * refreshed.
	 */
	public void addItem(AnnounceItem ann) {
		data.add(ann);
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

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold view;
		if (convertView == null) {
			view = new ViewHold();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.layout_notice_list, null);
			view.text = (TextView) convertView.findViewById(R.id.notice_text_nr);
			view.title = (TextView)convertView.findViewById(R.id.notice_n_text);
			view.time = (TextView)convertView.findViewById(R.id.notice_text_time);
			convertView.setTag(view);
		} else {
			view = (ViewHold) convertView.getTag();
		}
		handlogic(view, position);
		return convertView;
	}

	private void handlogic(ViewHold view, int position) {
		AnnounceItem ann = data.get(position);
		
		// Both dates are strings of Unix seconds. parseInt throws NumberFormatException on text
		// that is not an int, such as an empty string or a value beyond the int range.
		String Stime = getTime(Integer.parseInt(ann.effective_date));
		String Etime = getTime(Integer.parseInt(ann.expire_date));
		view.time.setText(Stime + "-" + Etime);
		
		// Type "0" shows the message as an indented body. Any other type treats msg as a URL,
		// links the whole title to it and shows a fixed prompt in the body instead.
		if (ann.type.equals("0")) {
			view.title.setText(ann.title);
			view.text.setText("  " + ann.msg);
		} else {
			SpannableString sp = new SpannableString(ann.title);
			sp.setSpan(new URLSpan(ann.msg),0,ann.title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			view.title.setText(sp);
			view.title.setMovementMethod(LinkMovementMethod.getInstance());
			view.text.setText("  "+"点击标题查看详情");
		}

	}

	/**
	 * Converts Unix seconds to milliseconds and formats them as year, month and day in the default
	 * time zone. Casting to long before multiplying avoids int overflow, e.g. 1,000,000,000 s
	 * becomes 1,000,000,000,000 ms, far beyond the int range.
	 */
	public static String getTime(int timestamp) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
		long lcc_time = (long) timestamp;
		String date = sdf.format(new Date(lcc_time * 1000));
		return date;
	}

	class ViewHold {
		TextView title;
		TextView text;
		TextView time;
	}

}
