/*
 * Measures a ProgressView with an exact width and a bounded height, and checks the ring's height
 * matches its width.
 */
package cn.syritra.view;

import android.view.View.MeasureSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** The progress ring's size in a layout. */
@RunWith(RobolectricTestRunner.class)
public class ProgressViewTest {

	@Test
	public void wrapContentHeightHoldsTheWholeRing() {
		ProgressView ring = new ProgressView(RuntimeEnvironment.getApplication());
		ring.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1000, MeasureSpec.AT_MOST));
		// With the width fixed at 300 and the height limited to at most 1000, the measured height
		// is 300, so the whole ring fits.
		assertEquals(300, ring.getMeasuredHeight());
	}
}
