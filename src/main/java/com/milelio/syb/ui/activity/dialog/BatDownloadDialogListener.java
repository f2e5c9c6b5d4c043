/*
 * Receives true from the dialog's yes button and false from its no button.
 */
package com.milelio.syb.ui.activity.dialog;

public interface BatDownloadDialogListener {

	public void onDowload(boolean isDowload);
}
