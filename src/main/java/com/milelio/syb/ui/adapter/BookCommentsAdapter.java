/*
 * Shows book comment entries (BookSelect) as rows with the content text, an optional comment panel
 * and a delete button. The list passed to the constructor or to setList is used directly, not
 * copied. Row views are inflated once and reused through a ViewHolder stored as the view tag. The
 * delete button hands the bound item and its bookId to DialogUtil, with LogicFace.currentActivity
 * as the context.
 */
package com.milelio.syb.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milelio.syb.R;
import com.milelio.syb.logic.LogicFace;
import com.milelio.syb.logic.model.BookSelect;
import com.milelio.syb.util.DialogUtil;

import java.util.ArrayList;
import java.util.List;

public class BookCommentsAdapter extends BaseAdapter {

    private LayoutInflater mInflater;

    private List<BookSelect> data = new ArrayList<BookSelect>();

    public BookCommentsAdapter(Context mContext, List<BookSelect> value) {
        mInflater = LayoutInflater.from(mContext);
        data = value;
    }

    public void setList(List<BookSelect> list) {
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
        final BookSelect tempdata = data.get(position);
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.bookcomments_listitem, null);
            holder.textView_content = (TextView)convertView.findViewById(R.id.textview_content);
            holder.textView_comments = (TextView)convertView.findViewById(R.id.textview_comment);
            holder.relativeLayout_comments = (RelativeLayout)convertView.findViewById(R.id.relativeLayout_comments);
            holder.btn_del = (Button)convertView.findViewById(R.id.btn_del);
        }

        // On a fresh view the holder is already set. A recycled view brings back the holder stored
        // by setTag at the end of an earlier call.
        if (holder == null) {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.textView_content.setText(tempdata.content);
        // An empty comment hides the whole panel. A null comment is not equal to "" and so takes
        // the branch that shows the panel.
        if("".equals(tempdata.comment)) {
            holder.relativeLayout_comments.setVisibility(View.GONE);
        }
        else {
            holder.relativeLayout_comments.setVisibility(View.VISIBLE);
            holder.textView_comments.setText(tempdata.comment);
        }

        // Set again on every bind so the listener closes over the row's current item, not
        // whichever item first used this view.
        holder.btn_del.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                DialogUtil.deleteOneDialogBookcomment(LogicFace.currentActivity, tempdata, tempdata.bookId);
            }
        });

        // Needed on every call, because the first call for a view is where the new holder gets
        // stored.
        convertView.setTag(holder);
        return convertView;
    }

    private class ViewHolder {
        TextView textView_content;
        RelativeLayout relativeLayout_comments;
        TextView textView_comments;
        Button btn_del;
    }
}
