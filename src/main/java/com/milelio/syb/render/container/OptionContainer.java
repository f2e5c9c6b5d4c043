/*
 * Both onDraw and render are empty overrides, so this container produces no output.
 */
package com.milelio.syb.render.container;

import android.graphics.Canvas;

import com.milelio.syb.render.SuperContainer;

public class OptionContainer extends SuperContainer {

	@Override
	public void onDraw(Canvas canvas) {

	}

	@Override
	public void render() {

	}
}
