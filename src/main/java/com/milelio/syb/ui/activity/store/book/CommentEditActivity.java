/*
 * Collects a star rating, a title and a body for the book whose id arrives in the intent, and
 * posts them with AddCommentRequest. Clicking send shows CommentManager's progress dialog and
 * starts the request with this activity's handler. The handler reads the JSON reply, toasts and
 * finishes on the two result codes it knows, and closes the dialog after any message. The
 * isMsgSended flag stops a second click from sending while a request is pending.
 */
package com.milelio.syb.ui.activity.store.book;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;

import com.baidu.mobstat.StatService;
import com.milelio.syb.R;
import com.milelio.syb.logic.LogicFace;
import com.milelio.syb.logic.SavePower;
import com.milelio.syb.logic.bookstore.CommentManager;
import com.milelio.syb.service.requestImp.recommend.AddCommentRequest;
import com.milelio.syb.util.ToastUtil;
import com.milelio.syb.util.json.JSONException;
import com.milelio.syb.util.json.JSONObject;

public class CommentEditActivity extends Activity{
	RatingBar star;
	EditText title;
	EditText content;
	Button send;
	String id;
	private boolean isKilled;
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			int code = msg.what;
			Object obj = msg.obj;
			switch(code){
				case 300:
					JSONObject json = (JSONObject)obj;
					// The code treats result "1000" with a data field as success and "2023" as a
					// rejection; both close the screen. Any other result, or a missing field, only
					// re-enables sending.
					if(json.has("result")){
						try {
							if(json.getString("result").equals("1000")){
								if(json.has("data")){
									ToastUtil.showShotToast(R.string.pinlun_success);
									CommentEditActivity.this.finish();
								}
							}else if(json.getString("result").equals("2023")){
								ToastUtil.showShotToast(R.string.pinlun_error);
								finish();
							}
						} catch (Resources.NotFoundException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					isMsgSended = false;
					break;
				case 500:
				case 520:
					// The timeout toast is shown only if this screen is still the toast target set
					// in onResume.
					if(LogicFace.activityForToastShow instanceof CommentEditActivity){
						ToastUtil.showShotToast(R.string.connect_timeout);
					}
					isMsgSended = false;
					break;
			}
			CommentManager.getInstance().closeProgressDialog();
		}
	};
	
	/**
	 * True from a send click until a reply arrives or a zero rating clears it.
	 */
	private boolean isMsgSended;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_edit);
		// A recreated instance finishes at once, and isKilled makes the later lifecycle methods
		// skip their work.
		if(savedInstanceState != null){
			//被系统杀了
			isKilled = true;
			finish();
		}else{
			initView();
		}
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		SavePower.getInstance().SaveActivity(outState, true);
	}
	@Override
	protected void onStart() {
		super.onStart();
		if(isKilled){
			return;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		if(!isKilled){
			LogicFace.currentActivity = this;
			LogicFace.activityForToastShow = this;
			StatService.onResume(this);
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
		id = getIntent().getStringExtra("id");
		send = (Button) findViewById(R.id.btn_send);
		title = (EditText) findViewById(R.id.title);
		content = (EditText) findViewById(R.id.content);
		star = (RatingBar) findViewById(R.id.rating);
		
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicks are ignored while a send is in flight.
				if(isMsgSended) return;
				isMsgSended = true;
				String temp1 = title.getText().toString().trim();
				String temp2 = content.getText().toString().trim();
				float points = star.getRating();
				//提交评论
				if(points <= 0){
					ToastUtil.showShotToast(R.string.tip_please_rate);
					isMsgSended = false;
				}else{
					CommentManager.getInstance().showProgressDialog();
					AddCommentRequest temp = new AddCommentRequest();
					temp.setHandler(handler);
					// The rating is sent as text, so 3.5 stars goes as "3.5"; the handler is
					// attached first so the reply reaches it.
					temp.getJSONResponse(id,temp1,temp2,points+"");
				}
			}
		});
	}
}
