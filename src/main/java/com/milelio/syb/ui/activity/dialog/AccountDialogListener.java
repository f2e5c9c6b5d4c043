/*
 * Callbacks for AccountDialog's look and exit buttons; the dialog stays open after both.
 */
package com.milelio.syb.ui.activity.dialog;

public interface AccountDialogListener {

	public void onExitClick();
	
	public void onLookClick();
}
