package cn.syritra.util;

import com.amap.api.location.AMapLocation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.syritra.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

/** The recorder takes a fix only when the text's first line is the positioning_success string. */
@RunWith(RobolectricTestRunner.class)
public class MotionUtilTest {

	@Test
	public void fixIsTheSuccessLineThenLatitudeAndLongitude() {
		AMapLocation fix = new AMapLocation("gps");
		fix.setLatitude(36.3);
		fix.setLongitude(120.4);
		String[] lines = MotionUtil.getLocationStr(fix).split("\n");
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.positioning_success), lines[0]);
		assertEquals("36.3", lines[1]);
		assertEquals("120.4", lines[2]);

		fix.setErrorCode(12);
		assertNotEquals(lines[0], MotionUtil.getLocationStr(fix).split("\n")[0]);
	}
}
