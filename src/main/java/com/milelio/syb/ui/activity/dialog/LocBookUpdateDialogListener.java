/*
 * Called by LocalBookUpdateDialog's yes button just before the dialog dismisses itself.
 */
package com.milelio.syb.ui.activity.dialog;

public interface LocBookUpdateDialogListener {

	public void onLocalLogin();
	
}
