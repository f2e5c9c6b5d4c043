/*
 * Maps HTML tag names to integer codes and back: each constant indexes its name in htmlValueTable,
 * so getTagName(P) gives "p". A static block builds two lookup tables, one for the tags this code
 * supports and one for tags that start a new line, which isSupportedNode and isChangeLineNode test
 * for membership.
 */
package com.milelio.syb.logic.model.html;

import java.util.Hashtable;

public class HtmlConstants {

	/**
	 * The codes must stay in the same order as htmlValueTable, since getTagName indexes the array
	 * directly; a code out of range throws ArrayIndexOutOfBoundsException.
	 */
	public static final int TEXT = 0,  HTML = 1, BODY = 2, H1 = 3, H2 = 4, H3 = 5, H4 = 6, H5 = 7, H6 = 8, P = 9, BR = 10, HR = 11,	B = 12, FONT = 13, I = 14, EM = 15, BIG = 16, STRONG = 17,SMALL = 18, SUP = 19, SUB = 20, BDO = 21, U = 22,  PRE = 23, CODE = 24, TT = 25, KBD = 26, VAR = 27, DFN = 28, SAMP = 29, XMP = 30, ACRONYM = 31, ABBR = 32, ADDRESS = 33, BLOCKQUOTE = 34, CENTER = 35, Q = 36, CITE = 37, INS = 38,	DEL = 39, S = 40, STRIKE = 41, A = 42, LINK = 43,  FRAME = 44, FRAMESET = 45, NOFRAMES = 46, IFRAME = 47, FORM = 48, INPUT = 49, TEXTAREA = 50, BUTTON = 51, SELECT = 52, OPTGROUP = 53, OPTION = 54, LABEL = 55, FIELDSET = 56, LEGEND = 57, ISINDEX = 58,	UL = 59, OL = 60, LI = 61,  DIR = 62, DL = 63, DT = 64, DD = 65, MENU = 66, IMG = 67, MAP = 68, AREA = 69, TABLE = 70,  CAPTION = 71,TH = 72,TR = 73,TD = 74, THEAD = 75, TBODY = 76, TFOOT = 77, COL = 78, COLGROUP = 79, STYLE = 80, DIV = 81, SPAN = 82, HEAD = 83, TITLE = 84,META = 85, BASE = 86, BASEFONT = 87, SCRIPT = 88, NOSCRIPT = 89, APPLET = 90, OBJECT = 91, PARAM = 92, BLINK = 93, MARQUEE = 94;

	public static Hashtable valueTable;
	public static String[] htmlValueTable = { "text", "html", "body", "h1", "h2", "h3", "h4", "h5", "h6", "p", "br", "hr", 
		"b", "font", "i", "em", "big", "strong", "small", "sup", "sub", "bdo", "u", "pre", "code", "tt", "kbd", "var", "dfn", "samp", "xmp", "acronym", "abbr",
		"address", "blockquote", "center", "q", "cite", "ins", "del", "s", "strike", "a", "link", "frame", "frameset", "noframes",
		"iframe", "form", "input", "textarea", "button", "select", "optgroup", "option", "label", "fieldset", "legend", "isindex",
		"ul", "ol", "li", "dir", "dl", "dt", "dd", "menu", "img", "map", "area","table", "caption", "th", "tr", "td", "thead", "tbody", "tfoot", "col", "colgroup",
		"style", "div", "span", "head", "title", "meta", "base", "basefont", "script", "noscript", "applet", "object", "param", "blink", "marquee" };
	/**
	 * The values stored for these names are their positions in this list, not the tag codes above.
	 * isSupportedNode only checks key presence, so "a" or "ul", for example, report false.
	 */
	public static  String[] myHtmlValueTable = { "div", "meta", "br", "h1", "h2", "h3", "h4", "h5", "h6", "img", "span", "head", "title", "body", "html", "p" };
	public static Hashtable myValueTable = new Hashtable(30);
	public static String[] changeLineNodes = {"br", "h1", "h2", "h3", "h4", "h5", "h6", "p"};
	public static Hashtable changeLineValueTable;
	static {
		// Filling in reverse does not change the result, since each name appears once and maps to
		// its own index.
		for(int i=myHtmlValueTable.length-1; i>=0; i--) {
			myValueTable.put(myHtmlValueTable[i], new Integer(i));
		}
		changeLineValueTable = new Hashtable(20);
		for(int i=changeLineNodes.length-1; i>=0; i--) {
			changeLineValueTable.put(changeLineNodes[i], new Integer(i));
		}
	}
	
	public static int getIntValue(String id) {
		Integer i = (Integer) valueTable.get(id);
		return (i == null) ? -1 : i.intValue();
	}
	
	public static String getTagName(int tag) {
		return (htmlValueTable[tag]);
	}
	
	/**
	 * 判断指定的nodeName是否是我所能处理的html节点
	 */
	public static boolean isSupportedNode(String nodeName) {
		Integer i = (Integer) myValueTable.get(nodeName);
		return (i == null) ? false : true;
	}
	
	/**
	 * True for br, the headings h1 to h6, and p. Matching is case-sensitive, so "BR" is not found.
	 */
	public static boolean isChangeLineNode(String nodeName){
		Integer i = (Integer) changeLineValueTable.get(nodeName);
		return (i == null) ? false : true;
		
	}
}
