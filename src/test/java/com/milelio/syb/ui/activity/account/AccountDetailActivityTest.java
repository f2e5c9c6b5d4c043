/*
 * Logs in, then acts on the test server directly: it creates and pays an order of 500 and buys
 * book "104". It then reads the balance tab and the records tab. With 500 credited and 150 spent,
 * the balance must read 350.
 */
package com.milelio.syb.ui.activity.account;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.milelio.syb.AppHarness;
import com.milelio.syb.R;
import com.milelio.syb.SybTestRunner;
import com.milelio.syb.logic.FusionCode;
import com.milelio.syb.logic.model.store.AccountListItem;
import com.milelio.syb.ui.activity.store.StoreSteps;
import com.milelio.syb.util.json.JSONObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

@RunWith(SybTestRunner.class)
public class AccountDetailActivityTest {
	@Rule
	public final AppHarness app = new AppHarness();

	/** The account screen's balance and records tabs, after the server has credited a paid order and sold a book. */
	@Test
	public void showsTheBalanceAndTheRecords() throws Exception {
		AccountActivity account = Accounts.open(Accounts.logIn(app, "rich@example.com"));
		String user = FusionCode.use_id;
		// The order comes back as a JSON object, which the next line reuses as the update request.
		JSONObject order = StoreSteps.call(app, "User", "createOrder", "user_id", user, "amount", "500");
		// Marking the order's result "1" with amount 500 credits 500 to the account.
		app.server.store.handle("User", "updateOrder", order.put("result", "1").put("amount", 500), null);
		app.server.store.handle("User", "buyBook", new JSONObject().put("user_id", user).put("book_id", "104"), null);

		final TextView balance = (TextView) Accounts.tab(account, "tab4").findViewById(R.id.money);
		// The tab fills in after a server reply, so the test waits for the text: 500 − 150 = 350.
		AppHarness.waitFor(() -> "350E币".equals(balance.getText().toString()));
		final ListView list = (ListView) Accounts.tab(account, "tab5").findViewById(R.id.list_detail);
		// The adapter count includes the list's header and footer rows, so this waits for exactly
		// two records between them.
		AppHarness.waitFor(() -> list.getAdapter().getCount() == list.getHeaderViewsCount() + 2 + list.getFooterViewsCount());
		// Records start after the headers; the purchase comes first and the payment second.
		AccountListItem bought = (AccountListItem) list.getAdapter().getItem(list.getHeaderViewsCount());
		AccountListItem paid = (AccountListItem) list.getAdapter().getItem(list.getHeaderViewsCount() + 1);
		// The purchase record carries the book's title as memo, type 2 and amount 150, against the
		// payment's type 1 and 500.
		assertEquals("远方来信 2 150", bought.memo + " " + bought.consume_type + " " + bought.amount);
		assertEquals("1 500", paid.consume_type + " " + paid.amount);
		// A row built fresh for the purchase has a control whose click opens a dialog with the
		// current balance.
		list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.four).performClick();
		assertEquals("350E币", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.balance)).getText().toString());
	}
}
