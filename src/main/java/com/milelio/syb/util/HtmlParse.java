/*
 * Reads an HTML file with HtmlCleaner into a tag tree and turns that tree into one of two outputs.
 * parse wraps the cleaned root in an HTMLElement. loadPageFromElement then walks that tree, giving
 * each tag an HTMLElement child and a SuperContainer chosen by tag code, and gathering text into
 * TextComponents. simpleLoadPageFromElement instead flattens a tree into a StringBuffer of plain
 * text. In that text, images appear as resolved paths between backspace characters, and counted
 * blocks open with a colon-separated style header taken from the CSS selector table and ended by a
 * BEL character. The text walk keeps its counter and chapter name in static fields, so one walk
 * must finish before another starts.
 */
package com.milelio.syb.util;

import com.milelio.syb.logic.FusionCode;
import com.milelio.syb.logic.book.Navigate;
import com.milelio.syb.logic.model.css.MyCssConstants;
import com.milelio.syb.logic.model.html.HTMLElement;
import com.milelio.syb.logic.model.html.HtmlConstants;
import com.milelio.syb.logic.model.html.MyHtmlConstans;
import com.milelio.syb.render.SuperContainer;
import com.milelio.syb.render.component.TextComponent;
import com.milelio.syb.render.container.BasicContainer;
import com.milelio.syb.render.container.BrContainer;
import com.milelio.syb.render.container.FormContainer;
import com.milelio.syb.render.container.HrContainer;
import com.milelio.syb.render.container.HyperContainer;
import com.milelio.syb.render.container.ImgContainer;
import com.milelio.syb.render.container.InputContainer;
import com.milelio.syb.render.container.ListContainer;
import com.milelio.syb.render.container.ListItemContainer;
import com.milelio.syb.render.container.MarqueeContainer;
import com.milelio.syb.render.container.OptionContainer;
import com.milelio.syb.render.container.SelectContainer;
import com.milelio.syb.render.container.TextAreaContainer;
import com.milelio.syb.service.database.FileHelper;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import org.htmlcleaner.ContentNode;
import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.TagNode;

/**
 * 用于解析指定的html文件
 */
public class HtmlParse {
	/**
	 * Number of counted tags (those isNeedCalNode accepts) met so far in the current text walk; it
	 * is -1 before the first one and is written out as 0 in that case.
	 */
	private static int tagPCount = -1;
	/**
	 * CSS path given to each tag element in the container walk; parse clears it before each file.
	 */
	private static String css_path = null;
	/**
	 * Chapter id as text, written first in every style header of the current text walk.
	 */
	private static String currentHtmlName = null;
	
	/**
	 * Cleans the whole file into a tag tree and wraps its root as an HTMLElement of type 1. Any
	 * Exception is printed and leaves the result null, so callers must check it; an
	 * OutOfMemoryError is printed and a new one is thrown.
	 */
	public static HTMLElement parse(String path, Navigate nav, boolean isLocal) throws Exception, Error{
		HTMLElement element = null;
		try{
			css_path = null; //清空css样式表路径
			HtmlCleaner cleaner = new HtmlCleaner();			
			TagNode total =  null;
			if(isLocal)
				total = cleaner.clean(FileHelper.readFile(path));
			else
				total = cleaner.clean(FileHelper.readFile(path));

			if(total != null)
				element = new HTMLElement(1, total);
		}catch (Exception e) {
			e.printStackTrace();
		}catch (OutOfMemoryError e) {
			e.printStackTrace();
			throw new OutOfMemoryError();
		}
		return element;
	}
	
	/**
	 * Builds the component tree under container from the element's tag node; the element gains an
	 * HTMLElement child for each tag and text run it holds.
	 */
	public static void loadPageFromElement(HTMLElement element, SuperContainer container) throws Exception{
		TagNode body = element.getNode();
		init(body, element, container);
	}
	
	/**
	 * Starts a text walk for one chapter: resets the block counter and names the headers after
	 * chapterId, then walks node with parent position 0.
	 */
	public static StringBuffer simpleLoadPageFromElement(boolean isLocal, TagNode node, String url, int chapterId) throws Exception{
		currentHtmlName = String.valueOf(chapterId);
		tagPCount = -1;
		TagNode body = node;
		return init(body, url, new StringBuffer(), isLocal, 0);
	}
	
	/**
	 * Appends the text of body's children to sb depth first and returns the same sb.
	 * parentPosition is body's index among its own parent's children; it decides whether text here
	 * opens or closes a counted block one level up.
	 */
	private static StringBuffer init(TagNode body, String url, StringBuffer sb, boolean isLocal, int parentPosition) throws Exception{
		TagNode parentNode = body;
		java.util.List child = body.getChildren();
		TagNode tempParentNode = null;
		int size = child.size();
		boolean appendFlag = false;
		for(int i = 0; i < size; i++){
			appendFlag = false;
            Object node = child.get(i);
            if(node instanceof TagNode){                	
            	TagNode temp = (TagNode)node;
                // Only supported tags get the image, head and br handling; any other tag falls
                // through to counting and recursion below.
                if(MyHtmlConstans.getInstance().isSupportedNode(temp.getName())){
                	if("img".equals(temp.getName())){
                		String src = temp.getAttributeByName("src");
                		// A relative src is resolved against the page url; when it cannot be
                		// resolved the image is dropped.
                		String path = transPath(src, url);
                		if(path == null)
                			continue;
                		// An image that follows other content inside a p starts on its own line.
                		if("p".equals(parentNode.getName()) && i != 0)
                			sb.append("\n");
                		sb.append("\b");
                		sb.append(path);
                		sb.append("\b");
                		sb.append("\n");
                		continue;
                	}else if("head".equals(temp.getName())){
                		// Head and everything inside it produce no output.
                		continue;
                	}else if("br".equals(temp.getName())){
                		sb.append("\n");
                		continue;
        			}
                }                	
                
                // Counted before recursing, so text inside this tag carries this tag's number.
                if(MyHtmlConstans.getInstance().isNeedCalNode(((TagNode)node).getName()))
                	tagPCount++;
                	
                init(temp, url, sb, isLocal, i);
            }else if(node instanceof ContentNode){
            	String value = ((ContentNode)node).getContent().toString().trim();
            	Hashtable<String, String> tempElementHashtable;
            	// A header is written only for text that is the first child of a counted tag, or
            	// the first child of the first child of a counted tag; tempParentNode is the
            	// counted tag whose styles apply.
            	if(i==0&&MyHtmlConstans.getInstance().isNeedCalNode(parentNode.getName())){
            		tempParentNode = parentNode;
            		appendFlag = true;
            	}else if(i==0&&parentPosition==0&&MyHtmlConstans.getInstance().isNeedCalNode(parentNode.getParent().getName())){
            		tempParentNode = parentNode.getParent();
            		appendFlag = true;
            	}
            	if(appendFlag){
            		// Styles come from the class attribute, else the id, else the tag name, looked
            		// up in the CSS selector table.
            		if(tempParentNode.hasAttribute("class"))
            			tempElementHashtable = getElementHashtable(tempParentNode.getAttributeByName("class"));
            		else if(tempParentNode.hasAttribute("id"))
            			tempElementHashtable = getElementHashtable(tempParentNode.getAttributeByName("id"));
            		else
            			tempElementHashtable = getElementHashtable(tempParentNode.getName());
            		
            		// Header fields are chapter, block number, font-size, font-family, color,
            		// line-height and text-align, with a space for any missing value and #000
            		// widened to #000000. For chapter 3, block 1 and a class giving font-size 1em
            		// and color #000, with no span, the header is 3:1:1em: :#000000: : followed by
            		// BEL.
            		sb.append(currentHtmlName);
            		sb.append(":");
            		sb.append(tagPCount==-1?0:tagPCount);
            		sb.append(":");
            		sb.append(tempElementHashtable!=null&&tempElementHashtable.get("font-size")!=null?tempElementHashtable.get("font-size"):" ");
            		sb.append(":");
            		sb.append(tempElementHashtable!=null&&tempElementHashtable.get("font-family")!=null?tempElementHashtable.get("font-family"):" ");
            		sb.append(":");
            		sb.append(tempElementHashtable!=null&&tempElementHashtable.get("color")!=null?(tempElementHashtable.get("color").equals("#000")?"#000000":tempElementHashtable.get("color")):" ");
            		sb.append(":");
            		sb.append(tempElementHashtable!=null&&tempElementHashtable.get("line-height")!=null?tempElementHashtable.get("line-height"):" ");
            		sb.append(":");
            		sb.append(tempElementHashtable!=null&&tempElementHashtable.get("text-align")!=null?tempElementHashtable.get("text-align"):" ");
            		
            		// Only a direct span child of the counted tag is searched for (non-recursive);
            		// if found, its own styles are added as a marked range.
            		TagNode spanNode = tempParentNode.findElementByName("span", false);
            		if(spanNode != null){
            			// The table is a fresh copy made by getElementHashtable, so clearing it
            			// leaves the selector table as it was.
            			if(tempElementHashtable != null)tempElementHashtable.clear();
            			if(spanNode.hasAttribute("class"))
                    		tempElementHashtable = getElementHashtable(spanNode.getAttributeByName("class"));
                    	else if(spanNode.hasAttribute("id"))
                    		tempElementHashtable = getElementHashtable(spanNode.getAttributeByName("id"));
                    	else
                    		tempElementHashtable = getElementHashtable(spanNode.getName());
            			if(tempElementHashtable != null){
            				ArrayList<TagNode> childrenListInParent = (ArrayList<TagNode>) spanNode.getParent().getChildren();
            				Object tempNodeInParent;
            				int start = 0, end = 0;
                        	// start adds up the raw lengths of the text nodes before the first
                        	// span, and end adds that span's text length: for children "Hi " then
                        	// a span "red", start is 3 and end is 6.
                        	for(int j = 0; j < childrenListInParent.size(); j++){
                        		tempNodeInParent = childrenListInParent.get(j);
                        		if(tempNodeInParent instanceof ContentNode){
                        			start += ((ContentNode) tempNodeInParent).getContent().toString().length();
                        		}else if(tempNodeInParent instanceof TagNode && "span".equals(((TagNode)tempNodeInParent).getName())){
                        			end = start + ((TagNode) tempNodeInParent).getText().toString().length();
                        			break;
                        		}
                        	}
                        	
                    		// Span fields follow the block fields: start, end, color and
                    		// font-family.
                    		sb.append(":");
                    		sb.append(start);
                    		sb.append(":");
                    		sb.append(end);
                    		sb.append(":");
                    		sb.append(tempElementHashtable!=null&&tempElementHashtable.get("color")!=null?(tempElementHashtable.get("color").equals("#000")?"#000000":tempElementHashtable.get("color")):" ");
                    		sb.append(":");
                    		sb.append(tempElementHashtable!=null&&tempElementHashtable.get("font-family")!=null?tempElementHashtable.get("font-family"):" ");
            			}
            		}
            		// BEL closes the header; the text itself follows right after it.
            		sb.append("\007");
            		if(tempElementHashtable != null)tempElementHashtable.clear();
            	}
            	// Text is trimmed, &lt; and &gt; are decoded, and newlines inside it are dropped,
            	// so line breaks come only from br, images and paragraph ends.
            	if(!"".equals(value))
            		sb.append(value.replaceAll("&lt;", "<").replaceAll("&gt;", ">").replaceAll("\n", ""));  
            	// A newline ends the block when this text is the last child of a counted tag, or
            	// the last child of a node that is itself the last child of a counted tag.
            	if((i == size-1 && MyHtmlConstans.getInstance().isNeedCalNode(parentNode.getName())) || 
            			((i == size-1)&&(parentPosition == parentNode.getParent().getChildren().size()-1) && MyHtmlConstans.getInstance().isNeedCalNode(parentNode.getParent().getName())))
            		sb.append("\n");
            }
        }   
		return sb;
    }
	
	/**
	 * Returns a new table of CSS properties for a class, id or tag name; it is never null and is
	 * empty for a blank name. A single name falls back to the p selector when it has no entry of
	 * its own. Space-separated names merge left to right, with later names overriding: for a =
	 * {color red, font-size 1em} and b = {color blue}, "a b" gives color blue and font-size 1em.
	 */
	public static Hashtable<String, String> getElementHashtable(String attributeName){
    	Hashtable<String, String> tempHashtable = new Hashtable<String, String>();
    	Hashtable<String, String> nextHashtable = new Hashtable<String, String>();
    	if(!"".equals(attributeName.trim()) && attributeName.indexOf(" ") == -1){
    		if(MyCssConstants.getInstance().selectorTable.get(attributeName) != null)
    			tempHashtable.putAll(MyCssConstants.getInstance().selectorTable.get(attributeName));
    		else if(MyCssConstants.getInstance().selectorTable.get("p") != null)
    			tempHashtable.putAll(MyCssConstants.getInstance().selectorTable.get("p"));
    	}else if(!"".equals(attributeName.trim()) && attributeName.indexOf(" ") != -1){
    		String[] nameList = attributeName.split(" ");
    		if(MyCssConstants.getInstance().selectorTable.get(nameList[0]) != null)
    			tempHashtable.putAll(MyCssConstants.getInstance().selectorTable.get(nameList[0]));
    		for(int i = 1; i < nameList.length; i++){
    			if(MyCssConstants.getInstance().selectorTable.get(nameList[i]) != null){
    				nextHashtable.putAll(MyCssConstants.getInstance().selectorTable.get(nameList[i]));
    				tempHashtable = HtmlParse.updateParams(tempHashtable, nextHashtable);
    				// Emptied so each merge copies only the current name's properties.
    				nextHashtable.clear();
    			}
    		}
    	}
    		
    	return tempHashtable;
    }
    
	/**
	 * Copies every entry of paramHashtable into tempHashtable, replacing equal keys, and returns
	 * that same changed tempHashtable.
	 */
	public static Hashtable<String, String> updateParams(Hashtable<String, String> tempHashtable, Hashtable<String, String> paramHashtable){
    	String key;
		Enumeration<String> keys = paramHashtable.keys();
		while(keys.hasMoreElements()){
			key = keys.nextElement();
			tempHashtable.put(key, paramHashtable.get(key));
		}
		return tempHashtable;
    }
	
	/**
	 * Resolves an image path against the page url in result. A path containing .. keeps the url's
	 * segments minus the file name and one more per .. segment, then appends the path with every
	 * ../ removed. For example, ../img/a.jpg against book/ch1/page.html sets index to 2, keeps
	 * only book and gives book/img/a.jpg. When no url segment would remain, it returns null.
	 */
	public static String transPath(String path, String result){
		int index = 1;
		if(path.contains("..")){
			//判断非法路径
			String[] temp =  path.split("/");
			int size = temp.length;
			for(int i = 0; i < size; i++){
				if(temp[i].equals(".."))
					index++;
			}
			String[] t = result.split("/");
			int len = t.length;
			int splitIndex = len - index - 1;
			if(splitIndex >= 0){
			StringBuffer sb = new StringBuffer();
			for(int j = 0; j <= splitIndex; j++){
				sb.append(t[j]+"/");
			}
			String s = path.replaceAll("\\.\\./", "");
			sb.append(s);
			return sb.toString();
			}else{
				return null;
			}
		}
		return getPath(path, result);
	}
	/**
	 * Prefixes path with result up to and including its last slash, so a.jpg against
	 * book/ch1/page.html gives book/ch1/a.jpg; a result with no slash leaves path unchanged.
	 */
	private static String getPath(String path ,String result){
		String root = result.substring(0,result.lastIndexOf("/") + 1);
		return root + path;
	}
	
	
	/** 
	 * 根据解析出的tag树初始化组件
	 * @param body
	 * @param element 
	 * @param container
	 * @throws Exception
	 */
	private static void init(TagNode body, HTMLElement element, SuperContainer container) throws Exception{
		// Text nodes are held in one pending element, componennt, which becomes a TextComponent
		// just before the next tag and once more after the loop, so text keeps its place among
		// sibling containers.
		java.util.List child = body.getChildren();
		int size = child.size();
		HTMLElement componennt = null;
		for(int i = 0; i < size; i++){
            Object node = child.get(i);

            if(node instanceof TagNode){
            	TagNode temp = (TagNode)node;
            	// Pending text is flushed before this tag so the children keep their source order.
            	if(componennt != null){
            		element.addChild(componennt);
            		TextComponent txt = new TextComponent(componennt.getText().trim());
            		txt.setElement(componennt);//为TextComponent设定HTMLElement类型的数据结构
            		container.add(txt);
            		componennt = null;
            	}
            	//取到标签对应的关键字
            	int tag = HtmlConstants.getIntValue(temp.getName().toLowerCase());
            	//生成相应的节点信息
            	HTMLElement tagElement = new HTMLElement(tag, temp); 
            	//给HTML元素设置CSS信息
            	tagElement.setPath(css_path);
            	//将子节点加入父节点
            	element.addChild(tagElement);
            	//给容器附加元素
            	Class tagClass = obtainTagClass(tag);
    			// The container is built through its no-argument constructor, so the tag code must
    			// be one that obtainTagClass maps to a class.
    			SuperContainer sc = (SuperContainer)tagClass.newInstance();
    			sc.setElement(tagElement);
    			container.add(sc);
    			// The children of this tag go into its own element and container.
    			init(temp, tagElement, sc);
            }else if(node instanceof ContentNode){
            	String value = ((ContentNode)node).getContent().toString().trim();
            	// Blank text and the FusionCode.UN_KNOWN value are skipped.
            	if(value.equals("") || value.equals(FusionCode.UN_KNOWN))
            		continue;
            	if(componennt == null)
            		componennt = new HTMLElement();
            	componennt.setText(value); 
            	
            	// When text is body's only child it is flushed at once; resetting componennt to
            	// null stops the end-of-loop flush from adding it a second time.
            	if(size == 1){
            		element.addChild(componennt);
            		TextComponent txt = new TextComponent(componennt.getText().trim());
            		//为TextComponent设定HTMLElement类型的数据结构
            		txt.setElement(componennt);
            		container.add(txt);
            		componennt = null;
            	}
            }
        }
		if(componennt != null){
			element.addChild(componennt);
			TextComponent txt = new TextComponent(componennt.getText().trim());
			txt.setElement(componennt);
			container.add(txt);
		}
    }
	
	/** 
	 * 依据Tag的类型选择相应的容器对象
	 * @param tag标签类型
	 * @return
	 */
	private static Class obtainTagClass(int tag){
		// Maps an HtmlConstants tag code to the container class that renders it; many codes share
		// BasicContainer, and a code not listed leaves the result null.
		Class c = null;
		switch(tag){
		  case 3 :
		  case 4 :
		  case 5 :
		  case 6 :
		  case 7 :
		  case 8 :
		  case 9 :
		  case 12 :
		  case 13 :
		  case 14 :
		  case 15 :
		  case 16 :
		  case 17 :
		  case 18 :
		  case 19 :
		  case 20 :
		  case 22 :
		  case 25 :
		  case 32 :
		  case 35 :
		  case 41 :
		  case 55 :
		  case 81 :
		  case 82 :
		  case 84 :
		  case 93 :
			  c = BasicContainer.class;
			  break;
		  case 10 :
			  c = BrContainer.class;
			  break;
		  case 11 :
			  c = HrContainer.class;
			  break;
		  case 42 :
			  c = HyperContainer.class;
			  break;
		  case 48 :
			  c = FormContainer.class;
			  break;
		  case 49 :
		  case 51 :
			  c = InputContainer.class;
			  break;
		  case 50 :
			  c = TextAreaContainer.class;
			  break;
		  case 52 :
			  c = SelectContainer.class;
			  break;
		  case 54 :
			  c = OptionContainer.class;
			  break;
		  case 59 :
		  case 60 :
			  c = ListContainer.class;
			  break;
		  case 61 :
		  case 64 :
		  case 65 :
			  c = ListItemContainer.class;
			  break;
		  case 67 :
			  c = ImgContainer.class;
			  break;
		  case 94 :
			  c = MarqueeContainer.class;
			  break;
		}
		return c;
	}
}
