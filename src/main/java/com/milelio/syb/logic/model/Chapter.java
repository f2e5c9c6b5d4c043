package com.milelio.syb.logic.model;

/**
 * 类说明：章节
 */
public class Chapter
{

    /**
     * 开始点
     */
    public int startPoint;

    /**
     * chapter名称
     */
    public String chapterName;

   /**
     * 章节ID
     */
    public int chapterId;
    
    /**
     * 顺序
     */
    public int chapterNum;
    
    /**
     * type
     */
    public int type;
    
    /**
     * freeflag
     */
    public int freeFlag;

}
