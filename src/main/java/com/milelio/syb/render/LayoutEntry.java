/*
 * Lays out the parsed content of one HTML node onto fixed-size pages kept in that node's page
 * list, always filling its last page. Generic containers are only attached to that page. Text is
 * wrapped line by line and spills onto new pages until all of it is placed. Images are scaled to
 * the page width and moved to a fresh page when they do not fit. Each page tracks its used height,
 * which wrapTxt and wrapImg read and advance, so components must be laid out in reading order.
 */
package com.milelio.syb.render;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.milelio.syb.logic.LogicFace;
import com.milelio.syb.logic.model.epub.EpubHtmlNode;
import com.milelio.syb.logic.model.epub.EpubPage;
import com.milelio.syb.render.component.TextComponent;
import com.milelio.syb.render.container.ImgContainer;
import com.milelio.syb.util.HtmlParse;

import java.util.List;

public class LayoutEntry {

	/**
	 * Creates the first page on demand, sized to the screen width minus the right margin, then
	 * adds the container to the last page without measuring it.
	 */
	public static void layout(EpubHtmlNode epubHtml, SuperContainer page) {
		List<EpubPage> pages = epubHtml.getPages();
		EpubPage p = null;
		if (pages.size() == 0) {
			p = new EpubPage(epubHtml.getUrl(), LogicFace.screenWidth - LogicFace.margin_right, LogicFace.screenHeight);
			pages.add(p);
		} else {
			p = pages.get(pages.size() - 1);
		}
		p.add(page);
	}

	public static void layoutText(EpubHtmlNode ln, TextComponent com) {
		List<EpubPage> pages = ln.getPages();
		EpubPage p = null;
		if (pages.size() == 0) {
			p = new EpubPage(ln.getUrl(), LogicFace.screenWidth - LogicFace.margin_right, LogicFace.screenHeight);
			pages.add(p);
		} else {
			p = pages.get(pages.size() - 1);
		}
		// Loops while wrapTxt reports overflow; each time, a new page of the same size is numbered
		// with the list size before it is appended.
		while (true) {
			boolean flag = wrapTxt(p, com);
			if (flag == true) {
				p = new EpubPage(p.getUrl(), p.getW(), p.getH());
				p.setNum(pages.size());
				pages.add(p);
			} else {
				break;
			}
		}

	}

	/**
	 * Returns true when text remains for a following page. The line budget is the page's remaining
	 * height divided by the line height: 100 px left with 22 px lines gives 4 lines.
	 */
	private static boolean wrapTxt(EpubPage page, TextComponent text) {
		boolean isNewPage = false;
		float outs = page.getDisableHeight();
		Paint p = text.parent.p;
		int count = (int) (outs / text.getLineH());
		if (count < 1) {// 代表此容器一行也放不下
			isNewPage = true;
			return isNewPage;
		}
		int length = 0;
		int temp = 0;
		if (text.isFixed == false) {// 第一次放置文本容器设置他的初始y坐标
			text.y = page.getCurrentH();
		}
		page.add(text);
		String data = text.getContent();
		int dataLen = data.length();
		// Each pass asks Paint.breakText how many characters fit the page width from the current
		// offset, stopping when the line budget or the end of the text is reached.
		while (true) {
			if (temp < count && length < dataLen) {
				int index = p.breakText(data, length, data.length(), true,
						page.getW(), null);
				length += index;
				temp++;
			} else {
				break;
			}
		}
		// temp为实际放下的行数
		if (length != dataLen) {
			// Records where this page's part ends, keyed by page number; addSpit keeps it as a
			// position in the whole text, which getContent and onDraw read.
			text.addSpit(page.getNum(), length);
			if (temp != 0) {
				// A continuation part is drawn from the top of its page, so the page height it
				// uses is counted from zero rather than from the component's y.
				if (text.isFixed == false) {
					page.setCurrentH(text.y + text.getLineH() * temp);
				} else {
					page.setCurrentH(text.getLineH() * temp);
				}
			}
			text.isFixed = true;
			isNewPage = true;
		} else {// 文本全部被放下
			if (temp != 0) {
				if (text.isFixed == false) {
					page.setCurrentH(text.y + text.getLineH() * temp);
				} else {
					page.setCurrentH(text.getLineH() * temp);
				}
			}
			text.isFixed = true;
			isNewPage = false;
		}

		return isNewPage;
	}

	/**
	 * Tries the last page first; on overflow, the image is placed on one new page.
	 */
	public static void layoutImg(EpubHtmlNode ln, ImgContainer img) {
		List<EpubPage> pages = ln.getPages();
		EpubPage p = null;
		if (pages.size() == 0) {
			p = new EpubPage(ln.getUrl(), LogicFace.screenWidth - LogicFace.margin_right, LogicFace.screenHeight);
			pages.add(p);
		} else {
			p = pages.get(pages.size() - 1);
		}
		boolean tempFalg = wrapImg(p, img);
		if (tempFalg) {
			p = new EpubPage(p.getUrl(), p.getW(), p.getH());
			p.setNum(pages.size());
			pages.add(p);
			wrapImg(p, img);
		}

	}

	private static boolean wrapImg(EpubPage page, ImgContainer img) {
		boolean isNewPage = false;
		// 获得此图片真实路径
		String path = HtmlParse.transPath(img.getUrl(), page.getUrl());
		img.setPath(path);
		// 判断图片容器可以放下的宽高
		float w = page.getW();
		float h = page.getDisableHeight();
		// 解析图片找到其真实宽高放大缩小到当前页面应该的样子
		Bitmap b = BitmapFactory.decodeFile(path);
		// A file that cannot be decoded leaves the image unplaced and reports no overflow.
		if (b == null) {
			return isNewPage;
		}
		float real_w = b.getWidth();
		float real_h = b.getHeight();
		// 缩放倍数按照页面宽度定
		float scale = w / real_w;
		float final_h = real_h * scale;
		// 缩放倍数不对可能会导致图片被挤掉页面 根据高度重新调整缩放倍数
		float height = real_h;
		real_h = real_h * scale;
		b.recycle();
		// 当缩放后图片的高度大于当前页面剩余高度时的处理
		if (final_h > h) {
			// 当图片高度大于当前页面总可用高度
			if (h == page.getH()) {
				Matrix m = new Matrix();
				m.postScale(scale, page.getH() / height);
				img.setMatrix(m);
				img.y = 0;
				page.add(img);
				page.setCurrentH(page.getH());
			} else {
				isNewPage = true;
			}
		} else {
			// When the image fits, a uniform scale is used, the image is placed at the current
			// height, and that height then grows by the scaled image height.
			Matrix m = new Matrix();
			m.postScale(scale, scale);
			img.setMatrix(m);
			img.y = page.getCurrentH();
			page.add(img);
			page.setCurrentH(page.getCurrentH() + real_h);
		}
		return isNewPage;
	}

}
