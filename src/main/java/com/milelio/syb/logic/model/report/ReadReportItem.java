/*
 * Plain data record for one reading session: user, book, start, end, seconds and ip, all strings.
 */
package com.milelio.syb.logic.model.report;

public class ReadReportItem{

	public String user_id;
	public String book_id;
	public String start;
	public String end;
	public String secs;
	public String ip;
}
