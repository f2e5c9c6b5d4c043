/*
 * Plain data for an order result; unlike OrderItem, its RedBug list starts empty rather than null.
 */
package com.milelio.syb.logic.model.store;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 订购结果实体类
 * 
 */
public class OrderResult{

	public String balance;
	public String red_total;
	public List<RedBug> redBugs = new ArrayList<RedBug>();
}
