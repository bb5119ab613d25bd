/*
 * Builds the doctor profile screen from an intent carrying the extras the home page's list
 * supplies. It checks the shown name, sex, placeholder introduction and rating, then that the call
 * button starts a dial intent for the tel extra.
 */
package cn.syritra.controller;

import android.content.Intent;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.syritra.R;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A doctor's profile, with the extras the home page's doctor list puts in, and dialling. */
@RunWith(RobolectricTestRunner.class)
public class DoctorIntroductionActivityTest {

	@Test
	public void profileShowsTheDoctorAndDialsTheNumber() {
		// Sex "2" must show as 女, an empty description as the 暂无简介 placeholder, and score "4.5" as
		// a rating of 4.5.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DoctorIntroductionActivity_.class)
				.putExtra("avatar", "").putExtra("sex", "2").putExtra("tel", "01088886666").putExtra("name", "李医生")
				.putExtra("department", "内科").putExtra("score", "4.5").putExtra("description", "").putExtra("targetID", "D002");
		DoctorIntroductionActivity_ screen = Robolectric.buildActivity(DoctorIntroductionActivity_.class, intent).setup().get();
		assertEquals("李医生", ((TextView) screen.findViewById(R.id.tv_name)).getText());
		assertEquals("女", ((TextView) screen.findViewById(R.id.tv_sex)).getText());
		assertEquals("暂无简介", ((TextView) screen.findViewById(R.id.tv_introduction)).getText());
		assertEquals(4.5f, ((RatingBar) screen.findViewById(R.id.ratingbar)).getRating(), 0);

		screen.findViewById(R.id.bt_call).performClick();
		// ACTION_DIAL only opens the dialler with the number filled in, so no call permission is
		// involved.
		Intent dial = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:01088886666", dial.getDataString());
	}
}
