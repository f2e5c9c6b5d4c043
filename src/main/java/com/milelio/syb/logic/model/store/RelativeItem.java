/*
 * Plain data for one related book: id, name and cover, all null until set.
 */
package com.milelio.syb.logic.model.store;

/**
 * 单个相关书籍
 *
 */
public class RelativeItem{

	public String book_id;
	public String name;
	public String cover;
}
