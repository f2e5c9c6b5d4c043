/*
 * Both hooks are overridden empty, so this container never renders or draws anything.
 */
package com.milelio.syb.render.container;

import android.graphics.Canvas;

import com.milelio.syb.render.SuperContainer;

public class ListContainer extends SuperContainer {
	@Override
	public void onDraw(Canvas canvas) {
	}

	@Override
	public void render() {
	}
}
