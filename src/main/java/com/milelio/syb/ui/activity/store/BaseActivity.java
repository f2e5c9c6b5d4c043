/*
 * Base store activity that builds and drives a book detail panel shared by several store screens.
 * The ViewHolder binds the views inside `detail`, and the initHolderData and clearHolderData
 * overloads reset them when a book is chosen or left. A set of Handlers receives replies from
 * singleton managers (book info, related books, buy record, purchase, timestamp, favorites, login,
 * and the OA token/OA/OA-login chain). Each handler updates the panel and the global state kept in
 * FusionCode and LogicFace. Store handlers are re-registered on every onResume, so replies reach
 * the resumed activity. Subclasses must set `detail` and call initHolder before any reply or click
 * touches detail_holder.
 */
package com.milelio.syb.ui.activity.store;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources.NotFoundException;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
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
import com.flurry.android.FlurryAgent;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdRequest.ErrorCode;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.milelio.syb.R;
import com.milelio.syb.logic.FusionCode;
import com.milelio.syb.logic.LogicFace;
import com.milelio.syb.logic.bookshelf.BookShelfLogic;
import com.milelio.syb.logic.bookshelf.BookShelfManager;
import com.milelio.syb.logic.bookstore.AdvManager;
import com.milelio.syb.logic.bookstore.BookInfoManager;
import com.milelio.syb.logic.bookstore.BuyManager;
import com.milelio.syb.logic.bookstore.BuyRecordManager;
import com.milelio.syb.logic.bookstore.FavoriteManager;
import com.milelio.syb.logic.bookstore.GetBuyManager;
import com.milelio.syb.logic.bookstore.GetTimestampManager;
import com.milelio.syb.logic.bookstore.LoginManager;
import com.milelio.syb.logic.bookstore.RelativeBookManager;
import com.milelio.syb.logic.bookstore.SortManager;
import com.milelio.syb.logic.download.TryBookLogic;
import com.milelio.syb.logic.img.ImageManager;
import com.milelio.syb.logic.img.ImageManager.ImageCallback;
import com.milelio.syb.logic.model.MyBookNode;
import com.milelio.syb.logic.model.store.BookInfo;
import com.milelio.syb.logic.model.store.BookListItem;
import com.milelio.syb.logic.model.store.BuyedListItem;
import com.milelio.syb.logic.model.store.DetailAdItem;
import com.milelio.syb.logic.model.store.Oa;
import com.milelio.syb.logic.model.store.RelativeBookItem;
import com.milelio.syb.logic.model.store.RelativeItem;
import com.milelio.syb.logic.model.store.SortItem;
import com.milelio.syb.logic.model.store.User;
import com.milelio.syb.logic.oa.OaLoginManager;
import com.milelio.syb.logic.oa.OaManager;
import com.milelio.syb.logic.oa.TokenManager;
import com.milelio.syb.logic.setting.SettingManager;
import com.milelio.syb.logic.upload.UploadManager;
import com.milelio.syb.logic.user.FavInfo;
import com.milelio.syb.service.http.HttpObservable;
import com.milelio.syb.service.requestImp.SendMailRequest;
import com.milelio.syb.service.requestImp.book.DoHitRequest;
import com.milelio.syb.service.requestImp.report.ReportActiveUserRequest;
import com.milelio.syb.ui.activity.BookActivity;
import com.milelio.syb.ui.activity.HomeActivity;
import com.milelio.syb.ui.activity.account.AccountActivity;
import com.milelio.syb.ui.activity.account.RegistActivity;
import com.milelio.syb.ui.activity.dialog.AccountDialog;
import com.milelio.syb.ui.activity.dialog.AccountDialogListener;
import com.milelio.syb.ui.activity.dialog.BatDownloadDialog;
import com.milelio.syb.ui.activity.dialog.BatDownloadDialogListener;
import com.milelio.syb.ui.activity.dialog.LoginDialog;
import com.milelio.syb.ui.activity.dialog.LoginDialogListener;
import com.milelio.syb.ui.activity.dialog.UnActivateDialog;
import com.milelio.syb.ui.activity.dialog.UnActivateDialogListener;
import com.milelio.syb.ui.activity.more.FeedBackActivity;
import com.milelio.syb.ui.activity.more.ProductActivity;
import com.milelio.syb.ui.activity.store.book.CommentActivity;
import com.milelio.syb.ui.adapter.BookItemAdapter;
import com.milelio.syb.ui.adapter.BuyedItemAdapter;
import com.milelio.syb.ui.adapter.SortItemAdapter;
import com.milelio.syb.util.DES;
import com.milelio.syb.util.DialogUtil;
import com.milelio.syb.util.MyEncode;
import com.milelio.syb.util.ToastUtil;
import com.milelio.syb.util.Util;
import com.milelio.syb.util.json.JSONException;
import com.milelio.syb.util.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * 存放书城图书详情，以及相关信息
 */
@SuppressLint("HandlerLeak")
public class BaseActivity extends Activity 
implements LoginDialogListener
,AccountDialogListener
,OnScrollListener
,UnActivateDialogListener
,BatDownloadDialogListener {

	/**
	 * Every new detail load scrolls this to the top (infoHandler and the related-book listeners),
	 * with no null check, so subclasses must assign it before a detail is shown.
	 */
	protected ScrollView scrollView;
	/**
	 * Rebuilt on every showLoginDialog call. onLoginClick and onRegistClick dismiss it unguarded,
	 * so those callbacks require a dialog to have been shown first.
	 */
	private LoginDialog loginDialog = null;
	/**
	 * Created on first use in showLookDialog and reused afterwards. onExitClick and onLookClick
	 * dismiss it, so the dialog must exist when they fire.
	 */
	private AccountDialog accountDialog =null;
	/**
	 * Created by loginHandler when the parsed user has no user_id, and dismissed by
	 * onActivateClick.
	 */
	private UnActivateDialog activateDialog = null;
	/**
	 * Built lazily with the item count it was given. onDowload sets it back to null, so the next
	 * showDownloadDialog builds a new dialog with the new count instead of reusing the old one.
	 */
	public BatDownloadDialog downloadDialog = null ;
	/**
	 * Obtained in onCreate and used only by fillView to inflate one row per related book.
	 */
	private LayoutInflater inflator;
	/**
	 * Root of the detail panel: ViewHolder looks up every child here, and the image callbacks
	 * search it by URL tag to find the view to update.
	 */
	protected RelativeLayout detail;
	/**
	 * Depth of nested views. onKeyDown calls backView while it is above 0, and backView decrements
	 * it first; SortActivity then uses the new value as the list level string.
	 */
	protected int lay_index;
	protected String money;
	protected String author;
	/**
	 * An empty string means no book is shown. Both login handlers test it to decide whether to ask
	 * BuyRecordManager for the buy status.
	 */
	protected String book_id = "";
	protected String comments = "";
	/**
	 * Kept as a string but passed to Float.parseFloat in initHolderData, so it must hold a number
	 * such as "0" or "4.5".
	 */
	protected String stars = "0";
	protected String book_name= "";
	protected boolean item_clicked;
	/**
	 * Set from ecoin == "0". It picks the 0/1 price flag in goToShelf, decides whether
	 * CommentActivity may send, and decides whether logged-in paid books are blocked in buyBook.
	 */
	private boolean isFree;
	/**
	 * True when the purchase record says bought or the shelf id list contains the book. buyBook
	 * then skips the purchase and goes straight to goToShelf.
	 */
	private boolean hasBuy;
    /**
     * When true, onResume skips every handler registration and label update.
     */
    protected boolean isKilled ;
    public boolean isEnd;
	// 获取详情页的广告数据标识
	protected boolean hasGetDetailAd;
	/**
	 * Only the first non-null adapter, checked in the order refresh, sort, product, is driven by
	 * onScrollStateChanged.
	 */
	protected BookItemAdapter refreshAdapter;
	protected SortItemAdapter sort_refreshAdapter;
	protected BuyedItemAdapter product_refreshAdapter;
    // 是否当前分类到底
    public boolean isSortNoFreeEnd=false;
    public boolean isSortFreeEnd =false;
    public boolean isSortLeftList = true;

	/**
	 * Opens an analytics session for this activity; onStop closes it, so the two calls stay paired
	 * per visible period.
	 */
	protected void onStart() {
		super.onStart();
		/* 1-0初始化Flurry，开始会话 */
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	protected void onStop() {
		super.onStop();
		/* 2-0结束会话 */
		FlurryAgent.onEndSession(this);
	}

	/**
	 * Raised by buyFromTryHandler. The next onResume runs buyBook() once and clears it, so a
	 * purchase asked for from another screen resumes here.
	 */
	private boolean buyBook = false;

	/**
	 * Purchase entry point. It does nothing until info is loaded, rejects books whose canBuy is
	 * false, and sends owned books straight to the shelf. Otherwise login state decides:
	 * logged-out users get the login dialog, and logged-in users are checked by the authorization
	 * value.
	 */
	public void buyBook() {
		if (info != null && !info.canBuy) {
			hasClick = false;
			ToastUtil.showShotToast(R.string.detail_buy_warning);
			return;
		}
		if (info != null) {
			LogicFace.getInstance().hasNobook = false;
			if (hasBuy) {
				hasClick = false;
				goToShelf();
				return;
			}
			// When this activity sits inside BillboardActivity, HomeActivity is the grandparent;
			// otherwise it is the direct parent. The same lookup recurs in onKeyDown,
			// showChoiceDialog and goToShelf.
			HomeActivity parent;
			if (getParent() instanceof BillboardActivity) {
				parent = (HomeActivity) getParent().getParent();
			} else {
				parent = (HomeActivity) getParent();
			}
			if (FusionCode.hasLogin) {
				// Authorization "1" goes to the shelf whatever the price. "0" lets only free books
				// through; for paid books every '#' in download_book_toast is replaced by
				// book_name and shown in a dialog. Other values fall through with no action.
				String authorization = FusionCode.user.authorization;
				if (authorization.equals("1")) {
					goToShelf();
				} else if (authorization.equals("0")) {
					if (!isFree) {
						String temp = getString(R.string.download_book_toast);
						temp = temp.replace("#", book_name);
						DialogUtil.confirmDialogDismissString(
								LogicFace.currentActivity, temp);
						hasClick = false;
					} else {
						goToShelf();
					}
				}
			} else { // 未登录，则登录或注册
				hasClick = false;
				showLoginDialog(parent);
			}
			return;
		}
	}

	/**
	 * The three OA handlers are registered once here, while the store handlers are re-registered
	 * on each onResume.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		TokenManager.getInstance().registerHandler(handler);
		OaManager.getInstance().registerHandler(aohandle);
		OaLoginManager.getInstance().registerHandler(aologin);
	}

	protected void onResume() {
		super.onResume();
        // Cleared on every resume. A ProductActivity that wants a login notice must set it again
        // after this runs.
        loginToProductHandler=null;
        if(!isKilled){
			// 试读后需要购买时，重新执行购买
			if (buyBook) {
				buyBook();
				buyBook = false;
			}
			// Only SortActivity keeps LogicFace.isFromBook across a resume.
			if (!(this instanceof SortActivity)) {
				LogicFace.isFromBook = false;
			}
			// The first resumed activity with these buttons publishes them on LogicFace; later
			// activities do not overwrite a non-null value.
			if (LogicFace.account_btn == null) {
				LogicFace.account_btn = account;
			}
			if (LogicFace.freeAccount_btn == null) {
				LogicFace.freeAccount_btn = freeAccount;
			}
			// Stored on the LogicFace singleton so other screens can start a try-read or request a
			// buy-after-try that runs on this activity's handlers.
			LogicFace.getInstance().buyFromTryHandler = buyFromTryHandler;
			LogicFace.getInstance().setTryHandler = setTryHandler;
			// Registered on each resume so manager replies go to the activity now in front, not to
			// one that was paused.
			LoginManager.getInstance().registerHandler(loginHandler);
			BookInfoManager.getInstance().registerHandler(infoHandler);
			RelativeBookManager.getInstance().registerHandler(relativeHandler);
			BuyRecordManager.getInstance().registerHandler(buyRecordHandler);
			BuyManager.getInstance().registerHandler(buyHandler);
			GetTimestampManager.getInstance().registerHandler(dateHandler);
			// Shows the email when logged in, otherwise the login label, so the button reflects
			// logins or logouts made on another screen.
			if (account != null) {
				if (FusionCode.hasLogin) {
					account.setText(FusionCode.user.email);
				} else {
					account.setText(R.string.login);
				}
			}
		}
		
	}

	/**
	 * 根据广告类型加载详情页广告
	 * 
	 * @param item
	 *            item
	 */
	protected void initAdb(DetailAdItem item) {
		// Integer.parseInt throws NumberFormatException for a non-numeric type. Any type other
		// than 1, 3 or 4 adds nothing and leaves ad_lay as it was.
		int type = Integer.parseInt(item.type);
		switch (type) {
		case 1:// Google AdMob
			addAdView(type, item.key);
			break;
		case 3:// Domob
			addAdView(type, item.key);
			break;
		case 4:// AdView
			addAdView(type, item.key);
			break;
		}
	}

	/**
	 * Clears ad_lay first, so at most one ad view from this method is present. It needs
	 * detail_holder to be initialised.
	 */
	private void addAdView(int type, String key) {
		detail_holder.ad_lay.removeAllViews();
		switch (type) {
		case 1:
			// Banner ad view; its listener only invalidates the layout when an ad arrives, and
			// ignores the other events.
			AdView google_ad = new AdView(this, AdSize.BANNER, key);
			detail_holder.ad_lay.addView(google_ad);
			google_ad.setAdListener(new AdListener() {

				public void onReceiveAd(Ad arg0) {
					detail_holder.ad_lay.invalidate();
				}

				public void onPresentScreen(Ad arg0) {

				}

				public void onLeaveApplication(Ad arg0) {

				}

				public void onFailedToReceiveAd(Ad arg0, ErrorCode arg1) {

				}

				public void onDismissScreen(Ad arg0) {

				}
			});
			AdRequest request = new AdRequest();
			google_ad.loadAd(request);
			break;
		case 3:
			// The publisher id is set through a static call on DomobAdManager, and the refresh
			// interval 20 and keyword "game" are fixed.
			DomobAdView domo_ad = new DomobAdView(this);
			DomobAdManager.setPublisherId(key);
			domo_ad.setRequestInterval(20);
			domo_ad.setKeywords("game");
			detail_holder.ad_lay.addView(domo_ad);
			detail_holder.ad_lay.invalidate();
			break;
		case 4:
			// This ad layout receives the key directly in its constructor.
			AdViewLayout adViewLayout = new AdViewLayout(this, key);
			detail_holder.ad_lay.addView(adViewLayout);
			detail_holder.ad_lay.invalidate();
			break;
		}
	}

	protected Button account;
	protected Button freeAccount;

	/**
	 * Passed to DoHitRequest. It has no handleMessage override, so hit replies are ignored.
	 */
	private Handler hander = new Handler();

	/**
	 * Row tags are indexes into rbi_data.recoms, matching fillView, which attaches this listener
	 * to the recoms rows. A tap reloads the panel in place: scroll to top, reset with the item,
	 * then request the detail, hit, buy status and related list for that id. hasClick blocks
	 * further taps until infoHandler clears it.
	 */
	private OnClickListener other_buyListener = new OnClickListener() {

		public void onClick(View v) {
			if (!hasClick) {
				hasClick = true;
				Integer postion = (Integer) v.getTag();
				ArrayList<RelativeItem> others = rbi_data.recoms;
				// The index check guards against a tag from rows built for an older rbi_data that
				// has since been replaced.
				if (postion < others.size()) {
					RelativeItem item = others.get(postion);
					scrollView.scrollTo(0, 0);
					clearHolderData(item);
					BookInfoManager.getInstance().getDetail(item.book_id);
					DoHitRequest req = new DoHitRequest();
					req.setHandler(hander);
					req.getJSONResponse(item.book_id);
					BuyRecordManager.getInstance().getStatus(item.book_id);
					RelativeBookManager.getInstance().getInfo(item.book_id);
				}
			}

		}
	};

	/**
	 * Same flow as other_buyListener, but tags index rbi_data.others, which fillView pairs with
	 * this listener for the author's other books.
	 */
	private OnClickListener author_otherListener = new OnClickListener() {

		public void onClick(View v) {
			if (!hasClick) {
				hasClick = true;
				Integer postion = (Integer) v.getTag();
				ArrayList<RelativeItem> recoms = rbi_data.others;
				if (postion < recoms.size()) {
					RelativeItem item = recoms.get(postion);
					scrollView.scrollTo(0, 0);
					clearHolderData(item);
					BookInfoManager.getInstance().getDetail(item.book_id);
					DoHitRequest req = new DoHitRequest();
					req.setHandler(hander);
					req.getJSONResponse(item.book_id);
					BuyRecordManager.getInstance().getStatus(item.book_id);
					RelativeBookManager.getInstance().getInfo(item.book_id);
				}
			}
		}
	};

	/**
	 * setName runs before each show so a reused dialog reflects the current user.
	 */
	private void showLookDialog() {
		if (accountDialog == null) {
			accountDialog = new AccountDialog(LogicFace.currentActivity,this, R.style.custom_dialog);

		}
		accountDialog.setName();
		accountDialog.show();
	}
	
	/**
	 * A toast appears only when result is "1000" and a data field exists; every other reply is
	 * ignored apart from printing exceptions.
	 */
	private Handler mailhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            Object obj = msg.obj;
            switch (what) {
                case 300: {
                    JSONObject result = (JSONObject) obj;

                    if (result.has("result")) {
                        try {
                            if (result.getString("result").equals("1000")) {
                                if (result.has("data")) {
                                	ToastUtil.showShotToast(R.string.account_email_success);
                                }
                            }
                        } catch (NotFoundException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                    break;
            }
        }
    };
	
    protected void onActivityResult(int request, int result, Intent data) {
        super.onActivityResult(request, result, data);
    }

	/**
	 * Any open login dialog is dismissed before a new one is built with the given context, so this
	 * activity keeps at most one.
	 */
	public void showLoginDialog(Context cx) {
		if (loginDialog != null) {
			loginDialog.dismiss();
		}
		loginDialog = new LoginDialog(cx, this, R.style.custom_dialog);
		loginDialog.show();
	}

	/**
	 * Back handling. Above level 0 it steps back through backView. At level 0 outside
	 * CommentActivity, an ad entry returns to tab1; if the store panel is hidden it is shown
	 * again; otherwise the exit dialog opens. CommentActivity only sets the flags and falls
	 * through to the default back behaviour.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (lay_index > 0) {
				backView();
				return true;
			}
			if (lay_index == 0) {
				if (LogicFace.fromAd && !(this instanceof CommentActivity)) {
					FusionCode.tabHost.setCurrentTabByTag("tab1");
					LogicFace.fromAd = false;
					LogicFace.isFromCommment = false;
					LogicFace.isFromBook = false;
					return true;
				} else if (!(this instanceof CommentActivity)) {
					HomeActivity parent;
					if (getParent() instanceof BillboardActivity) {
						parent = (HomeActivity) getParent().getParent();
					} else {
						parent = (HomeActivity) getParent();
					}
					if (parent.store.getVisibility() == View.INVISIBLE) {
						LogicFace.getInstance().needShowProgress = true;
						parent.shelf.setVisibility(View.INVISIBLE);
						parent.store.setVisibility(View.VISIBLE);
						return true;
					} else {
						parent.showExitDialog();
						return true;
					}
				} else if (this instanceof CommentActivity) {
					LogicFace.isFromCommment = true;
					LogicFace.isFromBook = false;
				}

			}
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}

	@Override
	public void onLoginClick(String name, String pwd) {
		if (Util.check(name, pwd)) {
			FusionCode.isClickLogin = true;
			loginDialog.dismiss();
		}
	}

	@Override
	public void onRegistClick() {
		loginDialog.dismiss();
		Intent it = new Intent();
		it.setClass(this, RegistActivity.class);
		startActivity(it);
	}

	@Override
	public void onExitClick() {
		//清空oa数据
		accountDialog.dismiss();
		// Each edit() is committed on its own, so the token and the islogin flag are written as
		// two separate synchronous writes.
		SharedPreferences sPrefer = getSharedPreferences("oa", 0);
		sPrefer.edit().putString("token", "").commit();
		sPrefer.edit().putBoolean("islogin", false).commit();
		//清空所有数据
		FusionCode.hasLogin =false;
		FusionCode.isClickLogin = false;
		FusionCode.use_id = "00000000";
		FusionCode.user = null;
		LogicFace.collect_date = null;
		account.setText(R.string.login);
		if (freeAccount != null) {
			freeAccount.setText(R.string.login);
		}
		FavoriteManager.getInstance().clear();
		SettingManager.getInstance().removeInfo();
		LogicFace.user_info = null;
		GetBuyManager.getInstance().resetNum();
		// Changes the request id kept on LogicFace for product requests when the user changes.
		LogicFace.getInstance().product_req_id++;
		LogicFace.getInstance().hasNobook = false;
        if(BookShelfManager.getInstance().localBookNodes.size()!=0){
            // Walks from the last index down, so if onFailedTask removes a node, the indexes still
            // to be visited stay valid.
            for(int i= BookShelfManager.getInstance().localBookNodes.size()-1;i>=0;i--){
                MyBookNode bookNode = BookShelfManager.getInstance().localBookNodes.get(i);
                if(bookNode.isDownloading2()){
                    BookShelfManager.getInstance().onFailedTask(bookNode);
                }
            }
        }
		HttpObservable.getInstance().noyifyHttp(2);
		// 登出的时候清除数据
		UploadManager.getInstance().cancle();
	}

	// 查看账户信息
	@Override
	public void onLookClick() {
		accountDialog.dismiss();
		Intent it = new Intent();
		it.setClass(this, AccountActivity.class);
		startActivity(it);
	}

	// 返回上一层界面
	public void backView() {
		lay_index--;
		if (this instanceof RecommActivity) {
			((HomeActivity) getParent()).setSettingVisible(true);
			((HomeActivity) getParent()).setShelfVisible(true);
			// Restores the title bar colour when leaving a RecommActivity detail.
			int color = getResources().getColor(R.color.account_title_bg);
			FusionCode.title_img.setBackgroundColor(color);
			clearHolderData();
			detail.setVisibility(View.INVISIBLE);
			((RecommActivity) this).getContent().setVisibility(View.VISIBLE);
			item_clicked = false;
		}
		if (this instanceof ProductActivity) {
			clearHolderData();
			detail.setVisibility(View.INVISIBLE);
			((ProductActivity) this).getContent().setVisibility(View.VISIBLE);
			((ProductActivity) this).home.setSettingProductVisible(true);
			if (((ProductActivity) this).getData().size() > 0) {
				((ProductActivity) this).setDownBtnVisiable(true);
			}
			item_clicked = false;
		} else if (this instanceof SearchActivity) {
			((HomeActivity) getParent()).setSettingVisible(true);
			((HomeActivity) getParent()).setShelfVisible(true);
			clearHolderData();
			detail.setVisibility(View.INVISIBLE);
			((SearchActivity) this).getContent().setVisibility(View.VISIBLE);
			item_clicked = false;
		} else if (this instanceof SortActivity) {
			// With the detail open, SortActivity closes it and steps the sort stack back.
			// Otherwise it steps back a level and rebuilds: an empty stack after an ad entry
			// reloads LogicFace.sort_id at page "1"; an empty stack otherwise shows the
			// first-level list; else it loads the current id at the new lay_index (for example 3
			// becomes 2, giving "2").
			if (detail.getVisibility() == View.VISIBLE) {
				((HomeActivity) getParent()).setSettingVisible(true);
				((HomeActivity) getParent()).setShelfVisible(true);
				clearHolderData();
				detail.setVisibility(View.INVISIBLE);
				((SortActivity) this).getContent().setVisibility(View.VISIBLE);
				SortManager.getInstance().backward();
			} else {
				SortManager.getInstance().backward();
				if (SortManager.getInstance().getSize() == 0 && LogicFace.fromAd) {
					((SortActivity) this).book_data = null;
					Vector<SortItem> items = SortManager.getInstance().getList(LogicFace.sort_id, "1");
					((SortActivity) this).freshUi(items);
				} else if (SortManager.getInstance().getSize() == 0) {
					((SortActivity) this).book_data = null;
					Vector<SortItem> items = SortManager.getInstance().getFirstList();
					((SortActivity) this).getContent().setVisibility(View.INVISIBLE);
					((SortActivity) this).getFirstLsit().setVisibility(View.VISIBLE);
					if (items != null) {
						((SortActivity) this).freshUi(items);
					}
				} else {
					((SortActivity) this).book_data = null;
					((SortActivity) this).setSortAdapter();
					String id = SortManager.getInstance().getId();
					Vector<SortItem> items = SortManager.getInstance().getList(id, String.valueOf(lay_index));
					((SortActivity) this).getContent().setVisibility(View.INVISIBLE);
					if (items != null) {
						((SortActivity) this).freshUi(items);
					}
				}
			}
		}
	}

	/**
	 * Caches the detail panel's views. Because the constructor reads from `detail`, that field
	 * must be set before initHolder. It also wires the buy, try (view id shidu), fav and comment
	 * listeners, so click handling starts as soon as the holder exists.
	 */
	private class ViewHolder {
        public ImageView icon;
        public ImageView iconTxt;
        public ImageView videoIV;
        public ImageView videoBg;
        public TextView book_name;
		public TextView author;
		public TextView time;
		public TextView publisher;
		public TextView leibie;
		public TextView size_info;
		public TextView money;
		public Button buy;
		public Button fav;
		public TextView des;
		public TextView pinlun;
        public RatingBar star;
        public View to_pinlun;
        public LinearLayout other_buy;
        public LinearLayout author_other;
		public TextView buy_lab;
		public TextView author_lab;
        public LinearLayout ad_lay;
        public RelativeLayout buybook_lay;
        public RelativeLayout authorbook_lay;

		public ViewHolder() {
		    icon = (ImageView) detail.findViewById(R.id.cover);
		    iconTxt = (ImageView) detail.findViewById(R.id.cover_txt);
		    videoIV = (ImageView) detail.findViewById(R.id.video_image_iv);
		    videoBg = (ImageView) detail.findViewById(R.id.video_bg);
			book_name = (TextView) detail.findViewById(R.id.name);
			author = (TextView) detail.findViewById(R.id.author);
			time = (TextView) detail.findViewById(R.id.time);
			publisher = (TextView) detail.findViewById(R.id.publish);
			leibie = (TextView) detail.findViewById(R.id.leibie);
			size_info = (TextView) detail.findViewById(R.id.size);
			money = (TextView) detail.findViewById(R.id.money);
			buy = (Button) detail.findViewById(R.id.buy);
			fav = (Button) detail.findViewById(R.id.fav);
			des = (TextView) detail.findViewById(R.id.desc);
			pinlun = (TextView) detail.findViewById(R.id.pinlun);
            star = (RatingBar) detail.findViewById(R.id.rating);
            to_pinlun = detail.findViewById(R.id.go_pinglun);
			other_buy = (LinearLayout) detail.findViewById(R.id.hor_listview);
            author_other = (LinearLayout) detail.findViewById(R.id.hor_listview_other);
			buy_lab = (TextView) detail.findViewById(R.id.buy_lab);
			author_lab = (TextView) detail.findViewById(R.id.author_lab);
            ad_lay = (LinearLayout) detail.findViewById(R.id.adLayout);
            buybook_lay = (RelativeLayout) detail.findViewById(R.id.buybook_lay);
            authorbook_lay = (RelativeLayout) detail.findViewById(R.id.authorbook_lay);

			buy.setOnClickListener(buyListener);
			detail.findViewById(R.id.shidu).setOnClickListener(tryListener);
			fav.setOnClickListener(favListener);
            to_pinlun.setOnClickListener(pinlunListener);
		}
	}

	/**
	 * Has no hasClick guard; buyBook itself clears hasClick on the paths that end with a toast or
	 * dialog.
	 */
	private OnClickListener buyListener = new OnClickListener() {

		public void onClick(View v) {
			buyBook();
		}
	};

	/**
	 * Single-tap guard shared by the fav, related-book and buy flows. infoHandler, buyHandler and
	 * favHandler clear it when their reply arrives.
	 */
	private boolean hasClick;
	/**
	 * When logged in and not yet a favorite, it calls addFav with favHandler, which clears
	 * hasClick later. If already a favorite it clears the flag at once with no request. If logged
	 * out it opens the login dialog.
	 */
	private OnClickListener favListener = new OnClickListener() {

		public void onClick(View v) {
			if (!hasClick) {
				hasClick = true;
				if (FusionCode.hasLogin) {
					if (!FavoriteManager.getInstance().hasFav(book_id)) {
						FavoriteManager.getInstance().addFav(book_id,
								favHandler);
					}else{
					    hasClick=false;
					}
				}  else {
					hasClick = false;
					showLoginDialog(LogicFace.currentActivity);
				}
			}
		}
	};

	/**
	 * Passes the current id, comment count and stars. canSend is false only for a paid book not
	 * owned; for example isFree false and hasBuy false gives false.
	 */
	private OnClickListener pinlunListener = new OnClickListener() {

		public void onClick(View v) {
			Intent i = new Intent();
			i.setClass(BaseActivity.this, CommentActivity.class);
			i.putExtra("id", book_id);
			i.putExtra("comments", comments);
			i.putExtra("stars", stars);
			if(!isFree && !hasBuy){
				i.putExtra("canSend", false);
			}else{
				i.putExtra("canSend", true);
			}
			startActivity(i);
		}
	};

	/**
	 * Opens the login dialog when logged out, otherwise the account dialog.
	 */
	protected OnClickListener accountListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (!FusionCode.hasLogin) {
				showLoginDialog(LogicFace.currentActivity);
			} else {
				showLookDialog();
			}
		}
	};

	/*
	 * 登录信息的处理句柄
	 */
	protected Handler loginHandler = new Handler() {
		// A user with an id triggers: an active-user report, a timestamp fetch (dateHandler then
		// syncs favorites), settings upload, the login flag, the ProductActivity hook, labels, buy
		// status, and the bought-list fetch. A user without an id gets the activation dialog. A
		// null user resets the label.
		public void handleMessage(Message msg) {
			int what = msg.what;
			Object object = msg.obj;
			switch (what) {
			case 300: {
				User user = LoginManager.getInstance().doLogin(object);
				FusionCode.isClickLogin = false;
				if (user != null) {
					if (user.user_id != null) {

						ReportActiveUserRequest request = new ReportActiveUserRequest();
						request.setHandler(activeUserHandler);
						request.getJSONResponse();

						// 获取时间戳
						GetTimestampManager.getInstance().getDate();
						// 获取用户设置信息
						SettingManager.getInstance().addInfo(LogicFace.user_info);
						FusionCode.hasLogin = true;
						if(loginToProductHandler!=null && BaseActivity.this instanceof ProductActivity){
	                        loginToProductHandler.sendEmptyMessage(0);
	                    }


						// 邮箱可能为null
						if (account != null) {
							if(FusionCode.user.email==null){
								account.setText("");
							}else{
								account.setText(FusionCode.user.email);
							}
						}

						if (freeAccount != null) {
							if(FusionCode.user.email==null){
								freeAccount.setText("");
							}else{
								freeAccount.setText(FusionCode.user.email);
							}
						}
						ToastUtil.showShotToast(R.string.login_success);
						// With a book shown, the progress dialog stays open until buyRecordHandler
						// closes it. With none, it closes here unless ProductActivity registered
						// its hook.
						if (!book_id.equals("")) {
							BuyRecordManager.getInstance().getStatus(book_id);
						} else {
						    if(loginToProductHandler==null){
						        LoginManager.getInstance().closeProgressDialog();
						    }
						}
						
						// 更新已购买书籍列表
						GetBuyManager.getInstance().getTotalData(1, 50,productHandler);
					} else {
						// 2644：账号未激活，可重发激活邮件
						LoginManager.getInstance().closeProgressDialog();
						activateDialog = new UnActivateDialog(LogicFace.currentActivity, BaseActivity.this, R.style.custom_dialog);
						activateDialog.show();
					}
				} else {
					if (account != null) {
						account.setText(R.string.login);
					}
				}
			}
				break;
			// 500 and 520 are handled alike: close progress, clear the click-login flag and show
			// connect_timeout.
			case 500:
			case 520: {
				LoginManager.getInstance().closeProgressDialog();
				FusionCode.isClickLogin = false;
				ToastUtil.showShotToast(R.string.connect_timeout);
			}
				break;
			}
		}
	};
	
    /**
     * 发送请求，空实现
     */
    public void sendRequest(boolean isFreeSort){

    }

    /**
     * 添加当前页数
     */
    public void addPage(boolean isFreeSort){

    }

    /**
     * 已购买但书架上还没有的图书
     */
    private ArrayList<BuyedListItem> result;

	/**
	 * 获取购物列表的处理句柄
	 */
	protected Handler productHandler = new Handler() {
		// An empty list marks hasNobook and tells ProductActivity. A non-empty list is copied into
		// result, minus books whose id already appears in BookShelfManager.myBookId. If any remain
		// while a HomeActivity is current, the batch-download prompt opens with that count. For
		// example, bought A, B, C with B on the shelf gives result [A, C] and a prompt for 2.
		public void handleMessage(Message msg) {
			int what = msg.what;
			Object object = msg.obj;
			switch (what) {
			case 300: {
				ArrayList<BuyedListItem> data = GetBuyManager.getInstance().parseList(object,false);
				if (data != null) {
					if (data.size() == 0) {
						LogicFace.getInstance().hasNobook = true;
						if(BaseActivity.this instanceof ProductActivity){
						    ProductActivity pro = (ProductActivity)BaseActivity.this;
                            pro.executeNoBuy();
						}
					} else {
						// 排除本地已有数据
						List<String> list = BookShelfManager.getInstance().myBookId;
						// 创建已购买的数据的新的集合
						result = new ArrayList<BuyedListItem>();
						result.addAll(data);
						int all_size = data.size();
						int has_size = list.size();
						// The inner loop stops at the first matching shelf id. remove(temp)
						// removes the same object taken from data, which result also holds.
						for (int i = 0; i < all_size; i++) {
							BuyedListItem temp = data.get(i);
							if (has_size > 0) {
								for (int j = 0; j < has_size; j++) {
									String temp_id = list.get(j);
									if (temp.book_id.equals(temp_id)) {
										result.remove(temp);
										break;
									}
								}
							}
						}
						int downloadSize = result.size();
						if (downloadSize > 0) {
							if (LogicFace.currentActivity instanceof HomeActivity) {
								showDownloadDialog(downloadSize);
							}
						}
					}
				}
			}
				break;
			// Failures matter only to ProductActivity, which is told there are no books to show.
			case 500:
			case 520: {
				if(BaseActivity.this instanceof ProductActivity){
                    LogicFace.getInstance().hasNobook = true;
                    ProductActivity pro = (ProductActivity)BaseActivity.this;
                    pro.executeNoBuy();
                }
			}
				break;
			}
		}
	};

	BookInfo info;
	private Handler infoHandler = new Handler() {
		// hasClick and SortActivity.status are reset before the switch, so any reply, success or
		// error, re-enables taps.
		public void handleMessage(Message msg) {
			int what = msg.what;
			Object object = msg.obj;
			hasClick = false;
			if(BaseActivity.this instanceof SortActivity){
				((SortActivity)BaseActivity.this).status =false;
			}
			switch (what) {
			case 300: {
				scrollView.scrollTo(0, 0);
				info = BookInfoManager.getInstance().doInfo(object);
				if (info != null) {
					comments = info.comment_count;
					stars = info.star;
					book_name = info.name;
					
					// Media type "0" shows the book cover views and "1" shows the video views. Any
					// other value leaves the visibility from the last reset.
					if(info.media_type.equals("0")){
					    detail_holder.videoBg.setVisibility(View.GONE);
                        detail_holder.videoIV.setVisibility(View.GONE);
					    detail_holder.icon.setVisibility(View.VISIBLE);
	                    detail_holder.iconTxt.setVisibility(View.VISIBLE);
						executeBookImg(info.cover);
					} else if(info.media_type.equals("1")){//视频
					    detail_holder.videoBg.setVisibility(View.VISIBLE);
	                    detail_holder.videoIV.setVisibility(View.VISIBLE);
	                    detail_holder.icon.setVisibility(View.GONE);
	                    detail_holder.iconTxt.setVisibility(View.GONE);
						executeViewImg(info.cover);
					}
					detail_holder.buy.setVisibility(View.VISIBLE);
					detail_holder.book_name.setText(info.name);
					detail_holder.author.setText(info.author);
					detail_holder.time
							.setText(getResources()
                                    .getString(R.string.detail_time)
                                    + Util.getTime(info.press_date));
					detail_holder.publisher
							.setText(getResources().getString(
									R.string.detail_pubish)
									+ info.company_name);
					detail_holder.leibie
							.setText(getResources().getString(
									R.string.detail_category)
									+ info.category);
					// The size line is hidden when either size or words_count equals "0". A null
					// field skips its own check.
					if (((info.size != null && info.size.equals("0"))) || info.words_count!=null&&(info.words_count.equals("0"))) {
						detail_holder.size_info.setVisibility(View.INVISIBLE);
					} else {
						detail_holder.size_info.setVisibility(View.VISIBLE);
						detail_holder.size_info
								.setText(getResources().getString(
										R.string.detail_size)
										+ info.size
										+ "\t"
										+ getResources().getString(
												R.string.detail_count)
										+ info.words_count);
					}
					// An ecoin of "0" means free. For logged-out users the label is decided here
					// from the shelf list; for logged-in users buyRecordHandler sets it when the
					// purchase status arrives.
					if (info.ecoin.equals("0")) {
						detail_holder.money.setText(FusionCode.FREE);
						isFree = true;
						// 未登录且图书已经下载
						if(!FusionCode.hasLogin && BookShelfManager.getInstance().myBookId.contains(info.id)){
						    hasBuy =true;
							detail_holder.buy.setText(R.string.detail_hasread);
						}
					} else {
						detail_holder.money.setText(info.ecoin + FusionCode.MONEY_UNIT);
						isFree = false;
						if (!FusionCode.hasLogin) {
							if(BookShelfManager.getInstance().myBookId.contains(info.id)){
							    hasBuy =true;
								detail_holder.buy.setText(R.string.detail_hasread);
							}else{
							    detail_holder.buy.setText(R.string.detail_read);
							}
						}
					}
					detail_holder.des.setText(info.intro + "");
					detail_holder.pinlun.setText(info.comment_count+"条评论");
					// Float.parseFloat throws for a non-numeric star string.
					detail_holder.star.setRating(Float.parseFloat(info.star));
					comments = info.comment_count;
					stars = info.star;
				} else {
					detail_holder.buy.setVisibility(View.INVISIBLE);
				}

				// For logged-in users the progress dialog stays open; buyRecordHandler closes
				// BookInfoManager's dialog at the end of its reply.
				if (!FusionCode.hasLogin) {
					BookInfoManager.getInstance().closeProgressDialog();
				} 

				item_clicked=false;
			}
				break;
			case 500:
			case 520: {
				// On failure the buy button is hidden, so no purchase can start for a book whose
				// details never loaded.
				scrollView.scrollTo(0, 0);
				detail_holder.buy.setVisibility(View.INVISIBLE);
				if (!FusionCode.hasLogin) {
					BookInfoManager.getInstance().closeProgressDialog();
				} 
				ToastUtil.showShotToast(R.string.connect_timeout);
				item_clicked=false;
			}
				break;
			}
		}
	};

	/**
	 * Latest related-book reply. The related-row listeners index into it with their row tags.
	 */
	private RelativeBookItem rbi_data;
	private Handler relativeHandler = new Handler() {
		// fillView only appends rows. The reset methods remove the old rows before a new book's
		// related list arrives.
		public void handleMessage(Message msg) {
			int what = msg.what;
			Object object = msg.obj;
			switch (what) {
			case 300: {
				rbi_data = RelativeBookManager.getInstance().doInfo(object);
				if (rbi_data != null) {
					fillView(rbi_data);
				}
			}
				break;
			case 500:
			case 520: {
				ToastUtil.showShotToast(R.string.connect_timeout);
			}
				break;
			}
		}
	};

	private Handler buyRecordHandler = new Handler() {
		// The server's answer sets hasBuy first. When it is false, a book whose id is in myBookId
		// still counts as owned whether free or not, and shows hasread; otherwise the read label.
		public void handleMessage(Message msg) {
			int what = msg.what;
			Object object = msg.obj;
			switch (what) {
			case 300: {
				hasBuy = BuyRecordManager.getInstance().doStatus(object);
				if (hasBuy) {
					detail_holder.buy.setText(R.string.detail_hasread);
				} else {
					if(!isFree){
						if(BookShelfManager.getInstance().myBookId.contains(book_id)){
							hasBuy =true;
							detail_holder.buy.setText(R.string.detail_hasread);
						}else{
							detail_holder.buy.setText(R.string.detail_read);
						}
					}else{
						if(BookShelfManager.getInstance().myBookId.contains(book_id)){
							hasBuy =true;
							detail_holder.buy.setText(R.string.detail_hasread);
						}else{
							detail_holder.buy.setText(R.string.detail_read);
						}
					}
				}
				LoginManager.getInstance().closeProgressDialog();
			}
				break;
			case 500:
			case 520: {
				// On failure the shelf list alone decides ownership, and a timeout toast follows.
				hasBuy =false;
				if(!isFree){
					if(BookShelfManager.getInstance().myBookId.contains(book_id)){
						hasBuy =true;
						detail_holder.buy.setText(R.string.detail_hasread);
					}else{
						detail_holder.buy.setText(R.string.detail_read);
					}
				}else{
					if(BookShelfManager.getInstance().myBookId.contains(book_id)){
						hasBuy =true;
						detail_holder.buy.setText(R.string.detail_hasread);
					}else{
						detail_holder.buy.setText(R.string.detail_read);
					}
				}
				LoginManager.getInstance().closeProgressDialog();
				ToastUtil.showShotToast(R.string.connect_timeout);
			}
				break;
			}
			// Runs after every branch and closes the detail progress that infoHandler left open
			// for logged-in users.
			BookInfoManager.getInstance().closeProgressDialog();
		}
	};

	private Handler buyHandler = new Handler() {
		// A "1000" reply with data is decrypted with DES, using MyEncode.a1() as the key, passed
		// through Util.getServiceInternal, and parsed. The purchase takes effect only if its
		// user_id and book_id match the current user and book. Result codes 2782 and 2780 map to
		// their own toasts.
		public void handleMessage(Message msg) {
			int what = msg.what;
			Object object = msg.obj;
			hasClick = false;
			switch (what) {
			case 300: {
				JSONObject result = (JSONObject) object;
				if (result.has("result")) {
					try {
						if (result.getString("result").equals("1000")) {
							if (result.has("data")) {
								String data = result.getString("data");
								try {
									data = Util
											.getServiceInternal(DES.decryptDES(
													data, MyEncode.a1()));
									JSONObject content = new JSONObject(data);
									if (content != null) {
										String u_id = "";
										if (content.has("user_id")) {
											u_id = content.getString("user_id");
										}
										String b_id = "";
										if (content.has("book_id")) {
											b_id = content.getString("book_id");
										}
										// A missing field stays "" and fails the match. For
										// example, a reply user_id that differs from
										// FusionCode.use_id exits the switch without going to the
										// shelf, and the closing line below still runs.
										if (!u_id.equals(FusionCode.use_id)) {
											break;
										}
										if (!b_id.equals(book_id)) {
											break;
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
									break;
								}

								goToShelf();
								// The label switches to hasread only when the shelf id list
								// already contains the book.
								if(BookShelfManager.getInstance().myBookId.indexOf(info.id)!=-1){
                                    detail_holder.buy.setText(R.string.detail_hasread);
                                    hasBuy = true;
                                }
							}
						} else {
							if (result.getString("result").equals("2782")) {
								ToastUtil
										.showShotToast(R.string.detail_money_less);
							} else if (result.getString("result").equals("2780")) {
								ToastUtil.showShotToast(R.string.detail_hasbuy);
							}
						}
					} catch (NotFoundException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
				break;
			case 500:
			case 520: {
				ToastUtil.showShotToast(R.string.connect_timeout);
			}
				break;
			}
			// Runs after every branch, including the early breaks, so the purchase progress dialog
			// is always closed.
			BuyManager.getInstance().closeProgressDialog();
		}
	};

	private Handler dateHandler = new Handler() {
		// Chooses between a full server fetch and a local reload of favorites. With no stored
		// collect_date it fetches all of them. Otherwise both values are compared as integers: a
		// server date not newer than collect_date (for example 120 vs 150) reloads favorites from
		// the local DB into memory, and a newer one refetches.
		public void handleMessage(Message msg) {
			int what = msg.what;
			Object object = msg.obj;
			switch (what) {
			case 300: {
				LoginManager.getInstance().closeProgressDialog();
				String date = GetTimestampManager.getInstance().doDate(object);
				if (date != null) {
					if (LogicFace.collect_date == null) {
						// 从后台获取所有的收藏
						FavoriteManager.getInstance().getData(updateFavHandler);
					} else {
						if (LogicFace.collect_date != null) {
							int temp1=0;
							int temp2=0;
							// If either value fails to parse, both may stay 0, and 0 <= 0 then
							// picks the local reload.
							try{
							temp1 = Integer.parseInt(date);
							temp2 = Integer.parseInt(LogicFace.collect_date);
							}catch(NumberFormatException e){
								e.printStackTrace();
							}
							if (temp1 <= temp2) { // 比较两个时间戳
								List<FavInfo> temp = FavoriteManager
										.getInstance().getAllFromDb();
								for (FavInfo info : temp) {
									FavoriteManager.getInstance().add(
											info.book_id);
								}
							} else {
								FavoriteManager.getInstance().getData(
										updateFavHandler);
							}
						}
					}
				}

			}
				break;
			case 500:
			case 520: {
				LoginManager.getInstance().closeProgressDialog();
			}
				break;
			}
		}
	};

	private Handler updateFavHandler = new Handler() {
		public void handleMessage(Message msg) {
			int what = msg.what;
			Object object = msg.obj;
			switch (what) {
			case 300: {
				// Both branches close the favorites progress; only 300 parses the list.
				FavoriteManager.getInstance().parseList(object);
				FavoriteManager.getInstance().closeProgressDialog();
			}
				break;
			case 500:
			case 520: {
				FavoriteManager.getInstance().closeProgressDialog();
			}
				break;
			}
		}
	};

	private Handler buyFromTryHandler = new Handler() {
		// Ignores the message content and only raises the flag, so the purchase runs on this
		// activity's next onResume.
		public void handleMessage(Message msg) {
			buyBook = true;
		}
	};

	/**
	 * 试读：0 开始试读（obj 为 BookInfo，试读过的直接打开，否则下载试读本），312、313 安装、解析试读本，
	 * 339 解析完后打开，314 以 from=1 进入阅读，其余为失败
	 */
	private Handler setTryHandler = new Handler() {
		// Holds the id from message 0 between the later steps 339 and 314. A second try started
		// before the first finishes overwrites it.
		private String tryId;

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				BookInfo book = (BookInfo) msg.obj;
				tryId = book.id;
				BookShelfLogic.getInstance().initProgressDialog();
				BookShelfLogic.getInstance().showProgressDialog();
				// A book already tried is loaded from storage; otherwise a try copy is downloaded.
				// This handler is passed as the callback, so install and parse steps post back
				// here.
				if (TryBookLogic.getInstance().isBookTired(tryId)) {
					openTriedBook();
				} else {
					// Passes 1 and 0 where goToShelf passes 0 and the price flag.
					BookShelfLogic.getInstance().startDownloadTask(this, book.id, book.name, book.category,
							book.author, 1, 0, book.cover, book.media_type);
				}
				break;
			case 312:
				BookShelfManager.getInstance().installTry((MyBookNode) msg.obj, this);
				break;
			case 313:
				BookShelfManager.getInstance().parseBookTry((MyBookNode) msg.obj, this);
				break;
			case 339:
				TryBookLogic.getInstance().addTriedData(tryId);
				openTriedBook();
				break;
			case 314:
				BookShelfLogic.getInstance().closeProgressDialog();
				Intent intent = new Intent(LogicFace.currentActivity, BookActivity.class);
				intent.putExtra("from", 1);
				intent.putExtra("bookid", tryId);
				LogicFace.currentActivity.startActivity(intent);
				break;
			case 309:
			case 338:
			case 340:
			case 343:
			case 520:
				BookShelfLogic.getInstance().closeProgressDialog();
				ToastUtil.showShotToast(R.string.book_init_error);
				break;
			}
		}

		// Loads on a new thread. The handler is captured as a final local so loadTriedBook can
		// post results back to the UI thread.
		private void openTriedBook() {
			final Handler handler = this;
			new Thread(new Runnable() {
				public void run() {
					BookShelfLogic.getInstance().loadTriedBook(handler, tryId);
				}
			}).start();
		}
	};

	/**
	 * Does nothing until infoHandler has loaded info, so the try button is inert while details are
	 * pending.
	 */
	private OnClickListener tryListener = new OnClickListener() {

		public void onClick(View v) {
			if (info != null) {
				setTryHandler.obtainMessage(0, info).sendToTarget();
			}
		}
	};

	/**
	 * Receives the active-user report reply and ignores it.
	 */
	private Handler activeUserHandler = new Handler() {
		public void handleMessage(Message msg) {
		}
	};

    /**
     * Set by subclasses. Both login handlers send it an empty message only when this activity is a
     * ProductActivity.
     */
    protected Handler loginToProductHandler=null;
	/**
	 * 来自详情页书的收藏的处理句柄
	 */
	private Handler favHandler = new Handler() {
		// Clears hasClick and closes progress. A "1000" reply with data and a "2861" reply both
		// record the favorite locally and switch the label; other codes change nothing.
		public void handleMessage(Message msg) {
			int what = msg.what;
			Object object = msg.obj;
			hasClick = false;
			switch (what) {
			case 300: {
				FavoriteManager.getInstance().closeProgressDialog();
				JSONObject result = (JSONObject) object;
				Log.e("pause",result.toString());
				if (result.has("result")) {
					try {
						if (result.getString("result").equals("1000")) {
							if (result.has("data")) {
								// 加入本地收藏
								FavoriteManager.getInstance().add(book_id);
								detail_holder.fav
										.setText(R.string.detail_fav_success);
							}
						} else if (result.getString("result").equals("2861")) { // 重复收藏
							FavoriteManager.getInstance().add(book_id);
							detail_holder.fav
									.setText(R.string.detail_fav_success);
						}
					} catch (NotFoundException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
				break;
			case 500:
			case 520: {
				FavoriteManager.getInstance().closeProgressDialog();
				ToastUtil.showShotToast(R.string.connect_timeout);
			}
				break;
			}
		}
	};

	/**
	 * The count is fixed when the dialog is built. Any exception thrown by show() is printed and
	 * swallowed.
	 */
	private void showDownloadDialog(int size) {
		if (downloadDialog == null) {
			downloadDialog = new BatDownloadDialog(
					LogicFace.currentActivity, this, R.style.custom_dialog,size);
		}
		try{
			downloadDialog.show();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Requires result to be non-null, set either by productHandler or resetResult. It lists result
	 * by name with every box pre-checked. On confirm, unchecked items are dropped and each
	 * remaining book starts downloading to the shelf's btDownloadHandler.
	 */
	public void showChoiceDialog() {
	    final int size = result.size();
		final String[] booksName= new String[size];
		final boolean[] checklist=new boolean[size];
		for(int i=size-1;i>=0;i--){
			booksName[i] = result.get(i).name;
			checklist[i]=true;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(
				LogicFace.currentActivity)
				.setTitle(R.string.btn_btdownload_choice)
				.setMultiChoiceItems(booksName, checklist,
						new DialogInterface.OnMultiChoiceClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which, boolean isChecked) {
								checklist[which] = isChecked;
							}
						})
				.setPositiveButton(R.string.account_commit,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Walking from the end keeps each index i aligned with checklist.
								// For example, [A, B, C] with [true, false, true] removes B at i=1
								// and leaves [A, C].
								for(int i=size-1;i>=0;i--){
									if(!checklist[i]){
										BuyedListItem tempBuyedListItem =  result.get(i);
										result.remove(tempBuyedListItem);
									}
								}
								if(result.size()>0){
								    HomeActivity parent;
								    if(getParent() instanceof BillboardActivity){
			                            parent = (HomeActivity)(getParent().getParent());
			                        }else{
			                            parent = (HomeActivity)getParent();
			                        }
								    // 选中的书逐本加入书架下载，由书架的 btDownloadHandler 接着安装、解析
								    for (BuyedListItem item : result) {
								        BookShelfLogic.getInstance().startDownloadTask(HomeActivity.bookShelf.btDownloadHandler,
								                item.book_id, item.name, item.category, item.author, 0, item.free, item.cover, item.mediaType);
								    }
								    // need_jump decides whether to switch to the shelf in store
								    // mode or just show a toast.
								    if (LogicFace.getInstance().need_jump) {
								        parent.store.setVisibility(View.INVISIBLE);
								        parent.shelf.setVisibility(View.VISIBLE);
								        HomeActivity.bookShelf.showYBorLocal(R.id.btn_store_mode);
								    } else {
								        ToastUtil.showShotToast(R.string.shop_download_tip);
								    }
								} 
							}
						})
				.setNegativeButton(R.string.account_cancle,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int whichButton) {
								
							}
						});
		// Not cancelable, so only the two buttons close it. Either one triggers the dismiss
		// listener that resets ProductActivity's switch.
		builder.setCancelable(false);
		AlertDialog dialog = builder.create();
		// 对话框关闭后重置开关
		dialog.setOnDismissListener(new OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				if (BaseActivity.this instanceof ProductActivity) {
					((ProductActivity) BaseActivity.this ).resetSwitch();
				}
			}
		});
		dialog.show();
	}

    /**
     * Requires info to be loaded. A book already on the shelf is opened with readBook. Otherwise
     * it needs a network, starts a download flagged 0 for free or 1 for paid, and then either
     * shows the shelf or a toast.
     */
    public void goToShelf() {
        HomeActivity parent;
        if(getParent() instanceof BillboardActivity){
            parent = (HomeActivity)(getParent().getParent());
        }else{
            parent = (HomeActivity)getParent();
        }
        if (BookShelfManager.getInstance().getAddBookPositon(
                info.id) != -1) {
            HomeActivity.bookShelf.readBook(0, info.id);
        } else {// 下载到书架
            // Without a network it shows the dialog and returns before any download or view
            // switch.
            if (!Util.isNetworkAvailable(LogicFace.currentActivity)) {
                DialogUtil.showNetWorkConfirm(R.string.tip_no_network);
                return;
            } else {
                BookShelfLogic.getInstance().startDownloadTask(HomeActivity.bookShelf.shelfHandler,
                        info.id, info.name,
                        info.category, info.author, 0, (isFree ? 0 : 1),
                        info.cover,info.media_type);
            }
            if (LogicFace.getInstance().need_jump) {
                LogicFace.getInstance().needShowProgress = true;
                parent.store.setVisibility(View.INVISIBLE);
                parent.shelf.setVisibility(View.VISIBLE);
                HomeActivity.bookShelf.showYBorLocal(R.id.btn_store_mode);
            } else {
                ToastUtil.showShotToast(R.string.shop_download_tip);
            }

        }
    }
	/**
	 * Appends one row per recommended book and per author book, tagging each row with its index
	 * and each image with its cover URL. A cached bitmap is used at once, else a default; the
	 * callback later finds the image under `detail` by URL. Each section's label is hidden when
	 * its list is empty. The iterators only count; items are read by index. Always returns true.
	 */
	private boolean fillView(RelativeBookItem data) {
		ArrayList<RelativeItem> others = data.others;
		ArrayList<RelativeItem> recoms = data.recoms;
		Iterator<RelativeItem> it_other = others.iterator();
		Iterator<RelativeItem> it_recoms = recoms.iterator();
		int i = 0, j = 0;
		View convertView;
        if (recoms.size() == 0) {
            detail_holder.buy_lab.setVisibility(View.GONE);
            detail_holder.buybook_lay.setVisibility(View.GONE);
        } else {
            detail_holder.buy_lab.setVisibility(View.VISIBLE);
            detail_holder.buybook_lay.setVisibility(View.VISIBLE);
        }
		while (it_recoms.hasNext()) {
			it_recoms.next();
			convertView = inflator.inflate(R.layout.image_list_item, null);
			convertView.setOnClickListener(other_buyListener);
			convertView.setTag(Integer.valueOf(i));
			ImageView img_view = (ImageView) convertView.findViewById(R.id.image);
			img_view.setTag(recoms.get(i).cover);
			detail_holder.other_buy.addView(convertView);
            Bitmap temp = ImageManager.getInstance().getBitmap(
                    recoms.get(i).cover, new ImageCallback() {

                        @Override
                        public void imageLoaded(Bitmap bitmap, String imageUrl) {
                            // If the rows were removed before loading finished, no view carries
                            // the URL and the bitmap is dropped.
                            ImageView imageViewByTag = (ImageView) detail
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
        if (others.size() == 0) {
            detail_holder.author_lab.setVisibility(View.GONE);
            detail_holder.authorbook_lay.setVisibility(View.GONE);
        } else {
            detail_holder.author_lab.setVisibility(View.VISIBLE);
            detail_holder.authorbook_lay.setVisibility(View.VISIBLE);
        }
		while (it_other.hasNext()) {
			it_other.next();
			convertView = inflator.inflate(R.layout.image_list_item, null);
			convertView.setOnClickListener(author_otherListener);
			convertView.setTag(Integer.valueOf(j));
			ImageView img_view = (ImageView) convertView.findViewById(R.id.image);
			img_view.setTag(others.get(j).cover);
			detail_holder.author_other.addView(convertView);
            Bitmap temp = ImageManager.getInstance().getBitmap(
                    others.get(j).cover, new ImageCallback() {

                        @Override
                        public void imageLoaded(Bitmap bitmap, String imageUrl) {
                            ImageView imageViewByTag = (ImageView) detail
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

    /**
     * Tags the video image with the URL so the async callback finds it under `detail`. A cached
     * bitmap is shown immediately, else the default cover.
     */
    private void executeViewImg(String url) {
        detail_holder.videoIV.setTag(url);
        Bitmap temp = ImageManager.getInstance().getBitmap(url, new ImageCallback() {
            @Override
            public void imageLoaded(Bitmap bitmap, String imageUrl) {
                ImageView imageViewByTag = (ImageView) detail.findViewWithTag(imageUrl);
                if (imageViewByTag != null) {
                    imageViewByTag.setImageBitmap(bitmap);
                }

            }
        });
        if (temp != null) {
            detail_holder.videoIV.setImageBitmap(temp);
        } else {
            detail_holder.videoIV.setImageResource(R.drawable.cover_default);
        }
    }

    /**
     * Same pattern as executeViewImg, but for the book cover view.
     */
    private void executeBookImg(String url){
        detail_holder.icon.setTag(url);
        Bitmap temp = ImageManager.getInstance().getBitmap(url, new ImageCallback() {
            @Override
            public void imageLoaded(Bitmap bitmap, String imageUrl) {
                ImageView imageViewByTag = (ImageView) detail.findViewWithTag(imageUrl);
                if (imageViewByTag != null) {
                    imageViewByTag.setImageBitmap(bitmap);
                }

            }
        });
        if (temp != null) {
            detail_holder.icon.setImageBitmap(temp);
        } else {
            detail_holder.icon.setImageResource(R.drawable.cover_default);
        }
    }

	/**
	 * Stays null until initHolder; every handler that fills the panel dereferences it.
	 */
	private ViewHolder detail_holder;

	/**
	 * Must run after `detail` is assigned, because ViewHolder reads all its views from it.
	 */
	public void initHolder() {
		detail_holder = new ViewHolder();
	}

	/**
	 * Pre-fills the panel from a list item while the detail request is pending. info is cleared,
	 * so buy and try do nothing until infoHandler sets it. item.star must parse as a float.
	 */
	public void initHolderData(BookListItem item){
        info = null;
        book_id = item.book_id;
        book_name = item.name;
        comments =item.comment_count;
        stars = item.star;
        detail_holder.book_name.setText(item.name);
        detail_holder.author.setText(item.author);
        detail_holder.money.setText("");
        detail_holder.pinlun.setText(comments+"条评论");
        detail_holder.star.setRating(Float.parseFloat(stars));
        if (FavoriteManager.getInstance().hasFav(book_id)) {
            detail_holder.fav.setText(R.string.detail_fav_success);
        } else {
            detail_holder.fav.setText(R.string.detail_fav);
        }
        if(item.ecoin.equals("0")){
            isFree =true;
            detail_holder.buy.setText(R.string.detail_read);
        }else{
            isFree =false;
            detail_holder.buy.setText(R.string.detail_read);
        }
	}
	
	/**
	 * Used for bought books: it marks the book as owned and shows the hasread label. The comment
	 * count and stars are reset because the bought item carries neither.
	 */
	public void initHolderData(BuyedListItem item) {
		info = null;
		book_id = item.book_id;
		book_name = item.name;
		detail_holder.book_name.setText(item.name);
		detail_holder.author.setText(item.author);
		detail_holder.money.setText("");
		comments = "";
		stars = "0";
		detail_holder.pinlun.setText(getResources().getString(R.string.detail_pl));
		detail_holder.star.setRating(0);
		if (FavoriteManager.getInstance().hasFav(book_id)) {
			detail_holder.fav.setText(R.string.detail_fav_success);
		} else {
			detail_holder.fav.setText(R.string.detail_fav);
		}
		detail_holder.buy.setText(R.string.detail_hasread);
		if(item.ecoin.equals("0")){
		    isFree =true;
		}else{
		    isFree =false;
		}
		hasBuy =true;
	}

	/**
	 * Blanks every field but keeps book_id, so the favorite label still matches the current id.
	 * The null check lets this run before the related-list rows exist.
	 */
	public void initHolderData() {
		info = null;
		comments = "";
		stars = "0";
		isFree = false;
		hasBuy =false;
		detail_holder.book_name.setText("");
		detail_holder.author.setText("");
        detail_holder.money.setText("");
        detail_holder.pinlun.setText(getResources().getString(R.string.detail_pl));
        detail_holder.star.setRating(0);
        detail_holder.leibie.setText(getResources().getString(
                R.string.detail_category));
        detail_holder.size_info.setText(getResources().getString(
                R.string.detail_size)
                + "\t"
                + getResources().getString(R.string.detail_count));
        detail_holder.des.setText("");
        detail_holder.videoBg.setVisibility(View.GONE);
        detail_holder.videoIV.setVisibility(View.GONE);
        detail_holder.icon.setVisibility(View.VISIBLE);
        detail_holder.iconTxt.setVisibility(View.VISIBLE);
        detail_holder.icon.setImageResource(R.drawable.cover_default);
        detail_holder.time.setText(getResources()
                .getString(R.string.detail_time));
        detail_holder.publisher.setText(getResources().getString(
                R.string.detail_pubish));
        if (FavoriteManager.getInstance().hasFav(book_id)) {
            detail_holder.fav.setText(R.string.detail_fav_success);
        } else {
            detail_holder.fav.setText(R.string.detail_fav);
        }
        if(detail_holder.other_buy!=null&&detail_holder.author_other!=null){
            detail_holder.other_buy.removeAllViews();
            detail_holder.author_other.removeAllViews();
        }
	}

	/**
	 * Switches to a related book before its detail arrives. It removes the old related rows,
	 * because fillView only appends.
	 */
	public void clearHolderData(RelativeItem item) {
		book_id = item.book_id;
		book_name = item.name;
		comments = "";
		stars = "0";
		isFree = false;
		hasBuy = false;
		detail_holder.book_name.setText(item.name);
		detail_holder.videoBg.setVisibility(View.GONE);
        detail_holder.videoIV.setVisibility(View.GONE);
        detail_holder.icon.setVisibility(View.VISIBLE);
        detail_holder.iconTxt.setVisibility(View.VISIBLE);
        detail_holder.icon.setImageResource(R.drawable.cover_default);
		detail_holder.author.setText("");
		detail_holder.money.setText("");
		detail_holder.pinlun.setText(getResources().getString(R.string.detail_pl));
        detail_holder.time.setText(getResources()
                .getString(R.string.detail_time));
        detail_holder.publisher.setText(getResources().getString(
                R.string.detail_pubish));
		detail_holder.leibie.setText(getResources().getString(
				R.string.detail_category));
		detail_holder.size_info.setText(getResources().getString(
				R.string.detail_size)
				+ "\t"
				+ getResources().getString(R.string.detail_count));
		detail_holder.des.setText("");
		detail_holder.star.setRating(0);
		detail_holder.buy.setText(R.string.detail_read);
		if (FavoriteManager.getInstance().hasFav(book_id)) {
			detail_holder.fav.setText(R.string.detail_fav_success);
		} else {
			detail_holder.fav.setText(R.string.detail_fav);
		}
		detail_holder.other_buy.removeAllViews();
		detail_holder.author_other.removeAllViews();
	}

	/**
	 * Setting book_id to "" tells the login handlers no book is shown. info, comments and stars
	 * keep their last values.
	 */
	public void clearHolderData() {
		book_id = "";
		isFree = false;
		hasBuy = false;
		detail_holder.book_name.setText("");
		detail_holder.videoBg.setVisibility(View.GONE);
        detail_holder.videoIV.setVisibility(View.GONE);
        detail_holder.icon.setVisibility(View.VISIBLE);
        detail_holder.iconTxt.setVisibility(View.VISIBLE);
        detail_holder.icon.setImageResource(R.drawable.cover_default);
		detail_holder.author.setText("");
		detail_holder.money.setText("");
		detail_holder.pinlun.setText(getResources().getString(R.string.detail_pl));
        detail_holder.time.setText(getResources()
                .getString(R.string.detail_time));
        detail_holder.publisher.setText(getResources().getString(
                R.string.detail_pubish));
		detail_holder.leibie.setText(getResources().getString(
				R.string.detail_category));
		detail_holder.size_info.setText(getResources().getString(
				R.string.detail_size)
				+ "\t"
				+ getResources().getString(R.string.detail_count));
		detail_holder.des.setText("");
		detail_holder.star.setRating(0);
		detail_holder.fav.setText(R.string.detail_fav);
		detail_holder.other_buy.removeAllViews();
		detail_holder.author_other.removeAllViews();
	}

	/*
	 * 退出激活
	 */
	@Override
	public void onActivateClick(boolean exitValue) {
		if (exitValue) {
			activateDialog.dismiss();
		} else {
			activateDialog.dismiss();
			SendMailRequest sendMail = new SendMailRequest();
			sendMail.setHandler(mailhandler);
			sendMail.getJSONResponse(LogicFace.user_info.name);
		}
	}

	/*
	 * 批量下载
	 */
	@Override
	public void onDowload(boolean exitValue) {
		if (exitValue) {
			if (downloadDialog != null) {
				downloadDialog.dismiss();
				downloadDialog = null;
			}
			showChoiceDialog();
		} else {
			if (downloadDialog != null) {
				downloadDialog.dismiss();
				downloadDialog = null;
			}
		}
	}

	/**
	 * 以下为OA相关处理
	 */
	Handler handler = new Handler() {
		// First step of the OA chain: a non-empty token is saved under "oa" and sent to OaManager,
		// whose reply reaches aohandle. A JSONException leaves the token "" and stops the chain.
		// Error toasts appear only while FeedBackActivity is the toast activity.
		public void handleMessage(Message msg) {
			int what = msg.what;
			Object obj = msg.obj;
			switch (what) {
			case 300: {
				TokenManager.getInstance().closeProgressDialog();
				String access_token = "";
				try {
					access_token = TokenManager.getInstance().doToken(
							msg.obj.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (!access_token.equals("")) {
					SharedPreferences sPrefer = BaseActivity.this.getSharedPreferences(
							"oa", 0);
					sPrefer.edit().putString("token", access_token).commit();
					OaManager.getInstance().sendMessage(access_token, false);
				}
			}
				break;
			case 500:
			case 520: {
				TokenManager.getInstance().closeProgressDialog();
				if (LogicFace.activityForToastShow instanceof FeedBackActivity) {
					ToastUtil.showShotToast(R.string.connect_timeout);
				}
			}
				break;
			}
		}
	};

	// OA 信息处理
	Handler aohandle = new Handler() {
		// Second step: progress is closed first, then a parsed Oa with a non-empty id goes to
		// OaLoginManager, whose reply reaches aologin. A parse failure leaves a fresh Oa object.
		public void handleMessage(Message msg) {
			OaManager.getInstance().closeProgressDialog();
			int what = msg.what;
			Object object = msg.obj;
			switch (what) {
			case 300: {
				Oa oa = new Oa();
				try {
					oa = OaManager.getInstance().doOa(object.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (!oa.id.equals("")) {
					Log.e("oa", oa.id);
					OaLoginManager.getInstance().sendMessage(oa);
				}
			}

				break;
			case 500:
			case 520: {
				if (LogicFace.activityForToastShow instanceof FeedBackActivity) {
					ToastUtil.showShotToast(R.string.connect_timeout);
				}
			}
				break;
			}
		}
	};

	// OA 登录结果处理
	Handler aologin = new Handler() {
		// Final step: the same post-login sequence as loginHandler. A user without user_id
		// produces no dialog, and error toasts appear only on the feedback screen.
		public void handleMessage(Message msg) {
			OaLoginManager.getInstance().closeProgressDialog();
			int what = msg.what;
			Object object = msg.obj;
			Log.e("pause", msg.obj.toString() + "------");
			switch (what) {
			case 300: {
				User user = OaLoginManager.getInstance().doLogin(object);
				FusionCode.isClickLogin = false;
				if (user != null) {
					if (user.user_id != null) {

						ReportActiveUserRequest request = new ReportActiveUserRequest();
						request.setHandler(activeUserHandler);
						request.getJSONResponse();

						// 获取时间戳
						GetTimestampManager.getInstance().getDate();
						// 获取用户设置信息
						SettingManager.getInstance().addInfo(LogicFace.user_info);
						FusionCode.hasLogin = true;
                        if(loginToProductHandler!=null && BaseActivity.this instanceof ProductActivity){
                            loginToProductHandler.sendEmptyMessage(0);
                        }
						

						if (account != null) {
							if(FusionCode.user.email == null){
								account.setText("");
							}else{
							account.setText(FusionCode.user.email);
							}
						}

						if (freeAccount != null) {
							if(FusionCode.user.email==null){
								freeAccount.setText("");
							}else{
								freeAccount.setText(FusionCode.user.email);
							}
						}
						ToastUtil.showShotToast(R.string.login_success);
						if (!book_id.equals("")) {
							BuyRecordManager.getInstance().getStatus(book_id);
						} else {
                            if(loginToProductHandler==null){
                                LoginManager.getInstance().closeProgressDialog();
                            }
						}
						// 更新已购买书籍列表
						GetBuyManager.getInstance().getTotalData(1, 50,productHandler);

					}
				} else {
					if (account != null) {
						account.setText(R.string.login);
					}
				}
				}
				break;
			case 500:
			case 520: {
				if (LogicFace.activityForToastShow instanceof FeedBackActivity) {
					ToastUtil.showShotToast(R.string.connect_timeout);
				}
			}
				break;
			}
		}
	};
    /**
     * INVISIBLE keeps the ad area's space in the layout.
     */
    public void showOrHideAd(boolean isShow){
        if(isShow){
            detail_holder.ad_lay.setVisibility(View.VISIBLE);
        }else{
            detail_holder.ad_lay.setVisibility(View.INVISIBLE);
        }
    }
	
	// 详情页广告信息处理
	protected Handler detailAdHandler = new Handler() {
		// The 300 branch breaks inside its block; the ad loads only when parsing returns an item.
		public void handleMessage(Message msg) {
			int what = msg.what;
			Object object = msg.obj;
			switch (what) {
			case 300: {
				hasGetDetailAd = true;
				DetailAdItem temp = AdvManager.getInstance()
						.parseBookDetailAd(object);
				if (temp != null) {
					initAdb(temp);
				}
				break;

			}
			case 500:
			case 520: {
				hasGetDetailAd = false;
			} 
				break;
			}
		}
	};

    /**
     * Replaces the contents of result, creating the list if needed, so showChoiceDialog can work
     * on a caller-supplied selection.
     */
    public void resetResult(ArrayList<BuyedListItem> right_data){
        if(result ==null){
            result =  new ArrayList<BuyedListItem>();
        }
        result.clear();
        result.addAll(right_data);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if(scrollState == OnScrollListener.SCROLL_STATE_IDLE ){
            if(refreshAdapter!=null){
                refreshAdapter.setImgStatus(true);
                refreshAdapter.notifyDataSetChanged();
            }else if(sort_refreshAdapter!=null){
                sort_refreshAdapter.setImgStatus(true);
                sort_refreshAdapter.notifyDataSetChanged();
            }else if(product_refreshAdapter!=null){
                product_refreshAdapter.setImgStatus(true);
                product_refreshAdapter.notifyDataSetChanged();
            }
        }else{
            if(refreshAdapter!=null){
                refreshAdapter.setImgStatus(false);
            }else if(sort_refreshAdapter!=null){
                sort_refreshAdapter.setImgStatus(false);
            }else if(product_refreshAdapter!=null){
                product_refreshAdapter.setImgStatus(false);
            }
        }
    }

}
