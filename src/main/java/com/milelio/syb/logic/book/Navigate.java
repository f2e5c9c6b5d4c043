/*
 * Holds a book's chapter list as parallel lists filled in order by the init methods, so index i of
 * urls, chapters, freeFlags, types and chapterIds describes one chapter. simpleLoad walks these
 * lists to rebuild the chapter table and writes each chapter's extracted text into one temp file,
 * recording the byte offset where each chapter starts. It also caches parsed CSS per path and
 * draws pages of the current html node.
 */
package com.milelio.syb.logic.book;

import android.graphics.Canvas;

import com.milelio.syb.logic.FusionCode;
import com.milelio.syb.logic.model.css.CSSStyle;
import com.milelio.syb.logic.model.epub.EpubHtmlNode;
import com.milelio.syb.logic.model.epub.EpubPage;
import com.milelio.syb.render.SuperContainer;
import com.milelio.syb.service.database.FileHelper;
import com.milelio.syb.util.HtmlParse;
import com.milelio.syb.util.MyEncode;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.TagNode;

public class Navigate {
	private List<String> urls = new ArrayList<String>();
	private List<String> chapters = new ArrayList<String>();
	private List<Integer> freeFlags = new ArrayList<Integer>();
	private List<Integer> types = new ArrayList<Integer>();
	private List<Integer> chapterIds = new ArrayList<Integer>();
	private List<EpubHtmlNode> htmls = new ArrayList<EpubHtmlNode>();
	/**
	 * Parsed styles per stylesheet path. addCss keeps the first list stored for a path, and
	 * needParse is true only for paths not yet cached.
	 */
	private HashMap<String,List> cssList = new HashMap<String,List>();
	private int current;
	private int total;
	public int page_index;
	public void initUrl(String url) {
		this.urls.add(url);
	}
	public void initChapter(String chapter) {
		this.chapters.add(chapter);
	}
	public void initFreeFlags(int free_flag) {
		this.freeFlags.add(free_flag);
	}
	public void initTypes(int type) {
		this.types.add(type);
	}
	public void initChapterIds(int chapterId) {
		this.chapterIds.add(chapterId);
	}
	public int getCurrent() {
		return this.current;
	}
	public int getPageIndex() {
		return this.page_index;
	}
	public void setCurrent(int current) {
		this.current = current;
	}
	public EpubHtmlNode getCurrentHtml() {
		return this.htmls.get(current);
	}
	public void addCss(String css_path,List<CSSStyle> styles) {
		if(!cssList.containsKey(css_path)) {
			cssList.put(css_path, styles);
		}
	}
	public boolean needParse(String css_path) {
		return !cssList.containsKey(css_path);
	}
	public List<CSSStyle> getCss(String css_path) {
		return cssList.get(css_path);
	}
	public int getNum() {
		return this.total;
	}
	/**
	 * Chapter rows for a trial copy are stored under bookId plus "_try". Old rows for that id are
	 * deleted first so that reloading doesn't duplicate them. The temp file is closed even when a
	 * chapter fails.
	 */
	public void simpleLoad(String bookId,int isTry,String pngTempFile,boolean isLocal)
			throws Exception, Error {
		int startP = 0;
		if (isTry == 0) {
			BookChapterDBHelper.getInstance()
					.deleteChapterById(bookId);
		} else {
			BookChapterDBHelper.getInstance().deleteChapterById(
					bookId + "_try");
		}
		RandomAccessFile temp_raf = createFile(pngTempFile
				+ FusionCode.TEMP_PNG);
		try {
		HtmlCleaner cleaner = new HtmlCleaner();
		String currentBookId = isTry == 1 ? bookId + "_try" : bookId;
		for (int i = 0; i < urls.size(); i++) {
			String url = urls.get(i);
			// The chapter row is added before its text, with startP as the offset where the
			// chapter begins. Remote chapters with freeFlag 1 get a row but no text, so the next
			// chapter shares their offset.
			BookChapterDBHelper.getInstance().addChapterToDB(i,
					chapters.get(i), startP, currentBookId,
					freeFlags.get(i), types.get(i), chapterIds.get(i));
			TagNode htmlTag = null;
			if (isLocal) {
				String document = FileHelper.readFile(url);
				htmlTag = cleaner.clean(document);
			} else {
				if(freeFlags.get(i)==1) {
					continue;
				}
				String document = FileHelper.readFile(url);
				htmlTag = cleaner.clean(document);
			}
			// Chapters of type 1 are not written. Local books tag the text with the chapter index,
			// remote ones with the chapter id.
			if (types.get(i) != 1 && htmlTag != null) {
				StringBuffer sb = HtmlParse.simpleLoadPageFromElement(isLocal,
						htmlTag, url,isLocal?i:chapterIds.get(i));
				if (sb != null) {
					byte[] temp_buff = sb.toString().getBytes();
					if (isLocal) {
						FileHelper.writeFile(temp_raf, temp_buff);
					} else {
						FileHelper.writeFile(
								temp_raf,
								MyEncode
										.a7(temp_buff));
					}
					// Advances by the byte length before any encoding.
					startP += temp_buff.length;
				}
			}
		}
		} finally {
			temp_raf.close();
		}
	}

	/**
	 * Creates the file through FileHelper and opens it for reading and writing; an IOException is
	 * rethrown unchecked.
	 */
	private RandomAccessFile createFile(String tempPng) {
		RandomAccessFile raf = null;
		File temp = FileHelper.createDownloadFile(tempPng);
		try {
			raf = new RandomAccessFile(temp, "rw");
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return raf;
	}
	
	public void layout(SuperContainer container,EpubHtmlNode html) {
		container.obtainCSSSize();
		container.obtainSize(html);
	}
	
	/**
	 * The current html node turns the index into a page number before that page is drawn.
	 */
	public void draw(Canvas canvas,int index) {
		EpubHtmlNode html = getCurrentHtml();
		int pageNum = html.transNum(index);
		EpubPage page = this.htmls.get(current).getPage(pageNum);
		page.draw(canvas);
	}
}
