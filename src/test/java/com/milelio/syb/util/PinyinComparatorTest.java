/*
 * Sorts three books with PinyinComparator.xuanZe in modes 0 to 3 and checks the resulting order of
 * their one-character names.
 */
package com.milelio.syb.util;

import static org.junit.Assert.assertEquals;

import com.milelio.syb.SybTestRunner;
import com.milelio.syb.logic.model.MyBookNode;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.List;

@RunWith(SybTestRunner.class)
public class PinyinComparatorTest {

	private static MyBookNode book(String name, String author, String cat, long time) {
		MyBookNode node = new MyBookNode();
		node.bookName = name;
		node.authorName = author;
		node.catid = cat;
		node.timeStatus = time;
		return node;
	}

	private static String names(List<MyBookNode> books) {
		StringBuilder sb = new StringBuilder();
		for (MyBookNode node : books) {
			sb.append(node.bookName);
		}
		return sb.toString();
	}

	@Test
	public void sortsByDefaultNameAuthorAndCategory() {
		List<MyBookNode> books = new ArrayList<MyBookNode>();
		books.add(book("宝", "周", "武侠", 2));
		books.add(book("安", "李", "科幻", 1));
		books.add(book("中", "白", "历史", 3));
		PinyinComparator comparator = new PinyinComparator();
		List<MyBookNode> byName = comparator.xuanZe(books, 1);
		// Mode 1 orders by the name's pinyin: an, bao, zhong.
		assertEquals("安宝中", names(byName));
		// The input list keeps its own order after the sort.
		assertEquals("宝安中", names(books));
		// Mode 2 orders by the author's pinyin (bai, li, zhou), and mode 3 by the category's (ke,
		// li, wu).
		assertEquals("中安宝", names(comparator.xuanZe(books, 2)));
		assertEquals("安中宝", names(comparator.xuanZe(books, 3)));
		// Mode 0 orders by timeStatus, largest first: 3, 2, 1 gives 中宝安, whatever order the input
		// list is in.
		assertEquals("中宝安", names(comparator.xuanZe(byName, 0)));
	}
}
