/*
 * Both onDraw and render are overridden empty, so no base rendering or drawing happens here.
 */
package com.milelio.syb.render.container;

import android.graphics.Canvas;

import com.milelio.syb.render.SuperContainer;

public class HrContainer extends SuperContainer {
	@Override
	public void onDraw(Canvas canvas) {
	}

	@Override
	public void render() {
	}
}
