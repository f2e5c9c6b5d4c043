/*
 * Holds a page bitmap or its file path, its x and y position and its line count.
 */
package com.milelio.syb.logic.model;

import android.graphics.Bitmap;

public class PageBitmapBean
{

     /**
      * X坐标
      */
     public int x;
     
     /**
      * Y坐标
      */
     public int y;
     
     /**
      * 文件路径
      */
     
     public String filePath;

	 /**
	 * bitmap
	 */
	 public Bitmap bitmap;
	    
    /**
     * 行数
     */
    public int lines;
    
  


}
