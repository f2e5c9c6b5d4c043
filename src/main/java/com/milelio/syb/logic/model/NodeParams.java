/*
 * Groups content with the font family and font color to draw it in; the constructor stores all
 * three unchanged.
 */
package com.milelio.syb.logic.model;

/**
 * 类说明：节点参数
 */
public class NodeParams
{

   /**
    * content
    */
   public String content;
   
   /**
    * 字体名称
    */
   public String fontFamily;
   
   /**
    * 字体颜色
    */
   public String fontColor;
   
   /**
    * 构造方法
    */
   public NodeParams(String content,String fontFamily,String fontColor) {
     
	   this.content = content;
	   this.fontFamily  = fontFamily;
	   this.fontColor = fontColor;
   }

}
