/*
 * Plain data for one recommended app: id, title, link and two image URLs.
 */
package com.milelio.syb.logic.model.store;

/**
 *
 * 推荐应用
 * 
 */
public class RecomAppItem{

	public String id;
	public String title;
	public String url;
	public String small_img_url;
	public String big_img_url;
}
