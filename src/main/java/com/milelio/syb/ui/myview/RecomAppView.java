/*
 * A GridView that draws a separator bitmap under every row before drawing its children. In init,
 * the line is scaled to the width given by a styled attribute and centred horizontally on the
 * screen. Row spacing comes from the first child's height plus a dimension offset.
 */
package com.milelio.syb.ui.myview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.GridView;

import com.milelio.syb.R;
import com.milelio.syb.logic.LogicFace;
import com.milelio.syb.util.Util;

public class RecomAppView extends GridView{
	private Bitmap line;
	private float line_width;
	private float offset;
	private float top_offset;
	private float x;
	
	/**
	 * Runs init without attributes.
	 */
	public RecomAppView(Context context) {
		super(context);
		init(context, null, 0);
	}
	
	public RecomAppView(Context context, AttributeSet attrs) {
		this(context, attrs,0);
	}

	public RecomAppView(Context context,AttributeSet attrs, int defStyle) {
		super(context,attrs, defStyle);
		init(context,attrs,defStyle);
	}
	
	private void init(Context context,AttributeSet attrs, int defStyle) {
		line = BitmapFactory.decodeResource(getResources(),R.drawable.recomm_app_line);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RecomAppView, defStyle, 0);
		line_width = a.getDimension(0, 0f);
		// Centres the line: screen 480 and line width 400 give x = 40.
		x = (LogicFace.screenWidth - line_width)/2;
		line = Util.MatrixBitmap2(line, line_width, 0f);
		offset = context.getResources().getDimension(R.dimen.app_grid_offset);
		// The first line sits half the offset below the first row.
		top_offset = offset/2;
		a.recycle();
	}

	// Draws a separator line below each row of the grid
	@Override
	protected void dispatchDraw(Canvas canvas) {
		int count = 0;
		count = getChildCount();
		if(count>0){
		// All rows are assumed to be as tall as the first child. Example: top 0, height 100,
		// offset 20 put lines at 110, 230, 350 and so on, up to the view height.
		int top = (int) (getChildAt(0).getTop() + getChildAt(0).getMeasuredHeight() + top_offset);
		int bottom = (int) (getChildAt(0).getMeasuredHeight() + offset);
		int bottomHeight = getHeight();
		for (int y = top; y < bottomHeight; y += bottom) {
			canvas.drawBitmap(line, x, y, null);
		}
		}
		// The lines are drawn first, so the children paint over them.
		super.dispatchDraw(canvas);
	}

}
