/*
 * Keeps one shared parser that turns CSS text into a table from selector name to its supported
 * declarations. parseCssString clears selectorTable, strips line breaks, @namespace rules and
 * comments, and splits rules at "}" and "{". It keeps only simple selectors via
 * isSupportedSelector and only the five properties in myCSSElementTable, merging repeated
 * selectors through updateParams. parseCSS separately walks an htmlcleaner tree for link and style
 * tags, recording a resolved stylesheet path.
 */
package com.milelio.syb.logic.model.css;

import com.milelio.syb.util.HtmlParse;

import java.nio.MappedByteBuffer;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import org.htmlcleaner.TagNode;

public class MyCssConstants {
	/**
	 * Created lazily by getInstance; all parse state below is shared through this one object.
	 */
	private static MyCssConstants instance = null;

	public String myCSSElementValues[] = new String[] { 
		"font-size",
		"font-family",
		"color",
		"line-height", "text-align",
	};

	public MappedByteBuffer m_mbBuf = null;
	public long m_mbBufLen = 0;
	public byte[] leftNoteByte = "/*".getBytes();
	public byte[] rightNoteByte = "*/".getBytes();
	public byte[] namespaceByte = "@namespace".getBytes();
	// String: css文件的路径
	// Hashtable of selector: css文件中每个选择器，包括内嵌的选择器
	public Hashtable<String, Hashtable<String, Hashtable<String, String>>> cssFileTable = new Hashtable<String, Hashtable<String, Hashtable<String, String>>>();
	//Hashtable<name,params>
	public Hashtable<String, Hashtable<String, String>> selectorTable = new Hashtable<String, Hashtable<String, String>>(); // css文件每个选择器所拥有的id和class
	private String cssPath = "";
	private boolean gotLinkFlag = false;
	private boolean gotStyleFlag = false;
	/**
	 * Maps each name in myCSSElementValues to its index; isSupportedElement only tests whether a
	 * name is present.
	 */
	public Hashtable myCSSElementTable = new Hashtable(30);

	

	private MyCssConstants() {
		for (int i = 0; i < myCSSElementValues.length; i++) {
			myCSSElementTable.put(myCSSElementValues[i], new Integer(i));
		}
	}

	public static MyCssConstants getInstance() {
		if (instance == null) {
			instance = new MyCssConstants();
		}
		return instance;
	}

	public boolean isSupportedElement(String elementName) {
		Integer i = (Integer) myCSSElementTable.get(elementName);
		return i != null;
	}

	public String getCSSContent() {
		return "";
	}

	/** 解析CSS文件 **/
	public void parseCssString(String cssContent) {
		selectorTable.clear();
		Hashtable<String, String> paramHashtable;
		Hashtable<String, String> tempHashtable;
		String tempContent;
		// 去除回车
		if (cssContent.indexOf("\r") != -1) {
			cssContent = cssContent.replaceAll("\r", "");
		}
		// 去除换行
		if (cssContent.indexOf("\n") != -1) {
			cssContent = cssContent.replaceAll("\n", "");
		}
		// 去除回车换行
		if (cssContent.indexOf("\r\n") != -1) {
			cssContent = cssContent.replaceAll("\r\n", "");
		}
		// 去除“命名空间”
		cssContent = doFilterOfNamespace(cssContent);
		// 去除“注释”
		cssContent = doFilterOfNotes(cssContent);
		// 按照"}"来分割css文件
		String cssParms1[] = cssContent.split("\\}");
		// A piece without "{", such as trailing text after the last "}", splits into one part and
		// is skipped by the length check.
		for (int i = 0; i < cssParms1.length; i++) {
			tempContent = cssParms1[i];
			if (i == 0) {
				// 去除“命名空间”
				tempContent = doFilterOfNamespace(tempContent);
				// 去除“注释”
				tempContent = doFilterOfNotes(tempContent);
			} else {
				// 去除“注释”
				tempContent = doFilterOfNotes(tempContent);
			}
			// 按照"{"来分割selector和params
			String cssParms2[] = tempContent.split("\\{");
			// 获取selector
			String selectorString = cssParms2[0].trim();
			// 过滤非法的selector
			if (cssParms2.length > 1 && isSupportedSelector(selectorString)) {
				// 获取params
				String paramString = cssParms2[1].trim();
				// 按照";"来分割params
				String cssParms3[] = paramString.split(";");
				paramHashtable = new Hashtable<String, String>();
				// Declarations run from first to last and put overwrites, so the last one in a
				// rule wins; "color:red;color:blue" keeps blue.
				for (int j = 0; j < cssParms3.length; j++) {
					// Only the parts before the first and second ":" are used, so "a:b:c" keeps
					// the value b.
					String elementString = cssParms3[j].trim(); // 各个属性值所在位置：font-family:微软雅黑
					if (elementString.indexOf(":") != -1) {
						//按照":"来分割param
						String cssParms4[] = elementString.split(":");
						//获取param_name
						String elementName = cssParms4[0].trim();
						//获取param_value
						String elementValue = cssParms4[1].trim();
						//过滤不相关的elementname
						if (isSupportedElement(elementName)) {
							paramHashtable.put(elementName, elementValue);
						}
					}
				}
				// 按照","来分割selector
				if (selectorString.indexOf(",") != -1) {
					// Group members are stored separately; "h1, .note" gives the keys h1 and note,
					// each filed under the same params table when first seen.
					String[] selectorParams = selectorString.split(",");
					for (int j = selectorParams.length - 1; j >= 0; j--) {
						String selectorName = selectorParams[j].trim();
						// 过滤掉不同层次选择器组合的className
						if (selectorName.indexOf(" ") == -1) {
							selectorName = filterSelectorName(selectorName);
							//如果选择器表中已存在相应的元素
							if (selectorTable.containsKey(selectorName)) {
								// updateParams returns a merged copy, so a table shared by a group
								// is not altered for the other members.
								tempHashtable = updateParams(selectorName, paramHashtable);
								selectorTable.remove(selectorName);
								selectorTable.put(selectorName, tempHashtable);
							} else {
								selectorTable.put(selectorName, paramHashtable);
							}
						}
					}
				} else {
					selectorString = filterSelectorName(selectorString);
					// 过滤掉不同层次选择器组合的className
					if (selectorString.indexOf(" ") == -1) {
						//如果选择器表中已存在相应的元素
						if (selectorTable.containsKey(selectorString)) {
							tempHashtable = updateParams(selectorString, paramHashtable);
							selectorTable.remove(selectorString);
							selectorTable.put(selectorString, tempHashtable);
						} else {
							selectorTable.put(selectorString, paramHashtable);
						}
					}
				}
			}
		}
	}

	// 去除className和id的点或者井号
	public String filterSelectorName(String name) {
		if (name.startsWith(".") || name.startsWith("#")) {
			name = name.substring(1);
		}
		return name;
	}

	/** 针对选择器内元素的更新，而不是不同选择器之间的更新 **/
	public Hashtable<String, String> updateParams(String selectorName,
			Hashtable<String, String> paramHashtable) {
		// Starts from the stored params and lets the new ones overwrite: old {color:red,
		// font-size:12px} plus new {color:blue} gives color blue and keeps font-size.
		Hashtable<String, String> tempHashtable = new Hashtable<String, String>();
		tempHashtable.putAll(selectorTable.get(selectorName));// 原有元素
		// 获取新的元素
		Enumeration<String> keys = paramHashtable.keys();
		while (keys.hasMoreElements()) {
			String key = keys.nextElement();
			tempHashtable.put(key, paramHashtable.get(key));// 新添加的元素
		}
		return tempHashtable;
	}

	/** 过滤非法的选择器 **/
	public boolean isSupportedSelector(String selectorString) {
		boolean flag = true;
		// Rejects any "*", ":", ">", "+" or "@", a dot not at the start such as "p.note", and a
		// space unless a comma is present; "h1, h2" and ".note" pass, "div p" fails.
		if (selectorString.contains("*") || selectorString.contains(":") || selectorString.contains(">")
				|| selectorString.contains("+") || selectorString.contains("@") || (selectorString.contains(".") && !selectorString.startsWith("."))
				|| (!selectorString.contains(",") && selectorString.contains(" "))) {
			flag = false;
		}
		return flag;
	}

	/** 过滤"命名空间" **/
	public String doFilterOfNamespace(String content) {
		int start = 0;
		int end = 0;
		while (true) {

			// This cuts up to the first ';' after "@namespace". replace removes every
			// identical copy at once.
			start = content.indexOf("@namespace");
			if (start != -1) {
				end = content.indexOf(";", start) + 1;
				content = content.replace(content.substring(start, end), "");
			} else {
				break;
			}
		}
		return content;
	}

	/** 过滤"注释" **/
	public String doFilterOfNotes(String content) {
		int start = 0;
		int end = 0;
		while (true) {
			start = content.indexOf("/*");
			if (start != -1) {
				end = content.indexOf("*/") + 2;
				content = content.replace(content.substring(start, end), "");
			} else {
				break;
			}
		}
		return content;
	}

	/**
	 * Scans children in order; on finding head it recurses into it and stops scanning this level.
	 * gotLinkFlag and gotStyleFlag live on the singleton and are not reset here, so they carry
	 * over between calls.
	 */
	public void parseCSS(TagNode body, String url) {
		List child = body.getChildren();
		int size = child.size();
		for (int i = 0; i < size; i++) {
			Object node = child.get(i);
			if (node instanceof TagNode && "head".equals(((TagNode) node).getName())) {
				parseCSS((TagNode) node, url);
				break;
			}
			// 从link中解析css文件。link分为引用css和引用网络地址
			if (node instanceof TagNode && "link".equals(((TagNode) node).getName())) {
				String href = ((TagNode) node).getAttributeByName("href");
				// Only the file name after the last "/" is checked against cssFileTable;
				// "css/main.css" checks main.css.
				String cssName = href.substring(href.lastIndexOf("/") + 1);
				if (!cssFileTable.containsKey(cssName)) {
					// link引用的 css 文件
					cssPath = HtmlParse.transPath(href, url);
					gotLinkFlag = true;
					if (gotStyleFlag) {
						return;
					}
				}
			}
			// 内嵌脚本style
			else if (node instanceof TagNode && "style".equals(((TagNode) node).getName())) {
				TagNode node2 = (TagNode) node;
				// A style tag met after a recorded link ends the scan.
				if (gotLinkFlag) {
					return;
				}
			}
		}
	}

}
