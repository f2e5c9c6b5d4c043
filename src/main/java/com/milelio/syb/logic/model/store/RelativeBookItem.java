/*
 * Holds two lists of RelativeItem entries, both created empty so items can be added without null
 * checks.
 */
package com.milelio.syb.logic.model.store;

import java.util.ArrayList;

/**
 * 相关书籍
 * 
 *
 */
public class RelativeBookItem{

	public ArrayList<RelativeItem> recoms = new ArrayList<RelativeItem>();//推荐
	public ArrayList<RelativeItem> others = new ArrayList<RelativeItem>();//热销
	
}
