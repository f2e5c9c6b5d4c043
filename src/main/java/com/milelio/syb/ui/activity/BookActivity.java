/*
 * Shows a book full screen. Pages are laid out by the page factory already prepared in LogicFace,
 * painted into two off-screen bitmaps and handed to PageWidget for display and turn animation.
 * Page touches are sorted into long-press selection, taps on comments or highlights, menu toggles
 * and page turns. Menu buttons change font size, background, day or night mode and read mode, or
 * open chapters, search and bookmarks. Logic classes report back through bookHandler. The reading
 * position is stored on pause and exit, and for logged-in store books cloud progress is fetched on
 * open and uploaded on exit.
 */
package com.milelio.syb.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.milelio.syb.R;
import com.milelio.syb.logic.FusionCode;
import com.milelio.syb.logic.LogicFace;
import com.milelio.syb.logic.SavePower;
import com.milelio.syb.logic.book.BookChapterDBHelper;
import com.milelio.syb.logic.book.BookChapterLogic;
import com.milelio.syb.logic.book.BookMarkDBHelper;
import com.milelio.syb.logic.book.BookSearchLogic;
import com.milelio.syb.logic.book.BookSelectDBHelper;
import com.milelio.syb.logic.book.SyncBookProgressLogic;
import com.milelio.syb.logic.bookshelf.BookShelfLogic;
import com.milelio.syb.logic.bookshelf.BookShelfManager;
import com.milelio.syb.logic.model.BookSelect;
import com.milelio.syb.logic.model.MyBookNode;
import com.milelio.syb.logic.model.PageFactoryNode;
import com.milelio.syb.logic.model.SearchResultItem;
import com.milelio.syb.logic.model.SettingNode;
import com.milelio.syb.logic.model.SyncBookProgress;
import com.milelio.syb.logic.setting.SettingManager;
import com.milelio.syb.ui.bookview.BookPageFactory;
import com.milelio.syb.ui.bookview.LocalBookPageFactoryForTXT;
import com.milelio.syb.ui.bookview.PageWidget;
import com.milelio.syb.ui.myview.MySeekBar;
import com.milelio.syb.ui.outermenu.OuterMenu;
import com.milelio.syb.util.ToastUtil;
import com.milelio.syb.util.Util;

import java.io.IOException;

/**
 * 阅读页面：pagefactory（LogicFace.bookPageFactory，书架已打开文件）排版，mPageWidget 显示和翻页，
 * OuterMenu 为菜单条，SelectDraw 为选中文字的菜单。
 */
@SuppressWarnings("deprecation")
public class BookActivity extends Activity implements View.OnTouchListener, View.OnClickListener {
	/**
	 * 右侧边距的书页边框，宽 LogicFace.margin_right
	 */
	public static Bitmap bg_border0;
	/**
	 * This is the same object as LogicFace.bookPageFactory. It stays null only when onCreate
	 * closes at once, which onPause, onDestroy and onKeyDown check.
	 */
	public BookPageFactory pagefactory;
	/**
	 * Draws the page bitmaps and runs the turn animation between them.
	 */
	public PageWidget mPageWidget;
	public MySeekBar mySeekBar;
	private OuterMenu outerMenu;

	private MyBookNode bookNode;
	private String bookId;
	private String bookName = "";
	/**
	 * A value of 0 uses bookId's chapters and the lastpage message and allows cloud sync. Any
	 * other value uses bookId + "_try" chapters and lastpage_try, and disables cloud sync.
	 */
	private int from;

	/**
	 * The two page buffers are swapped after each turn: mCurPageBitmap holds the page on screen,
	 * and mNextPageBitmap receives the incoming page.
	 */
	private Bitmap mCurPageBitmap, mNextPageBitmap;
	private Canvas mCurPageCanvas, mNextPageCanvas;
	/**
	 * 进入阅读的二级页面时为 true，onPause 不恢复亮度
	 */
	private boolean isBack;
	/**
	 * Set once the reader is finishing or destroyed. It keeps back() from running twice and makes
	 * both handlers drop late messages.
	 */
	private boolean isClosed;
	/**
	 * Distance in pixels beyond which a move cancels the long press and counts as a swipe.
	 */
	private int touchSlop;
	private float downX, downY;
	/**
	 * Copy of the last ACTION_DOWN, kept for the delayed long press. The old copy is recycled
	 * before it is replaced.
	 */
	private MotionEvent downEvent;
	/**
	 * isLongPressed stops ACTION_UP from also acting as a tap. isSelectMoving marks a drag that
	 * began where selectDraw.downInRollbox accepted the down event.
	 */
	private boolean isLongPressed, isSelectMoving;
	/**
	 * 给已有划线加批注时的划线
	 */
	private BookSelect commentSelect;

	/**
	 * fontChangeSize moves in steps of 2 within -6..20. For example, from 18 one step gives 20,
	 * and the next would give 22 and is refused.
	 */
	private static final int FONT_STEP = 2, FONT_CHANGE_MIN = -6, FONT_CHANGE_MAX = 20;
	// settingNode.bg 1..4 为背景图，5..8 为纯色
	private static final int[] BG_IMAGES = { R.drawable.bg1, R.drawable.bg2, R.drawable.bg3, R.drawable.bg4 };
	/**
	 * Indexed by bg - 5, so bg 5 maps to index 0 and bg 8 to index 3.
	 */
	private static final int[] BG_COLORS = { 0xffcce8cf, 0xfff5ecd5, 0xffdce6f0, 0xffffffff };
	/**
	 * Swatch i (0-based) selects background i + 1, so the first four pick images and the last four
	 * pick plain colors.
	 */
	private static final int[] COLOR_IDS = { R.id.imageButton_color1, R.id.imageButton_color2, R.id.imageButton_color3,
			R.id.imageButton_color4, R.id.imageButton_color5, R.id.imageButton_color6, R.id.imageButton_color7,
			R.id.imageButton_color8 };
	private static final int[] COLOR_ICONS = { R.drawable.color1, R.drawable.color2, R.drawable.color3, R.drawable.color4,
			R.drawable.color5, R.drawable.color6, R.drawable.color7, R.drawable.color8 };
	private static final int[] COLOR_ICONS_PRE = { R.drawable.color1_pre, R.drawable.color2_pre, R.drawable.color3_pre,
			R.drawable.color4_pre, R.drawable.color5_pre, R.drawable.color6_pre, R.drawable.color7_pre,
			R.drawable.color8_pre };
	// 菜单按钮：id，日间，夜间，按下
	private static final int[][] MENU_ICONS = {
			{ R.id.imageButton_fontsize, R.drawable.btn_fontsize, R.drawable.btn_fontsize_night, R.drawable.btn_fontsize_pre },
			{ R.id.imageButton_colorbg, R.drawable.btn_colorbg, R.drawable.btn_colorbg_night, R.drawable.btn_colorbg_pre },
			{ R.id.imageButton_brightness, R.drawable.btn_brightness, R.drawable.btn_brightness_night, R.drawable.btn_brightness_pre },
			{ R.id.imageButton_lightmode, R.drawable.btn_lightmode, R.drawable.btn_lightmode_night, R.drawable.btn_lightmode_pre },
			{ R.id.imageButton_chapter, R.drawable.btn_chapter, R.drawable.btn_chapter_night, R.drawable.btn_chapter_pre },
			{ R.id.imageButton_bookmark, R.drawable.btn_bookmark, R.drawable.btn_bookmark_night, R.drawable.btn_bookmark_pre },
			{ R.id.imageButton_search, R.drawable.btn_search, R.drawable.btn_search_night, R.drawable.btn_search_pre } };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Full screen is set before the layout is inflated.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.book);
		// A recreated activity, a missing page factory or missing extras all close the reader at
		// once. isClosed then keeps onResume away from the views, and pagefactory stays null, so
		// onPause and onDestroy skip their work.
		if (savedInstanceState != null || LogicFace.bookPageFactory == null || getIntent().getExtras() == null) {
			isClosed = true;
			finish();
		} else {
			LogicFace.currentActivity = this;
			initData();
			initView();
		}
	}

	private void initData() {
		Bundle bundle = getIntent().getExtras();
		from = bundle.getInt("from");
		bookId = bundle.getString("bookid");
		pagefactory = LogicFace.bookPageFactory;
		bookNode = BookShelfManager.getInstance().getMyBookNode(bookId);
		if (bookNode != null) {
			bookName = bookNode.bookName;
		}
		BookChapterDBHelper.getInstance().getChaptersById(from == 0 ? bookId : bookId + "_try");
		BookSelectDBHelper.getInstance().getBookSelectById(bookId);
	}

	private void initView() {
		// Read once here and used by onPageTouch for long-press cancelling and swipe detection.
		touchSlop = ViewConfiguration.get(this).getScaledTouchSlop();
		SettingNode settingNode = SettingManager.getInstance().settingNode;
		mySeekBar = (MySeekBar) findViewById(R.id.myseekbar);
		mySeekBar.registerHandler(bookHandler);
		// Seek bar touches go through onTouch to MySeekBar.doTouchEvent.
		mySeekBar.setOnTouchListener(this);

		applyColors();
		// applyColors must run first, because it builds bg_border0, whose width is passed to
		// initBookPro here.
		pagefactory.initBookPro(settingNode.typeface, settingNode.fontsize, getBgColor(), getTextColor(),
				bg_border0.getWidth(), settingNode.fontChangeSize);
		pagefactory.setTypeFace(Typeface.DEFAULT);
		pagefactory.initSelectDraw(this);
		pagefactory.registerHandler(bookHandler);
		pagefactory.bookId = bookId;
		// Without a shelf node the book counts as new (1), which canSelect requires for text
		// selection.
		pagefactory.isNewBook = bookNode != null ? bookNode.isNewBook : 1;
		pagefactory.initBookName(bookName);
		pagefactory.setChapterName(bookName);
		// Layout starts at the stored position, or at 0 when the book is not on the shelf.
		pagefactory.m_mbBufBegin = bookNode != null ? bookNode.currentPageStart : 0;

		// 新的菜单条未弹出（isOuterMenuShow 为各 OuterMenu 共用）
		OuterMenu.isOuterMenuShow = false;
		outerMenu = new OuterMenu(this);
		setMenuIcons(0);

		// Pages leave out the right border strip. For example, a 480 px screen with margin_right
		// 20 gives 460 px wide bitmaps at full screen height.
		int pageWidth = LogicFace.screenWidth - LogicFace.margin_right;
		mCurPageBitmap = Bitmap.createBitmap(pageWidth, LogicFace.screenHeight, Bitmap.Config.ARGB_8888);
		mNextPageBitmap = Bitmap.createBitmap(pageWidth, LogicFace.screenHeight, Bitmap.Config.ARGB_8888);
		mCurPageCanvas = new Canvas(mCurPageBitmap);
		mNextPageCanvas = new Canvas(mNextPageBitmap);
		mPageWidget = new PageWidget(this, pageWidth);
		mPageWidget.setOnTouchListener(this);
		((ViewGroup) findViewById(R.id.booklayout)).addView(mPageWidget, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// All three logic singletons reply through bookHandler, whose isClosed check covers
		// replies that arrive after exit.
		BookChapterLogic.getInstance().registerBookHandler(bookHandler);
		BookSearchLogic.getInstance().registeSearchHandler(bookHandler);
		BookSelectDBHelper.getInstance().registerRefreshHandler(bookHandler);

		// 从上次阅读的位置排版
		drawCurrentPage();

		// The reply lands in syncHandler, which may offer to jump to the cloud position.
		if (FusionCode.hasLogin && isStoreBook()) {
			SyncBookProgressLogic.getInstance().doSyncBookProgress(FusionCode.use_id, bookId, syncHandler);
		}
		LogicFace.getInstance().startTipsTimer();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!isClosed) {
			LogicFace.currentActivity = this;
			isBack = false;
			// Applied again on every resume, including returns from the chapter, search and
			// comment screens.
			Util.setBrightnessInBookpage();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (pagefactory != null) {
			// Stored on every pause, so the position is kept even when back() is never reached.
			saveProgress();
			if (!isBack) {
				Util.setBrightnessOutOfBookpage();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isClosed = true;
		if (pagefactory != null) {
			// Guarded by pagefactory, because outerMenu and mySeekBar exist only after initView.
			outerMenu.recycle();
			mySeekBar.recycle();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		SavePower.getInstance().SaveActivity(outState, true);
	}

	/**
	 * 每次排版后由 BookPageFactory.calculatePercent 调用
	 */
	public void updateChapterName() {
		// An empty chapter name falls back to the book name.
		String chapterName = outerMenu.getChapterName();
		pagefactory.setChapterName("".equals(chapterName) ? bookName : chapterName);
	}

	private boolean isStoreBook() {
		// The && tests from first, so parseLong sees bookId, and throws NumberFormatException if
		// it is not numeric, only when from is 0.
		return from == 0 && Long.parseLong(bookId) > 0;
	}

	/**
	 * 保存阅读位置
	 */
	private void saveProgress() {
		if (bookNode != null) {
			// m_mbBufBegin is the start position of the page shown. Without a shelf node nothing
			// is stored.
			bookNode.currentPageStart = pagefactory.m_mbBufBegin;
			BookShelfLogic.getInstance().updateBookNode(bookNode);
		}
	}

	/**
	 * 退出阅读：保存位置，登录时上传云端进度
	 */
	public void back() {
		// isClosed makes this run once, even when reached from both the back key and an
		// out-of-memory path.
		if (!isClosed) {
			isClosed = true;
			saveProgress();
			if (FusionCode.hasLogin && isStoreBook()) {
				// The upload is given the page's m_lines, the same value syncHandler passes to
				// getFirstNode.
				SyncBookProgressLogic.getInstance().doMark(FusionCode.use_id, bookId, pagefactory.m_lines, syncHandler);
			}
			finish();
		}
	}

	private int getTextColor() {
		// Any nonzero mode counts as night.
		return SettingManager.getInstance().settingNode.mode != 0 ? FusionCode.TEXT_COLOR_NIGHT : FusionCode.TEXT_COLOR_LIGHT;
	}

	private int getBgColor() {
		SettingNode settingNode = SettingManager.getInstance().settingNode;
		if (settingNode.mode != 0) {
			return getResources().getColor(R.color.night_bg);
		}
		// Image backgrounds (bg 1..4) and values out of range use white as the base color. For
		// example, bg 6 gives BG_COLORS[1].
		return settingNode.bg >= 5 && settingNode.bg <= 8 ? BG_COLORS[settingNode.bg - 5] : Color.WHITE;
	}

	/**
	 * 按日夜间模式和背景色设置页面颜色和边框
	 */
	private void applyColors() {
		SettingNode settingNode = SettingManager.getInstance().settingNode;
		boolean night = settingNode.mode != 0;
		pagefactory.isNightMode = night;
		pagefactory.setBgColor(getBgColor());
		// An image is decoded only in day mode with bg 1..4, so bg 2 loads BG_IMAGES[1]; otherwise
		// null is passed.
		pagefactory.setBg(!night && settingNode.bg >= 1 && settingNode.bg <= 4 ? BitmapFactory.decodeResource(
				getResources(), BG_IMAGES[settingNode.bg - 1]) : null);
		pagefactory.setTextColor(getTextColor(), getTextColor());
		// The border image is scaled to margin_right by the screen height and rebuilt on every
		// color change.
		bg_border0 = Util.MatrixBitmap2(BitmapFactory.decodeResource(getResources(),
				night ? R.drawable.bg_book0_1_night : R.drawable.bg_book0_1), LogicFace.margin_right, LogicFace.screenHeight);
		mySeekBar.setTextColor(night ? Color.GRAY : Color.WHITE);
	}

	/**
	 * 菜单按钮图标，pressedId 为按下的按钮
	 */
	private void setMenuIcons(int pressedId) {
		SettingNode settingNode = SettingManager.getInstance().settingNode;
		boolean night = settingNode.mode != 0;
		// The pressed button shows its pressed icon in either mode. Passing 0 is used to match no
		// button, which resets all to their day or night icons.
		for (int[] icon : MENU_ICONS) {
			((ImageButton) findViewById(icon[0])).setImageResource(icon[0] == pressedId ? icon[3] : night ? icon[2] : icon[1]);
		}
		int readModeIcon;
		// The read-mode button shows the active mode and has no pressed state.
		if (settingNode.readMode == 0) {
			readModeIcon = night ? R.drawable.btn_readmode0_night : R.drawable.btn_readmode0;
		} else {
			readModeIcon = night ? R.drawable.btn_readmode1_night : R.drawable.btn_readmode1;
		}
		outerMenu.button_readmode.setImageResource(readModeIcon);
		outerMenu.linearLayout_settingTop.setBackgroundResource(night ? R.drawable.bg_outermenu_title_night
				: R.drawable.bg_outermenu_title);
		outerMenu.linearLayout_settingBottom.setBackgroundResource(night ? R.drawable.bg_outermenu_bottom_night
				: R.drawable.bg_outermenu_bottom);
	}

	/**
	 * 重画当前页
	 */
	private void drawCurrentPage() {
		// A turn still animating is stopped before the visible bitmap is redrawn.
		mPageWidget.abortAnimation();
		try {
			pagefactory.onDraw(mCurPageCanvas);
		} catch (OutOfMemoryError e) {
			outOfMemory();
			return;
		}
		// The same bitmap on both sides shows a still page.
		mPageWidget.setBitmaps(mCurPageBitmap, mCurPageBitmap);
		mPageWidget.invalidate();
	}

	/**
	 * 翻页
	 * @param next true 下一页，false 上一页
	 */
	private void turnPage(boolean next) {
		mPageWidget.abortAnimation();
		try {
			if (next) {
				// If the factory reports the last page after advancing, only a toast is shown, and
				// the buffers and the animation are left alone.
				pagefactory.nextPage();
				if (pagefactory.islastPage()) {
					ToastUtil.showShotToast(from == 0 ? R.string.lastpage : R.string.lastpage_try);
					return;
				}
			} else {
				pagefactory.prePage();
				if (pagefactory.isfirstPage()) {
					ToastUtil.showShotToast(R.string.firstpage);
					return;
				}
			}
			pagefactory.onDraw(mNextPageCanvas);
		} catch (IOException e) {
			e.printStackTrace();
			return;
		} catch (OutOfMemoryError e) {
			outOfMemory();
			return;
		}
		// The animation runs from the old page to the newly drawn one.
		mPageWidget.setBitmaps(mCurPageBitmap, mNextPageBitmap);
		mPageWidget.startAnimation(next, SettingManager.getInstance().settingNode.readMode);
		// The swap keeps mCurPageBitmap pointing at what is now on screen, so later redraws and
		// selection drawing paint the visible page.
		Bitmap tempBitmap = mCurPageBitmap;
		mCurPageBitmap = mNextPageBitmap;
		mNextPageBitmap = tempBitmap;
		Canvas tempCanvas = mCurPageCanvas;
		mCurPageCanvas = mNextPageCanvas;
		mNextPageCanvas = tempCanvas;
	}

	/**
	 * 跳到指定位置（章节、书签、搜索结果、云端进度），keyWords 非空时高亮关键字
	 */
	private void jumpTo(int position, String keyWords) {
		mPageWidget.abortAnimation();
		hideSelection();
		// The cached next page is cleared and m_mbBufEnd is set to the target, so nextPage lays
		// out from position.
		pagefactory.nextPageBitmapBean = null;
		pagefactory.m_mbBufEnd = position;
		try {
			pagefactory.nextPage();
			if (keyWords != null) {
				pagefactory.drawInSelectMode(mCurPageCanvas, keyWords);
			} else {
				pagefactory.onDraw(mCurPageCanvas);
			}
		} catch (IOException e) {
			// An IOException still falls through to show whatever the canvas holds, whereas
			// turnPage returns.
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			outOfMemory();
			return;
		}
		mPageWidget.setBitmaps(mCurPageBitmap, mCurPageBitmap);
		mPageWidget.invalidate();
	}

	/**
	 * 按百分比跳转
	 */
	private void jumpByPercent(float percent) {
		mPageWidget.abortAnimation();
		hideSelection();
		// The target is percent times m_mbBufLen, cut to an int. For example, 0.25 × 400000 gives
		// 100000.
		pagefactory.m_mbBufEnd = (int) (percent * pagefactory.m_mbBufLen);
		try {
			pagefactory.jumpNextPage();
			// The TXT factory has its own draw method after a jump.
			if (pagefactory instanceof LocalBookPageFactoryForTXT) {
				((LocalBookPageFactoryForTXT) pagefactory).jumpOnDraw(mCurPageCanvas);
			} else {
				pagefactory.onDraw(mCurPageCanvas);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			outOfMemory();
			return;
		}
		mPageWidget.setBitmaps(mCurPageBitmap, mCurPageBitmap);
		mPageWidget.invalidate();
	}

	private void outOfMemory() {
		// The flag is set in LogicFace before the reader closes through back(), so the position is
		// still stored.
		LogicFace.isOutOfMemory = true;
		back();
	}

	private void addBookmark() {
		// Bookmarks are keyed by the page start, so a second tap on the same page only shows
		// bookmark_exist.
		if (BookMarkDBHelper.getInstance().isBookmarkExist(pagefactory.m_mbBufBegin, bookId)) {
			ToastUtil.showShotToast(R.string.bookmark_exist);
		} else {
			BookMarkDBHelper.getInstance().addBookmarkToDB(pagefactory.m_lines, pagefactory.m_mbBufBegin, bookId);
			ToastUtil.showShotToast(R.string.bookmark_add_success);
		}
	}

	private void changeFontSize(int step) {
		SettingNode settingNode = SettingManager.getInstance().settingNode;
		// For example, -6 with step -2 gives -8, which is below the minimum, so only a toast is
		// shown and nothing is saved.
		int fontChangeSize = settingNode.fontChangeSize + step;
		if (fontChangeSize < FONT_CHANGE_MIN) {
			ToastUtil.showShotToast(R.string.reading_tip_min_fontsize);
		} else if (fontChangeSize > FONT_CHANGE_MAX) {
			ToastUtil.showShotToast(R.string.reading_tip_max_fontsize);
		} else {
			// The new size goes into the settings and into the factory before changeFontSize and
			// reLoadPage run, and then the page is redrawn.
			settingNode.fontChangeSize = fontChangeSize;
			SettingManager.getInstance().updateSettings();
			pagefactory.fontChangeSize = fontChangeSize;
			pagefactory.changeFontSize();
			try {
				pagefactory.reLoadPage();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				outOfMemory();
				return;
			}
			drawCurrentPage();
		}
	}

	private void changeBg(int bg) {
		// Reached only from a swatch tap. The swatch marks, page colors and border are refreshed
		// before the redraw.
		SettingManager.getInstance().settingNode.bg = bg;
		SettingManager.getInstance().updateSettings();
		markBgColor();
		applyColors();
		drawCurrentPage();
	}

	private void markBgColor() {
		for (int i = 0; i < COLOR_IDS.length; i++) {
			((ImageButton) outerMenu.relativeLayout_settingContainer.findViewById(COLOR_IDS[i])).setImageResource(
					SettingManager.getInstance().settingNode.bg == i + 1 ? COLOR_ICONS_PRE[i] : COLOR_ICONS[i]);
		}
	}

	private void changeLightMode() {
		SettingNode settingNode = SettingManager.getInstance().settingNode;
		int mode = settingNode.mode;
		// outerMenu.changeLightMode may flip settingNode.mode. Comparing with the earlier value
		// means nothing is redrawn when the mode did not change.
		outerMenu.changeLightMode();
		if (mode != settingNode.mode) {
			// Each mode keeps its own brightness, and switching loads the stored value for the new
			// mode.
			settingNode.brightness = settingNode.mode == 0 ? settingNode.brightnessOfLight : settingNode.brightnessOfNight;
			Util.setBrightness(this, settingNode.brightness);
			SettingManager.getInstance().updateSettings();
			applyColors();
			setMenuIcons(0);
			drawCurrentPage();
		}
	}

	private void openChapters() {
		Intent intent = new Intent(this, CFTabActivity.class);
		intent.putExtra("bookId", bookId);
		intent.putExtra("bookName", bookName);
		// The chapter screen gets the current start and total length. "type" tells it whether the
		// factory is the TXT one.
		intent.putExtra("startPoint", pagefactory.m_mbBufBegin);
		intent.putExtra("totalLength", pagefactory.m_mbBufLen);
		intent.putExtra("from", from);
		intent.putExtra("isNewBook", pagefactory.isNewBook);
		intent.putExtra("type", pagefactory instanceof LocalBookPageFactoryForTXT);
		isBack = true;
		startActivity(intent);
	}

	private void showBuyDialog() {
		new AlertDialog.Builder(this).setMessage(R.string.tip_buy_confirm)
				.setPositiveButton(R.string.detail_buy, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The buy request goes through the handler LogicFace holds, if one is set,
						// and confirming closes the reader either way.
						if (LogicFace.getInstance().buyFromTryHandler != null) {
							LogicFace.getInstance().buyFromTryHandler.sendEmptyMessage(0);
						}
						back();
					}
				}).setNegativeButton(R.string.account_cancle, null).show();
	}

	private void hideMenus() {
		// isHiding keeps a second hide from starting while one is running. The setting bar is
		// hidden before the menu.
		if (OuterMenu.isOuterMenuShow && !outerMenu.isHiding) {
			if (outerMenu.isSettingBarShow) {
				outerMenu.hideSettingBar();
			}
			outerMenu.hideOuterMenu();
			mPageWidget.invalidate();
		}
	}

	private boolean isSelectionShow() {
		BookPageFactory.SelectDraw selectDraw = pagefactory.selectDraw;
		// Any one of the three selection overlays counts as shown.
		return selectDraw.isOptMenuShow || selectDraw.isCommentShow || selectDraw.isLongClickShow;
	}

	private void hideSelection() {
		BookPageFactory.SelectDraw selectDraw = pagefactory.selectDraw;
		selectDraw.hideOptMenu();
		selectDraw.hideComment();
		selectDraw.hideLongclickShow();
	}

	private boolean canSelect() {
		// Selection needs isNewBook 1 and is off for the TXT factory.
		return pagefactory.isNewBook == 1 && !(pagefactory instanceof LocalBookPageFactoryForTXT);
	}

	private void selectOnDraw(MotionEvent event) {
		try {
			pagefactory.selectOnDraw(mCurPageCanvas, event, mCurPageBitmap);
		} catch (OutOfMemoryError e) {
			outOfMemory();
			return;
		}
		mPageWidget.setBitmaps(mCurPageBitmap, mCurPageBitmap);
		mPageWidget.invalidate();
	}

	/**
	 * Posted on ACTION_DOWN and removed on a move past touchSlop or on up. Running it marks the
	 * press as long and starts a selection at the saved down point.
	 */
	private Runnable longPressRunnable = new Runnable() {
		public void run() {
			isLongPressed = true;
			pagefactory.selectDraw.action_downInUp = false;
			pagefactory.selectDraw.action_downInDown = false;
			selectOnDraw(downEvent);
		}
	};

	public boolean onTouch(View v, MotionEvent event) {
		// Page, seek bar and menu button touches all arrive here. Every touch is consumed, even on
		// views that match no branch.
		if (v == mPageWidget) {
			onPageTouch(event);
		} else if (v == mySeekBar) {
			mySeekBar.doTouchEvent(event);
		} else if (v instanceof ImageButton) {
			// A button shows its pressed icon on down and acts only on up. Cancel restores the
			// icons without acting.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				setMenuIcons(v.getId());
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				setMenuIcons(0);
				onMenuButton(v.getId());
			} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				setMenuIcons(0);
			}
		}
		// 菜单条上的触摸不传给页面
		return true;
	}

	private void onPageTouch(MotionEvent event) {
		float x = event.getX(), y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = x;
			downY = y;
			isLongPressed = false;
			// A down in the handle area while a long-press selection is shown drags that selection
			// instead of starting a new press.
			isSelectMoving = canSelect() && pagefactory.selectDraw.isLongClickShow && pagefactory.selectDraw.downInRollbox(event);
			if (!isSelectMoving && canSelect() && !OuterMenu.isOuterMenuShow) {
				// A copy is kept because the framework may reuse the event object after dispatch.
				if (downEvent != null) {
					downEvent.recycle();
				}
				downEvent = MotionEvent.obtain(event);
				// Fires after the system long-press timeout unless a move beyond touchSlop, or the
				// up, removes it first.
				bookHandler.postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout());
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (isSelectMoving) {
				selectOnDraw(event);
			} else if (Math.abs(x - downX) > touchSlop || Math.abs(y - downY) > touchSlop) {
				bookHandler.removeCallbacks(longPressRunnable);
			}
			break;
		case MotionEvent.ACTION_UP:
			// Any pending long press is removed on up, including one that never fired.
			bookHandler.removeCallbacks(longPressRunnable);
			if (isSelectMoving) {
				BookPageFactory.SelectDraw selectDraw = pagefactory.selectDraw;
				// Releasing a handle drag opens the option menu over the new selection range.
				selectDraw.showOptMenu(selectDraw.up_x, selectDraw.up_y, selectDraw.down_x, selectDraw.down_y, false, 0);
			} else if (!isLongPressed) {
				onPageClick(x, y);
			}
			break;
		}
	}

	/**
	 * 点击页面：收起菜单，点划线或批注图标，中间弹出菜单，左边上一页，右边下一页，横划翻页
	 */
	private void onPageClick(float x, float y) {
		// Checks run in this order: close menu, close selection, comment marker, existing
		// highlight, swipe, centre tap, side tap. The first match ends the click.
		if (OuterMenu.isOuterMenuShow) {
			hideMenus();
			return;
		}
		if (isSelectionShow()) {
			hideSelection();
			drawCurrentPage();
			return;
		}
		BookPageFactory.SelectDraw selectDraw = pagefactory.selectDraw;
		// Comment markers are tested before highlights, so a tap inside both opens the comment.
		for (Rect rect : pagefactory.bookComments.keySet()) {
			if (rect.contains((int) x, (int) y)) {
				selectDraw.showComments(rect);
				return;
			}
		}
		for (Rect rect : pagefactory.bookSelects.keySet()) {
			if (rect.contains((int) x, (int) y)) {
				selectDraw.getSelectBook(rect);
				// selectedString is rebuilt from the tapped highlight's content, so copy, share
				// and search act on it.
				pagefactory.selectedString = new StringBuffer(pagefactory.tempBookSelect.content);
				selectDraw.showOptMenu(rect.left, rect.top, rect.right, rect.bottom, true, 1);
				return;
			}
		}
		int width = LogicFace.screenWidth, height = LogicFace.screenHeight;
		// A horizontal move beyond touchSlop is a swipe, and moving left turns forward. For
		// example, down at 300 and up at 200 gives the next page.
		if (Math.abs(x - downX) > touchSlop) {
			turnPage(x < downX);
		} else if (x > width / 3 && x < width * 2 / 3 && y > height / 3 && y < height * 2 / 3) {
			outerMenu.showOuterMenu();
			mPageWidget.invalidate();
		} else {
			// Other taps turn by screen half: the right half goes forward and the left half goes
			// back.
			turnPage(x >= width / 2);
		}
	}

	private void onMenuButton(int id) {
		switch (id) {
		case R.id.imageButton_back:
			back();
			break;
		case R.id.imageButton_bookmark:
			addBookmark();
			break;
		case R.id.imageButton_readmode:
			SettingNode settingNode = SettingManager.getInstance().settingNode;
			// Read mode flips between 0 and 1 and is used by the next turn animation.
			settingNode.readMode = settingNode.readMode == 0 ? 1 : 0;
			SettingManager.getInstance().updateSettings();
			setMenuIcons(0);
			break;
		case R.id.imageButton_search:
			isBack = true;
			startActivity(new Intent(this, BookSearchActivity.class));
			break;
		case R.id.imageButton_fontsize:
			// Each panel is set up only when showSettingBar returns true for the inflated layout.
			if (outerMenu.showSettingBar(getLayoutInflater().inflate(R.layout.booksetting_fontsize, null))) {
				outerMenu.initFontSize();
			}
			break;
		case R.id.imageButton_colorbg:
			if (outerMenu.showSettingBar(getLayoutInflater().inflate(R.layout.booksetting_colorbg, null))) {
				outerMenu.initBgColorSettings();
				markBgColor();
			}
			break;
		case R.id.imageButton_brightness:
			if (outerMenu.showSettingBar(getLayoutInflater().inflate(R.layout.booksetting_brightness, null))) {
				outerMenu.initBrightness();
			}
			break;
		case R.id.imageButton_lightmode:
			changeLightMode();
			break;
		case R.id.imageButton_chapter:
			openChapters();
			break;
		case R.id.imageButton_sun_s:
			changeFontSize(-FONT_STEP);
			break;
		case R.id.imageButton_sun_b:
			changeFontSize(FONT_STEP);
			break;
		default:
			// A swatch id at index i selects background i + 1. Any other id does nothing.
			for (int i = 0; i < COLOR_IDS.length; i++) {
				if (COLOR_IDS[i] == id) {
					changeBg(i + 1);
				}
			}
			break;
		}
	}

	/**
	 * 选中文字的菜单和批注框的按钮
	 */
	public void onClick(View v) {
		BookPageFactory.SelectDraw selectDraw = pagefactory.selectDraw;
		BookSelect tempBookSelect = pagefactory.tempBookSelect;
		switch (v.getId()) {
		case R.id.button_copy:
			ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
			// The copied text is selectedString, which also holds a tapped highlight's content.
			clipboardManager.setPrimaryClip(ClipData.newPlainText(null, pagefactory.selectedString.toString()));
			ToastUtil.showShotToast(R.string.reading_tip_copy_success);
			break;
		case R.id.button_bookselect:
			// With canDelSelect set, tempBookSelect is deleted; otherwise the current selection is
			// saved as a type-0 highlight.
			if (selectDraw.canDelSelect) {
				BookSelectDBHelper.getInstance().deleteBookselect(bookId, tempBookSelect);
			} else {
				addBookSelect(0, "");
			}
			break;
		case R.id.button_comment:
			// commentSelect tells onActivityResult whether the comment belongs to an existing
			// highlight or to the new selection.
			commentSelect = selectDraw.canDelSelect ? tempBookSelect : null;
			isBack = true;
			startActivityForResult(new Intent(this, BookselectCommentActivity.class), 0);
			// onActivityResult hides the selection and redraws instead.
			return;
		case R.id.textview_comments:
			commentSelect = tempBookSelect;
			isBack = true;
			startActivityForResult(new Intent(this, BookselectCommentActivity.class).putExtra("comment",
					tempBookSelect.comment), 0);
			return;
		case R.id.button_comment_del:
			BookSelectDBHelper.getInstance().deleteBookselect(bookId, tempBookSelect);
			break;
		case R.id.button_share:
		case R.id.button_comment_share:
			isBack = true;
			startActivity(new Intent(this, BookShareActivity.class).putExtra("content",
					v.getId() == R.id.button_share ? pagefactory.selectedString.toString() : tempBookSelect.comment));
			break;
		case R.id.button_menu_search:
			isBack = true;
			startActivity(new Intent(this, BookSearchActivity.class).putExtra("keywords",
					pagefactory.selectedString.toString()));
			break;
		}
		// All other buttons end by closing the selection overlays and redrawing.
		hideSelection();
		drawCurrentPage();
	}

	/**
	 * 选中的文字加入划线（type 0）或批注（type 1）
	 */
	private void addBookSelect(int type, String comment) {
		BookPageFactory.SelectDraw selectDraw = pagefactory.selectDraw;
		String[] up = selectDraw.rollbox_up_textInfo, down = selectDraw.rollbox_down_textInfo;
		// Each handle's first two text-info entries are joined as "a:b", and the third is parsed
		// as an int. For example, up {"3","12","40"} gives "3:12" and 40.
		BookSelectDBHelper.getInstance().addBookselectToDB(type, up[0] + ":" + up[1], down[0] + ":" + down[1],
				Integer.parseInt(up[2]), Integer.parseInt(down[2]), comment, pagefactory.selectedString.toString(),
				bookId, pagefactory.upStartPosition, pagefactory.downEndPosition);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Data can be null, for example when the comment screen closes without a result, and
		// comment is then null.
		String comment = data != null ? data.getStringExtra("comment") : null;
		BookSelect t = commentSelect;
		// 9004 with no commentSelect adds a comment to the new selection. 9004 with one adds a
		// type-1 record over that highlight's range, and 9005 updates it while keeping its time.
		// Other codes only redraw.
		if (resultCode == 9004 && t == null) {
			addBookSelect(1, comment);
		} else if (resultCode == 9004) {
			BookSelectDBHelper.getInstance().addBookselectToDB(1, t.startP, t.endP, t.startSize, t.endSize, comment,
					t.content, bookId, t.startPosition, t.endPosition);
		} else if (resultCode == 9005) {
			BookSelectDBHelper.getInstance().updateBookSelect(1, t.startP, t.endP, t.startSize, t.endSize, comment,
					t.content, bookId, t.time, t.startPosition, t.endPosition);
		}
		hideSelection();
		drawCurrentPage();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the selection first, then the menu, then the reader. With pagefactory null
		// the key falls through to the default.
		if (keyCode == KeyEvent.KEYCODE_BACK && pagefactory != null) {
			if (isSelectionShow()) {
				hideSelection();
				drawCurrentPage();
			} else if (OuterMenu.isOuterMenuShow) {
				hideMenus();
			} else {
				back();
			}
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_MENU && pagefactory != null) {
			// The menu key toggles the outer menu.
			if (OuterMenu.isOuterMenuShow) {
				hideMenus();
			} else {
				outerMenu.showOuterMenu();
				mPageWidget.invalidate();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private Handler bookHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages arriving after exit are dropped, so nothing draws on a closing reader.
			if (isClosed) {
				return;
			}
			// msg.obj must be an Integer for 330 and 341, a Float for 331, a SearchResultItem for
			// 344 and a String for 525 and 527, or the cast throws ClassCastException.
			switch (msg.what) {
			case 0: // 删除划线后重画
				drawCurrentPage();
				break;
			case 330: // 进度点
				mySeekBar.changeProgress((Integer) msg.obj);
				break;
			case 331: // 拖动进度条
				jumpByPercent((Float) msg.obj);
				break;
			case 341: // 章节、书签跳转
				jumpTo((Integer) msg.obj, null);
				break;
			case 342:
				hideMenus();
				break;
			case 344: // 搜索结果跳转
				SearchResultItem item = (SearchResultItem) msg.obj;
				jumpTo(item.position, item.keyWords);
				break;
			case 346:
			case 347: // 试读书的收费章节
				showBuyDialog();
				break;
			case 525: // 查找关键字位置
			case 527: // 解析查找到的段落
				final String keyWords = (String) msg.obj;
				// 525 looks up keyword positions once. 527 keeps calling doSearchByPosition until
				// BookSearchLogic reports its thread stopped.
				final boolean findPosition = msg.what == 525;
				// The factory is captured in a final local for the worker thread, which runs off
				// the UI thread and only prints its errors.
				final BookPageFactory factory = pagefactory;
				new Thread(new Runnable() {
					public void run() {
						try {
							if (findPosition) {
								factory.searchPosition(keyWords);
							} else {
								while (!BookSearchLogic.getInstance().isThreadStoped) {
									factory.doSearchByPosition(keyWords);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();
				break;
			}
		}
	};

	/**
	 * 云端阅读进度：300 为服务器返回的进度，与当前页相差较多时询问是否跳转
	 */
	private Handler syncHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only message 300 is handled.
			if (msg.what != 300 || isClosed) {
				return;
			}
			final SyncBookProgress progress = SyncBookProgressLogic.getInstance().parseSysData(msg.obj);
			// The cloud position is compared with the first node of the page shown. A chapterId of
			// -1 is ignored, and the dialog appears only when needJump agrees.
			PageFactoryNode node = SyncBookProgressLogic.getInstance().getFirstNode(pagefactory.m_lines);
			if (progress != null && progress.chapterId != -1 && node != null
					&& SyncBookProgressLogic.getInstance().needJump(node, progress)) {
				// Confirming jumps; cancelling leaves the page as it is.
				new AlertDialog.Builder(BookActivity.this).setMessage(R.string.reading_tip_syncprocess)
						.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								try {
									// doSyncBookProgress turns the cloud progress into a position
									// that jumpTo lays out from.
									jumpTo(pagefactory.doSyncBookProgress(progress), null);
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}).setNegativeButton(R.string.account_cancle, null).show();
			}
		}
	};
}
