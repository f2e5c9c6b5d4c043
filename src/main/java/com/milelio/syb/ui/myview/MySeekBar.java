/*
 * Draws a track of 30 point bitmaps with a control bitmap that can be dragged along it and that
 * shows the current percentage. Touches arrive through doTouchEvent, called by the owner rather
 * than by the view system. On release, the registered handler gets message 331 carrying the
 * percent. When the control is not being dragged, onDraw places it at the point chosen by
 * changeProgress. While it is being dragged, onDraw uses control_x, and both paths record where
 * the control is for the next grab test. The percent text is static, so every instance shares it.
 */
package com.milelio.syb.ui.myview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.milelio.syb.R;
import com.milelio.syb.logic.LogicFace;

import java.text.DecimalFormat;

public class MySeekBar extends View {

	public static String currentPercent = "";

	private Handler percentHandler;

	/**
	 * Set true when the control is grabbed; this class never sets it false.
	 */
	public boolean isMoving;
	/**
	 * True from a grab until the draw that follows the release message.
	 */
	private boolean isControl;
	private boolean isPostMsg = false;
	/**
	 * Vertical shift of the control bitmap, multiplied by LogicFace.density when drawing.
	 */
	private final int offset = 7;

	public Bitmap pointBitmap, controlBarBitmap;
	private final int pointCount = 30;
	private int point_width, point_height;
	private int control_width, control_height;
	private float control_x, last_control_x;
	private int last_control_y;
	private int padding_x;
	private int point_y;
	private int point_x;
	private int margainTop = (int) (20 * LogicFace.density);
	private int margainBottom = 10;
	private int margainLeft = (int) (20 * LogicFace.density);
	private int margainRight = (int) (20 * LogicFace.density);
	/**
	 * Replaced by LogicFace.screenWidth in init.
	 */
	private int width = 480;
	private int distance;
	/**
	 * Left x of the last point; set only in onDraw, so the drag limits depend on a previous draw.
	 */
	private int point_x_30;

	private int currentPoint;

	public float percent;
	
	private DecimalFormat df;

	Rect rect = new Rect();
	Paint paint = new Paint();

	public MySeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public MySeekBar(Context context) {
		super(context);
		init();
	}

	public MySeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public void registerHandler(Handler handler) {
		percentHandler = handler;
	}
	
	public void init() {
		width = LogicFace.screenWidth;
		pointBitmap = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.point);
		controlBarBitmap = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.pagecontrol);
		point_width = pointBitmap.getWidth();
		point_height = pointBitmap.getHeight();
		control_width = controlBarBitmap.getWidth();
		control_height = controlBarBitmap.getHeight();
		// Subtraction binds before the shift, so this is (control_width - point_width) / 2, for
		// example (40 - 10) >> 1 = 15.
		padding_x = control_width - point_width >> 1;
		// Gap between points. Example: width 480, margins 20 each, point width 10 give (480 - 300
		// - 40) / 30 = 4.
		distance = (width - point_width * pointCount - margainLeft - margainRight)
				/ pointCount;
		df = new DecimalFormat("#0.0");
		paint.setTextSize(12 * LogicFace.density);
		paint.setColor(Color.WHITE);
		paint.setFilterBitmap(true);
		paint.setAntiAlias(true);
	}

	public void setTextColor(int color) {
		paint.setColor(color);
	}

	public void doTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			if (isControl) {
				// Inside the track, the control is centred under the finger. Example: margin 20,
				// point_x_30 426, point width 10, x 223 gives 203 / 416, shown as "48.8%".
				if (x >= margainLeft + point_width / 2f
						&& x < point_x_30 + point_width / 2f) {
					control_x = x - control_width / 2f;
					percent = (x - margainLeft) * 1.f
							/ (point_x_30 + point_width - margainLeft) * 1.f;
				} else if (x < margainLeft + point_width / 2f) {
					control_x = margainLeft + point_width / 2f - control_width
							/ 2f;
					percent = 0;
				} else if (x >= point_x_30 + point_width / 2f) {
					control_x = point_x_30 + point_width / 2f - control_width
							/ 2f;
					// Past the last point the value clamps to 0.999, so a drag never shows 100%.
					percent = 0.999f;
				}
				currentPercent = df.format(percent*100)+"%";
				// The text bounds are kept in rect so onDraw can centre the text on the control.
				paint.getTextBounds(currentPercent, 0, currentPercent.length(), rect);
				postInvalidate();
			}
		} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// A grab starts only inside the control's last drawn rectangle.
			if (x <= last_control_x + control_width
					&& x >= last_control_x
					&& y <= last_control_y + control_height
					&& y >= last_control_y) {
				isControl = true;
				isMoving = true;
				isPostMsg = false;
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP && isControl) {
			// registerHandler must have been called before the first release of a grabbed control.
			percentHandler.sendMessage(percentHandler.obtainMessage(
					331, percent));
			isPostMsg = true;
		}
	}

	public void changeProgress(int currentPoint) {
		this.currentPoint = currentPoint;
		// Shows "99.9%" instead of "100.0%", matching the drag clamp.
		if(currentPercent.equals("100.0%")){
			currentPercent = "99.9%";
		}
		paint.getTextBounds(currentPercent, 0, currentPercent.length(), rect);
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (int i = 0; i < pointCount; i++) {
			point_x = margainLeft + (point_width + distance) * i;
			point_y = margainTop;
			canvas.drawBitmap(pointBitmap, point_x, point_y, paint);
			if (i == pointCount - 1) {
				point_x_30 = point_x;
			}
		}
		// The int subtraction and division truncate before conversion to float, for example (40 -
		// 23) / 2 = 8.
		float tempOffX = ((control_width - rect
				.width())) / 2;
		float tempOffY = ((control_height - rect.height())) / 2 - 3
				* LogicFace.density;
		if (isMoving) {
			canvas.drawBitmap(controlBarBitmap, control_x, last_control_y
					- offset * LogicFace.density, paint);
			canvas.drawText(currentPercent, control_x+tempOffX, last_control_y+tempOffY, paint);
			last_control_x = control_x;
			// After the release message, grabbing ends, so later moves are ignored until the next
			// grab.
			if(isPostMsg){
				isControl = false;
				isPostMsg = false;
			}
		} else {
			// Not dragging: the control is centred over point currentPoint - 1 (so currentPoint
			// counts from 1). tempX is the control's left edge, up to rounding.
			float tempX = margainLeft + (currentPoint - 1)
					* (point_width + distance)
					- padding_x;
			float tempY = point_y+point_height;
			canvas.drawBitmap(controlBarBitmap, margainLeft + (currentPoint - 1)
					* (point_width + distance)+ point_width / 2f - control_width / 2f, point_y+point_height
					- offset * LogicFace.density, paint);
			canvas.drawText(currentPercent, tempX+tempOffX, tempY+tempOffY, paint);
			last_control_x = margainLeft + (currentPoint - 1)
					* (point_width + distance)
					- padding_x;
			// last_control_y is set only in this branch, so the grab test needs one non-dragging
			// draw first.
			last_control_y = point_y + point_height;
		}

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The measure specs are ignored: width is the screen width, height is the control bitmap
		// height plus 10.
		setMeasuredDimension(width, controlBarBitmap.getHeight() + margainBottom);
	}

	/**
	 * Call only after the last draw or measure, since onDraw and onMeasure use the fields nulled
	 * here.
	 */
	public void recycle() {
		if (controlBarBitmap != null) {
			if (!controlBarBitmap.isRecycled()) {
				controlBarBitmap.recycle();
				controlBarBitmap = null;
			}
		}
		if (pointBitmap != null) {
			if (!pointBitmap.isRecycled()) {
				pointBitmap.recycle();
				pointBitmap = null;
			}
		}
		rect = null;
		paint = null;
		percentHandler  = null;
	}

}
