/*
 * Shows a book's paged comment list with a header of comment count and star rating, and lets a
 * logged-in user open CommentEditActivity when the intent allows posting. The book id, count,
 * rating and canSend flag come from the launching intent. initView registers the handler with the
 * shared CommentManager, and every resume clears the list and asks that manager for page 1.
 * Replies arrive on the handler, which fills or extends the adapter, stops paging once the total
 * is covered, and steps the page back on failure.
 */
package com.milelio.syb.ui.activity.store.book;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.milelio.syb.R;
import com.milelio.syb.logic.FusionCode;
import com.milelio.syb.logic.LogicFace;
import com.milelio.syb.logic.SavePower;
import com.milelio.syb.logic.bookstore.CommentManager;
import com.milelio.syb.logic.bookstore.GetBuyManager;
import com.milelio.syb.logic.model.store.CommentItem;
import com.milelio.syb.ui.activity.store.BaseActivity;
import com.milelio.syb.ui.adapter.CommentItemAdapter;
import com.milelio.syb.ui.myview.IpListView;
import com.milelio.syb.util.ToastUtil;

import java.util.ArrayList;

public class CommentActivity extends BaseActivity{
	private Button edit;
	private IpListView list;
	private int page = 1;
	private int total;
	private String id;
	private String comments;
	private TextView pl,info;
	private String stars;
	private RatingBar starBar;
	private boolean canSend;
	private CommentItemAdapter adapter;
	/**
	 * Posting needs both a login and the canSend extra; without a login the login dialog is shown
	 * over LogicFace.currentActivity instead.
	 */
	private View.OnClickListener editListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			//进行判断
			if(FusionCode.hasLogin){
				if(canSend){
					// Only the book id is passed, under the same "id" key the edit screen reads.
					Intent i = new Intent();
					i.putExtra("id", id);
					i.setClass(CommentActivity.this, CommentEditActivity.class);
					startActivity(i);
				}else{
					ToastUtil.showShotToast(R.string.cannot_send);
				}
			}else{
				showLoginDialog(LogicFace.currentActivity);
			}
		}
	};
	
	/**
	 * Receives CommentManager replies; whatever the code, the progress dialog is closed
	 * afterwards.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			int code = msg.what;
			Object obj = msg.obj;
			switch(code){
				case 300:
					ArrayList<CommentItem> list = CommentManager.getInstance().parseCommList(obj);
					if(list != null){
						// total is zero only before the first successful reply after a resume, so
						// the count is read once per reload; a count of zero hides the info view.
						if(total == 0){
							total = CommentManager.getInstance().getNum();
							if(total == 0){
								info.setVisibility(View.INVISIBLE);
							}
						}
						// An empty adapter means the first page of a fresh load, so the list is
						// replaced; later pages are appended.
						if(adapter.getCount() == 0){
							adapter.setList(list);
						}else{
							adapter.add(list);
						}
						CommentActivity.this.list.resetState();
						adapter.notifyDataSetChanged();
						
						// Pages are counted as ten items: with total 25, page 2 gives 20 and
						// paging goes on, while page 3 gives 30 and sets isEnd.
						if(page*10 >= total){
							isEnd = true;
						}
					}else{
						// A failed parse undoes the page++ from addPage, so the next load asks for
						// the same page again; page never drops below 1 here.
						if(page > 1){
							page--;
						}
						CommentActivity.this.list.resetState();
					}
					break;
				case 520:
				case 500:
					if(page > 1){
						page--;
					}
					CommentActivity.this.list.resetState();
					// The timeout toast appears only while this screen is the toast target set in
					// onResume.
					if(LogicFace.activityForToastShow instanceof CommentActivity)
						ToastUtil.showShotToast(R.string.connect_timeout);
					break;
			}
			CommentManager.getInstance().closeProgressDialog();
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment);
		LogicFace.currentActivity = this;
		// A non-null bundle means the system recreated the activity. It is finished at once, and
		// isKilled makes the lifecycle methods skip their work, because initView never ran and
		// adapter is null.
		if(savedInstanceState != null){
			//被系统杀了
			isKilled = true;
			finish();
		}else{
			initView();
			initData();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		LogicFace.currentActivity = this;
		LogicFace.activityForToastShow = this;
		if(!isKilled){
			StatService.onResume(this);
			// Reloading from page 1 on every resume means a comment posted in CommentEditActivity
			// is shown on return.
			page = 1;
			total = 0;
			isEnd = false;
			adapter.clear();
			
			CommentManager.getInstance().getData(id, page);
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		if(isKilled){
			return;
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if(!isKilled)
			StatService.onPause(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if(isKilled)
			return;
	}
	
	private void initView(){
		edit = (Button) findViewById(R.id.edit);
		list = (IpListView) findViewById(R.id.list_comment);
		pl = (TextView) findViewById(R.id.pinlun);
		starBar = (RatingBar) findViewById(R.id.rating);
		// The footer's account button is wired to the base listener before the footer is added to
		// the list.
		View bottom = list.getBottomView();
        account = (Button) bottom.findViewById(R.id.account);
        account.setOnClickListener(accountListener);
        adapter = new CommentItemAdapter();
        list.addFooterView(bottom);
		list.setAdapter(adapter);
        info = (TextView) findViewById(R.id.info);
        info.setVisibility(View.VISIBLE);
		edit.setOnClickListener(editListener);
		
		// Registering here rather than in onResume registers the handler once per instance.
		CommentManager.getInstance().registerHandler(handler);
	}
	
	private void initData(){
		Intent i = this.getIntent();
		id = i.getStringExtra("id");
		comments = i.getStringExtra("comments");//评论总数
		stars = i.getStringExtra("stars");//星级个数
		canSend = i.getBooleanExtra("canSend", false);
		// Both header extras are optional; a missing count, or a stars string that is not a
		// number, leaves the layout's default text or rating.
		if(comments != null){
			pl.setText(comments+"条评论");
		}
		if(stars != null){
			try{
				starBar.setRating(Float.parseFloat(stars));
			}catch(NumberFormatException e){
				e.printStackTrace();
			}
		}
	}

	@Override
	public void sendRequest(boolean isFreeSort) {
		// Requests whatever page is current; the handler decides on reply whether it was the last
		// one.
		CommentManager.getInstance().getData(id, page);
	}

	@Override
	public void addPage(boolean isFreeSort) {
		page++;
	}
	
	/**
	 * The request and result codes are ignored, so any returning result triggers the refresh
	 * through the base productHandler.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//刷新购买列表
		GetBuyManager.getInstance().getTotalData(1, 50, productHandler);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// This saved state is the non-null bundle that makes onCreate finish the activity if it is
		// recreated.
		SavePower.getInstance().SaveActivity(outState, true);
	}
	
}
