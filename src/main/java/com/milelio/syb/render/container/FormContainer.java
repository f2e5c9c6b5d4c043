/*
 * Overrides onDraw and render with empty bodies, so this container prepares and draws nothing.
 */
package com.milelio.syb.render.container;

import android.graphics.Canvas;

import com.milelio.syb.render.SuperContainer;

public class FormContainer extends SuperContainer {
	
	@Override
	public void onDraw(Canvas canvas) {
		
	}
	
	@Override
	public void render() {
		
	}
}
