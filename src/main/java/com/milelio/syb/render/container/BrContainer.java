/*
 * Overrides onDraw and render with empty bodies, so this container neither prepares nor draws
 * anything.
 */
package com.milelio.syb.render.container;

import android.graphics.Canvas;

import com.milelio.syb.render.SuperContainer;

public class BrContainer extends SuperContainer {
	@Override
	public void onDraw(Canvas canvas) {
	}
	
	@Override
	public void render() {
		
	}
}
