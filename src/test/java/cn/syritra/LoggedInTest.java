package cn.syritra;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.Consumer;

import cn.syritra.application.IHealthApplication;
import cn.syritra.dao.ResponseHandler;
import cn.syritra.service.PersonService;

import static org.robolectric.Shadows.shadowOf;

/** A screen test with demo01 logged in against the backend's replacement, and what a person does on screen. */
@RunWith(RobolectricTestRunner.class)
public abstract class LoggedInTest {

	protected Backend backend;

	@Before
	public void startServer() throws Exception {
		backend = Backend.start().logIn();
	}

	@After
	public void stopServer() {
		backend.stop();
	}

	/** The texts a row shows, each followed by "|". */
	public static String row(AdapterView<?> list, int position) {
		// Builds a fresh row view each time with no convertView. Positions count header rows,
		// since a ListView with headers wraps its adapter.
		return texts(list.getAdapter().getView(position, null, list));
	}

	private static String texts(View view) {
		if (view instanceof TextView) {
			// Only VISIBLE TextViews count; GONE and INVISIBLE ones add nothing.
			return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText() + "|" : "";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			sb.append(texts(((ViewGroup) view).getChildAt(i)));
		}
		return sb.toString();
	}

	public static void tap(AdapterView<?> list, int position) {
		// Uses the same header-inclusive positions as row().
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
	}

	/** A finger rests on the view near its top, drags down half the screen and lets go: a pull to refresh. */
	public static void pull(View view) {
		View root = view.getRootView();
		int[] at = new int[2];
		view.getLocationInWindow(at);
		long t = SystemClock.uptimeMillis();
		// Sends twelve events 20 ms apart: DOWN at i=0, MOVE for 1 to 10, and UP at 11.
		for (int i = 0; i <= 11; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// Y starts 10 px below the view's top and moves a tenth of half the root height each
			// step. A root of 800 px gives 40 px steps and 400 px in all. UP repeats the last
			// MOVE's Y.
			root.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, action, at[0] + view.getWidth() / 2f,
					at[1] + 10 + root.getHeight() / 2f * Math.min(i, 10) / 10, 0));
		}
	}

	/** Lays the screen out and draws it, as a phone's next frame does. */
	public static void draw(Activity screen) {
		View decor = screen.getWindow().getDecorView();
		int width = decor.getWidth(), height = decor.getHeight();
		// Measures at the decor's current size, so the screen must already have been laid out
		// once.
		decor.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		decor.layout(0, 0, width, height);
		decor.draw(new Canvas(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)));
	}

	/** The screen the given one started last, set up as the system would. */
	public static <T extends Activity> T open(Activity from) throws Exception {
		return open(shadowOf(from).peekNextStartedActivity());
	}

	@SuppressWarnings("unchecked")
	public static <T extends Activity> T open(Intent intent) throws Exception {
		// The intent must name its component; an implicit intent has none to load.
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		// setup() takes the screen through create to visible, as a real launch does.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Shows a fragment alone in a plain activity with the given arguments, as the phone host's start does. */
	public static <T extends Fragment> T show(T fragment, Bundle args) {
		fragment.setArguments(args);
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		// Runs the add now so the fragment's view exists when this method returns.
		host.getSupportFragmentManager().executePendingTransactions();
		return fragment;
	}

	/** Hands the result of a finished screen back to the screen that started it. */
	public static void returnTo(Activity caller, Activity finished) {
		// getNextStartedActivity consumes the caller's started intent, so call this once per
		// started screen.
		shadowOf(caller).receiveResult(shadowOf(caller).getNextStartedActivity(), shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
	}

	/** Calls an app service and waits for its answer: the data, or a failure. */
	public static Object await(Consumer<ResponseHandler> call) throws Exception {
		final Object[] result = new Object[1];
		call.accept(new ResponseHandler() {
			@Override
			public void onRequestSucceeded(Object data) {
				result[0] = data;
			}

			@Override
			public void onRequestFailed(Object data) {
				// The failure is kept as an AssertionError so it can be told apart from any
				// returned data and thrown on the test thread.
				result[0] = new AssertionError("failed: " + data);
			}
		});
		Backend.idleUntil(() -> result[0] != null);
		if (result[0] instanceof AssertionError) {
			throw (AssertionError) result[0];
		}
		return result[0];
	}

	public static IHealthApplication app() {
		return (IHealthApplication) RuntimeEnvironment.getApplication();
	}

	/** The next screen the app was asked to start, or null. */
	public static Intent nextIntent() {
		return shadowOf(app()).getNextStartedActivity();
	}

	public static PersonService persons() {
		return app().getPersonService(app());
	}

	/** A small picture file, as the gallery or camera would hand over. */
	public static File png() throws Exception {
		// Creates a new file in the app's cache dir on each call.
		File file = File.createTempFile("photo", ".png", app().getCacheDir());
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/** demo01 creates a family group and invites demo02 (李芳) into it. */
	public static void familyWithLiFang() throws Exception {
		// The group id is read from the JSON text of the createFamilyGroup answer.
		long id = com.alibaba.fastjson.JSON.parseObject(String.valueOf(await(h -> persons().createFamilyGroup("我家", h))))
				.getLongValue("id");
		await(h -> persons().tryInviteFamily(id, "demo02", h));
	}
}
