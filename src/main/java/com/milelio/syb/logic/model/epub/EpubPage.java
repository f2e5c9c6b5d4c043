/*
 * Represents one rendered page of fixed viewport size that collects SuperContainer components and
 * draws them onto an Android Canvas in the order they were added.
 */
package com.milelio.syb.logic.model.epub;

import android.graphics.Canvas;

import com.milelio.syb.render.SuperContainer;

import java.util.Iterator;
import java.util.Vector;

public class EpubPage {

	private String url;
	private float viewPortWidth;
	private float viewPortHeight;
	private int num;
	private float height;

	public EpubPage(String url, float vW, float vH) {
		this.viewPortWidth = vW;
		this.viewPortHeight = vH;
		this.url = url;
		componentList = new Vector<SuperContainer>(2, 2);
	}

	public void setNum(int num) {
		this.num = num;
	}

	public int getNum() {
		return num;
	}

	public String getUrl() {
		return url;
	}

	public float getW() {
		return viewPortWidth;
	}

	public float getH() {
		return viewPortHeight;
	}

	public Vector<SuperContainer> componentList = null;

	public void add(SuperContainer e) {
		componentList.add(e);
	}

	/**
	 * Space still free on the page: the viewport height minus the height recorded by setCurrentH,
	 * for example 800 - 650 = 150.
	 */
	public float getDisableHeight() {
		return viewPortHeight - height;
	}

	public void setCurrentH(float height) {
		this.height = height;
	}

	public float getCurrentH() {
		return height;
	}

	/**
	 * Draw order equals add order, so later components paint over earlier ones where they overlap.
	 */
	public void draw(Canvas canvas) {
		Iterator<SuperContainer> iter = componentList.iterator();
		while (iter.hasNext()) {
			SuperContainer e = iter.next();
			e.onDraw(canvas);
		}
	}

}
