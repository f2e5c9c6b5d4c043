/*
 * Receives true from ExitDialog's yes button and false from its no button.
 */
package com.milelio.syb.ui.activity.dialog;

public interface ExitDialogListener {

	public void onExitClick(boolean flag);
}
