/*
 * Plain holder for EPUB descriptive fields, filled through its public fields and read through
 * getters. EpubBook resolves coverImg through the manifest to get the cover file.
 */
package com.milelio.syb.logic.model.epub;

public class Metadata {

	public String language;
	public String title;
	public String creator;
	public String contributor;
	public String date_create;//Date CREATED
	public String date_publish;//Date Publication
	public String coverImg;//cover manifest id
	
	public String type;
	public String isbn;

	public String description;
	public String publisher;
	

	public String getAuthor() {
		return creator;
	}

	public String getTitle() {
		return title;
	}
	
	public String getPublish() {
		return publisher;
	}

	public String getContributor() {
		return contributor;
	}

	public String getType() {
		return type;
	}

	public String getIsbn() {
		return isbn;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * getCDate and getPDate return the date strings as stored, without parsing.
	 */
	public String getCDate() {
		return date_create;
	}

	public String getPDate() {
		return date_publish;
	}
	
	public String getCover() {
		return coverImg;
	}
	
	

	
}
