/*
 * Node of a table-of-contents tree: each entry has a name, a URL and numeric fields with defaults,
 * and nests child entries in insertion order through addChildren.
 */
package com.milelio.syb.logic.model.epub;

import java.util.ArrayList;
import java.util.List;

public class TOCReference {


	public String name;
	public String url;
	public int freeFlag=0;
	public int type = 2;
	public int chapterId = 0;
	
	private List<TOCReference> children = new ArrayList<TOCReference>();
	
	public List<TOCReference> getChildren(){
		return children;
	}
	
	public void addChildren(TOCReference rf){
		children.add(rf);
	}
	
	public String getTitle(){
		return name;
	}
	
	public String getUrl(){
		return url;
	}
	
	public int getFreeFlag(){
		return freeFlag;
	}
	
	public int getType() {
		return type;
	}
	
	public int getChapterid() {
		return chapterId;
	}
	
}
