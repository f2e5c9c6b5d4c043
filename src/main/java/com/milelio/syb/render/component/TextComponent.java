/*
 * A run of text that can be split across pages. Line breaks written as CR LF become spaces.
 * LayoutEntry records, per page number, the absolute offset where that page's part ends. render
 * derives the line height from the parent's paint. onDraw picks the part for the page being shown
 * and wraps it to the component width line by line.
 */
package com.milelio.syb.render.component;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.milelio.syb.logic.FusionCode;
import com.milelio.syb.logic.model.epub.EpubHtmlNode;
import com.milelio.syb.render.LayoutEntry;
import com.milelio.syb.render.SuperContainer;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class TextComponent extends SuperContainer {
	// 此文本信息被分了几段：页码对应该段的分割位置
	Map<Integer, Integer> split = new HashMap<Integer, Integer>();
	private String content;
	private float lineH;
	public boolean isFixed;
	private float pad_bottom;

	public TextComponent(String str) {
		if (str.indexOf("\r\n") != -1) {
			str = str.replaceAll("\r\n", " ");
		}
		this.content = str;
	}

	/**
	 * Returns the text not yet placed: stored positions are absolute, so the largest is the offset,
	 * e.g. 120 and 200 give the text from index 200.
	 */
	public String getContent() {

		int length = 0;
		Collection<Integer> values = split.values();
		Iterator<Integer> it = values.iterator();
		while (it.hasNext()) {
			length = Math.max(length, it.next());
		}
		return content.substring(length, content.length());
	}

	/**
	 * length counts the characters placed on page num after those placed before; it is stored as
	 * a position in the whole text.
	 */
	public void addSpit(int num, int length) {
		// With 300 characters and an earlier split at 120, the unplaced rest is 180 long, so
		// placing 80 more stores 120 + 80 = 200.
		this.split.put(num, content.length() - getContent().length() + length);
	}

	@Override
	public void obtainSize(EpubHtmlNode ln) {
		LayoutEntry.layoutText(ln, this);
	}

	@Override
	public void onDraw(Canvas c) {
		parent.p.setColor(parent.foregroundColor);
		parent.p.setAlpha(255);
		if (split.size() == 0) {
			drawLine(c, content, parent.p);
		} else {
			// The navigator's page index is translated to this HTML node's page number. With
			// splits {0:120, 1:200}, page 1 draws 120 to 200 and page 2 draws from 200 to the end.
			int index = FusionCode.nav.page_index;
			index = FusionCode.nav.getCurrentHtml().transNum(index);
			int low = 0;
			int high = 0;
			if (split.containsKey(index)) {
				high = split.get(index);
			}
			if (split.containsKey(index - 1)) {
				low = split.get(index - 1);
			}
			String data;
			if (high == 0) {
				data = content.substring(low);
			} else {
				data = content.substring(low, high);
			}
			// Only the first part is drawn at the component's y. Later parts start at the page
			// top, matching how wrapTxt counts their height.
			if (low == 0) {
				drawLine(c, data, parent.p);
			} else {
				drawPartLine(c, data, parent.p);
			}

		}
	}

	private void drawLine(Canvas c, String data, Paint p) {
		int all = data.length();
		int length = 0;
		int i = 0;
		while (length < all) {
			int num = p.breakText(data, length, data.length(), true,
					this.width, null);
			String line = data.substring(length, length + num);
			length = length + num;
			// The baseline sits one line height down, less half the extra leading. At size 14 and
			// line height 1.1, lineH is 15.4 and pad_bottom is 0.7.
			c.drawText(line, x, y + lineH + lineH * i - pad_bottom, p);
			i++;
		}
	}

	private void drawPartLine(Canvas c, String data, Paint p) {
		int all = data.length();
		int length = 0;
		int i = 0;
		while (length < all) {
			int num = p.breakText(data, length, data.length(), true,
					this.width, null);
			String line = data.substring(length, length + num);
			length = length + num;
			c.drawText(line, x, lineH + lineH * i - pad_bottom, p);
			i++;
		}
	}

	@Override
	public void render() {
		SuperContainer p = parent;
		if (p != null) {
			// The line height is the parent's text size times the parent's line-height factor, so
			// the parent must have rendered first.
			this.lineH = parent.p.getTextSize() * p.lineHeight;
			pad_bottom = (lineH - parent.p.getTextSize()) / 2;
		}
	}
	
	public float getLineH(){
		return lineH;
	}
}
