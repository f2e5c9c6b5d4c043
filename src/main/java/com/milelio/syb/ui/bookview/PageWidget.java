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
 * 翻页方式（settingNode.readMode）：0 覆盖（旧页滑出，盖在新页上），1 平移（两页一起移动）。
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
		if (mToBitmap == null) {
			return;
		}
		canvas.save();
		canvas.translate(0, anchor_y);
		if (mScroller.computeScrollOffset()) {
			int dx = mScroller.getCurrX();
			// 下一页：旧页向左移出；上一页：新页从左边移入
			Bitmap under = mForward ? mToBitmap : mFromBitmap;
			Bitmap over = mForward ? mFromBitmap : mToBitmap;
			int overX = mForward ? -dx : dx - mPageWidth;
			if (mReadMode == 0) {
				canvas.drawBitmap(under, 0, 0, null);
			} else {
				canvas.drawBitmap(under, mForward ? mPageWidth - dx : dx, 0, null);
			}
			canvas.drawBitmap(over, overX, 0, null);
			canvas.drawRect(overX + mPageWidth, 0, overX + mPageWidth + 6, getHeight(), mShadowPaint);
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
