package cn.syritra.service;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.syritra.Backend;
import cn.syritra.R;

import static cn.syritra.LoggedInTest.app;
import static cn.syritra.LoggedInTest.png;
import static org.junit.Assert.assertNotNull;

/** Pictures loaded from an address and kept in memory. */
@RunWith(RobolectricTestRunner.class)
public class ImageLoaderServiceTest {

	@Test
	public void shownPictureIsFoundInMemoryByItsAddress() throws Exception {
		ImageLoaderService images = app().getImageLoaderManager();
		String uri = "file://" + png().getAbsolutePath();
		ImageView view = new ImageView(app());
		// The avatar drawable is the default image; no listener is passed.
		images.displayImage(uri, view, images.defaultDisplayImageOptionsBuilder(R.drawable.avatar), null);
		Backend.idleUntil(() -> view.getDrawable() instanceof BitmapDrawable);
		assertNotNull(images.loadImageWithUri(uri));
	}
}
