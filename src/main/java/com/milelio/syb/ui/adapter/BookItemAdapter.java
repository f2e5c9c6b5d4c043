/*
 * Shows store book listings with cover, title, price, author, star rating and comment count,
 * reusing row views through a ViewHolder tag. Covers come from ImageManager. A bitmap it returns
 * at once is set directly; otherwise a default cover is shown, and the loader's callback later
 * finds the cover view inside the owning IpListView by its URL tag. setImgStatus(false) turns off
 * cover loading, so every row shows the default cover. setList adopts the caller's list, and add
 * and clear then change that same list.
 */
package com.milelio.syb.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.milelio.syb.R;
import com.milelio.syb.logic.FusionCode;
import com.milelio.syb.logic.LogicFace;
import com.milelio.syb.logic.img.ImageManager;
import com.milelio.syb.logic.model.store.BookListItem;
import com.milelio.syb.ui.myview.IpListView;

import java.util.ArrayList;
import java.util.List;

public class BookItemAdapter extends BaseAdapter {

    /**
     * When false, getView never asks ImageManager for a cover.
     */
    private boolean needImg = true;

    private List<BookListItem> bookList;

    /**
     * Searched in the image callback for the view tagged with a loaded URL.
     */
    private IpListView listView;

    public BookItemAdapter(IpListView listView) {
        bookList = new ArrayList<BookListItem>();
        this.listView = listView;
    }

    public void setList(List<BookListItem> list) {
        bookList = list;
    }

    public void setImgStatus(boolean status) {
        needImg = status;
    }

    public void add(List<BookListItem> list) {
        bookList.addAll(list);
    }

    public void clear() {
        bookList.clear();
    }

    public int getCount() {
        return bookList.size();
    }

    public Object getItem(int position) {
        return bookList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        final BookListItem tempNode = bookList.get(position);
        if (convertView == null) {
            viewHolder = new ViewHolder();

            // The inflater is taken from the parent's context, so building rows needs no activity
            // reference.
            LayoutInflater vi = (LayoutInflater)parent.getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.book_list_item, null);
            viewHolder.img_BookCover = (ImageView)convertView.findViewById(R.id.cover);
            viewHolder.tv_bookTitle = (TextView)convertView.findViewById(R.id.name);
            viewHolder.tv_price = (TextView)convertView.findViewById(R.id.money);
            viewHolder.tv_author = (TextView)convertView.findViewById(R.id.author);
            viewHolder.rateing = (RatingBar)convertView.findViewById(R.id.rating);
            viewHolder.tv_pingfen = (TextView)convertView.findViewById(R.id.pinlun);
            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        if (null != viewHolder) {
            viewHolder.tv_bookTitle.setText(tempNode.name);
            // Only the exact string "0" is shown as FusionCode.FREE. Any other value shows the
            // price followed by FusionCode.MONEY_UNIT.
            if (tempNode.ecoin.equals("0")) {
                viewHolder.tv_price.setText(FusionCode.FREE);
            }
            else {
                viewHolder.tv_price.setText(tempNode.ecoin + FusionCode.MONEY_UNIT);
            }
            viewHolder.tv_author.setText(tempNode.author);
            // star is parsed as a float, so it must be a numeric string such as "3.5"; anything
            // else throws NumberFormatException.
            viewHolder.rateing.setRating(Float.parseFloat(tempNode.star));
            // For example, a comment_count of 12 shows as an opening bracket, 12, the detail_pl
            // string and a closing bracket.
            viewHolder.tv_pingfen.setText("("+tempNode.comment_count
                    +LogicFace.currentActivity.getResources().getString(R.string.detail_pl)+")");
        }

        if (needImg) {
            // the cover view is found by its tag once the image has loaded
            Bitmap temp = ImageManager.getInstance().getBitmap(tempNode.cover,
                    new ImageManager.ImageCallback() {
                        public void imageLoaded(Bitmap bitmap, String imageUrl) {
                            ImageView imageViewByTag = (ImageView)listView
                                    .findViewWithTag(imageUrl);
                            // Null when no view in the list still carries this URL tag, for
                            // example because its row was rebound to another book. In that case
                            // the bitmap is not placed on the wrong row.
                            if (imageViewByTag != null) {
                                imageViewByTag.setImageBitmap(bitmap);
                            }
                        }
                    });
            if (temp != null) {
                viewHolder.img_BookCover.setImageBitmap(temp);
            }
            else {
                viewHolder.img_BookCover.setImageResource(R.drawable.cover_default);
            }
        }
        else {
            viewHolder.img_BookCover.setImageResource(R.drawable.cover_default);
        }

        // Set after every bind so the tag always matches the cover URL this view now shows; the
        // callback above depends on it.
        viewHolder.img_BookCover.setTag(tempNode.cover);
        return convertView;
    }

    private class ViewHolder {

        private ImageView img_BookCover;

        private TextView tv_bookTitle;

        private TextView tv_price;

        private TextView tv_author;

        private RatingBar rateing;

        private TextView tv_pingfen;
    }
}
