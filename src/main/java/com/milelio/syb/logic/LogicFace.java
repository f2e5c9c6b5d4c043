/*
 * Holds the singleton plus a large set of static fields that activities read and write directly,
 * and the startup routine that fills them. init runs once on a background thread. It reads
 * preferences and resources, measures the screen and settles a persistent device id. It then
 * creates the storage folders and database tables, installs the help book on first start, loads
 * the bookshelf, restores the signed-in account and reads shop settings. The path helpers build
 * file locations from FusionCode.SD_PATH and a book id, so they give final paths only after init
 * has reset SD_PATH. startTipsTimer depends on the tip_index value that init loads.
 */
package com.milelio.syb.logic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.milelio.syb.R;
import com.milelio.syb.logic.bookshelf.BookShelfDBHelper;
import com.milelio.syb.logic.bookshelf.BookShelfLogic;
import com.milelio.syb.logic.bookshelf.BookShelfManager;
import com.milelio.syb.logic.bookstore.DownloadCountManager;
import com.milelio.syb.logic.bookstore.RechargeManager;
import com.milelio.syb.logic.bookstore.setting.ShopSetInfo;
import com.milelio.syb.logic.model.MyBookNode;
import com.milelio.syb.logic.model.store.BuyedListItem;
import com.milelio.syb.logic.setting.SettingManager;
import com.milelio.syb.logic.user.ThiPartyDBHelper;
import com.milelio.syb.logic.user.UserDBHelper;
import com.milelio.syb.logic.user.UserInfo;
import com.milelio.syb.service.database.DBHelper;
import com.milelio.syb.service.database.FileHelper;
import com.milelio.syb.ui.activity.TipsActivity;
import com.milelio.syb.ui.activity.store.BaseActivity;
import com.milelio.syb.ui.activity.store.BillboardActivity;
import com.milelio.syb.ui.bookview.BookPageFactory;
import com.milelio.syb.util.MyEncode;
import com.milelio.syb.util.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * 全局状态与初始化：屏幕、设备标识、存储目录、数据库和用户信息
 */
public class LogicFace {

	/**
	 * Created lazily by getInstance; the synchronized accessor stops two threads from creating
	 * separate instances.
	 */
	private static LogicFace instance;

	public static Activity currentActivity;
	public static Activity activityForToastShow;
	public static BaseActivity detailActivity;
	public static BillboardActivity billbordActivity;
	public static DBHelper db;
	public static SharedPreferences sPrefer;
	public static Toast myToast;
	public static UserInfo user_info;

	// 设备与版本
	public static String deviceId;
	public static String model = Build.MODEL;
	public static String channel;
	public static String engine_version = "3.2";
	/**
	 * Stays at 255 until init reads the real brightness through Util.getScreenBrightness.
	 */
	public static int deviceBrightness = 255;

	// 屏幕
	public static float density = 1.0f;
	public static int screenWidth;
	public static int screenHeight;
	public static int fullScreenHeight;
	public static int screenHeight_statusBar;
	public static int storeHeight;
	public static int statusHeight;
	public static int tabMenuHeight;
	public static int margin_right;
	public static boolean isBigScreen;
	public static boolean isSuperBigScreen;

	/** 请求超时计时器 */
	public static Timer timer = new Timer(true);
	/** 定时刷新系统配置 */
	public static Timer switch_timer = new Timer(true);
	/** 渠道下载统计的回复 */
	public static Handler channelHandler = new Handler(Looper.getMainLooper());

	// 运行状态
	public static boolean sdCardIsExist = true;
	public static boolean doStart;
	public static boolean isFirstStartUp = true;
	public static boolean notifyOn = true;
	public static boolean needShowNetTypeTip = true;
	public static boolean isOutOfMemory;
	public static boolean ishelpfinish;
	public static boolean isBookCityClicked;

	// 阅读
	public static BookPageFactory bookPageFactory;
	public static boolean isFirstPage;
	public static boolean isLastPage;
	public static boolean isReadingBook;
	public static boolean isTryingBook;
	public static String leftc = "《";
	public static String rightc = "》";

	// 书城页面之间传递
	public static boolean fromAd;
	public static boolean isFromBook;
	public static boolean isFromCommment;
	public static int ad_Type;
	public static String ad_url;
	public static String detail_id;
	public static String sort_id;
	public static String collect_date;
	public static BuyedListItem tempItem;
	public static Button account_btn;
	public static Button freeAccount_btn;
	public static View gl_view;

	public Handler netHandler;
	public Handler secondRequestHandler;
	public Handler buyFromTryHandler;
	public Handler setTryHandler;
	public int product_req_id;
	/**
	 * Read by changeDBDataAfterUpdate to decide whether the bookshelf tables need reorganising.
	 */
	public boolean needCopy;
	public boolean hasNobook;
	public boolean needShowProgress;
	/**
	 * Defaults to true, then init overwrites it from the stored ShopSetInfo.
	 */
	public boolean need_jump = true;
	/**
	 * Index into TIPS_MINUTES and READTIPS; 0, a negative value or a value past the table length
	 * means no reading reminder.
	 */
	public int tip_index;
	public String recom_ad_id;

	/** 书城图书的下载目录（在 SD_PATH 下） */
	private static final String DOWNLOAD_PATH = "download/";
	/** 阅读提醒的计时任务 */
	private TimerTask tipsTask;
	/** READTIPS 各项对应的分钟数，0 表示不提醒 */
	private static final int[] TIPS_MINUTES = { 0, 30, 60, 120, 180 };

	/**
	 * Private so that getInstance is the only way to obtain the object.
	 */
	private LogicFace() {
	}

	public static synchronized LogicFace getInstance() {
		if (instance == null) {
			instance = new LogicFace();
		}
		return instance;
	}

	/**
	 * 启动时在后台线程执行（无 Looper）：不创建 Handler、Toast 或界面，出错也不抛出
	 */
	public void init(Context ctx) {
		// One try covers every step, so an exception stops all later steps (for example, a
		// database failure also skips loading the shelf) but never crashes startup.
		try {
			sPrefer = ctx.getSharedPreferences("syb", Context.MODE_PRIVATE);
			// Both flags default to true when the key has never been stored.
			isFirstStartUp = sPrefer.getBoolean("isFirst", true);
			notifyOn = sPrefer.getBoolean("notify", true);
			FusionCode.READTIPS = ctx.getResources().getStringArray(R.array.READTIP_KEY);
			FusionCode.PHONECARD_TYPE = ctx.getResources().getStringArray(R.array.PHONECARD_TAG);
			FusionCode.PHONECARD_VALUE = ctx.getResources().getStringArray(R.array.PHONECARD_KEY);

			DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
			density = dm.density;
			screenWidth = dm.widthPixels;
			screenHeight = dm.heightPixels;
			fullScreenHeight = screenHeight;
			screenHeight_statusBar = screenHeight - statusHeight;
			storeHeight = screenHeight;
			// Uses the shorter side so the result does not depend on orientation: 720x1280 gives
			// 720, so both flags are true; 480x800 sets only isBigScreen.
			int shortSide = Math.min(dm.widthPixels, dm.heightPixels);
			isBigScreen = shortSide >= 480;
			isSuperBigScreen = shortSide >= 720;
			// A 10 dp margin converted to pixels; at density 1.5 this gives 15.
			margin_right = (int) (10 * density);

			// The id is cached in preferences, so later launches reuse it even if ANDROID_ID
			// changes.
			deviceId = sPrefer.getString("deviceId", null);
			if (deviceId == null) {
				deviceId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
				if (deviceId == null) {
					// Last fallback: a random UUID with the dashes removed, which is 32 hex
					// characters.
					deviceId = UUID.randomUUID().toString().replace("-", "");
				}
				// commit writes synchronously, which is acceptable here because init runs off the
				// main thread.
				sPrefer.edit().putString("deviceId", deviceId).commit();
			}
			channel = readChannel(ctx);
			deviceBrightness = Util.getScreenBrightness(ctx);

			// Recomputed here so that SD_PATH reflects the storage directory at the moment the app
			// starts; the mkdirs calls below ignore their result, so existing folders are fine.
			FusionCode.SD_PATH = Environment.getExternalStorageDirectory().getPath() + "/syb/";
			new File(FusionCode.SD_PATH + FusionCode.STORE_COVER_PATH).mkdirs();
			new File(FusionCode.SD_PATH + FusionCode.INSTALL_PATH).mkdirs();
			new File(FusionCode.SD_PATH + FusionCode.INSTALL_PATH_TRY).mkdirs();
			new File(FusionCode.SD_PATH + FusionCode.DOWNLOAD_PATH_TRY).mkdirs();
			new File(FusionCode.SD_PATH + DOWNLOAD_PATH).mkdirs();

			// The tables are created before the default rows are inserted, and both happen before
			// anything below reads settings or the shelf.
			db = new DBHelper(ctx);
			db.addFavTable();
			db.addTokenTable();
			db.addShopSettingTable();
			db.addUploadTable();
			db.addReadReportTable();
			db.addThiPartyTable();
			db.addAdReportTable();
			db.addAnnounceTable();
			db.addImgStampTable();
			db.addProductTable();
			db.insertSettingData();
			db.insertDefaultSettingData();
			db.initCheckInfo();
			// 首次启动把帮助手册放上书架
			if (isFirstStartUp) {
				// Runs before initApplicationMgr, so the help book's row is already in the
				// database when the shelf is loaded.
				installHelpBook(ctx);
			}
			// 从数据库读取书架
			BookShelfManager.getInstance().initApplicationMgr();

			// Account-and-password login is checked first and third-party login is the fallback;
			// SettingManager.addInfo keeps only one of the two stored.
			user_info = new UserDBHelper().getInfo();
			if (user_info == null) {
				user_info = new ThiPartyDBHelper().getInfo();
			}
			// A null ShopSetInfo would throw on the next line, and the catch below would then skip
			// the download report.
			ShopSetInfo info = SettingManager.getInstance().getSetInfo();
			need_jump = info.need_jump;
			tip_index = info.read_tip;

			// 首次启动上报渠道下载
			if (isFirstStartUp) {
				DownloadCountManager.getInstance().sendRequest();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 帮助手册是书架上 id 为 BOOK4[0] 的默认书：R.raw.readme 已是解析后的段落记录，像书城书一样用 MyEncode.a7
	 * 编码后写入安装目录的 TEMP_PNG，由 BookPageFactory 打开
	 */
	private void installHelpBook(Context ctx) {
		try {
			// readBytes closes the raw resource stream itself.
			byte[] readme = FileHelper.readBytes(ctx.getResources().openRawResource(R.raw.readme));
			MyBookNode node = new MyBookNode();
			node.bookId = FusionCode.BOOK4[0];
			node.bookName = FusionCode.BOOK4[1];
			// With bookId "0", this gives SD_PATH + "book/0/", and savePath becomes SD_PATH +
			// "book/0/temp.png".
			node.installPath = getInstallPathById(node.bookId);
			node.savePath = node.installPath + FusionCode.TEMP_PNG;
			node.encodeType = "utf-8";
			node.status = MyBookNode.STATUS_PARSE_SUCCESS;
			// FileHelper.writeFile creates the folder and can throw the storage exceptions caught
			// below.
			FileHelper.writeFile(MyEncode.a7(readme), node.savePath);
			new BookShelfDBHelper().addToDB(node);
		} catch (Exception e) {
			// 写不进存储时书架上就没有帮助手册，其余初始化照常
			e.printStackTrace();
		}
	}

	private String readChannel(Context ctx) {
		try {
			// Only the first line of the channel resource is used, trimmed; a missing resource, a
			// read error or an empty file all give "".
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					ctx.getResources().openRawResource(R.raw.channel), "UTF-8"));
			String line = reader.readLine();
			reader.close();
			if (line != null) {
				return line.trim();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 数据库升级后（DBHelper.onUpgrade 置 needCopy）整理书架表：移出本地书和帮助书，删除试读书
	 */
	public static void changeDBDataAfterUpdate() {
		// getInstance is called so that the check works even if nothing has created the instance
		// yet.
		if (getInstance().needCopy) {
			BookShelfManager.getInstance().copyLocalBooksToUploadtable();
		}
	}

	/**
	 * For id "123", this returns SD_PATH + "download/123.epub".
	 */
	public String getZipPathById(String id) {
		return getCloudZipPathById(id, FusionCode.FILE_EPUB);
	}

	public String getCloudZipPathById(String id, String suffix) {
		return FusionCode.SD_PATH + DOWNLOAD_PATH + id + suffix;
	}

	public String getTryZipPathById(String id) {
		return FusionCode.SD_PATH + FusionCode.DOWNLOAD_PATH_TRY + id + FusionCode.FILE_EPUB;
	}

	public String getInstallPathById(String id) {
		return FusionCode.SD_PATH + FusionCode.INSTALL_PATH + id + "/";
	}

	/**
	 * Same folder as getInstallPathById but without the trailing "/", so it names the directory
	 * itself rather than a prefix for file names.
	 */
	public String getInstallPathById2(String id) {
		return FusionCode.SD_PATH + FusionCode.INSTALL_PATH + id;
	}

	public String getTryInstallPathById(String id) {
		return FusionCode.SD_PATH + FusionCode.INSTALL_PATH_TRY + id + "/";
	}

	public String getTryInstallPathById2(String id) {
		return FusionCode.SD_PATH + FusionCode.INSTALL_PATH_TRY + id;
	}

	/** 与 ImageManager、ImageDisk、ConnectionTask 中的封面路径一致 */
	public String getCoverPathById(String id) {
		// Covers are stored in the app's internal data directory, not under SD_PATH, so this path
		// does not follow changes to SD_PATH.
		return "/data/data/com.milelio.syb/cover/" + id + FusionCode.IMG_PNG;
	}

	/**
	 * 支付宝订单信息
	 */
	public String initPaySystem(String money, String orderId) {
		return RechargeManager.getInstance().getOrderInfo(money, orderId);
	}

	/**
	 * 阅读到最后一页（true）或离开最后一页（false）时记录当前书的已读状态
	 */
	public void readCompleteNotify(boolean complete) {
		// With no open book, nothing is recorded.
		if (bookPageFactory == null || bookPageFactory.bookId == null) {
			return;
		}
		MyBookNode node = BookShelfManager.getInstance().getMyBookNode(bookPageFactory.bookId);
		int value = complete ? 1 : 0;
		// The node is updated only when the flag actually changes, so repeated calls on the same
		// page do not cause a database write each time.
		if (node != null && node.readComplete != value) {
			node.readComplete = value;
			BookShelfLogic.getInstance().updateBookNode(node);
		}
	}

	/**
	 * A null key starts the activity with no extra.
	 */
	public void startActivity(Context context, Class<?> cls, String key, String value) {
		Intent intent = new Intent(context, cls);
		if (key != null) {
			intent.putExtra(key, value);
		}
		context.startActivity(intent);
	}

	/**
	 * 按阅读提醒间隔重新计时，到时仍在阅读则打开提醒页
	 */
	public synchronized void startTipsTimer() {
		// Cancelling the previous task means at most one reminder is pending; each call restarts
		// the countdown from zero.
		if (tipsTask != null) {
			tipsTask.cancel();
			tipsTask = null;
		}
		// tip_index 0 means reminders are off; an index outside the table is treated the same way.
		if (tip_index <= 0 || tip_index >= TIPS_MINUTES.length) {
			return;
		}
		tipsTask = new TimerTask() {
			public void run() {
				// currentActivity is read when the task fires, not when it is scheduled, so the
				// reminder opens over whatever screen is current at that moment.
				Activity activity = currentActivity;
				if (isReadingBook && activity != null) {
					activity.startActivity(new Intent(activity, TipsActivity.class));
				}
			}
		};
		// The trailing L keeps the arithmetic in long; tip_index 2 gives 60 minutes, which is
		// 3,600,000 ms.
		timer.schedule(tipsTask, TIPS_MINUTES[tip_index] * 60 * 1000L);
	}
}
