/*
 * Plain data for one order; its RedBug list starts null until assigned.
 */
package com.milelio.syb.logic.model.store;

import java.util.List;

/**
 *
 * 订购小项实体类
 * 
 */
public class OrderItem{

	public String amount;
	public String order_id;
	public String ecoin;
	public List<RedBug> redBugs;
}
