/*
 * Renders a file-browser list of ListBean entries as rows with an icon chosen by type, a name and
 * a size text. The list comes from the constructor or setData and is read directly on each call.
 * Rows are reused through a ViewHolder kept in each view's tag.
 */
package com.milelio.syb.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.milelio.syb.R;
import com.milelio.syb.logic.model.ListBean;

import java.util.List;

/**
 * 本地文件浏览列表：文件夹及可导入的 epub、txt、html 文件
 */
public class ReAdapter extends BaseAdapter {

	/** 图标，下标为 ListBean.type：0 文件夹，1 epub，2 txt，3 html */
	private static final int[] ICONS = { R.drawable.folder, R.drawable.defaultimgepnb,
		R.drawable.defaultimgtext, R.drawable.defaultimghtml };

	private LayoutInflater inflater;

	private List<ListBean> data;

	public ReAdapter(Context context, List<ListBean> data) {
		this.inflater = LayoutInflater.from(context);
		this.data = data;
	}

	/**
	 * Keeps the caller's list itself, not a copy.
	 */
	public void setData(List<ListBean> data) {
		this.data = data;
	}

	@Override
	public int getCount() {
		// data must not be null, because getCount and getView read it without checks.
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
		ViewHolder holder;
		if (convertView == null) {
			// Inflated with a null parent, so the layout params on the row's root in the XML are
			// not applied.
			convertView = inflater.inflate(R.layout.list_item, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.image);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.size = (TextView) convertView.findViewById(R.id.size);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ListBean bean = data.get(position);
		// type indexes ICONS directly, so it must be 0 to 3. For example, type 2 draws the txt
		// icon; any other value throws ArrayIndexOutOfBoundsException.
		holder.icon.setImageResource(ICONS[bean.type]);
		holder.name.setText(bean.name);
		holder.size.setText(bean.size);
		return convertView;
	}

	class ViewHolder {
		ImageView icon;
		TextView name;
		TextView size;
	}
}
