/*
 * Holds a parsed EPUB package: metadata getters delegate to a Metadata instance, while NCX, cover
 * and CSS paths come from the manifest's id-to-value map, using the part of a value before its
 * first ';'. Cover and CSS paths get the root prefix, so setRoot and setManifest must be called
 * before those lookups, because manifest starts null.
 */
package com.milelio.syb.logic.model.epub;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class EpubBook {

	public String guide_Path = "";
	private Metadata metadata = new Metadata();
	private Spine spine = new Spine();
	private EpubManifes manifest;
	private String root;

	public void setRoot(String root) {
		this.root = root;
	}

	public String getRoot(){
		return root;
	}
	
	public void setMetadata(Metadata mt){
		metadata=mt;
	}
	
	public void setSpine(Spine spine){
		this.spine=spine;
	}
	
	public void setManifest(EpubManifes manifest){
		this.manifest=manifest;
	}
	
	/**
	 * Manifest values hold the file path before the first ';'. The NCX path is returned without
	 * the root prefix that the cover and CSS paths get, or null when the manifest has no entry for
	 * the spine's toc id.
	 */
	public String getNcx(){
		String toc = spine.toc;
		String path = manifest.getData(toc);
		if(path == null) return null;
		return path.split(";")[0];
	}
	
	
	/**
	 * Top-level table-of-contents entries in insertion order. getTocReferences returns this live
	 * list, so a caller that adds to it changes the book.
	 */
	private List<TOCReference> tocs = new ArrayList<TOCReference>();
	public void addTocs(TOCReference rf){
		tocs.add(rf);
	}
	
	public List<TOCReference> getTocReferences(){
		return tocs;
	}
	
	/**********metadata***********/
	public String getAuthor(){
		return metadata.getAuthor();
	}
	public String getTitle(){
		return metadata.getTitle();
	}
	public String getPublisher(){
		return metadata.getPublish();
	}
	public String getContributor(){
		return metadata.getContributor();
	}
	public String getType(){
		return metadata.getType();
	}
	
	public String getIsbn(){
		return metadata.getIsbn();
	}
	
	public String getDescription(){
		return metadata.getDescription();
	}
	
	public String getCreateDate(){
		return metadata.getCDate();
	}
	public String getPublishDate(){
		return metadata.getPDate();
	}
	
	
	/**
	 * Tries the manifest entry named by the metadata cover id, then the ids "cover" and
	 * "cover-image", then the first value containing "image/" in HashMap iteration order, which is
	 * unspecified. Returns "" when nothing matches. For example, the value "img/c.jpg;image/jpeg"
	 * with root "/book/" gives "/book/img/c.jpg".
	 */
	public String getCoverPath(){
		String path = manifest.getData(metadata.getCover());
		if(path == null) {
			path = manifest.getData("cover");
		}
		if (path == null) {
			path = manifest.getData("cover-image");
		}
		if (path == null) {
			for (Iterator<?> iterator = manifest.datas.entrySet().iterator(); iterator
					.hasNext();) {
				java.util.Map.Entry me = (Map.Entry) iterator.next();
				String value = (String) me.getValue();
				if(value.indexOf("image/")!=-1) {
					path  =value;
					break;
				}
				
			}
		}
		if(path == null) path = "";
		else if(path.indexOf(";")!=-1) {
			path = root+(path.split(";")[0]);
		}else {
			path = root+path;
		}
		return path;
	}
	
	/**
	 * Returns the first manifest value containing "text/css", cut at ';' and root-prefixed, or
	 * null when there is none. With several stylesheets, which one is returned depends on HashMap
	 * order.
	 */
	public String getCSSPath() {
		String cssPath = null;
		for (Iterator<?> iterator = manifest.datas.entrySet().iterator(); iterator
				.hasNext();) {
			java.util.Map.Entry me = (Map.Entry) iterator.next();
			String value = (String) me.getValue();
			if(value.indexOf("text/css") !=-1) {
				cssPath  =value;
				break;
			}
			

		}
		if(cssPath!=null) {
			if(cssPath.indexOf(";")!=-1) {
				cssPath = root+(cssPath.split(";")[0]);
			}else {
				cssPath = root+cssPath;
			}
		}
		
		return cssPath;
	}
	
	/**
	 * Only the metadata cover id is consulted, without the fallbacks of getCoverPath. Returns null
	 * when the id is absent or the file does not exist; otherwise it returns an open stream that
	 * the caller must close.
	 */
	public InputStream getCoverImage(){
		
		String mimetype_path = manifest.getData(metadata.getCover());
		if(mimetype_path == null) return null;
		mimetype_path = root+(mimetype_path.split(";")[0]);
		File file = new File(mimetype_path);
		InputStream stream = null;
		if(file.exists()){
			try {
				stream = new FileInputStream(file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		return stream;
	}
	
}
