/*
 * Shows bookmarks as rows with the quoted bookmark name, its percent and time, and a delete
 * button. The adapter works on the list it was given rather than on a copy. It reuses row views
 * through a ViewHolder saved as the view tag at the end of each bind. Deletion is handed to
 * DialogUtil with the bound Bookmark and LogicFace.currentActivity.
 */
package com.milelio.syb.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.milelio.syb.R;
import com.milelio.syb.logic.LogicFace;
import com.milelio.syb.logic.model.Bookmark;
import com.milelio.syb.util.DialogUtil;

import java.util.ArrayList;
import java.util.List;

public class BookmarkAdapter extends BaseAdapter {

    private LayoutInflater mInflater;

    private List<Bookmark> data = new ArrayList<Bookmark>();

    public BookmarkAdapter(Context mContext, List<Bookmark> value) {
        mInflater = LayoutInflater.from(mContext);
        data = value;
    }

    public void setList(List<Bookmark> list) {
        data = list;
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        return data.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        final Bookmark tempdata = data.get(position);
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.bookmark_listitem, null);
            holder.textView_name = (TextView)convertView.findViewById(R.id.textview_bookmarkname);
            holder.textView_time = (TextView)convertView.findViewById(R.id.textview_time);
            holder.btn_del = (Button)convertView.findViewById(R.id.btn_del);
        }

        // Only a recycled view reaches this line; its holder was stored by an earlier call's
        // setTag.
        if (holder == null) {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.textView_name.setText("\""+tempdata.bookMarkName+"\"");
        // For example, percent "45%" and time "10:20" show as [45%] 10:20.
        holder.textView_time.setText("["+tempdata.percent+"] "+tempdata.time);

        // Rebound each time so a reused row deletes the bookmark it now shows, not the one it was
        // built for.
        holder.btn_del.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DialogUtil.deleteOneDialogBookmark(LogicFace.currentActivity, tempdata);
            }
        });
        convertView.setTag(holder);
        return convertView;
    }

    private class ViewHolder {
        TextView textView_name;
        TextView textView_time;
        Button btn_del;
    }
}
