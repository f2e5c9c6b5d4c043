/*
 * Singleton for tag checks during chapter parsing: isNeedCalNode looks a tag up in a table built
 * from calNodes, and isSupportedNode delegates to HtmlConstants.
 */
package com.milelio.syb.logic.model.html;

import java.util.Hashtable;

/**
 * 解析章节时用到的 html 节点判断
 */
public class MyHtmlConstans {

	private static MyHtmlConstans instance = null;

	/**
	 * 计段落号的节点：每个这样的节点是阅读记录中的一段
	 */
	private static final String[] calNodes = { "p", "h1", "h2", "h3", "h4", "h5", "h6" };

	/**
	 * Each value is the tag's index in calNodes, but only whether a key is present is ever
	 * checked.
	 */
	private Hashtable<String, Integer> calValueTable = new Hashtable<String, Integer>();

	private MyHtmlConstans() {
		for (int i = 0; i < calNodes.length; i++) {
			calValueTable.put(calNodes[i], i);
		}
	}

	public static MyHtmlConstans getInstance() {
		if (instance == null) {
			instance = new MyHtmlConstans();
		}
		return instance;
	}

	/**
	 * 是否是能处理的 html 节点（与 HtmlConstants 的表相同）
	 */
	public boolean isSupportedNode(String nodeName) {
		return HtmlConstants.isSupportedNode(nodeName);
	}

	/**
	 * 是否是需要计段落号的节点
	 */
	public boolean isNeedCalNode(String nodeName) {
		// The lookup is case-sensitive, so "p" matches but "P" does not.
		return calValueTable.get(nodeName) != null;
	}
}
