/*
 * Plain data holder pairing a book id with a user id, with no behavior.
 */
package com.milelio.syb.logic.model.product;

public class HidedBookItem {

	public String book_id;
	public String user_id;
}
