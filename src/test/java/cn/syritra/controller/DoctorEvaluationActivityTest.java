/*
 * Opens the doctor-service list as a logged-in user and taps buttons inside list rows to rate a
 * service, open its detail page or open an intervention summary. Other tests load more entries and
 * pull to refresh while offline. openList must run first, because press and the tests read the
 * screen and list fields it sets. Rows are compared as the pipe-joined texts that LoggedInTest.row
 * returns.
 */
package cn.syritra.controller;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.Window;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.syritra.Backend;
import cn.syritra.LoggedInTest;
import cn.syritra.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Doctors' services: rating one, opening its details or an intervention summary. */
public class DoctorEvaluationActivityTest extends LoggedInTest {

	private DoctorEvaluationActivity_ screen;
	private ListView list;

	private void openList() throws Exception {
		screen = Robolectric.buildActivity(DoctorEvaluationActivity_.class).setup().get();
		list = (ListView) screen.findViewById(R.id.doctor_list);
		// Entries load asynchronously, so the test waits for more than two rows before any row is
		// read.
		Backend.idleUntil(() -> list.getAdapter().getCount() > 2);
	}

	/** Taps a button in a row; the window of the dialog it opens, if any. */
	private Window press(int position, int button) {
		// getView builds a fresh view for the row instead of finding the one on screen, so the tap
		// works even if the row was never laid out.
		list.getAdapter().getView(position, null, list).findViewById(button).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Returns null when the tap opened no alert dialog, as with the detail button of row 2,
		// which starts an activity instead.
		return dialog == null ? null : dialog.getWindow();
	}

	@Test
	public void ratingAServiceMarksItRated() throws Exception {
		openList();
		assertEquals("王医生|体检|2024-03-01 10:00|去评价|详情|", row(list, 1));
		Window dialog = press(1, R.id.tv_evaluation);
		((RatingBar) dialog.findViewById(R.id.ratingbar)).setRating(4);
		dialog.findViewById(R.id.bt_sure).performClick();
		Backend.idleUntil(() -> ShadowToast.shownToastCount() > 0);
		assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
		assertTrue(row(list, 1).contains("|已评价|"));
		// Reopening reloads the list from the server, so the rated state must have been stored
		// there and not only in the adapter.
		openList();
		assertTrue(row(list, 1).contains("|已评价|"));
	}

	@Test
	public void detailsOpenTheServicePageOrTheInterventionSummary() throws Exception {
		openList();
		press(2, R.id.iv_details);
		Intent page = shadowOf(screen).getNextStartedActivity();
		assertEquals("服务详情", page.getStringExtra("title"));
		assertTrue(page.getStringExtra("URL").endsWith("/ls/wvPersonal/followUp.htm?id=EV2"));

		// Row 3's details are fetched before its dialog appears, so the test waits for the dialog.
		// Row 2's details start a page at once.
		list.getAdapter().getView(3, null, list).findViewById(R.id.iv_details).performClick();
		Backend.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		Window summary = ShadowAlertDialog.getLatestAlertDialog().getWindow();
		assertEquals("血压异常,异常值为150/95;\t心率异常,异常值为102;",
				((TextView) summary.findViewById(R.id.tv_abnormaljson)).getText().toString());
		assertEquals("低盐饮食，每日早晚各测一次血压，按时服药。", ((TextView) summary.findViewById(R.id.tv_content)).getText().toString());
	}

	@Test
	public void loadingMoreAsksForTheEntriesAfterTheShownOnes() throws Exception {
		openList();
		int rows = list.getAdapter().getCount();
		// Loading more once every entry is shown must close the progress dialog without adding
		// rows.
		screen.onLoadMore();
		Backend.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(rows, list.getAdapter().getCount());
	}

	@Test
	public void pullingOfflineStopsTheRefreshHeader() throws Exception {
		openList();
		// With no active network, the pull must stop at once and leave the header's idle
		// pull-to-refresh text in row 0.
		shadowOf((ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		pull(list);
		assertTrue(row(list, 0), row(list, 0).startsWith("下拉刷新|"));
	}
}
