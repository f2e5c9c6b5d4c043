/*
 * Pairs content text with a position; the constructor leaves keyWords null, to be set separately.
 */
package com.milelio.syb.logic.model;

public class SearchResultItem {
	public String content;
	public String keyWords;
	public int position;

	public SearchResultItem(String content, int position) {
		this.content = content;
		this.position = position;
	}
}
