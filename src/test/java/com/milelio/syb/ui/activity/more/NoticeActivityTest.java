/*
 * Checks that NoticeActivity reads the "list" extra both as a Parcelable list and as a
 * Serializable. Each intent's extras are sent through a Parcel first, and the second item's title,
 * message and date are checked after the round trip.
 */
package com.milelio.syb.ui.activity.more;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.widget.ListView;

import com.milelio.syb.R;
import com.milelio.syb.SybTestRunner;
import com.milelio.syb.logic.model.announce.AnnounceItem;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(SybTestRunner.class)
public class NoticeActivityTest {

	/** The store puts the list as Parcelables under "list", the shelf puts it there as a Serializable. */
	@Test
	public void showsTheNoticesOfBothExtras() {
		// Two items are enough to check the count. The second item is the one whose fields are
		// checked.
		ArrayList<AnnounceItem> items = new ArrayList<AnnounceItem>();
		items.add(notice("1", "0", "维护通知", "今晚停机"));
		items.add(notice("2", "1", "新书上架", "http://books.example/new"));
		// Both intents name the same component and key; they differ only in the Intent method that
		// stores the list.
		Intent byStore = new Intent(RuntimeEnvironment.getApplication(), NoticeActivity.class);
		byStore.putParcelableArrayListExtra("list", items);
		Intent byShelf = new Intent(RuntimeEnvironment.getApplication(), NoticeActivity.class);
		byShelf.putExtra("list", items);
		for (Intent intent : new Intent[] { byStore, byShelf }) {
			// Without marshalled the Bundle would still hold the very same list object, and the
			// write and read paths would never run.
			ListView list = (ListView) Robolectric.buildActivity(NoticeActivity.class, marshalled(intent))
					.setup().get().findViewById(R.id.notice_list);
			assertEquals(2, list.getAdapter().getCount());
			AnnounceItem link = (AnnounceItem) list.getAdapter().getItem(1);
			assertEquals("新书上架", link.title);
			assertEquals("http://books.example/new", link.msg);
			// The date comes from notice(), so this shows the date field also survives both forms
			// of the round trip.
			assertEquals("1700000000", link.effective_date);
		}
	}

	/**
	 * Every field is filled, with the same dates for each item, so the round trip carries no null
	 * fields.
	 */
	private static AnnounceItem notice(String id, String type, String title, String msg) {
		AnnounceItem item = new AnnounceItem();
		item.id = id;
		item.type = type;
		item.title = title;
		item.msg = msg;
		item.effective_date = "1700000000";
		item.expire_date = "1800000000";
		item.sync_date = "1700000001";
		return item;
	}

	/** Sends the extras through a Parcel, as a start of another activity does. */
	private static Intent marshalled(Intent intent) {
		// writeBundle followed by setDataPosition(0) and readBundle gives a Bundle rebuilt from
		// bytes.
		Parcel parcel = Parcel.obtain();
		parcel.writeBundle(intent.getExtras());
		parcel.setDataPosition(0);
		// The class loader passed here is the one used to rebuild the AnnounceItem objects from
		// the bytes.
		Bundle extras = parcel.readBundle(AnnounceItem.class.getClassLoader());
		parcel.recycle();
		// The copy keeps the component and replaces only the extras, so the activity is built
		// exactly as before.
		return new Intent(intent).replaceExtras(extras);
	}
}
