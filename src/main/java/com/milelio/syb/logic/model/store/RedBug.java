/*
 * Plain data for one red packet: id, expiry timestamp and amount, all strings.
 */
package com.milelio.syb.logic.model.store;

/**
 * 红包实体类
 *
 */
public class RedBug{

	public String id;
	public String expire;//过期时间戳
	public String count;//金额（分）
	
}
