/*
 * Handles an image element: obtainSize passes this container to LayoutEntry.layoutImg, render
 * stores the element's src and sets needPaint only when src is neither null nor empty, and onDraw
 * draws the image file at path, transformed by matrix, at x, y. render must run before onDraw,
 * because needPaint starts false; unlike the text containers, render never calls super.render().
 */
package com.milelio.syb.render.container;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;

import com.milelio.syb.logic.model.epub.EpubHtmlNode;
import com.milelio.syb.render.LayoutEntry;
import com.milelio.syb.render.SuperContainer;

public class ImgContainer extends SuperContainer {
	private String path;
	private String url;
	private Matrix matrix;
	private boolean needPaint;
	
	@Override
	public void obtainSize(EpubHtmlNode htmlNode) {
		LayoutEntry.layoutImg(htmlNode, this);
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		if (needPaint) {
			// The file is decoded again on every draw, and a file that fails to decode just draws
			// nothing.
			Bitmap b = BitmapFactory.decodeFile(path);
			if (b == null) {
				return;
			}
			b = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
			canvas.drawBitmap(b, x, y, p);
		}
	}
	
	public void setPath(String path) {
		this.path = path;
	}
	
	public void setMatrix(Matrix matrix) {
		this.matrix = matrix;
	}
	
	public String getUrl() {
		return url;
	}
	
	@Override
	public void render() {
		p.setAntiAlias(true);
		p.setTextSize(14f);
		url = element.getSrc();
		if (url == null || url.equals("")) {
			needPaint = false;
		} else {
			needPaint = true;
		}
		super.renderColor();
		super.renderLineHeight();
	}
}
