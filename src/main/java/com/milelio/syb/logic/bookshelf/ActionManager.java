/*
 * Keeps one shared stack of folder names, seeded with the external storage root plus a slash.
 * forward and back push and pop entries while browsing, getPath joins them into a path, and
 * release drops the instance so the next getInstance rebuilds from the root.
 */
package com.milelio.syb.logic.bookshelf;

import android.os.Environment;

import java.util.Iterator;
import java.util.Vector;

public class ActionManager 
{
	private static ActionManager instance=null;

	public static ActionManager getInstance()
	{
		if(instance==null)
		{
			instance=new ActionManager();
			instance.stack.add(Environment.getExternalStorageDirectory().getPath() + "/");
		}
		return instance;
	}
	
	public String getLast()
	{//获得最后一个存储卡路径
		return stack.get(stack.size()-1);
	}
	public int getIndex()
	{
		return currentIndex;
	}
	public void forward(String path)
	{//前进一次，并将存储卡路径存入堆栈
		currentIndex++;
		stack.add(path);
	}
	public void back()
	{//从堆栈中删除最后一次路径
		currentIndex--;
		stack.removeElementAt(stack.size()-1);
	}
	private Vector<String> stack=new Vector<String>(2,2);
	private int currentIndex;
	
	/**
	 * The first and last entries are appended as they are, and middle ones get a trailing slash:
	 * ["/sdcard/","books","new"] gives "/sdcard/books/new".
	 */
	public String getPath()
	{//返回当前路径
		Iterator<String> iter=stack.iterator();
		StringBuffer sb=new StringBuffer();
		String temp;
		int i=0;
		int size=stack.size();
		while(iter.hasNext())
		{
			temp=iter.next();
			if(i==0 || i==size-1)
			{
				sb.append(temp);
			}
			else
			{
				sb.append(temp+"/");
			}
			i++;
		}
		return sb.toString();
	}
	
	public void release()
	{
		stack.clear();
		instance=null;
	}
}
