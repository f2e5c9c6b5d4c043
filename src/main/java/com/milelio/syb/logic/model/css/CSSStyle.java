package com.milelio.syb.logic.model.css;

import java.util.Hashtable;

/**
 * 一条 CSS 规则：选择器名称及其属性（CssUtil 解析得到）
 */
public class CSSStyle {

	private String name;

	private Hashtable<String, String> attrs = new Hashtable<String, String>();

	public CSSStyle(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * 属性值，没有该属性时返回 null
	 */
	public String getAttr(String key) {
		return attrs.get(key);
	}

	/**
	 * A later value for the same key replaces the earlier one, as in a CSS declaration block.
	 */
	public void addValue(String key, String value) {
		attrs.put(key, value);
	}
}
