/*
 * Maps CSS colour keywords to 0xRRGGBB integers. A static block fills a lookup table from two
 * parallel arrays, pairing entry i of COLOR_NAMES with entry i of COLOR_VALUES.
 */
package com.milelio.syb.logic.model.css;

import java.util.Hashtable;

/**
 * CSS 颜色关键字
 */
public class CssConstants {

	private static final String[] COLOR_NAMES = { "black", "silver", "gray", "grey", "white",
		"maroon", "red", "purple", "fuchsia", "green", "lime", "olive", "yellow", "navy", "blue",
		"teal", "aqua", "orange" };

	/**
	 * Must match COLOR_NAMES entry for entry; "gray" and "grey" both map to 0x808080.
	 */
	private static final int[] COLOR_VALUES = { 0x000000, 0xc0c0c0, 0x808080, 0x808080, 0xffffff,
		0x800000, 0xff0000, 0x800080, 0xff00ff, 0x008000, 0x00ff00, 0x808000, 0xffff00, 0x000080,
		0x0000ff, 0x008080, 0x00ffff, 0xffa500 };

	private static Hashtable<String, Integer> colorTable = new Hashtable<String, Integer>();

	static {
		for (int i = 0; i < COLOR_NAMES.length; i++) {
			colorTable.put(COLOR_NAMES[i], COLOR_VALUES[i]);
		}
	}

	/**
	 * 颜色关键字转为 0xRRGGBB（大小写不敏感），未知关键字返回 -1
	 */
	public static int getColorValue(String name) {
		// "Red" is lowercased to "red" and gives 0xff0000; -1 can never clash with a real colour,
		// which is always between 0 and 0xFFFFFF; a null name throws.
		Integer value = colorTable.get(name.toLowerCase());
		return (value == null) ? -1 : value.intValue();
	}
}
