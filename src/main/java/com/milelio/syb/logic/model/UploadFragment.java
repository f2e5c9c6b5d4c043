/*
 * Holds start, end and leng, all kept as strings.
 */
package com.milelio.syb.logic.model;

public class UploadFragment {
	public String start;
	public String end;
	public String leng;
}
