/*
 * Lists search results as single text rows and colours the first match of the current key words in
 * each row. Results are added through setList or addData, and neither call replaces the existing
 * items. data is public, so callers can read or change it directly. setKeyWords must be called
 * before the list is drawn, because every bind passes keyWords to highlight.
 */
package com.milelio.syb.ui.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.milelio.syb.R;
import com.milelio.syb.logic.FusionCode;
import com.milelio.syb.logic.model.SearchResultItem;

import java.util.ArrayList;
import java.util.List;

public class BookSearchAdapter extends BaseAdapter {

    private LayoutInflater mInflater;

    public List<SearchResultItem> data = new ArrayList<SearchResultItem>();

    private String keyWords;

    public BookSearchAdapter(Context mContext) {
        mInflater = LayoutInflater.from(mContext);
        data.clear();
    }

    /**
     * Appends to the current results rather than replacing them, so repeated calls accumulate.
     */
    public void setList(List<SearchResultItem> list) {
        data.addAll(list);
    }

    public void addData(SearchResultItem tempItem) {
        data.add(tempItem);
    }

    public void setKeyWords(String keyWords) {
        this.keyWords = keyWords;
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
        final SearchResultItem tempdata = data.get(position);
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.book_search_item, null);
            holder.textView_name = (TextView)convertView.findViewById(R.id.textview_result);
        }

        if (holder == null) {
            holder = (ViewHolder)convertView.getTag();
        }

        // The plain text set here is replaced at once by the spanned copy that highlight sets.
        holder.textView_name.setText(tempdata.content);
        highlight(holder.textView_name, tempdata.content, keyWords);

        // Stores the holder every time, so a recycled view yields it in the getTag branch above.
        convertView.setTag(holder);
        return convertView;
    }

    /**
     * Colours the first occurrence of the key words in the text, skipping a leading "..."
     * when the key words contain a dot.
     */
    private void highlight(TextView textView, String text, String keyWords) {
        Spannable spannable = new SpannableStringBuilder(text);
        CharacterStyle span = new ForegroundColorSpan(FusionCode.HIGHTLIGHT_COLOR_2);
        int begin = 0;
        // keyWords must be set through setKeyWords before rows are bound. For example, text
        // "...a.b" with keyWords "a.b" searches "a.b" from index 3, so begin is 3.
        if (text.startsWith("...") && keyWords.indexOf(".") != -1) {
            // Starting at index 3 skips past the leading dots, which a key word containing a dot
            // could otherwise match.
            begin = text.indexOf(keyWords, 3);
        }
        else {
            begin = text.indexOf(keyWords);
        }

        // A value of -1 means no match, and the text is then shown unstyled.
        if (begin != -1) {
            // For example, begin 3 with key words "a.b" gives end 6, covering indices 3 to 5.
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the colour.
            int end = begin + keyWords.length();
            spannable.setSpan(span, begin, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(spannable);
    }

    private class ViewHolder {

        TextView textView_name;
    }
}
