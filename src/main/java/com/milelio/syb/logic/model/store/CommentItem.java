/*
 * Plain data for one book comment; star defaults to "0" and user_name to empty.
 */
package com.milelio.syb.logic.model.store;

/**
 *
 * 评论实体类
 * 
 */
public class CommentItem{

	public String user_id;
	public String user_name = "";
	public String title;
	public String content;
	public String sendtime;
	public String nickname;
	public String star = "0";
	
}
