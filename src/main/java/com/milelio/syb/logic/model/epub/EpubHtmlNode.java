/*
 * Groups the laid-out pages of one HTML section under its URL and maps book-wide page numbers to
 * positions within the section through pageNums.
 */
package com.milelio.syb.logic.model.epub;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class EpubHtmlNode {
	private String url;
	private List<EpubPage> pages = new ArrayList<EpubPage>();
	/**
	 * 本节各页的页码，按顺序排列
	 */
	private Vector<Integer> pageNums = new Vector<Integer>(2, 2);

	public int getNum() {
		return pages.size();
	}

	/**
	 * Appends size consecutive numbers starting at firstNum. For example, (10, 3) gives 10, 11,
	 * 12; transNum(11) then returns 1, and a number that is not present gives -1.
	 */
	public void initPageNums(int firstNum, int size) {
		for (int i = 0; i < size; i++) {
			pageNums.add(firstNum + i);
		}
	}

	public int transNum(int pageNum) {
		return pageNums.indexOf(pageNum);
	}

	public List<EpubPage> getPages() {
		return pages;
	}

	public EpubPage getPage(int index) {
		return pages.get(index);
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	public boolean isEndPage(int currentPageNum) {
		return pageNums.lastElement() == currentPageNum;
	}

	public boolean isStartPage(int currentPageNum) {
		return pageNums.firstElement() == currentPageNum;
	}
}
