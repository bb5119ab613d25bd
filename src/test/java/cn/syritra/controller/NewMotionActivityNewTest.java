/*
 * Checks the motion recorder NewMotionActivityNew_ by feeding it simulated GPS fixes through
 * Robolectric's LocationManager shadow. record opens the recorder, confirms it started
 * GpsLocationService, creates that service, then sends a given number of fixes five looper seconds
 * apart. The tests then save or delete through the action sheet and check the local MotionService
 * store and the backend's records. The first test also checks the day list after the recorder's
 * result comes back. recording keeps the controller so a test can destroy the recorder.
 */
package cn.syritra.controller;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import cn.syritra.Backend;
import cn.syritra.LoggedInTest;
import cn.syritra.R;
import cn.syritra.ServerRecords;
import cn.syritra.service.GpsLocationService;
import cn.syritra.service.MotionService;

import static cn.syritra.controller.MotionActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Recording a walk, run or ride on GPS fixes, then saving or discarding it. */
public class NewMotionActivityNewTest extends LoggedInTest {

	/**
	 * "location" is the system service name under which LocationManager is returned.
	 */
	private final LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication()
			.getSystemService("location");
	private final MotionService motionService = new MotionService(RuntimeEnvironment.getApplication());

	@Before
	public void enableGps() throws Exception {
		// GPS is enabled before each test so the recorder starts with the provider available.
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
	}

	@Test
	public void walkStartedFromTheDayListIsSavedUploadedAndListedThere() throws Exception {
		ActivityController<MotionActivity_> motion = Robolectric.buildActivity(MotionActivity_.class).setup();
		DayMotionFragment day = MotionActivityTest.today(motion.get());
		// The start button opens a menu dialog, and its first child starts a walk for a result
		// from the day list.
		day.getView().findViewById(R.id.pageview_start_motion_btn).performClick();
		((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.ray_menu)).getChildAt(0).performClick();
		Intent start = shadowOf(motion.get()).getNextStartedActivityForResult().intent;

		NewMotionActivityNew_ recorder = record(start, 4);
		// Four fixes 0.0003° of latitude apart leave three gaps of about 33 m, roughly 100 m,
		// which is shown as 0.10公里.
		assertEquals("0.10公里", text(recorder.getWindow().getDecorView(), R.id.new_motion_distance));
		recorder.findViewById(R.id.new_motion_rl_action).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.action_sheet_save).performClick();
		// The shadow is taken now so the result code and intent can be read once the recorder has
		// finished.
		ShadowActivity finished = shadowOf(recorder);
		assertFalse("ends on the upload's reply", recorder.isFinishing());
		Backend.idleUntil(recorder::isFinishing);
		JSONArray stored = ServerRecords.of(backend).getJSONArray("motionInfo");
		assertEquals("Walk", stored.getJSONObject(0).getString("sportsType"));
		assertEquals(0.1, stored.getJSONObject(0).getDoubleValue("distance"), 1e-6);

		// Hands the recorder's result back to the day list, which then lists the saved walk as
		// uploaded.
		shadowOf(motion.get()).receiveResult(start, finished.getResultCode(), finished.getResultIntent());
		ListView list = (ListView) day.getView().findViewById(R.id.motion_list);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("0.1", text(list.getAdapter().getView(0, null, list), R.id.motion_distance_tv));
		assertEquals("", text(list.getAdapter().getView(0, null, list), R.id.motion_isupload_tv));
		// The assertion message is the empty-day text; the big circle view no longer shows once
		// today has a record.
		assertFalse("今天还没有运动", day.getView().findViewById(R.id.pageview_circle_big_tv).isShown());
	}

	@Test
	public void discardedRunIsDeletedAndTheRecorderCloses() throws Exception {
		NewMotionActivityNew_ recorder = record(new Intent(RuntimeEnvironment.getApplication(),
				NewMotionActivityNew_.class).putExtra("motionType", "跑步"), 3);
		// the countdown shown over the recorder: 5 to 1, GO, then it closes
		SportsTheCountdownActivity_ countdown = open(recorder);
		// Each wait idles until the label matches, so the two waits in turn check that "5" shows
		// before "GO".
		Backend.idleUntil(() -> "5".equals(text(countdown.getWindow().getDecorView(), R.id.ac)));
		Backend.idleUntil(() -> "GO".equals(text(countdown.getWindow().getDecorView(), R.id.ac)));
		Backend.idleUntil(countdown::isFinishing);
		assertEquals(20032, shadowOf(countdown).getResultCode());
		// Today already holds one record before the delete, so the session was stored while it was
		// being recorded.
		assertEquals(1, motionService.getMotionDataByDay(DateTime.now()).size());
		recorder.findViewById(R.id.new_motion_rl_action).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.action_sheet_delete).performClick();
		// Deleting finishes the recorder with result 2017 and removes that record from today.
		assertEquals(2017, shadowOf(recorder).getResultCode());
		assertTrue(recorder.isFinishing());
		assertTrue(motionService.getMotionDataByDay(DateTime.now()).isEmpty());
	}

	@Test
	public void walkSavedAtZeroKmLeavesNoRow() throws Exception {
		// A single fix has no second point to measure from, so the walk is 0 km and saving it
		// stores nothing.
		NewMotionActivityNew_ recorder = record(new Intent(RuntimeEnvironment.getApplication(),
				NewMotionActivityNew_.class).putExtra("motionType", "走路"), 1);
		recorder.findViewById(R.id.new_motion_rl_action).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.action_sheet_save).performClick();
		assertTrue(motionService.getMotionDataByDay(DateTime.now()).isEmpty());
	}

	@Test
	public void theClockStopsWhenTheRecorderIsDestroyed() throws Exception {
		NewMotionActivityNew_ recorder = record(new Intent(RuntimeEnvironment.getApplication(),
				NewMotionActivityNew_.class).putExtra("motionType", "走路"), 1);
		// Destroying through the controller runs the recorder's pause, stop and destroy callbacks
		// in that order.
		recording.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
		String shown = text(recorder.getWindow().getDecorView(), R.id.new_motion_cost_time);
		// Real time passes here and the idle that follows runs any due tasks, so an unchanged
		// label shows that the clock's updates stopped.
		Thread.sleep(2500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(shown, text(recorder.getWindow().getDecorView(), R.id.new_motion_cost_time));
	}

	/**
	 * Controller of the latest recorder, set by record.
	 */
	private ActivityController<NewMotionActivityNew_> recording;

	/** Opens the recorder and feeds it GPS fixes 33 m apart, 5 s apart, at walking speed. */
	private NewMotionActivityNew_ record(Intent start, int fixes) {
		// setup runs create through resume, so the recorder has already asked for its location
		// service by the next line.
		recording = Robolectric.buildActivity(NewMotionActivityNew_.class, start).setup();
		NewMotionActivityNew_ recorder = recording.get();
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(GpsLocationService.class.getName(), service.getComponent().getClassName());
		// Robolectric only records the startService call; building and creating the service runs
		// its onCreate as the system would.
		Robolectric.buildService(GpsLocationService.class, service).create();
		for (int i = 0; i < fixes; i++) {
			Location fix = new Location(LocationManager.GPS_PROVIDER);
			// 0.0003° of latitude is about 33 m, so each fix moves that far north while longitude
			// stays fixed.
			fix.setLatitude(36.3 + i * 0.0003);
			fix.setLongitude(120.4);
			fix.setSpeed(1.3f);
			fix.setTime(System.currentTimeMillis());
			fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
			shadowOf(locations).simulateLocation(fix);
			// idleFor moves the main looper's clock on by 5 s and runs whatever falls due, spacing
			// the fixes in looper time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		}
		return recorder;
	}
}
