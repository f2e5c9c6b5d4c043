package com.milelio.syb.logic.user;

public class FavInfo {
	public String book_id;//标识
	public String name; //书名
	public String author;//作者
	public String cover;//封面url
	public String price;//最新价格
	public String collect_date;//收藏日期
	public String memo;
}
