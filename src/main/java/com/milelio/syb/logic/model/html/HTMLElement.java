/*
 * Wraps an HtmlCleaner TagNode with an integer tag code from HtmlConstants; the no-argument
 * constructor instead makes a text run that accumulates strings. getAttribute resolves a CSS
 * property for the node from the stylesheet set by setPath, fetched through FusionCode.nav.
 */
package com.milelio.syb.logic.model.html;

import com.milelio.syb.logic.FusionCode;
import com.milelio.syb.logic.model.css.CSSStyle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.htmlcleaner.TagNode;

public class HTMLElement {

	private int tag = 0;  
	private StringBuffer text = null;
	private TagNode node = null;

	private List<HTMLElement> child = new ArrayList<HTMLElement>();
	private String css_path;
	private String colorValue;

	public HTMLElement() {
		tag = HtmlConstants.TEXT;
		text = new StringBuffer();
	}

	public HTMLElement(int tag, TagNode node) {
		this.tag = tag;
		this.node = node;
	}

	public void setPath(String css_path) { //设置css的地址
		this.css_path = css_path;
	}

	public int getElementType() {
		return tag;
	}

	/**
	 * Only usable on elements built with the no-argument constructor, since text stays null in the
	 * other constructor.
	 */
	public void setText(String txt) {  //追加一段文本，并在末尾加上一个空格
		text.append(txt + " ");
	}

	public String getText() {
		return text.toString();
	}

	public TagNode getNode() {
		return node;
	}

	public void addChild(HTMLElement element) {
		child.add(element);
	}
 
	public String getSrc(){ 
		return node.getAttributeByName("src");
	}
	
	public String getHref(){
		return node.getAttributeByName("href");
	}
	
	/**
	 * Scans every rule and keeps the last match for each kind of selector: tag name by exact
	 * match, class and id by substring. It then prefers id over class over tag, so rules
	 * p{color:red} and .x{color:blue} on a p element with class x give blue. Returns null when no
	 * path is set, no styles load or nothing matches.
	 */
	public String getAttribute(String key) {
		String type = HtmlConstants.getTagName(tag);
		String cn = node.getAttributeByName("class");
		String id = node.getAttributeByName("id");

		String value_type = null;
		String value_id = null;
		String value_cn = null;

		if(css_path==null) return null;
		List<CSSStyle> styles = FusionCode.nav.getCss(css_path);
		if (styles == null)
			return null;

		Iterator<CSSStyle> iter = styles.iterator();
		while (iter.hasNext()) {
			CSSStyle style = iter.next();
			String name_txt = style.getName();
			if (name_txt.equals(type)) {
				value_type = style.getAttr(key);
			}else if (name_txt.contains("." + cn)) { //是类.cn
				value_cn = style.getAttr(key);
			}else if (name_txt.contains("#" + id)) { //是id #id
				value_id = style.getAttr(key);
			}
		}

		if (value_id != null) {
			return value_id;
		} else if (value_cn != null) {
			return value_cn;
		} else {
			return value_type;
		}

	}
}
