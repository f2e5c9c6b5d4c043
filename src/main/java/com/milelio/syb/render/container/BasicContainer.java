/*
 * Renders a generic text element: it first sets anti-aliasing and a size of 14, then switches on
 * the element's type code to apply heading sizes, bold, italic or underline, and finally runs the
 * inherited color, line-height and render steps in that order. Drawing is left to
 * SuperContainer.onDraw.
 */
package com.milelio.syb.render.container;

import android.graphics.Canvas;

import com.milelio.syb.render.PaintField;
import com.milelio.syb.render.SuperContainer;

public class BasicContainer extends SuperContainer {
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
	
	@Override
	public void render() {
		// These defaults are set before the switch, so any type code without a case renders at
		// size 14 with no typeface change here.
		p.setAntiAlias(true);
		p.setTextSize(14f);
		// element type codes: 3-8 headings, 12/17 bold, 14/15 italic, 16 big, 18 small, 22 underline
		switch (element.getElementType()) {
		case 3:
			beginRenderH1();
			break;
		case 4:
			beginRenderH2();
			break;
		case 5:
			beginRenderH3();
			break;
		case 6:
			beginRenderH4();
			break;
		case 7:
			beginRenderH5();
			break;
		case 8:
			beginRenderH6();
			break;
		case 12:
		case 17:
			beginRenderBold();
			break;
		case 14:
		case 15:
			beginRenderItalic();
			break;
		case 16:
			beginRenderBig();
			break;
		case 18:
			beginRenderSmall();
			break;
		case 22:
			beginRenderU();
			break;
		}
		super.renderColor();
		super.renderLineHeight();
		super.render();
	}

	/**
	 * 标题一
	 */
	private void beginRenderH1() {
		// Heading sizes drop by 4 per level, from 34 for H1 down to 14 for H6, so H6 differs from
		// the default only by being bold.
		p.setTextSize(34f);
		p.setTypeface(PaintField.BOLD);
	}

	/**
	 * 标题二
	 */
	private void beginRenderH2() {
		p.setTextSize(30f);
		p.setTypeface(PaintField.BOLD);
	}

	/**
	 * 标题三
	 */
	private void beginRenderH3() {
		p.setTextSize(26f);
		p.setTypeface(PaintField.BOLD);
	}

	/**
	 * 标题四
	 */
	private void beginRenderH4() {
		p.setTextSize(22f);
		p.setTypeface(PaintField.BOLD);
	}

	/**
	 * 标题五
	 */
	private void beginRenderH5() {
		p.setTextSize(18f);
		p.setTypeface(PaintField.BOLD);
	}

	/**
	 * 标题六
	 */
	private void beginRenderH6() {
		p.setTextSize(14f);
		p.setTypeface(PaintField.BOLD);
	}

	/**
	 * 粗体
	 */
	private void beginRenderBold() {
		p.setTypeface(PaintField.BOLD);
	}

	/**
	 * 斜体
	 */
	private void beginRenderItalic() {
		p.setTypeface(PaintField.ITALIC);
	}

	/**
	 * 大号字体
	 */
	private void beginRenderBig() {
	}

	/**
	 * 小号字体
	 */
	private void beginRenderSmall() {
		
	}

	/**
	 * 下划线
	 */
	private void beginRenderU() {
		p.setUnderlineText(true);
	}
}
