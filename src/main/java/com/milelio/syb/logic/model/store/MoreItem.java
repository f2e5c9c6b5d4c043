/*
 * Plain data for one linked image entry: id, sf, bf, link and type.
 */
package com.milelio.syb.logic.model.store;

/**
 * 
 * 右上图片
 *
 */
public class MoreItem{

	public String id;
	public String sf = "";
	public String bf = "";
	public String link = "";
	public String type = "";//1 内链，2 SDK
	
}
