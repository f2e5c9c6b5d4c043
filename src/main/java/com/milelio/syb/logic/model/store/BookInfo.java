/*
 * Plain data for one book's details, with all values as strings except canBuy.
 */
package com.milelio.syb.logic.model.store;

public class BookInfo{

	public String id;
	public String name;
	public String cover;
	/**
	 * Defaults to "0", so a missing rating reads as zero instead of null.
	 */
	public String star = "0";
	public String comment_count;
	public String category;
	public String author;
	public String intro;
	public String press;
	public String press_date;
	public String words_count = "";
	public String size = "";
	public String ecoin;
	public String media_type = "0";//0文本1照片2音频3尺寸超过1M，分钟数
	public String company_name; //图书提供公司
	public boolean canBuy;//能否被购买
	
}
