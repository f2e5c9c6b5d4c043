// Stand-in for the Domob ad SDK's DomobAdView: an empty view that requests and shows no ad.
package cn.domob.android.ads;

import android.content.Context;
import android.view.View;

public class DomobAdView extends View {
	public DomobAdView(Context context) {
		super(context);
	}

	/** No ad is requested, so there is no interval to keep. */
	public void setRequestInterval(int seconds) {
	}

	/** No ad is requested, so the keywords are not kept. */
	public void setKeywords(String keywords) {
	}
}
