package com.milelio.syb.logic.model;

/**
 * 类说明：book mark
 */
public class Bookmark
{

    /**
     * 图书ID
     */
    public String bookId;

    /**
     * 书签名称
     */
    public String bookMarkName;

    /**
     * 开始点
     */
    public int startPoint;
    
    /**
     * 百分比
     */
    public String percent;
    
    /**
     * 时间
     */
    public String time;

    /**
     * 构造方法
     */
    public Bookmark() {
    	
    	
    }

}
