/*
 * Data for one favorites entry, filled by copying matching fields from a FavInfo through init.
 */
package com.milelio.syb.logic.model.store;

import com.milelio.syb.logic.user.FavInfo;

/**
 *
 * 我的收藏页面收藏项实体类
 * 
 */
public class FavListItem{
	public String book_id;
	public String name = "";
	public String author = "";
	public String cover = "";
	public String price = "";
	public String collect_date = "";
	public String memo;
	public String status;//收藏的图书状态，0正常，1为下架
	
	/**
	 * Copies seven fields; status is not copied, so it keeps its earlier value, which is null on a
	 * new item.
	 */
	public void init(FavInfo info){
		this.book_id = info.book_id;
		this.name = info.name;
		this.author = info.author;
		this.cover = info.cover;
		this.price = info.price;
		this.collect_date = info.collect_date;
		this.memo = info.memo;
	}
	
	
}
