/*
 * Logs in, opens the balance tab and tries each of four recharge paths in turn, none of which
 * completes a payment. For Alipay and UnionPay, the server's order record reads as the amount in
 * fen plus a status, so "10" yuan becomes "1000:failed". The phone-card and SMS paths end in a
 * dialog titled with the failure string. Finally the balance is cleared and reloaded by switching
 * tabs, and must still read 0.
 */
package com.milelio.syb.ui.activity.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.milelio.syb.AppHarness;
import com.milelio.syb.R;
import com.milelio.syb.SybTestRunner;
import com.unionpay.upomp.tbow.paymain;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(SybTestRunner.class)
public class AccountMoneyActivityTest {
	@Rule
	public final AppHarness app = new AppHarness();

	/** The account screen's balance tab: Alipay, UnionPay, phone card and SMS; none pays, the balance stays 0. */
	@Test
	public void eachRechargeEndsUnpaidAndTheBalanceStaysAtZero() throws Exception {
		AccountActivity account = Accounts.open(Accounts.logIn(app, "pay@example.com"));
		final AccountMoneyActivity money = (AccountMoneyActivity) Accounts.tab(account, "tab4");
		final TextView balance = (TextView) money.findViewById(R.id.money);
		// The starting balance is awaited so the page has loaded before any recharge begins.
		AppHarness.waitFor(() -> "0E币".equals(balance.getText().toString()));

		money.findViewById(R.id.alipay_lay).performClick();
		final AlipayChargeActivity alipay = AppHarness.follow(money, AlipayChargeActivity.class);
		((EditText) alipay.findViewById(R.id.edit_money)).setText("10");
		alipay.findViewById(R.id.cz).performClick();
		// orderId is null until an order has been made, so that check comes first; then 10 yuan
		// must show as 1000 fen, failed.
		AppHarness.waitFor(() -> alipay.orderId != null && "1000:failed".equals(app.server.store.order(alipay.orderId)));
		assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
		final String first = alipay.orderId;
		((EditText) alipay.findViewById(R.id.edit_money)).setText("8.11"); // the order is made for every fen entered
		alipay.findViewById(R.id.cz).performClick();
		// Requiring a new orderId keeps the first order's failed status from satisfying this wait.
		AppHarness.waitFor(() -> !first.equals(alipay.orderId) && app.server.store.order(alipay.orderId).endsWith(":failed"));
		// 8.11 yuan is recorded as 811 fen.
		assertEquals("811:failed", app.server.store.order(alipay.orderId));

		money.findViewById(R.id.unionpay_lay).performClick();
		// The UnionPay page is built through a controller from the started intent so it can be
		// paused and resumed later.
		final ActivityController<UnionPayActivity> union = Robolectric.buildActivity(UnionPayActivity.class,
				shadowOf(money).getNextStartedActivity()).setup();
		((EditText) union.get().findViewById(R.id.edit_money)).setText("20");
		union.get().findViewById(R.id.cz).performClick();
		// A one-element array lets the lambda keep the intent it finds, since a lambda cannot
		// assign a local variable.
		final Intent[] plugIn = new Intent[1];
		AppHarness.waitFor(() -> (plugIn[0] = shadowOf(union.get()).getNextStartedActivity()) != null
				&& plugIn[0].getComponent().getClassName().equals(paymain.class.getName()));
		// The payment plugin is started from its intent; pausing and resuming the UnionPay page
		// then stands for returning from it.
		Robolectric.buildActivity(paymain.class, plugIn[0]).setup();
		union.pause().resume();
		AppHarness.waitFor(() -> {
			// The looper is idled on each poll so that work posted after the return can run.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			// 20 yuan is recorded as 2000 fen, failed.
			return "2000:failed".equals(app.server.store.order(union.get().orderId));
		});
		assertEquals("支付失败(未完成支付)", ShadowToast.getTextOfLatestToast());

		money.findViewById(R.id.phonecard_lay).performClick();
		PhoneCardChargeActivity card = AppHarness.follow(money, PhoneCardChargeActivity.class);
		card.findViewById(R.id.phone_select).performClick();
		// The selection dialog's first item is chosen before the card number and password are
		// filled in.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
		((EditText) card.findViewById(R.id.phone_edit_account)).setText("12345678901234567");
		((EditText) card.findViewById(R.id.phone_pwd_edit)).setText("123456789012345678");
		card.findViewById(R.id.phone_cz).performClick();
		refused(card.getString(R.string.order_result_fail));

		money.findViewById(R.id.sms_lay).performClick();
		SMSChargeActivity sms = AppHarness.follow(money, SMSChargeActivity.class);
		((EditText) sms.findViewById(R.id.phonenum_edit)).setText("13800000000");
		((EditText) sms.findViewById(R.id.phonemoney_edit)).setText("10");
		sms.findViewById(R.id.sms_cz).performClick();
		refused(sms.getString(R.string.order_result_fail));

		// Clearing the text makes the final wait depend on a reload, not on the text left from
		// before.
		balance.setText("");
		Accounts.tab(account, "tab5");
		Accounts.tab(account, "tab4");
		AppHarness.waitFor(() -> "0E币".equals(balance.getText().toString()));
	}

	/** Confirms the recharge dialog and waits for the gateway's answer: the dialog with this title. */
	private static void refused(final String title) throws Exception {
		// The confirm dialog is kept so that the wait can tell the gateway's new dialog apart from
		// it.
		final AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHarness.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != confirm
				&& title.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
	}
}
