/*
 * Plain data record for one ad-open report event, with public fields and no logic.
 */
package com.milelio.syb.logic.model.report;

public class AdReportItem{

	public boolean isRecomApp;
	public String ts;// 打开广告时间（yyyyMMddhhmmss）
	public String ads_id;// 广告id
	public String user_id;// 用户ID
	public String ip;// 设备唯一标识
	
}
