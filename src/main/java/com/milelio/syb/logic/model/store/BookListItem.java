/*
 * Plain data for one book in a list; display strings default to empty or "0".
 */
package com.milelio.syb.logic.model.store;

/**
 *
 * 图书小项实体类
 * 
 */
public class BookListItem{
	public String book_id;
	public String name = "";
	public String author = "";
	public String star = "0";
	public String cover = "";
	public String ecoin = "0";
	public String comment_count = "0";
	public String online_status;//0为在售，1为下架
}
