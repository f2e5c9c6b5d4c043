/*
 * Holds flags and numeric-string settings with built-in defaults; the two getters parse theirs
 * with Long.parseLong, so a non-numeric value makes them throw NumberFormatException.
 */
package com.milelio.syb.logic.model;

public class SystemInitNode {
	public boolean noticeVisible = true;
	public boolean bookInfoAdSwitch = true;

	public String coverRefetchStamp = "604800";
	public String listRefetchStamp = "600";
	/**
	 * Multiplies by 1000: the default "604800" gives 604800000.
	 */
	public long getCoverStamp(){
		long cover = Long.parseLong(coverRefetchStamp);
		return cover * 1000L;
	}

	public String latestBooksDlCount = "50";

	
	public String minTimeReading = "60";
	
	public String reloadConfigStamp = "21600";
	public long getReloadConfigStamp(){
		long reloadConfig = Long.parseLong(reloadConfigStamp);
		return reloadConfig * 1000L;
	}
	
	@Override
	public String toString() {
		return "noticeVisible : " + noticeVisible + "\n" 
	            +" bookInfoAdSwitch : "+bookInfoAdSwitch + "\n" 
				+" latestBooksDlCount : " + latestBooksDlCount + "\n"
				+" reloadConfigStamp : " + reloadConfigStamp;
	}


}
