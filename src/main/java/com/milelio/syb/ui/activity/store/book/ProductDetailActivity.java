/*
 * Shows the store detail page for one book and lets the user read, buy, favourite, comment on or
 * jump to related books. onCreate reads id, name and price from the launching intent and fills
 * placeholder text. It then registers its handlers with the singleton managers and starts requests
 * for details, a hit count, purchase status, related books and an ad. Replies arrive on Handlers
 * keyed by msg.what: 300 carries a payload to parse, while 500 or 520 reports a failure. The
 * handlers fill views and update the shared fields book_id, info, isFree and hasBuy. Tapping a
 * related cover reuses this same screen: clearHolderData resets the fields, and the same four
 * requests run for the new id.
 */
package com.milelio.syb.ui.activity.store.book;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.domob.android.ads.DomobAdManager;
import cn.domob.android.ads.DomobAdView;

import com.adview.AdViewLayout;
import com.baidu.mobstat.StatService;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.milelio.syb.R;
import com.milelio.syb.logic.FusionCode;
import com.milelio.syb.logic.LogicFace;
import com.milelio.syb.logic.SavePower;
import com.milelio.syb.logic.bookshelf.BookShelfManager;
import com.milelio.syb.logic.bookstore.AdvManager;
import com.milelio.syb.logic.bookstore.BookInfoManager;
import com.milelio.syb.logic.bookstore.BuyManager;
import com.milelio.syb.logic.bookstore.BuyRecordManager;
import com.milelio.syb.logic.bookstore.FavoriteManager;
import com.milelio.syb.logic.bookstore.RelativeBookManager;
import com.milelio.syb.logic.img.ImageManager;
import com.milelio.syb.logic.model.store.BookInfo;
import com.milelio.syb.logic.model.store.BuyedListItem;
import com.milelio.syb.logic.model.store.DetailAdItem;
import com.milelio.syb.logic.model.store.RelativeBookItem;
import com.milelio.syb.logic.model.store.RelativeItem;
import com.milelio.syb.service.requestImp.book.DoHitRequest;
import com.milelio.syb.ui.activity.HomeActivity;
import com.milelio.syb.util.DES;
import com.milelio.syb.util.DialogUtil;
import com.milelio.syb.util.MyEncode;
import com.milelio.syb.util.ToastUtil;
import com.milelio.syb.util.Util;
import com.milelio.syb.util.json.JSONException;
import com.milelio.syb.util.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The lint suppression covers the anonymous Handler subclasses below, each of which holds an
 * implicit reference to this activity.
 */
@SuppressLint("HandlerLeak")
public class ProductDetailActivity extends Activity 
{
	/**
	 * Last related-book reply. The cover tap listeners index into its recoms and others lists by
	 * the view tag that fillView assigned, so those covers exist only once this is set.
	 */
	private RelativeBookItem rbi_data;
	private String book_id;
	private String book_name_info;
	/**
	 * Set from the purchase-status reply or from the shelf's myBookId. buyBook uses it to skip
	 * buying and go straight to the shelf, and the comment screen's canSend flag depends on it.
	 */
	private boolean hasBuy;// 是否购买了该书？
	private boolean isFree;// 是否是免费的？
	/**
	 * Single-press latch shared by the buy, favourite and related-cover taps. The info, buy and
	 * favourite handlers clear it on any reply.
	 */
	private boolean hasClick = false;// 是否按下了按钮？
	private String price;// 该书的价格？
	private LayoutInflater inflator;
	/**
	 * Set only when onCreate receives a saved state. The lifecycle methods then skip their work,
	 * because the activity finishes without building its views or registering handlers.
	 */
	private boolean isKilled;//是否被系统杀死了
	
	public RelativeLayout scr_view;
	public ScrollView scrollView;// 滚动布局
	public ImageView icon;// 图标
	public ImageView iconTv; // 小图
	public TextView book_name;// 书名
	public TextView author;// 作者
	public TextView time;// 出版时间
	public TextView publisher;// 出版社
	public TextView leibie;// 类别
	public TextView size_info;// 大小及字数
	public TextView money;// 推荐评分／￥XXXX／免费
	public Button buy;// 购买
	public TextView des;// 描述信息
	public TextView pinlun;// 评论
	public RatingBar star;// 评分星星
	public View to_pinlun;// 到评论的布局

	public LinearLayout other_buy;// 其他人买的
	public LinearLayout author_other;// 作者的其他作品

	public Button fav;// 收藏按钮
	public TextView buy_lab;// 其他人买的
	public TextView author_lab;// 作者的其他作品
	public LinearLayout ad_lay;// 广告
	public RelativeLayout buybook_lay;
	public RelativeLayout authorbook_lay;
	public BookInfo info;
	// 广告相关
	protected AdView adView;// 广告
	public ImageView videoIv;	//视频封面小图
	public ImageView videoBg;	//图片已经视频的背景
	
	/**
	 * Handler given to DoHitRequest. It overrides no handleMessage, so the default implementation
	 * ignores any reply.
	 */
	private Handler han = new Handler();// 点击统计请求使用
	

	private Handler detailAdHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only what == 300 is acted on. AdvManager parses the payload, and a null result
			// leaves the ad area empty.
			int what = msg.what;
			Object object = msg.obj;
			switch (what) {
			case 300:
				DetailAdItem temp = AdvManager.getInstance().parseBookDetailAd(object);
				if (temp != null) {
					initAdb(temp);
				}
				break;
			default:

				break;
			}
		}
	};
	
	/**
	 * comments and stars are copied from each info reply and passed to CommentActivity.
	 * clearHolderData resets them when switching books.
	 */
	protected String comments="";//评论数
	protected String stars="0";//平均星级
	//获取书籍详情
	private Handler infoHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			Object object = msg.obj;
			// Any reply, success or failure, releases the latch that a related-cover tap set, so
			// the next tap is accepted.
			hasClick=false;

			switch (what) {
			case 300:
				// doInfo yields a BookInfo or null. A null result falls to the else branch, which
				// hides the buy button.
				info = BookInfoManager.getInstance().doInfo(object);
				
				if (info != null) {
					
					// 如果是图文类型
					if (info.media_type.equals("0")) {
						// media_type "0" shows the cover views and loads info.cover into icon. "1"
						// shows the video views and loads into videoIv. Any other value leaves
						// visibility as it was.
						videoBg.setVisibility(View.GONE);
						videoIv.setVisibility(View.GONE);

						icon.setVisibility(View.VISIBLE);
						iconTv.setVisibility(View.VISIBLE);
						executeBookImg(info.cover);
					}
					// 如果是图片类型
					else if (info.media_type.equals("1")) {
						videoBg.setVisibility(View.VISIBLE);
						videoIv.setVisibility(View.VISIBLE);

						icon.setVisibility(View.GONE);
						iconTv.setVisibility(View.GONE);
						executeViewImg(info.cover);
					}
				
					buy.setVisibility(View.VISIBLE);
					book_name_info = info.name;
					book_name.setText(info.name);
					author.setText(info.author);

					time.setText(getResources().getString(R.string.detail_time)
							+ Util.getTime(info.press_date));
					publisher
							.setText(getResources().getString(
									R.string.detail_pubish)
									+ info.company_name);
					leibie.setText(getResources()
							.getString(R.string.detail_category)
							+ info.category);
					// The size line is hidden if either size or word count is the string "0". For
					// example, size "1.2M" with words_count "0" gives INVISIBLE, which still keeps
					// the line's space in the layout.
					if ((info.size != null && info.size.equals("0")) || (info.words_count != null && info.words_count.equals("0"))) {
						size_info.setVisibility(View.INVISIBLE);
					} else {
						size_info.setVisibility(View.VISIBLE);
						size_info.setText(getResources().getString(
								R.string.detail_size)
								+ info.size
								+ "\t"
								+ getResources()
										.getString(R.string.detail_count)
								+ info.words_count);
					}
					// An ecoin of "0" marks the book free. Otherwise the price shows as ecoin
					// followed by MONEY_UNIT, e.g. "5" plus the unit. When not logged in, an id
					// already in the shelf's myBookId sets hasBuy so the button leads to reading.
					if (info.ecoin.equals("0")) {// 免费
						money.setText(FusionCode.FREE);
						isFree = true;
						if(!FusionCode.hasLogin){
							//检查是否在书架中
							if(BookShelfManager.getInstance().myBookId.contains(info.id)){
								hasBuy=true;
								buy.setText(R.string.detail_read);
							}
						}
					} else {	//收费
						money.setText(info.ecoin + FusionCode.MONEY_UNIT);
						isFree = false;
						if(!FusionCode.hasLogin){
							if(BookShelfManager.getInstance().myBookId.contains(info.id)){
								hasBuy=true;
								buy.setText(R.string.detail_read);
							}else {
								buy.setText(R.string.detail_read);
							}
						}
					}

					des.setText("" + info.intro);
					pinlun.setText(info.comment_count + "条评论");
					// Float.parseFloat throws on a null or non-numeric string, so info.star has to
					// be numeric text.
					star.setRating(Float.parseFloat(info.star));
					comments=info.comment_count;
					stars=info.star;
				} else {
					buy.setVisibility(View.INVISIBLE);
				}
				// The dialog is closed here only when not logged in. buyRecordHandler closes the
				// same manager's dialog after every message it handles.
				if(!FusionCode.hasLogin){
					BookInfoManager.getInstance().closeProgressDialog();
				}
				break;
			// On failure, info is not replaced. Clearing canBuy on the info held from an earlier
			// reply makes buyBook show detail_buy_warning instead of buying.
			case 500:
			case 520:
				buy.setVisibility(View.INVISIBLE);
				if(info!=null){
					info.canBuy=false;
				}
				if(!FusionCode.hasLogin){
					BookInfoManager.getInstance().closeProgressDialog();
				}
				// The toast is shown only while this screen is the one onResume registered for
				// toasts, so it never appears over another screen.
				if (LogicFace.activityForToastShow instanceof ProductDetailActivity) {
					ToastUtil.showShotToast(R.string.connect_timeout);
				}
				break;
			default:
				break;
			}
			
		}
	};

	// 获取购买状态
	private Handler buyRecordHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			Object object = msg.obj;

			switch (what) {
			case 300:

				// doStatus gives the server's purchase status. When it is false, a paid book still
				// counts as bought if its id is in the shelf's myBookId.
				hasBuy = BuyRecordManager.getInstance().doStatus(object);
				if (hasBuy) {

					buy.setText(R.string.detail_read);
				} else {
					if (!isFree) {
						if (BookShelfManager.getInstance().myBookId.contains(book_id)) {
							hasBuy = true;
							buy.setText(R.string.detail_read);
						} else {
							buy.setText(R.string.detail_read);
						}
					} else {
						buy.setText(R.string.detail_read);
					}
				}
				
				break;
			case 500:
			case 520:
				// On failure, hasBuy is rebuilt from the shelf list alone, for free and paid books
				// alike.
				hasBuy = false;
				if (!isFree) {
					if (BookShelfManager.getInstance().myBookId.contains(book_id)) {
						hasBuy = true;
						buy.setText(R.string.detail_read);
					} else {
						buy.setText(R.string.detail_read);
					}
				} else {
					if (BookShelfManager.getInstance().myBookId.contains(book_id)) {
						hasBuy = true;
					}
					buy.setText(R.string.detail_read);
				}
				if (LogicFace.activityForToastShow instanceof ProductDetailActivity) {
					ToastUtil.showShotToast(R.string.connect_timeout);
				}
				break;
			default:
				break;
			}
			// This runs after every message, including what values the switch does not handle.
			BookInfoManager.getInstance().closeProgressDialog();
		}
	};
	/**
	 * Holds fillView's result, which that method returns as true in every case.
	 */
	boolean isOk = false;

	// 获取推荐图书
	private Handler relativeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			Object object = msg.obj;

			switch (what) {
			case 300:
				// A null parse result draws nothing and leaves both rows as they were.
				rbi_data = RelativeBookManager.getInstance().doInfo(object);
				if (rbi_data != null) {
					// fillView appends covers to both rows. clearHolderData empties the rows when
					// a new book is chosen.
					isOk = fillView(rbi_data);
				}
				break;
			case 500:
			case 520:
				if (LogicFace.activityForToastShow instanceof ProductDetailActivity) {
					ToastUtil.showShotToast(R.string.connect_timeout);
				}
				break;
			default:
				break;
			}
			
		}
	};

	// 购买
	private Handler buyHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			Object object = msg.obj;
			hasClick = false;
			switch (what) {
			case 300:
				// The cast assumes the success payload is a JSONObject.
				JSONObject json = (JSONObject) object;
				if (json.has("result")) {
					try {
						// On result "1000", data is decrypted with DES, unwrapped by
						// Util.getServiceInternal and parsed as JSON. Its user_id must equal
						// FusionCode.use_id and its book_id must equal the current book_id before
						// goToShelf runs.
						if (json.getString("result").equals("1000")) {
							//购买成功
							if (json.has("data")) {
								String data = json.getString("data");
								// 检验返回数据合法性
								try {
									data = Util.getServiceInternal(DES
											.decryptDES(data,MyEncode.a1()));
									JSONObject content = new JSONObject(data);
									if (content != null) {
										String u_id = "";
										String b_id = "";
										if (content.has("user_id")) {
											u_id = content.getString("user_id");
										}
										if (content.has("book_id")) {
											b_id = content.getString("book_id");
										}
										if (!u_id.equals(FusionCode.use_id)) {
											// This break leaves the switch, so goToShelf is
											// skipped, but closeProgressDialog after the switch
											// still runs.
											break;
										} else if (!b_id.equals(book_id)) {
											break;
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
									// Any decrypt or parse failure also leaves the switch without
									// going to the shelf.
									break;
								}

								goToShelf();
							}
						} else if (json.getString("result").equals("2782")) { // 余额不足
							ToastUtil.showShotToast(R.string.detail_money_less);
						} else if (json.getString("result").equals("2780")) { // 重复下载
							ToastUtil.showShotToast(R.string.detail_hasbuy);
						}

					} catch (Resources.NotFoundException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;

			case 500:
			case 520:
				if (LogicFace.activityForToastShow instanceof ProductDetailActivity) {
					ToastUtil.showShotToast(R.string.connect_timeout);
				}
				break;
			default:
				break;
			}
			
			// Runs for every message, so the purchase dialog closes on success, failure and
			// unknown codes alike.
			BuyManager.getInstance().closeProgressDialog();
		}
	};

	private OnClickListener buyListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Only the first press starts buyBook. The latch is released by buyHandler or by
			// whichever buyBook branch sends no request.
			if(!hasClick){
				hasClick=true;
				buyBook();
			}
		}
	};
	
	//评论监听
	private OnClickListener pinlunListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// 查看评论
			Intent i=new Intent();
			i.setClass(ProductDetailActivity.this, CommentActivity.class);
			i.putExtra("id", book_id);	//书籍id
			i.putExtra("comments", comments);	//评论数
			i.putExtra("stars", stars);	//打星数
			// canSend is false only for a paid book not yet bought, so CommentActivity receives
			// whether posting should be allowed.
			if(!isFree&&!hasBuy){
				i.putExtra("canSend", false);
			}else {
				i.putExtra("canSend", true);
			}
			startActivity(i);
		}
	};
	
	private OnClickListener other_buyListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// 跳转到详细
			if(!hasClick){
				hasClick=true;
				// The same screen is reused for the chosen book, so the view scrolls back to the
				// top before the fields are reset.
				scrollView.scrollTo(0, 0);

				Integer position = (Integer) v.getTag();
				ArrayList<RelativeItem> others = rbi_data.recoms;
				// An index outside the current list sends no requests.
				if (position < others.size()) {
					RelativeItem item = others.get(position);
					// book_id switches here before the requests go out. buyHandler later compares
					// the decrypted book_id with this new value.
					clearHolderData(item);

					// These are the same four requests onCreate starts. The ad is not requested
					// again.
					BookInfoManager.getInstance().getDetail(item.book_id);
					DoHitRequest req = new DoHitRequest();
					req.setHandler(han);
					req.getJSONResponse(item.book_id);
					BuyRecordManager.getInstance().getStatus(item.book_id);
					RelativeBookManager.getInstance().getInfo(item.book_id);

				}
			}
		}
	};

	private OnClickListener author_otherListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// 跳转到详细
			if(!hasClick){
				hasClick=true;
				scrollView.scrollTo(0, 0);

				Integer position = (Integer) v.getTag();
				// Covers in the author_other row come from rbi_data.others, indexed by the same
				// tag scheme as the other row.
				ArrayList<RelativeItem> recoms = rbi_data.others;
				if (position < recoms.size()) {
					RelativeItem item = recoms.get(position);
					clearHolderData(item);

					BookInfoManager.getInstance().getDetail(item.book_id);
					DoHitRequest req = new DoHitRequest();
					req.setHandler(han);
					req.getJSONResponse(item.book_id);
					BuyRecordManager.getInstance().getStatus(item.book_id);
					RelativeBookManager.getInstance().getInfo(item.book_id);

				}
			}
		}
	};

	private OnClickListener favListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if(!hasClick){
				hasClick = true;
				
				// 如果没有收藏，则收藏
				if (!FavoriteManager.getInstance().hasFav(book_id)) {
					FavoriteManager.getInstance().addFav(book_id, favHandler);
				}else {
					hasClick=false;
				}
			}
		}
	};

	private Handler favHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			Object object = msg.obj;
			// Result "1000" with a data field, or result "2861", both record the id locally and
			// show the success label. Any other result changes nothing visible.
			hasClick=false;
			switch (what) {
			case 300:
				FavoriteManager.getInstance().closeProgressDialog();
				JSONObject json = (JSONObject) object;
				if (json.has("result")) {
					try {
						if (json.getString("result").equals("1000")) {
							if (json.has("data")) {
								FavoriteManager.getInstance().add(book_id);
								fav.setText(R.string.detail_fav_success);
							}

						} else {
							if (json.getString("result").equals("2861")) {
								FavoriteManager.getInstance().add(book_id);
								fav.setText(R.string.detail_fav_success);
							}
						}

					} catch (Resources.NotFoundException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			case 500:
			case 520:
				FavoriteManager.getInstance().closeProgressDialog();
				// Unlike the other handlers, this toast is shown without checking
				// activityForToastShow.
				ToastUtil.showShotToast(R.string.connect_timeout);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_detail);

		// A non-null bundle means the activity is being recreated after the system reclaimed it.
		// It finishes at once and raises isKilled so the lifecycle methods skip their work.
		if (null!=savedInstanceState) {
			// 判断是否被系统回收，如果被系统回收则结束本activity
			isKilled = true;
			finish();
		}
		else {
			inflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			LogicFace.currentActivity = this;
			// initView calls price.equals, so the launching intent must supply a "price" extra.
			// initView must also run before the requests, because every handler writes to the
			// views it looks up.
			book_id = getIntent().getStringExtra("id");
			book_name_info = getIntent().getStringExtra("name");
			price = getIntent().getStringExtra("price");

			initView();
			initData();

			// 注册监听器
			BookInfoManager.getInstance().registerHandler(infoHandler);
			// Handlers are registered before the requests start so that replies have a target.
			// onResume repeats the registration each time the screen comes to the front.
			BuyRecordManager.getInstance().registerHandler(buyRecordHandler);
			RelativeBookManager.getInstance().registerHandler(relativeHandler);
			BuyManager.getInstance().registerHandler(buyHandler);

			// 从服务器获取数据
			BookInfoManager.getInstance().getDetail(book_id);
			// Reports a hit for this book id. The reply goes to han, which ignores it.
			DoHitRequest req = new DoHitRequest();
			req.setHandler(han);
			req.getJSONResponse(book_id);
			BuyRecordManager.getInstance().getStatus(book_id);
			RelativeBookManager.getInstance().getInfo(book_id);
			// 广告
			AdvManager.getInstance().getDetailAdData(detailAdHandler);

		}
	}
	// 杀死 --》恢复 --》创健 --》onResume
	// onStart --》 onResume --》onPause --》onStop


	@Override
	protected void onStart() {
		super.onStart();
		if (isKilled) {

		}
	}
	
	/**
	 * Raised by buyFromTryHandler. onResume consumes it by calling buyBook() once and then
	 * lowering it. It shares its name with the buyBook method.
	 */
	private boolean buyBook = false;
	@Override
	protected void onResume() {
		super.onResume();
		// Every step is skipped after a restore-and-finish, since no views or handlers exist then.
		if (!isKilled) {
			// 统计
			StatService.onResume(this);
			if (buyBook) {
				buyBook();
				buyBook = false;
			}
			LogicFace.isReadingBook = false;
			LogicFace.activityForToastShow = this;
			LogicFace.currentActivity = this;

			BookInfoManager.getInstance().registerHandler(infoHandler);
			RelativeBookManager.getInstance().registerHandler(relativeHandler);
			BuyRecordManager.getInstance().registerHandler(buyRecordHandler);
			BuyManager.getInstance().registerHandler(buyHandler);

			// Publishing this handler on LogicFace lets other screens ask for a purchase. Its
			// message only raises the flag, so the purchase runs when this screen resumes.
			LogicFace.getInstance().buyFromTryHandler = buyFromTryHandler;
		}
	}

	private Handler buyFromTryHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The message's what and obj are ignored.
			buyBook = true;
		}
	};

	
	@Override
	protected void onPause() {
		super.onPause();
		if (!isKilled) {
			// 统计
			StatService.onPause(this);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (isKilled) {

		}
	}

	/**
	 * Looks up every view, then shows the intent's name and button text before any reply arrives.
	 */
	private void initView() {

		scr_view = (RelativeLayout) findViewById(R.id.detail);
		scrollView = (ScrollView) findViewById(R.id.scroll);
		icon = (ImageView) findViewById(R.id.cover);
		iconTv=(ImageView) findViewById(R.id.cover_txt);
		videoBg=(ImageView) findViewById(R.id.video_bg);
		videoIv=(ImageView) findViewById(R.id.video_image_iv);
		book_name = (TextView) findViewById(R.id.name);
		author = (TextView) findViewById(R.id.author);
		time = (TextView) findViewById(R.id.time);
		publisher = (TextView) findViewById(R.id.publish);
		leibie = (TextView) findViewById(R.id.leibie);
		size_info=(TextView) findViewById(R.id.size);
		money = (TextView) findViewById(R.id.money);
		buy = (Button) findViewById(R.id.buy);
		des = (TextView) findViewById(R.id.desc);
		pinlun = (TextView) findViewById(R.id.pinlun);
		star = (RatingBar) findViewById(R.id.rating);
		to_pinlun = findViewById(R.id.go_pinglun);
		other_buy = (LinearLayout) findViewById(R.id.hor_listview);
		author_other = (LinearLayout) findViewById(R.id.hor_listview_other);
		fav = (Button) findViewById(R.id.fav);

		buy_lab = (TextView) findViewById(R.id.buy_lab);
		author_lab = (TextView) findViewById(R.id.author_lab);
		ad_lay = (LinearLayout) findViewById(R.id.adLayout);
		
		buybook_lay = (RelativeLayout) findViewById(R.id.buybook_lay);
		authorbook_lay = (RelativeLayout) findViewById(R.id.authorbook_lay);
		
		book_name.setText(book_name_info);
		// A price of "0" marks the book free until infoHandler overwrites isFree from info.ecoin.
		if (price.equals("0")) {
			isFree = true;
			buy.setText(R.string.detail_read);
		} else {
			isFree = false;
			buy.setText(R.string.detail_read);
		}

		if (FavoriteManager.getInstance().hasFav(book_id)) {
			fav.setText(R.string.detail_fav_success);
		} else {
			fav.setText(R.string.detail_fav);
		}
		
		fav.setOnClickListener(favListener);
		// The price text stays blank until the info reply fills it.
		money.setText("");
	}

	private void initData() {
		buy.setOnClickListener(buyListener);
		//查看评论
		to_pinlun.setOnClickListener(pinlunListener);
		// 试读：交给书城详情的 setTryHandler 下载、打开试读本
		findViewById(R.id.shidu).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// info stays null until the first successful info reply, so earlier taps do
				// nothing. The BookInfo is sent as obj with what 0 to LogicFace's setTryHandler.
				if (info != null) {
					LogicFace.getInstance().setTryHandler.obtainMessage(0, info).sendToTarget();
				}
			}
		});
	}

	public void clearHolderData(RelativeItem item) {
		// Resets the page to the picked item. isFree and hasBuy become false until the new replies
		// set them, and both cover rows are emptied so fillView can refill them. info itself is
		// left as it is and is replaced when infoHandler gets the new reply.
		book_id = item.book_id;
		book_name_info = item.name;
		book_name.setText(item.name);

		buy.setText(R.string.detail_read);

		isFree = false;
		hasBuy = false;
		comments="";
		stars="0";

		book_name.setText(item.name);

		videoBg.setVisibility(View.GONE);
		videoIv.setVisibility(View.GONE);

		icon.setVisibility(View.VISIBLE);
		iconTv.setVisibility(View.VISIBLE);
		icon.setImageResource(R.drawable.cover_default);
		
		author.setText("");
		money.setText("");
		pinlun.setText(getResources().getString(R.string.detail_pl));
		// The labels are reset to their bare prefixes, without values, matching how infoHandler
		// later appends each value to the same resource string.
		time.setText(getResources().getString(R.string.detail_time));
		publisher.setText(getResources().getString(R.string.detail_pubish));
		leibie.setText(getResources().getString(R.string.detail_category));
		
		size_info.setText(getResources().getString(
				R.string.detail_size)
				+ "\t"
				+ getResources()
						.getString(R.string.detail_count));
		
		des.setText("");
		star.setRating(0);

		if (FavoriteManager.getInstance().hasFav(book_id)) {
			fav.setText(R.string.detail_fav_success);
		} else {
			fav.setText(R.string.detail_fav);
		}
		other_buy.removeAllViews();
		author_other.removeAllViews();
	}

	// 去书架：书架中已有该书则直接阅读，没有则返回书架刷新
	public void goToShelf() {
		// Requires info to be non-null, because every field of the item is copied from it. free is
		// 0 for a free book and 1 for a paid one.
		BuyedListItem item = new BuyedListItem();
		item.book_id = info.id;
		item.name = info.name;
		item.author = info.author;
		item.cover = info.cover;
		item.category = info.category;
		item.free = isFree?0:1;
		item.mediaType=info.media_type;
		
		// The item is stored on LogicFace for other screens to read.
		LogicFace.tempItem = item;

		// A position of -1 means the shelf does not hold the book yet. The activity then finishes
		// with result 9000 so the caller refreshes its shelf; otherwise the reader opens directly.
		if (BookShelfManager.getInstance().getAddBookPositon(item.book_id) != -1) {
			HomeActivity.bookShelf.readBook(0, item.book_id);
		} else {
			setResult(9000);// 调到书架重新刷新
			finish();
		}
	}

	public void buyBook() {
		Log.e("pause", "1111111111");
		// The checks run in order. If canBuy is false, a warning is shown. If the book is bought,
		// the user goes to the shelf. Otherwise the user's authorization decides the path. Nothing
		// happens while info is null.
		if (info != null && !info.canBuy) {
			hasClick=false;
			ToastUtil.showShotToast(R.string.detail_buy_warning);
		} else if(info!=null){
			if (hasBuy) {// 直接下载
				hasClick = false;
				goToShelf();
			} else {

				String authorization = FusionCode.user.authorization;
				Log.e("id\t", book_id);
				// With authorization "1", any book is bought directly. With "0", a free book is
				// bought, while a paid book only shows a confirm dialog whose text replaces "#"
				// with the book name, e.g. "#" becomes "X" for a book named X. Any other value
				// sends nothing.
				if (authorization.equals("1")) { // 如果开启了高级权限
					// 调用购买接口
					BuyManager.getInstance().buy(book_id);

				} else if (authorization.equals("0")) { // 如果是没有开启高级权限
					if (!isFree) { // 付费书籍
						String temp = getString(R.string.download_book_toast).replace("#", info.name);
						DialogUtil.confirmDialogDismissString(LogicFace.currentActivity, temp);
						hasClick=false;
					} else {
						BuyManager.getInstance().buy(book_id);
					}
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only the banner ad kept in adView is destroyed. The other ad views are not referenced
		// after they are added.
		if (adView != null) {
			adView.destroy();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back sets result 9002 before the default handling finishes the activity. The caller
			// can tell this apart from the 9000 that goToShelf sets.
			setResult(9002);
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void initAdb(DetailAdItem item) {
		// 1 Google 的广告 3 多盟的广告 4 AdView 的广告
		int type = Integer.parseInt(item.type);
		switch (type) {
		case 1:
			addAdView(type, item.key);
			break;
		case 3:
			addAdView(type, item.key);
			break;
		case 4:
			addAdView(type, item.key);

			break;
		}
	}

	private void addAdView(int type, String key) {
		// Existing children are removed first, so a later ad reply replaces the current ad rather
		// than stacking a second one.
		ad_lay.removeAllViews();
		switch (type) {
		case 1:
			// 添加广告
			AdView google_ad = new AdView(this, AdSize.BANNER, key);
			// The reference is kept so onDestroy can destroy this banner.
			adView = google_ad;
			ad_lay.addView(google_ad);
			google_ad.setAdListener(new AdListener() {
				@Override
				public void onReceiveAd(Ad arg0) {
					ad_lay.invalidate();
				}

				@Override
				public void onPresentScreen(Ad arg0) {
				}

				@Override
				public void onLeaveApplication(Ad arg0) {
				}

				@Override
				public void onFailedToReceiveAd(Ad arg0, AdRequest.ErrorCode arg1) {
				}

				@Override
				public void onDismissScreen(Ad arg0) {
				}
			});

			// 发起一般请求。
			google_ad.loadAd(new AdRequest());
			break;
		case 3:
			DomobAdView domo_ad = new DomobAdView(this);
			// The publisher id is set through a static setter before the view is added to the
			// layout. The 20 passed to setRequestInterval is the library's refresh interval.
			DomobAdManager.setPublisherId(key);
			domo_ad.setRequestInterval(20);
			domo_ad.setKeywords("game");
			ad_lay.addView(domo_ad);
			ad_lay.invalidate();
			break;
		case 4:
			AdViewLayout adViewLayout = new AdViewLayout(this, key);
			ad_lay.addView(adViewLayout);
			ad_lay.invalidate();
			break;
		}
	}

	private boolean fillView(RelativeBookItem data) {
		// Both rows are built the same way. The iterators only count the loop passes, while the
		// items are read by index with get(i) and get(j).
		ArrayList<RelativeItem> others = data.others;
		ArrayList<RelativeItem> recoms = data.recoms;
		Iterator<RelativeItem> it_other = others.iterator();
		Iterator<RelativeItem> it_recoms = recoms.iterator();
		int i = 0, j = 0;

		// When a list is empty, its label and frame are hidden, and the loop below adds nothing.
		if(recoms.size()==0){
			buy_lab.setVisibility(View.GONE);
			buybook_lay.setVisibility(View.GONE);
		}else {
			buy_lab.setVisibility(View.VISIBLE);
			buybook_lay.setVisibility(View.VISIBLE);
		}
		while (it_recoms.hasNext()) {
			it_recoms.next();
			View convertView = inflator.inflate(R.layout.image_list_item, null);
			convertView.setOnClickListener(other_buyListener);
			// The row view carries its list index for the tap listener. The inner ImageView
			// carries the cover URL so the asynchronous callback can find it.
			convertView.setTag(i);

			ImageView img_view = (ImageView) convertView
					.findViewById(R.id.image);
			img_view.setTag(recoms.get(i).cover);
			other_buy.addView(convertView);

			// getBitmap returns a ready bitmap or null. On null the default cover shows until the
			// callback sets the bitmap on whichever view in scr_view is tagged with that URL.
			Bitmap temp = ImageManager.getInstance().getBitmap(
					recoms.get(i).cover, new ImageManager.ImageCallback() {

						@Override
						public void imageLoaded(Bitmap bitmap, String imageUrl) {
							ImageView imageViewByTag = (ImageView) scr_view
									.findViewWithTag(imageUrl);
							if (imageViewByTag != null) {
								imageViewByTag.setImageBitmap(bitmap);
							}
						}
					});
			if (temp != null) {
				img_view.setImageBitmap(temp);
			} else {
				img_view.setImageResource(R.drawable.cover_default);
			}
			i++;
		}

		if(others.size()==0){
			author_lab.setVisibility(View.GONE);
			authorbook_lay.setVisibility(View.GONE);
		}else {
			author_lab.setVisibility(View.VISIBLE);
			authorbook_lay.setVisibility(View.VISIBLE);
		}
		while (it_other.hasNext()) {
			it_other.next();
			View convertView = inflator.inflate(R.layout.image_list_item, null);
			convertView.setOnClickListener(author_otherListener);
			// The index here is j, which points into others, so the author_other row resolves taps
			// against rbi_data.others.
			convertView.setTag(j);

			ImageView img_view = (ImageView) convertView
					.findViewById(R.id.image);
			img_view.setTag(others.get(j).cover);
			author_other.addView(convertView);

			Bitmap temp = ImageManager.getInstance().getBitmap(
					others.get(j).cover, new ImageManager.ImageCallback() {

						@Override
						public void imageLoaded(Bitmap bitmap, String imageUrl) {
							ImageView imageViewByTag = (ImageView) scr_view
									.findViewWithTag(imageUrl);
							if (imageViewByTag != null) {
								imageViewByTag.setImageBitmap(bitmap);
							}
						}
					});
			if (temp != null) {
				img_view.setImageBitmap(temp);
			} else {
				img_view.setImageResource(R.drawable.cover_default);
			}
			j++;
		}
		return true;
	}

	private void executeViewImg(String url) {
		videoIv.setTag(url);
		Bitmap temp = ImageManager.getInstance().getBitmap(url,
				new ImageManager.ImageCallback() {

					@Override
					public void imageLoaded(Bitmap bitmap, String imageUrl) {
						// findViewWithTag checks the view itself and its children, so this search
						// can match only videoIv.
						ImageView imageViewByTag = (ImageView) videoIv.findViewWithTag(imageUrl);
						if (imageViewByTag != null) {
							imageViewByTag.setImageBitmap(bitmap);
						}
					}
				});
		if (temp != null) {
			videoIv.setImageBitmap(temp);
		} else {
			videoIv.setImageResource(R.drawable.cover_default);
		}
	}
	private void executeBookImg(String url) {
		icon.setTag(url);
		Bitmap temp = ImageManager.getInstance().getBitmap(url,
				new ImageManager.ImageCallback() {

					@Override
					public void imageLoaded(Bitmap bitmap, String imageUrl) {
						// This search covers the whole scr_view, so it finds icon by its URL tag,
						// or any other view tagged with the same URL first.
						ImageView imageViewByTag = (ImageView) scr_view
								.findViewWithTag(imageUrl);
						if (imageViewByTag != null) {
							imageViewByTag.setImageBitmap(bitmap);
						}
					}
				});
		if (temp != null) {
			icon.setImageBitmap(temp);
		} else {
			icon.setImageResource(R.drawable.cover_default);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		//通知SavePower的存储程序部分启动
		super.onSaveInstanceState(outState);
		// SavePower runs after super so it writes into the same bundle. A non-null bundle on
		// recreation is what makes onCreate finish the activity.
		SavePower.getInstance().SaveActivity(outState,true);
	}
}
