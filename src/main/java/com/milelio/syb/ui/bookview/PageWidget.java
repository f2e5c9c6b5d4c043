/*
 * Draws the current page bitmap and animates a page turn between two bitmaps. setBitmaps supplies
 * the from and to pages, and startAnimation runs a Scroller from 0 to the page width over 400 ms.
 * Each onDraw reads the scroller offset, draws that frame of the turn and invalidates again until
 * the scroller finishes; after that only the to page is drawn. Pages are shifted down by anchor_y,
 * while the border bitmap is drawn unshifted just past the page width.
 */
package com.milelio.syb.ui.bookview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.Scroller;

import com.milelio.syb.ui.activity.BookActivity;

/**
 * 翻页控件：显示 BookActivity 画好的页面位图，翻页时在旧页与新页之间做动画。
 * 翻页方式（settingNode.readMode）：0 卷页（页面从右边缘折起翻过），1 平移（页面整体滑过）。
 * 右侧边距画 BookActivity.bg_border0。
 */
public class PageWidget extends View {
	/**
	 * 状态栏显示时页面的纵向偏移（OuterMenu 设为 -statusHeight，隐藏时设回 0）。
	 */
	public int anchor_y;

	private Bitmap mFromBitmap, mToBitmap;
	private int mPageWidth;
	private boolean mForward;
	private int mReadMode;
	private Scroller mScroller;
	private Paint mShadowPaint = new Paint();
	private static final int PAGE_BACK = 0xc0e8e8e8;

	public PageWidget(Context context, int pageWidth) {
		super(context);
		mPageWidth = pageWidth;
		mScroller = new Scroller(context);
		mShadowPaint.setColor(Color.argb(80, 0, 0, 0));
	}

	/**
	 * 设置动画的起止页面；不翻页时两者相同。静止时显示 to。
	 */
	public void setBitmaps(Bitmap from, Bitmap to) {
		mFromBitmap = from;
		mToBitmap = to;
	}

	/**
	 * 开始翻页动画
	 * @param forward true 下一页，false 上一页
	 * @param readMode 翻页方式
	 */
	public void startAnimation(boolean forward, int readMode) {
		abortAnimation();
		mForward = forward;
		mReadMode = readMode;
		// dx runs from 0 to mPageWidth, and every turn lasts 400 ms whatever the mode.
		mScroller.startScroll(0, 0, mPageWidth, 0, 400);
		invalidate();
	}

	public void abortAnimation() {
		if (!mScroller.isFinished()) {
			mScroller.abortAnimation();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Nothing is drawn, not even the border, until setBitmaps has supplied a to page.
		if (mToBitmap == null) {
			return;
		}
		canvas.save();
		canvas.translate(0, anchor_y);
		if (mScroller.computeScrollOffset()) {
			int dx = mScroller.getCurrX();
			// 下一页：旧页（over）翻走，露出新页；上一页：新页（over）翻回，盖住旧页。edge 为 over 页的右边缘
			Bitmap under = mForward ? mToBitmap : mFromBitmap;
			Bitmap over = mForward ? mFromBitmap : mToBitmap;
			// For example, with width 480 and dx 120, a forward turn puts the edge at 360 and
			// moves it left as the old page leaves. A backward turn puts it at 120 and moves it
			// right as the new page comes in.
			int edge = mForward ? mPageWidth - dx : dx;
			canvas.drawBitmap(under, 0, 0, null);
			if (mReadMode == 0) {
				// 卷页：over 页在 edge 处向左折起，折起的部分是页的背面
				canvas.save();
				canvas.clipRect(0, 0, edge, getHeight());
				canvas.drawBitmap(over, 0, 0, null);
				// The flap is clipped to a strip mirrored about edge. For edge 360 on width 480 it
				// spans 240 to 360, as wide as the part of the page lying right of edge. The scale
				// flips the page about edge so that part shows reversed, then PAGE_BACK tints it.
				canvas.clipRect(2 * edge - mPageWidth, 0, edge, getHeight());
				canvas.scale(-1, 1, edge, 0);
				canvas.drawBitmap(over, 0, 0, null);
				canvas.drawColor(PAGE_BACK);
				canvas.restore();
			} else {
				// 平移：over 页整体滑动
				canvas.drawBitmap(over, edge - mPageWidth, 0, null);
			}
			// A 6-pixel translucent shadow follows the edge in both modes.
			canvas.drawRect(edge, 0, edge + 6, getHeight(), mShadowPaint);
			// Requests the next frame while the scroller runs; the loop ends once
			// computeScrollOffset returns false.
			invalidate();
		} else {
			canvas.drawBitmap(mToBitmap, 0, 0, null);
		}
		canvas.restore();
		if (BookActivity.bg_border0 != null) {
			canvas.drawBitmap(BookActivity.bg_border0, mPageWidth, 0, null);
		}
	}
}
