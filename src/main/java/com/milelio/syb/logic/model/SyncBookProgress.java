/*
 * Holds a chapter id and two start positions; the constructor sets all three, overriding the -1
 * defaults.
 */
package com.milelio.syb.logic.model;

public class SyncBookProgress {
	public int chapterId = -1;
	public int startP = -1;
	public int startPos = -1;

	public SyncBookProgress(int chapterId,int startP,int startPos) {
		this.chapterId = chapterId;
		this.startP = startP;
		this.startPos = startPos;
	}
}
