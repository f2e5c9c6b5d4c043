/*
 * Paints a horizontal line bitmap behind the grid's items, one line per row, so each row sits on a
 * shelf line that scrolls with the first visible child. The bitmap is loaded once when the view is
 * built, and each draw pass paints the lines before the children.
 */
package com.milelio.syb.ui.myview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import com.milelio.syb.R;
import com.milelio.syb.logic.LogicFace;
import com.milelio.syb.util.Util;

public class ShelvesView extends GridView {
	private Bitmap line;
	/**
	 * Lines begin 10 dp above each row's top; at density 2 this is -20 px.
	 */
	private int offset=(int)(-10*LogicFace.density);
	public ShelvesView(Context context) {
		super(context);
		init(context);
	}
	
	public ShelvesView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
	
	public ShelvesView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context context) {
		line=BitmapFactory.decodeResource(getResources(), R.drawable.bl_line);
		line=Util.MatrixBitmap2(line, LogicFace.screenWidth, 0);
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		//add line
		int current_offset=0,current_height;
		// The lines are drawn before super.dispatchDraw, so the children paint over them. For
		// example, at density 2 with the first child's top at -30 and its height 256, lines fall
		// at -50, 206, 462 and so on until the view height.
		int count=getChildCount();
		if(count>0){
			View view=this.getChildAt(0);
			current_offset=view.getTop()+offset;
		}else{
			current_offset=offset;
		}
		
		if(count>0){
			View view=this.getChildAt(0);
			current_height=view.getMeasuredHeight();
		}else{
			// With no children the spacing falls back to 128 dp, and the lines start at the offset
			// alone.
			current_height=(int)(LogicFace.density*128);
		}
		int h=getHeight();
		while(current_offset<h){
			
			canvas.drawBitmap(line, 0, current_offset, null);
			
			current_offset+=current_height;
		}
		
		super.dispatchDraw(canvas);
	}

	
	
}
