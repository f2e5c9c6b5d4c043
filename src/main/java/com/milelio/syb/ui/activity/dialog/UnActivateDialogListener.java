package com.milelio.syb.ui.activity.dialog;

public interface UnActivateDialogListener {

	/**
	 * Gets true for close and false for resending the activation mail.
	 */
	public void onActivateClick(boolean exitValue);
}
