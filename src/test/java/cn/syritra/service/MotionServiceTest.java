/*
 * Exercises MotionService with a Backend started for each test, reading every result back through
 * getMotionDataByDay for today. It covers history restored at login, recorder sessions written
 * with updateMotionData, and wristband days written with updateSansuiSports.
 */
package cn.syritra.service;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;
import java.util.Date;
import java.util.List;

import cn.syritra.Backend;
import cn.syritra.ServerRecords;
import cn.syritra.gps.GPSTotal;
import cn.syritra.gps.SportsType;
import cn.syritra.model.Motion;
import cn.syritra.util.DateUtils;

import static org.junit.Assert.assertEquals;

/** Local motion records: restoring them at login, and how recorder and wristband writes are kept. */
@RunWith(RobolectricTestRunner.class)
public class MotionServiceTest {

	/**
	 * Start of today, computed once. Every record in these tests is placed after it, so it lands
	 * on that day.
	 */
	private static final DateTime TODAY = DateTime.now().withTimeAtStartOfDay();

	/**
	 * A new service for each test, on the application's own database.
	 */
	private final MotionService motionService = new MotionService(RuntimeEnvironment.getApplication());
	private Backend backend;

	@Before
	public void startServer() throws Exception {
		backend = Backend.start();
	}

	@After
	public void stopServer() {
		backend.stop();
	}

	@Test
	public void loginRestoresTheServersHistoryAsUploaded() throws Exception {
		// A 1.2 km walk one hour after midnight, plus a wristband day posted as JSON under today's
		// date.
		ServerRecords.postWalk(backend, "demo01", TODAY.getMillis() + 3600000, 1.2);
		ServerRecords.post(backend, "demo01", "motion/syncWristbandMotion.do", "json=" + URLEncoder.encode("[{\"strDate\":\""
				+ DateUtils.formatDate(TODAY.toDate()) + "\",\"distance\":3.5,\"step\":5000,\"activetime\":55}]", "UTF-8"));
		// Logging in after both posts is what restores them locally.
		backend.logIn();

		List<Motion> day = motionService.getMotionDataByDay(TODAY);
		assertEquals(2, day.size());
		// The wristband day comes before the walk in the day list.
		assertEquals(SportsType.Wrist, day.get(0).getSportsType());
		assertEquals(5000, day.get(0).getStep());
		assertEquals(SportsType.Walk, day.get(1).getSportsType());
		assertEquals(1.2f, day.get(1).getDistance(), 1e-6);
		// Restored rows are marked as uploaded (1).
		assertEquals(1, day.get(0).getIsUpLoad());
		assertEquals(1, day.get(1).getIsUpLoad());
	}

	@Test
	public void recorderWritesKeepOneRowPerSessionWithStepsFromDistance() {
		// The first two sessions share a start offset, so the second write replaces the first and
		// leaves one row for that session.
		session(SportsType.Walk, 1000, 0.5, 40);
		session(SportsType.Walk, 1000, 1.3, 90);
		session(SportsType.Ride, 5000, 4, 120);

		List<Motion> day = motionService.getMotionDataByDay(TODAY);
		assertEquals(2, day.size());
		assertEquals(1.3f, day.get(0).getDistance(), 1e-6);
		// The 1.3 km walk gets 2000 steps; the 4 km ride below gets 3000.
		assertEquals(2000, day.get(0).getStep());
		// Rows written locally are not marked as uploaded.
		assertEquals(0, day.get(0).getIsUpLoad());
		assertEquals(3000, day.get(1).getStep());
	}

	@Test
	public void wristDayIsReplacedOnlyByMoreSteps() {
		Date today = TODAY.toDate();
		// 5000 steps are stored. The later 4000 are fewer and are ignored; the 6000 replace them.
		motionService.updateSansuiSports(5000, 3.5f, 200, 0, today, 55);
		motionService.updateSansuiSports(4000, 2.8f, 160, 0, today, 44);
		assertEquals(5000, motionService.getMotionDataByDay(TODAY).get(0).getStep());
		motionService.updateSansuiSports(6000, 4.2f, 240, 0, today, 66);

		List<Motion> day = motionService.getMotionDataByDay(TODAY);
		assertEquals(1, day.size());
		assertEquals(6000, day.get(0).getStep());
		// The replacing write's active time, 66, is what the not-uploaded wristband list holds.
		assertEquals(66, motionService.getWristSportsDataNotUpLoad().get(0).activetime);
	}

	/**
	 * Each session lasts 10 minutes (600000 ms) for user "1".
	 */
	private void session(SportsType type, long startOffset, double km, float kcal) {
		GPSTotal t = new GPSTotal();
		t.userid = "1";
		t.sportsType = type.ordinal();
		t.StartDateTime = TODAY.getMillis() + startOffset;
		t.EndDateTime = t.StartDateTime + 600000;
		t.TotalDistance = km;
		t.TotalCostEnergy = kcal;
		motionService.updateMotionData(t);
	}
}
