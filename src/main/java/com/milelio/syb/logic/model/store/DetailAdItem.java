package com.milelio.syb.logic.model.store;

/**
 * 详情页广告
 *
 */
public class DetailAdItem{

	public String key;
	public String type;//1 图片，2 文字
}
