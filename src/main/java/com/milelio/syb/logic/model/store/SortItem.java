package com.milelio.syb.logic.model.store;

 /**
 * 
 * 图书类单条分类实体类.
 * 
 * 一个一级分类，可能有多个二级分类
 */
public class SortItem{

	public String parentId = "";//父节点
	public String id = "";//自己id
	public String name = "";//自己名字
	public String icon = "";
	public String flag = "";
	
}
