/*
 * Called by LocalBookRefreshDialog's yes button just before the dialog dismisses itself.
 */
package com.milelio.syb.ui.activity.dialog;

public interface LocBookRefreshDialogListener {

	public void onLocalRefresh();
	
}
