/*
 * Shared constants and mutable static state for the whole app: login state, UI handles, cached
 * lists, storage path pieces, display strings, resource arrays and colours. Nothing here computes
 * anything. LogicFace.init fills READTIPS, PHONECARD_TYPE and PHONECARD_VALUE and resets SD_PATH.
 * LogicFace's path helpers join SD_PATH with the fragments below and a book id.
 */
package com.milelio.syb.logic;

import android.os.Environment;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import com.milelio.syb.logic.book.Navigate;
import com.milelio.syb.logic.model.store.User;
import com.milelio.syb.util.json.JSONArray;

/**
 * 全局常量与共享状态
 */
public class FusionCode {

	/** 客户端接口版本（请求头 VER） */
	public static final String version = "3.2.0";

	// 登录状态：未登录时用户id为 "00000000"
	public static String use_id = "00000000";
	public static User user;
	public static boolean hasLogin;
	public static boolean isClickLogin;

	public static TabHost tabHost;
	public static RelativeLayout title_img;
	/** 分类列表缓存 */
	public static JSONArray sortData;
	/** 当前阅读的 EPUB 导航 */
	public static Navigate nav;

	/** 支付宝通知地址，服务器可下发新的地址 */
	public static String NOTIFY_URL = "http://pay.example/alipay/notify.php";
	public static final String MM_URL = "http://wap.bookstore.example/";

	// 存储路径：SD_PATH 以 "/" 结尾，由 LogicFace.init 按外部存储目录重新设定
	public static String SD_PATH = Environment.getExternalStorageDirectory().getPath() + "/syb/";
	/**
	 * Directory fragments relative to SD_PATH, each ending in "/" so they can be concatenated
	 * directly; for example, with external storage at /sdcard, SD_PATH + INSTALL_PATH + "42" + "/"
	 * gives /sdcard/syb/book/42/.
	 */
	public static final String STORE_COVER_PATH = "cover/";
	public static final String INSTALL_PATH = "book/";
	public static final String INSTALL_PATH_TRY = "trybook/";
	public static final String DOWNLOAD_PATH_TRY = "trydownload/";
	/** 跟在 SD_PATH + INSTALL_PATH + 书籍id 之后的视频目录 */
	public static final String VIDEO_PAHT = "/video/";
	/** 安装目录中解析后的正文文件 */
	public static final String TEMP_PNG = "temp.png";
	/**
	 * Suffix that LogicFace.getCoverPathById appends to a book id to name its cover image.
	 */
	public static final String IMG_PNG = ".png";

	/**
	 * File suffixes; FILE_EPUB is appended by LogicFace.getZipPathById and getTryZipPathById.
	 */
	public static final String FILE_TXT = ".txt";
	public static final String FILE_EPUB = ".epub";
	public static final String FILE_HTML = ".html";

	public static final String ELLIPSIS_TXT = "...";
	public static final String UN_KNOWN = "unknown";
	public static final String FREE = "免费";
	public static final String MONEY_UNIT = "E币";
	public static final String BUYED_TIME = "购买时间：";
	public static final String COLLECT_TIME = "收藏时间：";

	// 以下三项由 LogicFace.init 从资源读取
	/** 阅读提醒间隔，下标即 ShopSetInfo.read_tip */
	public static String[] READTIPS;
	/** 充值卡面额，与 PHONECARD_VALUE 一一对应 */
	public static String[] PHONECARD_TYPE;
	/**
	 * Must have the same length and order as PHONECARD_TYPE, because entry i of one is paired with
	 * entry i of the other.
	 */
	public static String[] PHONECARD_VALUE;
	/** 内置图书名称，BOOK4[1] 为帮助手册 */
	public static final String[] BOOK4 = { "0", "使用帮助" };

	public static final int HIGHTLIGHT_COLOR_1 = 0xFFE07020;
	public static final int HIGHTLIGHT_COLOR_2 = 0xFFD02020;
	public static final int SELECTBG_COLOR_1 = 0x6633B5E5;
	public static final int TEXT_COLOR_LIGHT = 0xFF2B2B2B;
	public static final int TEXT_COLOR_NIGHT = 0xFF707070;
}
