// Stand-in for the Google AdMob SDK's AdRequest, with the error code a failed load reports.
package com.google.ads;

public class AdRequest {
	public enum ErrorCode {
		/** no ad to show */
		NO_FILL
	}
}
