// Stand-in for the Baidu ad SDK's kinds of frame pictures an ad is drawn with (used by com/baidu/p.java).
package com.baidu;

enum k {
	ICON, BACKGROUND;

	static k[] a() {
		return values();
	}
}
