/*
 * Tree of render containers built from HTML elements, where add links each child to its parent.
 * render runs depth first from the root, which sets up its Paint and resolves its color and line
 * height before the children render. obtainSize walks the children in order: text and images place
 * themselves on pages, and other containers are attached to the node's last page before their own
 * children are visited.
 */
package com.milelio.syb.render;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.milelio.syb.logic.model.css.CssConstants;
import com.milelio.syb.logic.model.epub.EpubHtmlNode;
import com.milelio.syb.logic.model.html.HTMLElement;
import com.milelio.syb.render.component.TextComponent;
import com.milelio.syb.render.container.HyperContainer;
import com.milelio.syb.render.container.ImgContainer;
import com.milelio.syb.util.Util;

import java.util.Iterator;
import java.util.Vector;

public class SuperContainer {
	public SuperContainer parent;// 父容器
	protected HTMLElement element;// 根据Html解析器解析出元素
	public Vector<SuperContainer> components = null;// 容器内所有的子容器
	protected float x;
	protected float y;
	protected float width;
	protected float height;
	public Paint p = new Paint();
	public int foregroundColor = PaintField.DEFAULT_COLOR;
	public int backgroundColor = PaintField.BACK_COLOR;
	public float lineHeight = 1.1f;

	public void setElement(HTMLElement h) {
		element = h;
	}

	public void add(SuperContainer cmp) {
		cmp.parent = this;
		if (components == null) {
			components = new Vector<SuperContainer>();
			components.add(cmp);
		} else {
			components.add(cmp);
		}
	}

	public void obtainCSSSize() {
		// Sizing here needs only the style pass.
		render();
	}

	public void obtainSize(EpubHtmlNode epubHtml) {
		if (components != null) {
			Iterator<SuperContainer> it = components.iterator();
			while (it.hasNext()) {
				SuperContainer temp = it.next();
				// Text places itself through its own obtainSize, which wraps it across pages.
				if (temp instanceof TextComponent) {
					temp.obtainSize(epubHtml);
					continue;
				} else if (temp instanceof ImgContainer) {
					temp.obtainSize(epubHtml);
					continue;
				} else {
					// The container is attached to the current last page first, then its children
					// are laid out, which keeps reading order.
					LayoutEntry.layout(epubHtml, temp);
					temp.obtainSize(epubHtml);
				}
			}
		}
	}

	public void onDraw(Canvas c) {

	}

	public void render() {

		// Only the root configures the paint and resolves its styles. Descendants such as
		// TextComponent read the root's paint and line height, so the root must render before
		// them.
		if (parent == null) {
			p.setAntiAlias(true);
			p.setTextSize(PaintField.DEF_SIZE);
			renderColor();
			renderLineHeight();
		}
		if (components != null) {
			Iterator<SuperContainer> it = components.iterator();
			while (it.hasNext()) {
				SuperContainer temp = it.next();
				temp.render();
			}
		}
	}

	public void renderLineHeight() {
		// element must be set through setElement before this runs.
		String height = element.getAttribute("line-height");
		if (height != null) {
			// "150%" gives 1.5. Only whole-number percentages are accepted, and values below 1.1
			// keep the 1.1 default.
			if (height.endsWith("%")) {
				String temp = height.substring(0, height.length() - 1);
				if (temp.matches("^[0-9]+")) {
					float value = Float.parseFloat(temp);
					value = value / 100;
					if (value >= 1.1f) {
						lineHeight = value;
					}
				}
			} else {
				try {
					float temp = Float.parseFloat(height);
					if (temp >= 1.1f) {
						lineHeight = temp;
					}
				} catch (NumberFormatException e) {
				}
			}
		} else {
			// With no attribute, the parent's resolved line height is inherited.
			if (parent != null) {
				lineHeight = parent.lineHeight;
			}
		}
	}

	public void renderColor() {
		String strTemp = element.getAttribute("color");
		if (strTemp != null) {
			boolean isWord = strTemp.matches("^[A-Za-z]+");
			if (isWord) {
				// A name unknown to CssConstants returns -1 and leaves the color unchanged.
				int value = CssConstants.getColorValue(strTemp);
				if (value != -1) {
					foregroundColor = value;
				}
			} else {
				String low = strTemp.toLowerCase();
				if (low.startsWith("#")) {
					int len = low.length();
					// Only six-digit hex is parsed, so "#ff0000" gives 16711680 and short forms
					// such as "#f00" are ignored.
					if (len == 7) {
						int value = Integer.parseInt(
								low.substring(1, len), 16);
						foregroundColor = value;
					}
				} else if (low.startsWith("rgb(")) {
					int value = Util.excuteRgb(low);
					if (value != -1) {
						foregroundColor = value;
					}
				}
			}
		} else if (parent != null
				&& !(this instanceof HyperContainer)) {
			foregroundColor = parent.foregroundColor;
		}
	}
}
