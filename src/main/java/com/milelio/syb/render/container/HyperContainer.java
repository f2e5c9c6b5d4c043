/*
 * Renders text like the basic container, but when the element has an href it underlines the text
 * and sets foregroundColor to 255 before the inherited color, line-height and render steps.
 */
package com.milelio.syb.render.container;

import android.graphics.Canvas;

import com.milelio.syb.render.SuperContainer;

public class HyperContainer extends SuperContainer {
	private String url;
	
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
	
	@Override
	public void render() {
		p.setAntiAlias(true);
		p.setTextSize(14f);
		if (hasHref()) {
			p.setUnderlineText(true);
			foregroundColor = 255;
		}
		super.renderColor();
		super.renderLineHeight();
		super.render();
	}
	
	private boolean hasHref() {
		url = element.getHref();
		if (url != null) {
			return true;
		}
		return false;
	}
}
