/*
 * Plain data for one purchased book; book_id and category start null, while free is an int.
 */
package com.milelio.syb.logic.model.store;

/**
 *
 * 已购图书小项实体类
 * 
 */
public class BuyedListItem{
	public String name = "";
	public String author = "";
	public String book_id;
	public String cover = "";
	public String ecoin = "0";
	public String category;
	public String buy_date = "";
	public String display = "1";
	public String syn_time = "0";
	public int free;
	public String mediaType = "0";
}
