/*
 * Opens the reminder settings screen with the same extras the device screen sends, presses the
 * confirm button, and checks the result code and the values saved under keys prefixed by the
 * source name. One test moves the time pickers and reads back the stored medicine times. The other
 * shows that an end hour before the start hour is refused while the interval is nonzero, and is
 * saved unchanged when the interval is 0.
 */
package cn.syritra.controller;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;
import android.widget.TimePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.syritra.R;
import cn.syritra.util.PreferenceUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The wristband's reminder times, opened as the device screen opens them. */
@RunWith(RobolectricTestRunner.class)
public class RemindSettingActivityTest {

	/**
	 * The application context the PreferenceUtils reads use, shared by every screen opened in a
	 * test.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void medicineTimesAreStoredAndReturned() {
		// Medicine reminder, interval 2, from 8:00 to 20:00.
		RemindSettingActivity_ screen = open("medicine", 2, 8, 20);
		assertEquals("用药提醒", ((TextView) screen.findViewById(R.id.remind_title)).getText().toString());
		((TimePicker) screen.findViewById(R.id.start_time_picker)).setCurrentHour(9);
		((TimePicker) screen.findViewById(R.id.end_time_picker)).setCurrentMinute(30);
		// Only the start hour (9) and end minute (30) were changed. The end hour therefore keeps
		// the 20 from the extras.
		screen.findViewById(R.id.remind_sure).performClick();
		// 2008 is the result code this screen returns for the medicine source; the sit source
		// returns 2009 below.
		assertEquals(2008, shadowOf(screen).getResultCode());
		assertEquals(2, PreferenceUtils.getRemindPrefer(app, "medicine_interval"));
		assertEquals(9, PreferenceUtils.getRemindPrefer(app, "medicine_start_hour"));
		assertEquals(20, PreferenceUtils.getRemindPrefer(app, "medicine_end_hour"));
		assertEquals(30, PreferenceUtils.getRemindPrefer(app, "medicine_end_minute"));
	}

	@Test
	public void endMustFollowStartUnlessTheReminderIsOff() {
		// Interval 1 with the start at 20 and the end at 8, so the end comes before the start.
		RemindSettingActivity_ screen = open("sit", 1, 20, 8);
		assertEquals("久坐提醒", ((TextView) screen.findViewById(R.id.remind_title)).getText().toString());
		screen.findViewById(R.id.remind_sure).performClick();
		assertEquals("结束时间必须大于起始时间", ShadowToast.getTextOfLatestToast());
		// The screen stays open so the times can be corrected.
		assertFalse(screen.isFinishing());

		// Same hours with interval 0: the order check is skipped and both hours are stored as
		// given.
		screen = open("sit", 0, 20, 8);
		screen.findViewById(R.id.remind_sure).performClick();
		assertEquals(2009, shadowOf(screen).getResultCode());
		assertEquals(20, PreferenceUtils.getRemindPrefer(app, "sit_start_hour"));
		assertEquals(8, PreferenceUtils.getRemindPrefer(app, "sit_end_hour"));
	}

	/** The extras BindDevicesActivity sends from the stored times. */
	private static RemindSettingActivity_ open(String source, int interval, int startHour, int endHour) {
		// Minutes are fixed at 0 so only the hours decide the order check. The extra keys must
		// match the names the activity reads.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RemindSettingActivity_.class)
				.putExtra("source", source).putExtra("interval", interval)
				.putExtra("startHour", startHour).putExtra("startMinute", 0)
				.putExtra("endHour", endHour).putExtra("endMinute", 0);
		return Robolectric.buildActivity(RemindSettingActivity_.class, intent).setup().get();
	}
}
