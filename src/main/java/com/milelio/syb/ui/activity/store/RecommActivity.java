/*
 * Runs the recommended-books screen inside a HomeActivity tab: a paged book list whose header
 * holds an auto-rotating ad gallery with dot indicators, and a detail view that replaces the list
 * when a book or book ad is opened. Data arrives asynchronously through Handlers registered with
 * singleton managers, where message code 300 is treated as success and 500, 520 and 529 as
 * failures. secondRequest loads the list, ads and notify URL once, and only after
 * LogicFace.isBookCityClicked is set; it can be triggered again through
 * LogicFace.secondRequestHandler. The fields page, isPulled and isFirstRequestFailed coordinate
 * paging and retry between sendRequest, addPage, the result handler and onResume.
 */
package com.milelio.syb.ui.activity.store;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.milelio.syb.R;
import com.milelio.syb.logic.FusionCode;
import com.milelio.syb.logic.LogicFace;
import com.milelio.syb.logic.announce.AnnounceManager;
import com.milelio.syb.logic.bookstore.AdvManager;
import com.milelio.syb.logic.bookstore.BookInfoManager;
import com.milelio.syb.logic.bookstore.BuyRecordManager;
import com.milelio.syb.logic.bookstore.LoginManager;
import com.milelio.syb.logic.bookstore.RecommendManager;
import com.milelio.syb.logic.bookstore.RelativeBookManager;
import com.milelio.syb.logic.bookstore.SystemInitManager;
import com.milelio.syb.logic.bookstore.VersionManager;
import com.milelio.syb.logic.model.announce.AnnounceItem;
import com.milelio.syb.logic.model.report.AdReportItem;
import com.milelio.syb.logic.model.store.AdItem;
import com.milelio.syb.logic.model.store.BookListItem;
import com.milelio.syb.logic.model.store.VersionInfo;
import com.milelio.syb.logic.oa.OaManager;
import com.milelio.syb.logic.report.ReportManager;
import com.milelio.syb.service.requestImp.GetNotifyRequest;
import com.milelio.syb.service.requestImp.book.DoHitRequest;
import com.milelio.syb.ui.activity.HomeActivity;
import com.milelio.syb.ui.activity.more.HelpActivity;
import com.milelio.syb.ui.activity.more.NoticeActivity;
import com.milelio.syb.ui.adapter.BookItemAdapter;
import com.milelio.syb.ui.adapter.GalleryAdapter;
import com.milelio.syb.ui.myview.IpListView;
import com.milelio.syb.util.DES;
import com.milelio.syb.util.DialogUtil;
import com.milelio.syb.util.MyEncode;
import com.milelio.syb.util.ToastUtil;
import com.milelio.syb.util.Util;
import com.milelio.syb.util.json.JSONException;
import com.milelio.syb.util.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class RecommActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	/**
	 * Next page to request. It starts at 1, is rolled back after a failed later page, and is set
	 * to 0 when page 1 fails.
	 */
	private int page = 1;
	private Animation show, hide;
	private GalleryAdapter ad_adapter;
	private BookItemAdapter adapter;
	/**
	 * Set when the first page fails; onResume then resets page to 1 and requests again.
	 */
	private boolean isFirstRequestFailed;
	private View ad_view;
	private ViewGroup points;
	private Gallery gallery;
	private String syn;
	private int total;
	private Handler han = new Handler();
	/**
	 * Pauses the gallery auto-advance. While it is true, message 1 in timerHandler does nothing
	 * and schedules no follow-up.
	 */
	private boolean needStop;
	private IpListView list;
	private TextView info;
	/**
	 * Makes secondRequest do its loading only once per activity instance.
	 */
	private boolean isSended;
	/**
	 * Any message resizes the gallery; initView posts one 500 ms after inflating the header.
	 */
	private Handler layoutHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			setGalleryLayout();
		}
	};
	/**
	 * True while a recommend request is in flight. It blocks new requests and page increments, and
	 * any message to handler clears it.
	 */
	private boolean isPulled;
	private SharedPreferences settings;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recommend);
        initView();
        // Lets other code run secondRequest later by sending message 0 to requestHandler.
        LogicFace.getInstance().secondRequestHandler = requestHandler;
        VersionManager.getInstance().registerHandler(versionHander);
		VersionManager.getInstance().getVersion();
		settings = getSharedPreferences("Time", 0);
		if(settings == null){
			SharedPreferences.Editor localEditor = settings.edit();
			localEditor.putString("sync_date", "0");
			localEditor.commit();
		}		
		// The previous announce sync date stays in syn and is passed to NoticeActivity;
		// announceHandler updates the stored value but not this field.
		syn = settings.getString("sync_date", "");
		// Announce results requested from HelpActivity arrive at announceHandler.
		HelpActivity.sethandler(announceHandler);
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		// Static references point at this instance while it is resumed; onDestroy clears them only
		// if they still do.
		LogicFace.detailActivity = this;
		LogicFace.activityForToastShow = this;
		this.initHolder();
		((HomeActivity)getParent()).setProductTitleVisible(false);
		// An invisible detail view means the book list is showing, so the home controls and the
		// list title colour come back.
		if(detail.getVisibility() == View.INVISIBLE){
			((HomeActivity)getParent()).setSettingVisible(true);
			((HomeActivity)getParent()).setShelfVisible(true);
			int color = getResources().getColor(R.color.account_title_bg);
			FusionCode.title_img.setBackgroundColor(color);
		}else{
			((HomeActivity)getParent()).setSettingVisible(false);
			((HomeActivity)getParent()).setShelfVisible(false);
		}
		AdvManager.getInstance().registerHandler(AdvHandler);
		RecommendManager.getInstance().registerHandler(handler);
		if(!Util.isNetworkAvailable(LogicFace.currentActivity)) {
			DialogUtil.showNetWorkConfirm(R.string.tip_no_network);
		}else{
			// Detail ad data is fetched on each resume until hasGetDetailAd is set.
			if(!hasGetDetailAd) AdvManager.getInstance().getDetailAdData(detailAdHandler);
			showOrHideAd(SystemInitManager.getInstance().getSwictNode().bookInfoAdSwitch);
			if(LogicFace.user_info != null){
				if(!FusionCode.hasLogin){
					LoginManager.getInstance().registerHandler(loginHandler);
					// A from value of 0 logs in with the stored name and password; any other value
					// passes the whole user info.
					if (LogicFace.user_info.from == 0) {
						LoginManager.getInstance().login(LogicFace.user_info.name, LogicFace.user_info.pwd);
					} else {
						LoginManager.getInstance().login(LogicFace.user_info);
					}
				}
			}
			SharedPreferences sPrefer = getSharedPreferences("oa", MODE_PRIVATE);
			Boolean islogin = sPrefer.getBoolean("islogin", false);
			String token = sPrefer.getString("token", "");
			// The OA token is sent only when it is marked logged in, the token is non-empty and no
			// login has completed yet.
			if(islogin && !token.equals("")){
				if(!FusionCode.hasLogin){			
					OaManager.getInstance().registerHandler(aohandle);
					OaManager.getInstance().sendMessage(token, false);
					
				}
			}
			// After the first successful run this call does nothing, because isSended is set.
			secondRequest();
			// The failed first request left page at 0, so page is reset to 1 before the retry.
			if(isFirstRequestFailed){
				page = 1;
				sendRequest(false);
				isFirstRequestFailed = false;
			}
		}
	}



	private void initView(){
		list = (IpListView) findViewById(R.id.list_recommend);
		detail = (RelativeLayout) findViewById(R.id.detail);
		scrollView = (ScrollView) findViewById(R.id.scroll);
		// The head view becomes the list header, so list positions are offset by one. The list's
		// bottom view becomes the footer.
		View head = getLayoutInflater().inflate(R.layout.home_head, null);
		View bottom = list.getBottomView();
		gallery = (Gallery) head.findViewById(R.id.gallery);
		layoutHandler.sendEmptyMessageDelayed(0,500);
		points = (ViewGroup) head.findViewById(R.id.point);
		account = (Button) bottom.findViewById(R.id.account);
		account.setOnClickListener(accountListener);
		list.addHeaderView(head);
		list.addFooterView(bottom);
		info = (TextView) findViewById(R.id.info);
		info.setVisibility(View.VISIBLE);
		list.setOnScrollListener(this);
	}

	public void setGalleryLayout(){
		LinearLayout.LayoutParams headLayoutParams =(LinearLayout.LayoutParams) gallery.getLayoutParams();
        // For a 720 px screen width: 720/2 = 360, and 360 × 0.70833 gives a height of 255 px.
        headLayoutParams.height = (int)(0.7083333333333334*(LogicFace.screenWidth/2));
        headLayoutParams.width = LinearLayout.LayoutParams.FILL_PARENT;
		gallery.setLayoutParams(headLayoutParams);	
	}
	
	private void initData(){
		hide = AnimationUtils.loadAnimation(this, R.anim.hide);
        show = AnimationUtils.loadAnimation(this, R.anim.show);
		adapter = new BookItemAdapter(list);
		ad_adapter = new GalleryAdapter();
		// The same adapter is shown by the list and stored as refreshAdapter.
		refreshAdapter = adapter;
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		gallery.setOnItemSelectedListener(selectListener);
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (Util.isNetworkAvailable(RecommActivity.this)) {
					AdReportItem temp = new AdReportItem();
					temp.user_id = FusionCode.use_id;
					temp.ads_id = LogicFace.getInstance().recom_ad_id;
					temp.ip = Util.getLocalIpAddress();
					// The timestamp is the current epoch time in milliseconds, as a string.
					temp.ts = System.currentTimeMillis() + "";
					temp.isRecomApp = false;
					// 发送广告点击信息
					ReportManager.getInstance().sendAdReport(temp, reportHandler);
					// Type 1 opens the book in LogicFace.detail_id, 2 opens LogicFace.ad_url in a
					// browser and 3 switches to the tab tagged tab3. Other values only send the
					// report.
					switch (LogicFace.ad_Type) {
					case 1:
						BookListItem item = new BookListItem();
						item.book_id = LogicFace.detail_id;
						RecommActivity.this.showBookDetail(item);// 显示详情
						break;
					case 2:
						Util.startBrowser(LogicFace.currentActivity,LogicFace.ad_url);// 打开网页
						break;
					case 3:
						FusionCode.tabHost.setCurrentTabByTag("tab3");
						break;
					default:
						break;
					}
				}
			}
		});
		gallery.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A touch down pauses auto-scrolling, and timerHandler resumes it 8 s later.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					timerHandler.sendEmptyMessage(2);
				}
				// Returning false leaves the touch to the gallery, so flings and clicks still
				// work.
				return false;
			}
		});
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The last position is the footer and position 0 is the header. item_clicked blocks
		// repeated taps, and list position p maps to adapter index p − 1, so position 1 opens the
		// first book.
		if(!item_clicked && position < parent.getCount() - 1){
			item_clicked = true;
			if(position != 0){
				showBookDetail((BookListItem) adapter.getItem(position -1));
			}
		}
	}
	
	/**
	 * 显示列表项的详情
	 * @param item
	 */
	private void showBookDetail(BookListItem item){
    	// Counts each detail opened from this screen.
    	lay_index++;
		((HomeActivity) getParent()).setSettingVisible(false);
		((HomeActivity) getParent()).setShelfVisible(false);
		// The holder is filled from the list item first. Then the detail, hit, purchase status and
		// related books are requested for the same book id.
		initHolderData(item);
		BookInfoManager.getInstance().getDetail(item.book_id);
		DoHitRequest req = new DoHitRequest();
		req.setHandler(han);	
		req.getJSONResponse(item.book_id);
		BuyRecordManager.getInstance().getStatus(item.book_id);
		RelativeBookManager.getInstance().getInfo(item.book_id);
		// The list is hidden rather than removed, so the visibility check in onResume sees the
		// detail as open.
		list.setVisibility(View.INVISIBLE);
		this.detail.setVisibility(View.VISIBLE);
		int color = getResources().getColor(R.color.list_bg);
		FusionCode.title_img.setBackgroundColor(color);
	}
	
	public Handler versionHander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			Object object = msg.obj;
			switch (what) {
				case 300:
					VersionInfo info = VersionManager.getInstance().doVersion(object);
					// The prompt appears only when the server version parses higher than
					// LogicFace.engine_version. A force value of "1" passes true to confirmUpdate;
					// any other value passes false.
					if(info != null && info.version != null && Util.getVersion(info.version) > Util.getVersion(LogicFace.engine_version)){
						if(info.force.equals("1")){
							DialogUtil.confirmUpdate(LogicFace.currentActivity,"",info.url,true);
						}else{
							DialogUtil.confirmUpdate(LogicFace.currentActivity,"",info.url,false);
						}
					}
					break;
				default:
					break;
			}		
		}
	};
	
	public Handler urlHander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			Object object = msg.obj;
			switch (what) {
				case 300:
					JSONObject json = (JSONObject) object;
					if(json.has("result")){
						try {
							String data = "";
							String result = json.getString("result");
							// Only result code 1000 with a data field is decoded. The data is
							// DES-decrypted with the key from MyEncode.a1(), passed through
							// Util.getServiceInternal and then parsed as JSON.
							if(result.trim().equals("1000") && json.has("data")){
								data = json.getString("data");
								data = Util.getServiceInternal(DES.decryptDES(data, MyEncode.a1()));
								JSONObject content = new JSONObject(data);
								if(content != null && content.has("url")){
									String url = content.getString("url");
									// A url that doesn't start with http leaves
									// FusionCode.NOTIFY_URL unchanged.
									if(url.startsWith("http")){
										FusionCode.NOTIFY_URL = url;
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (Exception e){
							e.printStackTrace();
						}
					}
					break;
				default:
					break;
			}		
		}
	};
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			Object object = msg.obj;
			// Every reply, success or failure, ends the in-flight state so that sendRequest and
			// addPage work again.
			isPulled=false;
			switch (what) {
				case 300:
					ArrayList<BookListItem> data = RecommendManager.getInstance().parseRecommList(object);
					if (data != null) {
				        // The total is read only from the first successful reply. A total of zero
				        // hides the info text and shows an empty-result toast.
				        if(total==0){
				        	total=RecommendManager.getInstance().getNum();
				        	if(total==0){
				        		info.setVisibility(View.INVISIBLE);
				        		 ToastUtil.showShotToast(R.string.result_null);
				        	}
				        }        
						// An empty adapter takes the page as its whole list; later pages are
						// appended.
						if (adapter.getCount() == 0) {
							adapter.setList(data);
						} else {
							adapter.add(data);
						}
						list.resetState();
						adapter.notifyDataSetChanged();
						// Pages hold 10 items. With a total of 25, page 3 gives 30 ≥ 25 and ends
						// paging.
						if (page * 10 >= total) {
							isEnd = true;
						}
					} else {
						// A null parse counts as a failure. A later page is rolled back so addPage
						// can ask for it again, while page 1 becomes 0 and marks the first request
						// as failed.
						if (page > 1) {
							page--;
						}else if(page == 1){
							isFirstRequestFailed = true;
							page = 0;
						}
						list.resetState();
					}
					// A successful first page clears any earlier first-page failure.
					if(page == 1){
						isFirstRequestFailed = false;
					}
					RecommendManager.getInstance().closeProgressDialog();
					break;
				case 500:
				case 520:
					if (page > 1) {
						page--;
					}else if(page == 1){
						isFirstRequestFailed = true;
						page = 0;
					}	
					list.resetState();
					RecommendManager.getInstance().closeProgressDialog();
					// The timeout toast shows only while this activity is the one set for toasts.
					if(LogicFace.activityForToastShow instanceof RecommActivity){
						ToastUtil.showShotToast(R.string.connect_timeout);
					}
					break;
				// Code 529 rolls back the page like the other failures, but it neither closes the
				// progress dialog nor shows a toast.
				case 529:
					if (page > 1) {
						page--;
					}else if(page == 1){
						isFirstRequestFailed = true;
						page = 0;
					}	
					list.resetState();
					break;
				default:
					break;
			}
		}
	};
	
	private Handler AdvHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			Object object = msg.obj;
			switch (what) {
				case 300:
					ArrayList<AdItem> data = AdvManager.getInstance().parseList(object);
					if(data != null){
						int length = data.size();
						if(length > 0){
							for(int i=0; i < length; i++){
								if(i==0){
									ImageView dot_focus=new ImageView(RecommActivity.this);
				    				dot_focus.setImageResource(R.drawable.dot_focus);
				    				// Each dot is 10×10 with 5-pixel side margins, and the first
				    				// dot starts focused.
				    				points.addView(dot_focus,10,10);
				    				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) dot_focus.getLayoutParams();
				    				params.leftMargin = 5;
				    				params.rightMargin = 5;
								}else{
				    				ImageView dot_unfocus=new ImageView(RecommActivity.this);
				    				dot_unfocus.setImageResource(R.drawable.dot_unfocus);
				    				points.addView(dot_unfocus,10,10);
				    				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) dot_unfocus.getLayoutParams();
				    				params.leftMargin = 5;
				    				params.rightMargin = 5;
								}
							}
							points.setVisibility(View.VISIBLE);
							ad_adapter.setList(data);
							gallery.setAdapter(ad_adapter);							
							// The selection starts at position 100, and selectListener maps
							// positions back to dots by modulo. With 3 ads, 100 % 3 focuses dot 1.
							gallery.setSelection(100);
							// Message 3 starts the auto-advance cycle, with the first step after 5
							// s.
							timerHandler.sendEmptyMessage(3);
						}
					}
					break;
				case 301:
					if(ad_adapter != null)
						ad_adapter.notifyDataSetChanged();
					break;
			}
		}
	};
	
	/**
	 * 图片滚动监听
	 */
	AdapterView.OnItemSelectedListener selectListener = new AdapterView.OnItemSelectedListener() {
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        	ad_view = gallery.getSelectedView();
			if (ad_view != null) {
				ad_view.clearAnimation();
				ad_view.startAnimation(show);
				show.setAnimationListener(new Animation.AnimationListener() {
					public void onAnimationStart(Animation animation) {
						ad_view.setVisibility(View.VISIBLE);
					}
					public void onAnimationRepeat(Animation animation) {
					}
					public void onAnimationEnd(Animation animation) {
					}
				});
			}
            // Negative positions wrap from the end. Taking the modulo of the ad count then gives
            // the dot to focus, so position 7 with 3 ads focuses dot 1.
            if(position<0){    
                position = ad_adapter.getSize() + position;      // 选择到第0项时继续向左转，不会转到gallery最后一页上     
            }
            position = position % ad_adapter.getSize();    
            int count=ad_adapter.getSize(); 
            // points must hold an ImageView child for each ad index, and AdvHandler adds them.
            for(int i = 0; i < count; i++){
        		ImageView temp_img=(ImageView) points.getChildAt(i);
        		if(i==position){  
                    temp_img.setImageResource(R.drawable.dot_focus);  
        		}else{                
                    temp_img.setImageResource(R.drawable.dot_unfocus);  
        		} 
        	}
        }
        public void onNothingSelected(AdapterView<?> parent) {
        }

	};
	
	/**
	 * 广告图片的自动滚动
	 */
	private Handler timerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			switch (what) {
				// Message 1 plays the hide animation on the current ad. When the animation ends,
				// it selects the next item and schedules itself again in 5 s, so the cycle runs
				// until needStop is set.
				case 1:
					if (!needStop) {
						ad_view = gallery.getSelectedView();
						if (ad_view != null) {
							ad_view.clearAnimation();
							ad_view.startAnimation(hide);
							hide.setAnimationListener(new Animation.AnimationListener() {
								public void onAnimationStart(Animation animation) {
									ad_view.setVisibility(View.VISIBLE);
								}
								public void onAnimationRepeat(Animation animation) {
								}
								public void onAnimationEnd(Animation animation) {
									gallery.setSelection(gallery.getSelectedItemPosition() + 1);
									sendEmptyMessageDelayed(1, 5000);
								}
							});
						}
					}
					break;
				// Message 2 pauses only once. Further touches while paused schedule nothing more,
				// and message 3 resumes 8 s after the first touch.
				case 2:
					if (!needStop) {
					needStop = true;
					sendEmptyMessageDelayed(3, 8000);
					}
					break;
				// Message 3 clears the pause and schedules the next advance after 5 s.
				case 3:
					needStop = false;
					sendEmptyMessageDelayed(1, 5000);
					break;
			}
		}
	};
	
	private Handler requestHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			switch (what) {
				case 0:
					secondRequest();
					break;
			}
		}	
	};
	
	/**
	 * 二次请求数据
	 */
	public void secondRequest() {		
		// Loading waits for LogicFace.isBookCityClicked. initData must run first, because the
		// result handlers use the adapters it creates.
		if(!isSended && LogicFace.isBookCityClicked){
			this.initData();
			AdvManager.getInstance().getData();
			GetNotifyRequest req = new GetNotifyRequest();
			req.setHandler(urlHander);
			req.getJSONResponse();
			sendRequest(false);
			isSended = true;
		}
	}
	
	public Handler reportHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			Object object = msg.obj;
			switch (what) {
				case 300:
					boolean isOk = ReportManager.getInstance().parseAdReport(object);
					// The stored ad report is deleted only when the server reply parses as
					// accepted.
					if(isOk) ReportManager.getInstance().deleteAdReport(false);
					break;
				default:
					break;
			}
		}
	};
	
	public Handler announceHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			Object object = msg.obj;
			switch (what) {
				case 300:
					List<AnnounceItem> data = AnnounceManager.getInstance().parseAnnounce(object);
					// Each item overwrites sync_date in the Time preferences, so the last item's
					// date is the one that stays stored.
					if(data.size() > 0){
						for(int i = 0; i < data.size(); i++){
							AnnounceItem temp = data.get(i);
							settings = getSharedPreferences("Time", MODE_PRIVATE);
							SharedPreferences.Editor localEditor = settings.edit();
							localEditor.putString("sync_date", temp.sync_date);
							localEditor.commit();
						}
						// The notice screen opens only when the switch node allows it. It receives
						// the older date in syn and a copy of the list.
						if(SystemInitManager.getInstance().getSwictNode().noticeVisible){
							Intent intent = new Intent();
						    intent.setClass(RecommActivity.this, NoticeActivity.class);
						    Bundle bundle = new Bundle();
						    bundle.putString("sync_date",syn);
						    bundle.putParcelableArrayList("list", new ArrayList<AnnounceItem>(data));
						    intent.putExtras(bundle);
						    startActivity(intent);							
						}
					}
					break;
			}		
		}	
	};
	
	public View getContent() {
		return list;
	}

	@Override
	public void sendRequest(boolean isFreeSort) {
		// The request is skipped without network or while another is pending, and no retry is
		// queued.
		if(Util.isNetworkAvailable(LogicFace.currentActivity) && !isPulled){
			isPulled=true;
			RecommendManager.getInstance().getRecommendData(page);
		}
	}

	@Override
	public void addPage(boolean isFreeSort) {
		// The page advances only when no request is pending, so scrolling during a load doesn't
		// skip a page.
		if(!isPulled){
			page++;
		}
	}


	@Override
	protected void onDestroy() {
		// Setting the pause flag and clearing both handlers stops delayed gallery messages from
		// running after destruction.
		needStop = true;
		timerHandler.removeCallbacksAndMessages(null);
		layoutHandler.removeCallbacksAndMessages(null);
		if (LogicFace.detailActivity == this) {
			LogicFace.detailActivity = null;
		}
		if (LogicFace.activityForToastShow == this) {
			LogicFace.activityForToastShow = null;
		}
		RecommendManager.getInstance().clear();
		super.onDestroy();
	}
	
}
