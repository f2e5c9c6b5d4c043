/*
 * Holds a current page index, starting at 0, plus page and result totals.
 */
package com.milelio.syb.logic.model;

public class PageNode {
	public int currentPage = 0;
	public int totalPages;
	public int totalResults;
}
