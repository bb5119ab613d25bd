/*
 * Opens the service pack list for the logged-in resident's ID number and reads rows through the
 * LoggedInTest helpers. It follows a pack to its items and the completed-packs screen, checking
 * one row on each. A second test pulls to refresh with no network and checks the refresh header
 * went back to its idle label.
 */
package cn.syritra.controller;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ListView;

import org.junit.Test;

import cn.syritra.Backend;
import cn.syritra.LoggedInTest;
import cn.syritra.R;
import cn.syritra.util.PreferenceUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Service packs, a pack's items and the completed packs. */
public class ServicePackActivityTest extends LoggedInTest {

	/**
	 * Used for all three lists: it waits until the adapter holds more than two rows, then returns
	 * the list.
	 */
	private static ListView packs(android.app.Activity screen) throws Exception {
		ListView list = (ListView) screen.findViewById(R.id.listview_pack);
		Backend.idleUntil(() -> list.getAdapter().getCount() > 2);
		return list;
	}

	@Test
	public void packsTheirItemsAndTheCompletedOnes() throws Exception {
		ServicePackActivity_ screen = open(new Intent(app(), ServicePackActivity_.class)
				.putExtra("residentID", PreferenceUtils.getStringValueInPreferences(app(), "idNo")));
		ListView list = packs(screen);
		assertEquals(4, list.getAdapter().getCount());
		// Row 0 is the pull-to-refresh header, so the first data row is at index 1.
		assertEquals("高血压服务包|有效期：|2024-01-01|2024-12-31|120|元|", row(list, 1));

		tap(list, 1);
		// open(screen) opens the activity that the tap on the previous screen started.
		ListView items = packs(open(screen));
		assertEquals("血压测量|每月一次|10|元/次|已用|3|剩余|9|", row(items, 1));

		screen.findViewById(R.id.tv_complete).performClick();
		ListView done = packs(open(screen));
		assertEquals("||王医生|5|血压随访|剩余9次|2024-03-01|120|", row(done, 1));
	}

	@Test
	public void pullingOfflineStopsTheRefreshHeader() throws Exception {
		ServicePackActivity_ screen = open(new Intent(app(), ServicePackActivity_.class)
				.putExtra("residentID", PreferenceUtils.getStringValueInPreferences(app(), "idNo")));
		ListView list = packs(screen);
		// A null active network makes the app see itself as offline when the pull starts.
		shadowOf((ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		pull(list);
		// The header showing its idle label again means the refresh was stopped, not left
		// spinning.
		assertTrue(row(list, 0), row(list, 0).startsWith("下拉刷新|"));
	}
}
