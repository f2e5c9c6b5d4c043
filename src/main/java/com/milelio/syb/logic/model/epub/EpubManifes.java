/*
 * Wraps a HashMap from manifest item id to its stored value string; getData returns null for an
 * unknown id.
 */
package com.milelio.syb.logic.model.epub;

import java.util.HashMap;
import java.util.Map;

public class EpubManifes {

	public Map<String,String> datas ;
	
	public EpubManifes(){
		datas = new HashMap<String,String>();
	}
	
	public String getData(String id){
		return datas.get(id);
	}
}
