/*
 * Static helpers for the app's screens and services: network state, keyboard and status bar,
 * screen and reading brightness, login and payment input checks, MD5 digests, time and version
 * formatting, bitmap work, zip extraction and file deletion. Most take the Context or Activity
 * they act on, and several fall back to LogicFace.currentActivity. The only state kept is
 * lastClickTime, which isClickAllowed reads and updates under the class lock.
 */
package com.milelio.syb.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.milelio.syb.R;
import com.milelio.syb.logic.LogicFace;
import com.milelio.syb.logic.bookshelf.ActionManager;
import com.milelio.syb.logic.bookshelf.ListLogic;
import com.milelio.syb.logic.setting.SettingManager;
import com.milelio.syb.service.database.FileHelper;
import com.milelio.syb.service.push.PushService;
import com.milelio.syb.ui.activity.bookshelf.ReActivity;

import org.w3c.dom.Node;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 通用工具：网络、屏幕亮度、输入检查、摘要、时间、图片和文件
 */
public class Util {

	/** 两次点击的最小间隔 */
	private static final long CLICK_INTERVAL = 500;
	/**
	 * Starts at 0, so the first call to isClickAllowed is always allowed.
	 */
	private static long lastClickTime;

	/**
	 * 服务器返回数据解密后的整理：去掉首尾空白
	 */
	public static String getServiceInternal(String data) {
		// A null reply stays null; only surrounding whitespace is removed.
		return data == null ? null : data.trim();
	}

	// ---------------- 网络 ----------------

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected();
	}

	public static boolean isCurrentWIFI(Context context) {
		NetworkInfo info = activeNetwork(context);
		// Only the type of the active network is checked, not whether it is connected.
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * A null context or a missing connectivity service gives null, which both callers treat as no
	 * network.
	 */
	private static NetworkInfo activeNetwork(Context context) {
		if (context == null) {
			return null;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	/**
	 * 当前网络的代理主机（如 CMWAP），没有代理时返回 ""
	 */
	@SuppressWarnings("deprecation")
	public static String getProxy(Context context) {
		if (context == null) {
			return "";
		}
		String host = android.net.Proxy.getHost(context);
		// The deprecated platform call gives null when no proxy is set, and that is mapped to the
		// empty string.
		return host == null ? "" : host;
	}

	/**
	 * 本机第一个非回环 IPv4 地址，没有时返回 ""
	 */
	public static String getLocalIpAddress() {
		try {
			// Returns the first match in the order the interfaces are listed, skipping IPv6
			// addresses; any exception ends the scan with an empty string.
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public static void startBrowser(Context context, String url) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	/**
	 * 书籍下载地址的路径：part 0 为书籍目录 "book/<id>/"，part 1 为文件名（不含扩展名）
	 */
	public static String getPath(String id, int part) {
		// Example: getPath("123", 0) gives "book/123/"; any part other than 0 returns the id
		// unchanged.
		return part == 0 ? "book/" + id + "/" : id;
	}

	// ---------------- 界面 ----------------

	public static void hidekeyboard() {
		hidekeyboard(LogicFace.currentActivity);
	}

	public static void hidekeyboard(Activity activity) {
		if (activity == null) {
			return;
		}
		// Without a focused view there is no window token to close the keyboard for, so nothing
		// happens.
		View view = activity.getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * 计算状态栏高度，写入 LogicFace.statusHeight
	 */
	public static void getStatusHeight(Activity activity) {
		Rect frame = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int height = frame.top;
		// frame.top can be 0 before the window is laid out or in full screen; the system dimen
		// then gives the height, and 0 is stored if neither is available.
		if (height <= 0) {
			int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
			if (id > 0) {
				height = activity.getResources().getDimensionPixelSize(id);
			}
		}
		LogicFace.statusHeight = height;
	}

	public static void vibrate(Context context, long milliseconds) {
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(milliseconds);
	}

	/**
	 * 返回属性中布局名（如 "res/layout/footer_layout.xml"）对应的布局 id，找不到返回 0
	 */
	public static int getLayout(String name) {
		if (name == null) {
			return 0;
		}
		// Example: "res/layout/footer_layout.xml" becomes "footer_layout", which is looked up as a
		// static field of R.layout by reflection; a missing field or any reflection error gives 0.
		name = name.substring(name.lastIndexOf('/') + 1);
		if (name.endsWith(".xml")) {
			name = name.substring(0, name.length() - 4);
		}
		try {
			return R.layout.class.getField(name).getInt(null);
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * 允许本次点击时返回 true；距上次允许的点击不足 CLICK_INTERVAL 时返回 false
	 */
	public static synchronized boolean isClickAllowed() {
		long now = System.currentTimeMillis();
		// Example: with the last allowed click at 1000 ms, a click at 1300 ms is 300 < 500 and is
		// refused; lastClickTime stays at 1000, so refused clicks do not push the window on, and a
		// click at 1500 ms is allowed.
		if (now - lastClickTime < CLICK_INTERVAL) {
			return false;
		}
		lastClickTime = now;
		return true;
	}

	// ---------------- 亮度 ----------------

	public static int getScreenBrightness(Context context) {
		// 255 is returned when the setting is missing.
		return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
	}

	public static boolean isAutoBrightness(Context context) {
		return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
				Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
	}

	public static void stopAutoBrightness(Context context) {
		Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
				Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
	}

	/**
	 * 设置当前窗口亮度（0-255）
	 */
	public static void setBrightness(Activity activity, int brightness) {
		// Window brightness is a fraction from 0 to 1, so 255 maps to 1.0 and 128 to about 0.5.
		setWindowBrightness(activity, brightness / 255f);
	}

	/**
	 * 保存阅读亮度到阅读设置
	 */
	public static void saveBrightness(Activity activity, int brightness) {
		// Only stores and persists the value; the window itself changes through setBrightness or
		// setBrightnessInBookpage.
		SettingManager.getInstance().settingNode.brightness = brightness;
		SettingManager.getInstance().updateSettings();
	}

	/** 阅读界面使用阅读设置中的亮度 */
	public static void setBrightnessInBookpage() {
		setWindowBrightness(LogicFace.currentActivity,
				SettingManager.getInstance().settingNode.brightness / 255f);
	}

	/** 离开阅读界面恢复系统亮度 */
	public static void setBrightnessOutOfBookpage() {
		// The override value hands the window's brightness back to the system setting.
		setWindowBrightness(LogicFace.currentActivity, WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE);
	}

	private static void setWindowBrightness(Activity activity, float value) {
		if (activity == null) {
			return;
		}
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.screenBrightness = value;
		// The attributes object is changed in place, and setAttributes must be called for the
		// window to apply it.
		activity.getWindow().setAttributes(lp);
	}

	// ---------------- 账户 ----------------

	/**
	 * 检查登录输入：账号须为邮箱，密码 6 到 16 位
	 */
	public static boolean check(String name, String pwd) {
		// Empty input is checked first, and each failure shows one toast and stops; the name is
		// trimmed but the password is not, so its spaces count toward the 6 to 16 length.
		if (name == null || pwd == null || name.trim().equals("") || pwd.equals("")) {
			ToastUtil.showShotToast(R.string.warning);
			return false;
		}
		name = name.trim();
		if (!checkEmail(name)) {
			ToastUtil.showShotToast(R.string.email_error);
			return false;
		}
		if (pwd.length() < 6 || pwd.length() > 16) {
			ToastUtil.showShotToast(R.string.pwd_error);
			return false;
		}
		return true;
	}

	public static boolean checkEmail(String email) {
		return email != null && email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	/**
	 * 金额：整数或最多两位小数
	 */
	public static boolean checkMoney(String money) {
		// Example: "12", "12.5" and "12.50" pass; "12.", ".5", "1.234" and negative values fail.
		return money != null && money.matches("\\d+(\\.\\d{1,2})?");
	}

	/**
	 * 话费短信充值的面额代码：四位元数
	 */
	public static String getMoneyCode(String money) {
		// Example: "50" gives "0050"; amounts above 9999 keep all their digits, and a decimal such
		// as "12.5" throws NumberFormatException to the caller.
		return String.format("%04d", Integer.parseInt(money.trim()));
	}

	// ---------------- 摘要 ----------------

	/** 订单摘要：MD5 小写十六进制 */
	public static String getDigest(String text) {
		try {
			// Encoding as UTF-8 makes the digest independent of the device's default charset;
			// UnsupportedEncodingException is an IOException, hence the catch.
			return md5(text.getBytes("UTF-8"));
		} catch (IOException e) {
			return "";
		}
	}

	public static String getFragmentMD5(byte[] data) {
		return md5(data);
	}

	/**
	 * 文件 MD5，读取失败返回 ""
	 */
	public static String getFileMD5(String path) {
		InputStream in = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			in = new FileInputStream(path);
			byte[] buf = new byte[8192];
			int len;
			// The file is hashed in 8 KiB chunks, so it is never held in memory whole.
			while ((len = in.read(buf)) != -1) {
				md.update(buf, 0, len);
			}
			return hex(md.digest());
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			closeQuietly(in);
		}
	}

	/** 图片缓存文件名：地址的 MD5 */
	public static String getImgFileName(String url) {
		return url == null ? "" : getDigest(url);
	}

	private static String md5(byte[] data) {
		try {
			return hex(MessageDigest.getInstance("MD5").digest(data));
		} catch (Exception e) {
			return "";
		}
	}

	private static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// Masking with 0xFF stops negative bytes from sign-extending, so each byte prints as
			// exactly two digits and an MD5 gives 32 characters.
			sb.append(String.format("%02x", b & 0xFF));
		}
		return sb.toString();
	}

	// ---------------- 时间与数字 ----------------

	/** 秒级时间戳转为日期，非数字原样返回 */
	public static String getTime(String seconds) {
		return formatTime(seconds, "yyyy-MM-dd");
	}

	public static String getDetailTime(String seconds) {
		return formatTime(seconds, "yyyy-MM-dd HH:mm");
	}

	private static String formatTime(String seconds, String pattern) {
		try {
			// The seconds are multiplied by 1000 for Date's milliseconds and formatted in the
			// device's time zone; null or non-numeric input is returned as it came.
			return new SimpleDateFormat(pattern).format(new Date(Long.parseLong(seconds.trim()) * 1000));
		} catch (Exception e) {
			return seconds;
		}
	}

	/**
	 * 版本号转为可比较的整数，"3.2" 即 3.2.0，得 30200
	 */
	public static int getVersion(String version) {
		String[] parts = version.trim().split("\\.");
		int value = 0;
		// Each of three parts takes two decimal places: "3.2" gives 3, then 302, then 30200; a
		// fourth part is ignored, a non-numeric part counts as 0, and a part of 100 or more
		// overlaps the next place.
		for (int i = 0; i < 3; i++) {
			value *= 100;
			if (i < parts.length) {
				try {
					value += Integer.parseInt(parts[i].trim());
				} catch (NumberFormatException e) {
				}
			}
		}
		return value;
	}

	/** 保留最多两位小数 */
	public static String round(float value) {
		// Trailing zeros are dropped: 2.50 gives "2.5" and 3.0 gives "3".
		return new DecimalFormat("0.##").format(value);
	}

	/**
	 * 按字面分隔符拆分（不是正则）
	 */
	public static String[] split2(String s, String separator) {
		ArrayList<String> parts = new ArrayList<String>();
		int start = 0;
		int index;
		// Example: split2("a||b||", "||") gives ["a", "b", ""]; unlike String.split, trailing
		// empty parts are kept and the separator is not a regex.
		while ((index = s.indexOf(separator, start)) != -1) {
			parts.add(s.substring(start, index));
			start = index + separator.length();
		}
		parts.add(s.substring(start));
		return parts.toArray(new String[parts.size()]);
	}

	/**
	 * 解析 "rgb(r,g,b)" 颜色，出错返回 -1
	 */
	public static int excuteRgb(String rgb) {
		try {
			String[] values = rgb.substring(rgb.indexOf('(') + 1, rgb.indexOf(')')).split(",");
			int r = Integer.parseInt(values[0].trim());
			int g = Integer.parseInt(values[1].trim());
			int b = Integer.parseInt(values[2].trim());
			// Example: "rgb(255, 128, 0)" gives 0xFF8000; the result has no alpha byte.
			return (r << 16) | (g << 8) | b;
		} catch (Exception e) {
			return -1;
		}
	}

	// ---------------- 图片 ----------------

	/**
	 * @param needCompress 压缩为较低质量
	 * @param isJpeg true 为 JPEG，false 为 PNG
	 */
	public static byte[] bitmapToBytes(Bitmap bitmap, boolean needCompress, boolean isJpeg) {
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Quality 60 applies only to JPEG; PNG is lossless and ignores the quality value.
		bitmap.compress(isJpeg ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG,
				needCompress ? 60 : 100, out);
		return out.toByteArray();
	}

	/** 按宽度等比缩放 */
	public static Bitmap scaleBitmapByW(Bitmap bitmap, float width) {
		// Example: a 200×100 bitmap scaled to width 50 gets height 100 × 50 / 200 = 25.
		return MatrixBitmap2(bitmap, width, bitmap.getHeight() * width / bitmap.getWidth());
	}

	/** 按高度等比缩放 */
	public static Bitmap scaleBitmapByH(Bitmap bitmap, float height) {
		return MatrixBitmap2(bitmap, bitmap.getWidth() * height / bitmap.getHeight(), height);
	}

	/**
	 * 缩放到 width × height，为 0 的一边保持原尺寸
	 */
	public static Bitmap MatrixBitmap2(Bitmap bitmap, float width, float height) {
		int w = width > 0 ? Math.round(width) : bitmap.getWidth();
		int h = height > 0 ? Math.round(height) : bitmap.getHeight();
		// createScaledBitmap rejects zero sizes, so each side is kept at least 1 pixel.
		return Bitmap.createScaledBitmap(bitmap, Math.max(w, 1), Math.max(h, 1), true);
	}

	/** 圆角图片 */
	public static Bitmap toRoundCorner(Bitmap bitmap, float radius) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
		// The rounded rectangle is drawn first; SRC_IN then keeps the bitmap's pixels only where
		// that shape was painted, leaving the corners transparent in the ARGB_8888 output.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	public static Intent getVideoFileIntent(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "video/*");
		return intent;
	}

	// ---------------- 文件 ----------------

	/**
	 * 解压到目标目录
	 */
	public static boolean openZip(String zipPath, String targetDir) {
		ZipInputStream zin = null;
		try {
			zin = new ZipInputStream(new FileInputStream(zipPath));
			byte[] buf = new byte[8192];
			// The canonical target path plus a trailing separator is the prefix each entry must
			// keep; the separator stops a sibling such as "out2" from matching "out".
			String base = new File(targetDir).getCanonicalPath() + File.separator;
			ZipEntry entry;
			while ((entry = zin.getNextEntry()) != null) {
				File file = new File(targetDir, entry.getName());
				// Entries that resolve outside the target directory, such as names containing
				// "../", are skipped.
				if (!file.getCanonicalPath().startsWith(base)) {
					continue;
				}
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				// Archives need not list directory entries before their files, so the parent
				// folders are created here.
				file.getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(file);
				try {
					int len;
					// ZipInputStream.read returns -1 at the end of the current entry, so each file
					// receives only its own bytes.
					while ((len = zin.read(buf)) != -1) {
						out.write(buf, 0, len);
					}
				} finally {
					out.close();
				}
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			closeQuietly(zin);
		}
	}

	/** 读取文本文件，失败返回 "" */
	public static String readTextFile(String path) {
		return FileHelper.readFile(path);
	}

	public static String getNodeValue(Node node) {
		return node.getTextContent();
	}

	public static long getFileTime(String path) {
		return new File(path).lastModified();
	}

	/**
	 * 删除文件或整个目录，路径不存在时不做任何事
	 */
	public static void deleteAllByLinux(String path) {
		if (path == null) {
			return;
		}
		FileHelper.delAllFile(path);
		// After FileHelper.delAllFile, File.delete removes the path itself and returns false
		// quietly if it cannot.
		new File(path).delete();
	}

	private static void closeQuietly(InputStream in) {
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}

	// ---------------- 服务与文件浏览 ----------------

	public static boolean isServiceOn(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
			// The service counts as running when any running service's class name equals
			// PushService's.
			if (PushService.class.getName().equals(info.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 文件浏览开始前检查是否有 root 权限，并列出根目录
	 */
	public static void isSuEnable(ReActivity activity) {
		// Root is judged only by an su binary existing at one of these two paths; the listing
		// starts at ActionManager's current path.
		activity.hasRoot = new File("/system/bin/su").exists() || new File("/system/xbin/su").exists();
		activity.datas = ListLogic.getInstance().getBeansByFiles(ActionManager.getInstance().getPath());
	}

	/**
	 * 列出目录内容后通知界面刷新
	 */
	public static void excuteCd(String path, ReActivity activity, Handler handler) {
		activity.datas = ListLogic.getInstance().getBeansByFiles(path);
		// datas is set before the message is sent, so the handler's refresh sees the new listing.
		handler.sendEmptyMessage(0);
	}
}
