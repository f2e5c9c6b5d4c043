/*
 * Sorts a copy of the shelf list and leaves the caller's list untouched. Order type 1 sorts by
 * book name, 2 by author and 3 by category, each with a Chinese-locale Collator; 0 and any other
 * value sort by timeStatus, newest first.
 */
package com.milelio.syb.util;

import com.milelio.syb.logic.model.MyBookNode;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * 书架排序：默认（最近更新在前）、书名、作者、分类，中文按拼音顺序
 */
public class PinyinComparator {

	private final Collator collator = Collator.getInstance(Locale.CHINA);

	/**
	 * @param orderType 0 默认，1 书名，2 作者，3 分类
	 * @return 排序后的新列表
	 */
	public List<MyBookNode> xuanZe(List<MyBookNode> books, final int orderType) {
		List<MyBookNode> result = new ArrayList<MyBookNode>(books);
		Collections.sort(result, new Comparator<MyBookNode>() {
			public int compare(MyBookNode a, MyBookNode b) {
				switch (orderType) {
				case 1:
					return compareText(a.bookName, b.bookName);
				case 2:
					return compareText(a.authorName, b.authorName);
				case 3:
					return compareText(a.catid, b.catid);
				default:
					return Long.compare(b.timeStatus, a.timeStatus);
				}
			}
		});
		return result;
	}

	private int compareText(String a, String b) {
		// null names compare as empty strings, so a book without a name sorts ahead of named ones
		// instead of throwing.
		return collator.compare(a == null ? "" : a, b == null ? "" : b);
	}
}
