/*
 * Singleton holding shared full-text search state and relaying search steps to registered handlers
 * as numbered messages. doSearch resets results and posts 525 with the key, doParse counts a parse
 * pass and posts 527, and addData collects each result and posts 523. The finish methods post 528
 * and a delayed 524. searchHandler and refreshHandler must be registered before these calls.
 */
package com.milelio.syb.logic.book;

import android.os.Handler;

import com.milelio.syb.logic.model.SearchResultItem;

import java.util.ArrayList;

public class BookSearchLogic {
	private static BookSearchLogic instance = null;
	private Handler finishHandler;
	private Handler searchHandler;
	private Handler refreshHandler;
	public int itemCounts;
	
	public ArrayList<SearchResultItem> searchResultItems = new ArrayList<SearchResultItem>();
	public ArrayList<SearchResultItem> searchResultItems2 = new ArrayList<SearchResultItem>();
	public ArrayList<SearchResultItem> searchResultItems3 = new ArrayList<SearchResultItem>();
	public ArrayList<SearchResultItem> searchResultItems4 = new ArrayList<SearchResultItem>();
	/**
	 * The start and end finish flags are only read here, by canFinishSearch; this class never sets
	 * them.
	 */
	public boolean searchPositionEnd;
	public boolean searchStart1Finish;
	public boolean searchStart2Finish;
	public boolean searchStart3Finish;
	
	public boolean searchEnd1Finish;
	public boolean searchEnd2Finish;
	public boolean searchEnd3Finish;

	
	/**
	 * Set true by doSearch, breakSearch, finishParseSearch and every twentieth result in addData,
	 * and cleared by doParse.
	 */
	public boolean isThreadStoped;
	public int parseCounts;
	
	long start;
	
	public static BookSearchLogic getInstance() {
		
		if (null == instance) {
			instance = new BookSearchLogic();
		}
		return instance;
	}

	public void registeFinishHandler(Handler finishHandler) {
		this.finishHandler = finishHandler;
	}
	
	public void registeSearchHandler(Handler searchHandler) {
		this.searchHandler = searchHandler;
	}
	
	
	
	public void registeRefreshHandler(Handler refreshHandler) {
		this.refreshHandler = refreshHandler;
	}
	
	

	public void finishSearchActivity() {	
		if (finishHandler != null) {
			finishHandler.sendEmptyMessage(0);
		}		
	}
	
	public void reset() {
		// clear runs before the list is replaced, so any reference to the old list held elsewhere
		// is emptied too. The other three result lists are left untouched.
		parseCounts = 0;
		searchResultItems.clear();
		searchResultItems = new ArrayList<SearchResultItem>();		
	}


	
	public void jumpSearchPoint(SearchResultItem searchResultItem) {
		// Posts 342 with the result's position after 300 ms, then 344 with the whole item after
		// 800 ms.
		searchHandler.sendMessageDelayed(searchHandler.obtainMessage(342,searchResultItem.position), 300);
    	searchHandler.sendMessageDelayed(searchHandler.obtainMessage(344,searchResultItem), 800);
	}

	public void doSearch(String key) {
		start = System.currentTimeMillis();
		this.reset();
		searchPositionEnd = true;
		isThreadStoped = true;
		searchHandler.sendMessage(searchHandler.obtainMessage(525,key));
	}
	
	public void breakSearch() {
		searchPositionEnd = true;
		isThreadStoped = true;
	}
	
	
	public void doParse(String key) {
		parseCounts++;
		isThreadStoped = false;
		searchHandler.sendMessage(searchHandler.obtainMessage(527,key));
	}	
	
	public void searchPositionEnd() {
		searchPositionEnd = true;
		// If no parse pass has run since the last reset and parsing is paused, the parse phase is
		// closed first. In that case 524 is queued by both finishParseSearch and finishSearch.
		if(parseCounts == 0 && isThreadStoped) {
			finishParseSearch();
		}
		finishSearch();
	}
	
	public void finishSearch() {		
		refreshHandler.sendEmptyMessageDelayed(524, 500);
	}
	
	
	
	public void finishParseSearch() {
		isThreadStoped = true;
		refreshHandler.sendEmptyMessage(528);
		finishSearch();	
	}
	
	public boolean canFinishSearch() {
		if(searchStart1Finish && searchEnd1Finish && 
				searchStart2Finish && searchEnd2Finish && 
				searchStart3Finish && searchEnd3Finish) {
			return true;
		}
		return false;
	}
	public void addData(SearchResultItem item) {

			searchResultItems.add(item);
		// 每满20条暂停解析
		if (searchResultItems.size() % 20 == 0) {
			isThreadStoped = true;
		}
		// Every result is posted as 523 with the item, including the one that triggers the pause.
		refreshHandler.sendMessage(refreshHandler.obtainMessage(523,item));

	}

	public void nextPage() {}

	private BookSearchLogic() {

	}



}
