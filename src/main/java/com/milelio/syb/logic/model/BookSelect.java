/*
 * Plain value object for a selected range of book text: start and end paragraph, size and
 * position, plus a type, comment, content and time. The constructor takes every field in
 * declaration order.
 */
package com.milelio.syb.logic.model;

/**
 * 类说明：book select
 */
public class BookSelect
{

    /**
     * 图书ID
     */
    public String bookId;

    /**
     * 开始段落
     */
    public String startP;
    
    /**
     * 结束段落
     */
    public String endP;
    
    /**
     * 开始大小
     */
    public int startSize;
    
    /**
     * 结束大小
     */
    public int endSize;

    /**
     * 开始点
     */
    public int startPosition;
    
    /**
     * 结束点
     */
    public int endPosition;
    
    /**
     * 类型
     */
    public int type;
    
    /**
     * 批注
     */
    public String comment;
    
    /**
     * 内容
     */
    public String content;
    
    /**
     * 时间
     */
    public String time;

    /**
     * 构造方法
     */
    public BookSelect(String bookId,String startP,String endP,int startSize,int endSize,int startPosition,int endPosition,int type,String comment,String content,String time) {
    	
    	// Every argument is stored as given with no checks, so null strings or an end position
    	// before the start are kept unchanged.
    	this.bookId = bookId;
    	this.startP = startP;
    	this.endP = endP;
    	this.startSize = startSize;
    	this.endSize = endSize;
    	this.startPosition = startPosition;
    	this.endPosition = endPosition;
    	this.type = type;
    	this.comment = comment;
    	this.content = content;
    	this.time = time;
    	
    }

}
