/*
 * Holds one run of book text with styling read from a positional array and paints it on a Canvas.
 * The constructor scales pixel sizes at indices 2 and 5 by LogicFace.density, takes a "#" colour
 * at 4 and the alignment at 6. With 11 or more entries it cuts an absolute span (start 7, end 8,
 * colour 9, font 10) against this run into NodeParams segments in spanList. drawText computes
 * letter spacing via calculateSpaceOfWords, then paints those segments or the whole content.
 */
package com.milelio.syb.logic.model;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.milelio.syb.logic.FusionCode;
import com.milelio.syb.logic.LogicFace;
import com.milelio.syb.logic.setting.SettingManager;
import com.milelio.syb.ui.bookview.BookPageFactory;

import java.util.ArrayList;

public class PageFactoryNode {
	public int type;
	public String content;
	public String htmlName;
	public int tagPCount;
	public int pSize;
	public int start;
	public int end;
	public String comment;
	public int selectType;

	public int font_size = -1;
	public String font_family = "";
	public String color = "";
	public int line_height = -1;
	public Paint.Align text_align = Paint.Align.LEFT; // 默认
	public int aliginType = 0;

	/**
	 * Stays empty without a span, or when the span lies wholly before or after this run; drawText
	 * then paints content directly.
	 */
	private ArrayList<NodeParams> spanList = new ArrayList<NodeParams>();
	public float spaceOfWords = 0;

	public PageFactoryNode(int type, String content, String htmlName,
			int tagPCount, int pSize, int start, int end, String commentPrm,
			String[] array) {
		this.type = type;
		this.content = content;
		this.htmlName = htmlName;
		this.tagPCount = tagPCount;
		this.pSize = pSize;
		this.start = start;
		this.end = end;
		this.comment = commentPrm;
		int spanStart, spanEnd;
		// A null style array or empty content leaves every style field at its default and builds
		// no span.
		if (array == null || "".equals(content)) {
			return;
		}
		// "12px" becomes 12 * density, truncated to int; any other value gives -1.
		font_size = (int) (array.length > 2 && array[2] != null && array[2]
				.endsWith("px") ? Integer
				.parseInt(array[2].replace("px", "")) * LogicFace.density : -1);
		color = array.length > 4 && array[4] != null && array[4].startsWith("#") ? array[4]
				: "";
		line_height = (int) (array.length > 5
				&& array[5] != null
				&& array[5].endsWith("px") ? Integer.parseInt(array[5]
				.replace("px", "")) * LogicFace.density : -1);
		if (array.length > 6 && array[6] != null) {
			if ("left".equals(array[6])) {
				this.text_align = Paint.Align.LEFT;
				aliginType = 0;
			} else if ("center".equals(array[6])) {
				this.text_align = Paint.Align.CENTER;
				aliginType = 1;
			} else if ("right".equals(array[6])) {
				this.text_align = Paint.Align.RIGHT;
				aliginType = 2;
			} else {
				this.text_align = Paint.Align.LEFT;
				aliginType = 0;
			}
		} else {
			this.text_align = Paint.Align.LEFT;
			aliginType = 0;
		}

		// Uses the same absolute coordinates as the span; pSize 100 and 20 characters give
		// 100..120.
		int p1 = pSize;
		int p2 = p1 + content.length();
		if (array.length >= 11) {
			// Position of the span relative to this paragraph's range [p1, p2]
			int insideFlag = 0;
			int startInsideFlag = 0;
			int endInsideFlag = 0;
			int coverFlag = 0;
			spanStart = Integer.parseInt(array[7]);
			spanEnd = Integer.parseInt(array[8]);
			// With 100..120: span 105..110 stays 1, 100..120 gives 2, 105..120 gives 3, and
			// 100..110 gives 4.
			if ((spanStart >= p1 && spanStart <= p2)
					&& (spanEnd >= p1 && spanEnd <= p2)) {
				insideFlag = 1;
				if (spanStart == p1 && spanEnd == p2) {
					insideFlag = 2;
				} else if (spanStart > p1 && spanEnd == p2) {
					insideFlag = 3;
				} else if (spanStart == p1 && spanEnd < p2) {
					insideFlag = 4;
				}
			} else if ((spanStart >= p1 && spanStart <= p2)
					&& (spanEnd < p1 || spanEnd > p2)) {
				startInsideFlag = 1;
			} else if ((spanStart >= p1 && spanStart <= p2)
					|| (spanEnd < p1 || spanEnd > p2)) {
				if (spanStart < p1 && spanEnd > p2) {
					coverFlag = 1;
				}
			} else {
				endInsideFlag = 1;
			}

			String tempColor = array[9] != null && array[9].startsWith("#") ? array[9]
					: "";
			String tempFont = array[10];

			spanStart -= p1;
			spanEnd -= p1;

			// After the shift by p1, text outside the span keeps font_family and color and text
			// inside takes the span's; 5..10 over 20 characters yields [0,5), [5,10) and [10,20).
			if (insideFlag == 1) {
				spanList.add(new NodeParams(content.substring(0, spanStart),
						font_family, color));

				spanList.add(new NodeParams(content.substring(spanStart,
						spanEnd), tempFont, tempColor));

				spanList.add(new NodeParams(content.substring(spanEnd),
						font_family, color));
			} else if (insideFlag == 2) {
				spanList.add(new NodeParams(content, tempFont, tempColor));
			} else if (insideFlag == 3) {
				spanList.add(new NodeParams(content.substring(0, spanStart),
						font_family, color));

				spanList.add(new NodeParams(content.substring(spanStart),
						tempFont, tempColor));
			} else if (insideFlag == 4) {
				spanList.add(new NodeParams(content.substring(0, spanEnd),
						tempFont, tempColor));

				spanList.add(new NodeParams(content.substring(spanEnd),
						font_family, color));
			} else if (startInsideFlag == 1) {
				spanList.add(new NodeParams(content.substring(0, spanStart),
						font_family, color));

				spanList.add(new NodeParams(content.substring(spanStart),
						tempFont, tempColor));
			} else if (endInsideFlag == 1) {
				spanList.add(new NodeParams(content.substring(0, spanEnd),
						tempFont, tempColor));

				spanList.add(new NodeParams(content.substring(spanEnd),
						font_family, color));
			} else if (coverFlag == 1) {
				spanList.add(new NodeParams(content, tempFont, tempColor));
			}
		}
	}

	/**
	 * Only when content plus one full-width space overflows BookPageFactory.mVisibleWidth, this
	 * spreads the leftover width over content.length() - 1 gaps; width 300, content 290 and 11
	 * characters give 1 per gap.
	 */
	public void calculateSpaceOfWords(Paint paint) {
		if ("".equals(content)) {
			return;
		}
		float sizeOfContent = paint.measureText(content);
		String tempContent = content + "　";
		float sizeOfContentAndSpace = paint.measureText(tempContent);
		if (sizeOfContentAndSpace > BookPageFactory.mVisibleWidth) {
			spaceOfWords = (BookPageFactory.mVisibleWidth - sizeOfContent)
					/ (content.length() - 1);
		}
	}

	/**
	 * A segment's colour is its fontColor, or m_textColor when that is empty; night mode overrides
	 * it, using the light colour when the settings background is 4.
	 */
	public void drawText(Canvas canvas, float x, float y, Paint paint,
			int m_textColor, boolean isNightMode) {
		calculateSpaceOfWords(paint);
		if (spanList != null && spanList.size() > 0) {
			for (int i = 0; i < spanList.size(); i++) {
				NodeParams temParams = spanList.get(i);

				if (isNightMode) {
					paint.setColor(FusionCode.TEXT_COLOR_NIGHT);
					if (SettingManager.getInstance().settingNode.bg == 4) {
						paint.setColor(FusionCode.TEXT_COLOR_LIGHT);
					}
				} else {
					paint.setColor("".equals(temParams.fontColor) ? m_textColor
							: Color.parseColor(temParams.fontColor));
				}

				if (aliginType == 0) {
					// x advances by glyph widths only; the gap offset is added per character and
					// then once for the whole segment, so the next segment starts past it.
					for (int j = 0; j < temParams.content.length(); j++) {
						canvas.drawText(
								temParams.content.substring(j, j + 1),
								x + spaceOfWords * j, y, paint);
						x += paint.measureText(temParams.content.substring(j,
								j + 1));
					}
					x += spaceOfWords * temParams.content.length();
				} else {
					canvas.drawText(temParams.content, x, y, paint);
					x += paint.measureText(temParams.content);
				}
			}
		} else {
			if (aliginType == 0) {
				for (int i = 0; i < content.length(); i++) {
					canvas.drawText(content.substring(i, i + 1), x
							+ spaceOfWords * i, y, paint);
					x += paint.measureText(content.substring(i, i + 1));
				}
			} else {
				canvas.drawText(content, x, y, paint);
			}
		}
	}
}
