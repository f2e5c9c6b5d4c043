// Stand-in for the Domob ad SDK's DomobAdManager: takes the publisher id; no ad service is reached.
package cn.domob.android.ads;

public class DomobAdManager {
	public static void setPublisherId(String publisherId) {
	}
}
