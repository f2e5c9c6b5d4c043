/*
 * Drives two lists of bought books on a ProductActivity, each with its own adapter: one built with
 * need false for left_list and one with need true for right_list. Each row shows title, author,
 * buy date and a download label, and loads its cover through ImageManager into whichever list the
 * adapter owns. The ids vector holds book ids that setIds copies from activity.getData(). In the
 * left adapter, a row reads as downloadable only while its id is in ids. A download tap removes
 * the book's id from both adapters' ids, drops the book from activity.getData(), and refreshes
 * this adapter. It then either shows the shelf through HomeActivity or shows a toast, depending on
 * LogicFace's need_jump.
 */
package com.milelio.syb.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.milelio.syb.R;
import com.milelio.syb.logic.FusionCode;
import com.milelio.syb.logic.LogicFace;
import com.milelio.syb.logic.img.ImageManager;
import com.milelio.syb.logic.model.store.BuyedListItem;
import com.milelio.syb.ui.activity.HomeActivity;
import com.milelio.syb.ui.activity.more.ProductActivity;
import com.milelio.syb.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * 已购列表
 */
public class BuyedItemAdapter extends BaseAdapter {

    private boolean needImg = true;

    private List<BuyedListItem> bookList;

    private ListView left_list;

    private ListView right_list;

    /**
     * Book ids still counted as downloadable. setIds fills it, and it shrinks through download
     * taps and through updateIds calls from the other adapter.
     */
    private Vector<String> ids = new Vector<String>();

    private ProductActivity activity;

    /**
     * Selects the right-list behaviour: every row is labelled as downloadable, taps always act,
     * and covers are searched in right_list.
     */
    private boolean need = false;

    /**
     * Left-list adapter: need stays false and right_list stays null, so only left_list is searched
     * for covers.
     */
    public BuyedItemAdapter(ProductActivity activity, ListView listView){
        bookList = new ArrayList<BuyedListItem>();
        this.activity = activity;
        this.left_list = listView;
    }

    /**
     * Right-list adapter: left_list stays null.
     */
    public BuyedItemAdapter(boolean need, ProductActivity activity, ListView listView){
        bookList = new ArrayList<BuyedListItem>();
        this.need = need;
        this.activity = activity;
        this.right_list = listView;
    }

    public void setImgStatus(boolean status) {
        needImg = status;
    }

    /**
     * Rebuilds ids from activity.getData(). Any duplicates in that list become duplicate entries
     * here.
     */
    public void setIds(){
        ids.clear();
    	ArrayList<BuyedListItem> data = activity.getData();
    	for(int i=0;i<data.size();i++){
    		ids.add(data.get(i).book_id);
    	}
    }
    
    public void updateIds(String id){
    	// The break is required, because removing from ids while the for-each iterator is running
    	// would throw ConcurrentModificationException on the next step. Only the first matching id
    	// is removed.
    	for(String temp_id:ids){
    		if(temp_id.equals(id)){
    			ids.remove(temp_id);
    			break;
    		}
    	}
    }
    
    public void add(List<BuyedListItem> list){
        bookList.addAll(list);
    }

    public void setList(List<BuyedListItem> list){
        bookList = list;
    }

    public void clear(){
        bookList.clear();
    }

    public void delItem(String id){
    	// Same single-removal pattern as updateIds: only the first item with this book_id is
    	// removed, then the loop breaks before the iterator advances.
    	for(BuyedListItem item:bookList){
    		if(item.book_id.equals(id)){
    			bookList.remove(item);
    			break;
    		}
    	}
    }
    
    /**
     * Removes the book from the list returned by activity.getData(), not from this adapter's
     * bookList.
     */
    public void delRightItem(String id){
    	ArrayList<BuyedListItem> items = activity.getData();
    	for(BuyedListItem item:items){
    		if(item.book_id.equals(id)){
    			items.remove(item);
    			break;
    		}
    	}
    }
    
    /**
     * Reaches the other adapter through the activity, so ProductActivity must already hold both
     * adapters when a tap happens.
     */
    public void updateLeftIds(String id){
    	BuyedItemAdapter temp = activity.getLeftAdapter();
    	temp.updateIds(id);
    }
    
    public void updateRightIds(String id){
    	BuyedItemAdapter temp = activity.getRightAdapter();
    	temp.updateIds(id);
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
        final BuyedListItem tempNode = bookList.get(position);
        if (convertView == null) {
            viewHolder = new ViewHolder();

            LayoutInflater vi = (LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.buy_list_item, null);
            viewHolder.img_BookCover = (ImageView)convertView.findViewById(R.id.cover);
            viewHolder.tv_title = (TextView)convertView.findViewById(R.id.name);
            viewHolder.tv_author = (TextView)convertView.findViewById(R.id.author);
            viewHolder.tv_time = (TextView)convertView.findViewById(R.id.time);
            viewHolder.download = (TextView)convertView.findViewById(R.id.download);
            // Listeners are attached only when a row is first inflated. They read the row's
            // current position from the download tag, which is set on every bind.
            if(need){
            	viewHolder.download.setVisibility(View.VISIBLE);
            	viewHolder.download.setOnClickListener(new View.OnClickListener() {
					

					@Override
					public void onClick(View v) {
						// v is the download view itself, and findViewById on a view returns that
						// view when its own id matches, so down is v cast to Button.
						Button down = (Button)v.findViewById(R.id.download);
		            	int pos = (Integer)down.getTag();
		            	BuyedListItem item = BuyedItemAdapter.this.bookList.get(pos);
		                HomeActivity parent = (HomeActivity) activity.getParent();
	                	// Order: drop the id here, drop the book from activity.getData(), drop it
	                	// from the left adapter's ids, then redraw this list so the labels reflect
	                	// the change.
	                	ids.remove(item.book_id);
	                	delRightItem(item.book_id);
	                	updateLeftIds(item.book_id);
	                	notifyDataSetChanged();
	                	// need_jump decides the outcome: either the tap switches HomeActivity from
	                	// the store panel to the shelf in store mode, or it only shows the
	                	// download tip toast.
	                	if(LogicFace.getInstance().need_jump){
	                		LogicFace.getInstance().needShowProgress = true;
	                		parent.store.setVisibility(View.INVISIBLE);
	                		parent.shelf.setVisibility(View.VISIBLE);
	                		HomeActivity.bookShelf.showYBorLocal(R.id.btn_store_mode);
	                	}else{
	                		ToastUtil.showShotToast(R.string.shop_download_tip);
	                	}
					}
				});
            }else{
            	viewHolder.download.setVisibility(View.VISIBLE);
            	viewHolder.download.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Button down = (Button)v.findViewById(R.id.download);
		            	// Only a row still labelled product_download acts; rows labelled
		            	// product_downloaded ignore taps.
		            	if(down.getText().equals(LogicFace.currentActivity.getResources().getText(R.string.product_download))){
		            		int pos = (Integer)down.getTag();
		            		BuyedListItem item = BuyedItemAdapter.this.bookList.get(pos);
		            		HomeActivity parent = (HomeActivity) activity.getParent();
		            		ids.remove(item.book_id);
		            		delRightItem(item.book_id);
		            		// Unlike the right-list branch, this updates the right adapter's ids,
		            		// which keeps both adapters' sets in step.
		            		updateRightIds(item.book_id);
		            		notifyDataSetChanged();
		            		if(LogicFace.getInstance().need_jump){
		            			LogicFace.getInstance().needShowProgress = true;
		            			parent.store.setVisibility(View.INVISIBLE);
		            			parent.shelf.setVisibility(View.VISIBLE);
		            			HomeActivity.bookShelf.showYBorLocal(R.id.btn_store_mode);
		            		}else{
		            			ToastUtil.showShotToast(R.string.shop_download_tip);
		            		}
		            	}
					}
				});
            }
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        if (null != viewHolder) {
            viewHolder.tv_title.setText(tempNode.name);
            viewHolder.tv_author.setText(tempNode.author);
            viewHolder.tv_time.setText(FusionCode.BUYED_TIME+tempNode.buy_date);
            if(need){
            	viewHolder.download.setText(R.string.product_download);
            }else{
            	// In the left list, an id present in ids means the book is not yet downloaded. For
            	// example, if setIds gave ids {A, B}, tapping A removes A, and after
            	// notifyDataSetChanged row A reads product_downloaded.
            	if(ids.contains(tempNode.book_id)){
                	viewHolder.download.setText(R.string.product_download);
                }else{
                	viewHolder.download.setText(R.string.product_downloaded);
                }
            }
            // Read back by the click listeners to find the item for the tapped row.
            viewHolder.download.setTag(position);
        }

        if (needImg) {
           Bitmap temp=ImageManager.getInstance().getBitmap(tempNode.cover, new ImageManager.ImageCallback() {
						public void imageLoaded(Bitmap bitmap, String imageUrl) {
							 ImageView imageViewByTag = null;
							 // Only the list passed to this adapter's constructor is non-null, so
							 // need picks that list.
							 if(need){
								 imageViewByTag = (ImageView)right_list.findViewWithTag(imageUrl);
							 }else{
								 imageViewByTag = (ImageView)left_list.findViewWithTag(imageUrl);
							 }
		                    if (imageViewByTag != null) {
		                        imageViewByTag.setImageBitmap(bitmap);
		                    }
						}
		            });
			if(temp != null){
				viewHolder.img_BookCover.setImageBitmap(temp);
			}else{
				viewHolder.img_BookCover.setImageResource(R.drawable.cover_default);
			}
        }else {
            viewHolder.img_BookCover.setImageResource(R.drawable.cover_default);
        }
        // Keeps the cover view findable by its URL when the image callback fires.
        viewHolder.img_BookCover.setTag(tempNode.cover);
        return convertView;
    }

    private class ViewHolder {

        private ImageView img_BookCover;

        private TextView tv_title;

        private TextView tv_author;

        private TextView tv_time;

        private TextView download;
    }
}
