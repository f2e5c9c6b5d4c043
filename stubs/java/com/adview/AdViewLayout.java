// Stand-in for the AdView ad SDK's AdViewLayout: an empty layout that loads no ad.
package com.adview;

import android.app.Activity;
import android.widget.FrameLayout;

public class AdViewLayout extends FrameLayout {
	public AdViewLayout(Activity activity, String key) {
		super(activity);
	}
}
