/*
 * Callback contract with one hook for deleting all entries and one for deleting a single entry by
 * id.
 */
package com.milelio.syb.service;

public interface ProductListener {
	public void onAllDel();
	
	public void onSingleDel(String id);
}
