/*
 * Holds spine entries as strings and the toc id that EpubBook.getNcx looks up in the manifest.
 */
package com.milelio.syb.logic.model.epub;

import java.util.ArrayList;
import java.util.List;

public class Spine {
	public List<String> datas;
	public String toc;
	
	public Spine(){
		datas = new ArrayList<String>();
	}
}
