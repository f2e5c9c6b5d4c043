/*
 * Describes one entry in a file browser list. It takes its name, readability and, for files, a
 * readable size string from a File and a type flag.
 */
package com.milelio.syb.logic.model;

import com.milelio.syb.R;
import com.milelio.syb.logic.LogicFace;
import com.milelio.syb.util.Util;

import java.io.File;

/**
 * 类说明：文件列表项
 */
public class ListBean {  
    /**
     * 名称
     */
	public String name = "";  
	
	/**
     * 大小
     */
	public String size = "";  
	
	/**
     * 设备名称
     */
	public String devName = "";  
	
	/**
     * 类型 0文件夹 1 是文件
     */
	public int type = 0;     
	
	/**
     * 是否有权限访问
     */
	public boolean canRead=false;   
	
	/**
	 * The construct
	 * @param file 文件
	 * @param type 类型
	 */
	public ListBean(File file, int type)  
	{  
		this.type=type;  
		name=file.getName();  
		try
		{
		    // canRead stays false when the check returns false or throws, for example with a
		    // SecurityException.
		    if(file.canRead())
		        canRead=true;
		}
		catch(Exception e)
		{
		    e.printStackTrace();
		    canRead=false;
		}
		if(type!=0)
		{
			// Below 1024 bytes the size uses a localized byte unit. 2,500 bytes gives
			// Util.round(2.44) followed by KB, and 3,145,728 bytes gives Util.round(3.0) followed
			// by MB.
			float size1=file.length();
			if (size1 < 1024) 
			    size=""+ (int)size1+LogicFace.currentActivity.getText(R.string.explorer_zj);
			else if (size1 < 1024 * 1024)
			    size=Util.round(size1 / 1024) +"KB";
			else
			    size=Util.round(size1 / (1024 * 1024)) +"MB";
		}  
	}  
}
