/*
 * Checks the day-motion list against records saved straight through MotionService rather than
 * recorded on GPS. record stores a ten-minute GPSTotal for a given sport, start and distance.
 * today finds the page whose "dateTime" argument is the start of today, building a fresh
 * MotionActivity_ when none is passed. Upload and share tests go through the backend and use
 * Backend.idleUntil to wait for the reply before asserting.
 */
package cn.syritra.controller;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import org.joda.time.DateTime;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.syritra.Backend;
import cn.syritra.LoggedInTest;
import cn.syritra.R;
import cn.syritra.ServerRecords;
import cn.syritra.dao.GPSMainDAO;
import cn.syritra.gps.GPSTotal;
import cn.syritra.gps.SportsType;
import cn.syritra.service.MotionService;
import cn.syritra.util.DateUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The day motion list: a day's records, uploading unsent ones, and sharing the day. */
public class MotionActivityTest extends LoggedInTest {

	/**
	 * Start of today in local time, in milliseconds; records are placed as offsets from it, so
	 * TODAY + 8 * 3600000L is 08:00.
	 */
	private static final long TODAY = DateTime.now().withTimeAtStartOfDay().getMillis();

	private final MotionService motionService = new MotionService(RuntimeEnvironment.getApplication());

	@Test
	public void todayShowsItsRecordsNewestFirstWithTotals() {
		record(SportsType.Walk, TODAY + 8 * 3600000L, 1.2);
		record(SportsType.Run, TODAY + 9 * 3600000L, 2.35);
		// One hour before midnight falls on yesterday, so today's page counts only the first two:
		// 1.2 + 2.35 = 3.55 km over 2 rows.
		record(SportsType.Walk, TODAY - 3600000L, 5);

		DayMotionFragment day = today();
		assertEquals("3.55", text(day.getView(), R.id.pageview_distances_value));
		ListView list = (ListView) day.getView().findViewById(R.id.motion_list);
		assertEquals(2, list.getAdapter().getCount());
		View newest = list.getAdapter().getView(0, null, list);
		assertEquals("2.35", text(newest, R.id.motion_distance_tv));
		// The 09:00 record ends 600000 ms, ten minutes, later, which gives 09:00 - 09:10; newest
		// first puts it at row 0 ahead of the 08:00 walk.
		assertEquals("09:00 - 09:10", text(newest, R.id.motion_time_tv));
		assertEquals("！未上传", text(newest, R.id.motion_isupload_tv));
		// performItemClick returns true only when an item-click listener is set, so this checks
		// that rows are tappable.
		assertTrue(list.performItemClick(newest, 1, 1));
	}

	@Test
	public void refreshOnTodaysPageRefreshesThatPage() {
		record(SportsType.Walk, TODAY + 8 * 3600000L, 1.2);
		MotionActivity_ motion = Robolectric.buildActivity(MotionActivity_.class).setup().get();
		motion.refresh();
		// The page is read from the same activity that refresh ran on, not from a new one.
		ListView list = (ListView) today(motion).getView().findViewById(R.id.motion_list);
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void uploadIconSendsTheUnsentRecordsAndClearsTheirMark() throws Exception {
		record(SportsType.Walk, TODAY + 8 * 3600000L, 1.2);
		ListView list = (ListView) today().getView().findViewById(R.id.motion_list);
		list.getAdapter().getView(0, null, list).findViewById(R.id.motion_upload_iv).performClick();
		// the app's reply, not the server's copy, ends the wait: the mark is cleared when the reply has come
		Backend.idleUntil(() -> new GPSMainDAO(RuntimeEnvironment.getApplication()).getPhoneSportsDataNotUpLoad().isEmpty());

		// ServerRecords reads what the backend stored; the sport goes up as the enum's name, not
		// its ordinal.
		JSONObject stored = ServerRecords.of(backend).getJSONArray("motionInfo").getJSONObject(0);
		assertEquals("Walk", stored.getString("sportsType"));
		assertEquals(1.2, stored.getDoubleValue("distance"), 1e-6);
		// A freshly built row shows the updated record: no unsent mark, and the upload icon hidden
		// but still taking its space.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("", text(row, R.id.motion_isupload_tv));
		assertEquals(View.INVISIBLE, row.findViewById(R.id.motion_upload_iv).getVisibility());
		assertTrue(new GPSMainDAO(RuntimeEnvironment.getApplication()).getPhoneSportsDataNotUpLoad().isEmpty());
	}

	@Test
	public void aSkiingSessionFromTheServerIsNotTakenForAFastWalk() {
		long start = TODAY + 8 * 3600000L;
		// 3 km in 600000 ms is 18 km/h; with the sport given as Skiing, the row's overspeed mark
		// must stay GONE.
		motionService.saveAllSportsData("[{\"sportsType\":\"Skiing\",\"distance\":3,\"calories\":200,\"startTime\":" + start
				+ ",\"endTime\":" + (start + 600000) + ",\"totalTime\":600000}]");
		ListView list = (ListView) today().getView().findViewById(R.id.motion_list);
		assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.motion_item_overspeed).getVisibility());
	}

	@Test
	public void shareTellsTheDaysDistanceAndRankWithALinkToTheDay() throws Exception {
		record(SportsType.Walk, TODAY + 8 * 3600000L, 1.2);
		// The share takes the day's distance and rank from the server, so the walk is posted there
		// as well as saved locally.
		ServerRecords.postWalk(backend, "demo01", TODAY + 8 * 3600000L, 1.2);
		today().getView().findViewById(R.id.motion_share).performClick();
		Backend.idleUntil(() -> ShadowToast.shownToastCount() > 0);
		// formatDate without a pattern gives the date used in the share link, while the message
		// text uses the yyyy年MM月dd日 pattern.
		String date = DateUtils.formatDate(new DateTime(TODAY).toDate());
		String shared = ShadowToast.getTextOfLatestToast();
		assertTrue(shared, shared.startsWith("分享：我的运动\n" + DateUtils.formatDate(new DateTime(TODAY).toDate(), "yyyy年MM月dd日")
				+ "，我用#健康即墨#完成运动1.20公里，全国排名1\n"));
		assertTrue(shared, shared.contains("newMotionShare.do?data=" + date + "&distance=1.20&rankAll=1"));
	}

	@Test
	public void aDayTheServerHasNoDistanceForIsNotShared() throws Exception {
		// Only the local record exists and the server has no distance for the day, so sharing is
		// refused with a toast.
		record(SportsType.Walk, TODAY + 8 * 3600000L, 1.2);
		today().getView().findViewById(R.id.motion_share).performClick();
		Backend.idleUntil(() -> ShadowToast.shownToastCount() > 0);
		assertEquals("您运动公里数太少,请运动后在分享", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void todaysPageIsTitledToday() {
		MotionActivity_ motion = Robolectric.buildActivity(MotionActivity_.class).setup().get();
		assertEquals("今天", text(motion.getWindow().getDecorView(), R.id.motion_main_title));
	}

	/**
	 * Saves a record for user "1" lasting 600000 ms (ten minutes) with 80 energy; the sport is
	 * stored as the enum's ordinal.
	 */
	private void record(SportsType type, long start, double km) {
		GPSTotal t = new GPSTotal();
		t.userid = "1";
		t.sportsType = type.ordinal();
		t.StartDateTime = start;
		t.EndDateTime = start + 600000;
		t.TotalTime = 600000;
		t.TotalDistance = km;
		t.TotalCostEnergy = 80;
		motionService.updateMotionData(t);
	}

	/** Today's page of the day list, opened as the home screen opens it. */
	static DayMotionFragment today(MotionActivity_ activity) {
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			// Pages are matched by their "dateTime" argument, so only the page for exactly the
			// start of today counts.
			if (f instanceof DayMotionFragment && f.getArguments().getLong("dateTime") == TODAY) {
				return (DayMotionFragment) f;
			}
		}
		// Throwing AssertionError makes a missing page fail the test instead of handing back null.
		throw new AssertionError("no page for today");
	}

	private static DayMotionFragment today() {
		// Each call builds and sets up a new MotionActivity_, so two calls read two separate
		// screens.
		return today(Robolectric.buildActivity(MotionActivity_.class).setup().get());
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
