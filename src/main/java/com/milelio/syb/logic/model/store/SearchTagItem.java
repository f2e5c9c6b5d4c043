package com.milelio.syb.logic.model.store;

/**
 * 
 *
 * 搜索标签
 */
public class SearchTagItem{

	public String tag;//关键字
	public String url;//用户定义
}
