/*
 * Prepares a list item with anti-aliasing and size 14, runs the inherited color, line-height and
 * render steps, and leaves drawing to SuperContainer.
 */
package com.milelio.syb.render.container;

import android.graphics.Canvas;

import com.milelio.syb.render.SuperContainer;

public class ListItemContainer extends SuperContainer {
	@Override
	public void render() {
		p.setAntiAlias(true);
		p.setTextSize(14f);
		super.renderColor();
		super.renderLineHeight();
		super.render();
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
}
