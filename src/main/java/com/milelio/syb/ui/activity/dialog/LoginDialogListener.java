package com.milelio.syb.ui.activity.dialog;

/**
 * Receives the login and register buttons of LoginDialog.
 */
public interface LoginDialogListener {

	/**
	 * Checks the name and password. A listener that accepts them sets FusionCode.isClickLogin, and
	 * the dialog then sends the login.
	 */
	public void onLoginClick(String name, String pwd);

	public void onRegistClick();
}
