/*
 * Drives the registration screen with Robolectric against a Backend started fresh for each test.
 * Setup opens the login screen, clicks its register button and builds the register activity from
 * the Intent that click started. fillIn types the account details and gets a verification code
 * through codeSentBy, which captures standard output while the code button is tapped and pulls the
 * digits out of what was printed. The tests cover a registration that ends on the main screen, a
 * refusal from the server, and a wrong code that is rejected before any request.
 */
package cn.syritra.controller;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.syritra.Backend;
import cn.syritra.R;
import cn.syritra.util.PreferenceUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Registering from the login screen against the backend's replacement. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

	private Backend backend;
	private LoginActivity_ login;
	/**
	 * Kept so stopServer can destroy the activity; register is the instance this controller
	 * created.
	 */
	private ActivityController<RegisterActivity_> controller;
	private RegisterActivity_ register;

	@Before
	public void openRegister() throws Exception {
		backend = Backend.start();
		login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
		// In Robolectric the click only records the Intent, so the next line reads it and the
		// register activity is built by hand from it, with the extras the login screen set.
		login.findViewById(R.id.login_btn_regist).performClick();
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		controller = Robolectric.buildActivity(RegisterActivity_.class, next).setup();
		register = controller.get();
	}

	@After
	public void stopServer() {
		// ends the code countdown's timer
		controller.destroy();
		// Runs after the controller is destroyed, so the activity's timer is gone before the
		// server stops.
		backend.stop();
	}

	@Test
	public void registerLandsOnTheMainScreenLoggedIn() throws Exception {
		fillIn("newuser1", "13900000009");
		register.findViewById(R.id.register_btn).performClick();
		// The register request finishes asynchronously. This waits until some activity has been
		// started. peek leaves the Intent queued, so the get on the next line still returns it.
		Backend.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);

		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(IHealthActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(register.isFinishing());
		// Both screens finish, so going back from the main screen cannot land on login or
		// registration again.
		assertTrue(login.isFinishing());
		assertEquals("newuser1", PreferenceUtils.getPreferLoginName(register));
		assertTrue(PreferenceUtils.getPreferPersonInfo(register).contains("13900000009"));
	}

	@Test
	public void theServersRefusalIsShownAndNoTokenKept() throws Exception {
		fillIn("demo01", "13900000008");
		register.findViewById(R.id.register_btn).performClick();
		// The test waits for the exact refusal text, because nothing else signals that the reply
		// has been handled.
		Backend.idleUntil(() -> "用户名已存在".equals(ShadowToast.getTextOfLatestToast()));

		assertEquals("用户名已存在", ShadowToast.getTextOfLatestToast());
		// A null token means the failed registration stored no session.
		assertNull(PreferenceUtils.getPreferToken(register));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void aWrongCodeStopsBeforeTheServer() throws Exception {
		fillIn("newuser2", "13900000007");
		((EditText) register.findViewById(R.id.register_edittext_check_code)).setText("x");
		register.findViewById(R.id.register_btn).performClick();
		assertEquals("验证码不正确", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	private void fillIn(String username, String phone) throws Exception {
		((EditText) register.findViewById(R.id.register_edittext_username)).setText(username);
		((EditText) register.findViewById(R.id.register_edittext_password)).setText("abcdef");
		((EditText) register.findViewById(R.id.register_edittext_phone)).setText(phone);
		String code = codeSentBy(register, R.id.fetch_check_code_btn);
		((EditText) register.findViewById(R.id.register_edittext_check_code)).setText(code);
	}

	/** Taps the button that asks for a code and reads the code the server "texts" (it prints it). */
	static String codeSentBy(Activity screen, int button) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Autoflush makes each print reach the buffer at once. UTF-8 keeps the Chinese label
		// intact when the bytes are decoded below.
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			screen.findViewById(button).performClick();
			// The button turning disabled is taken as the point where the code has been sent and
			// printed.
			Backend.idleUntil(() -> !screen.findViewById(button).isEnabled());
		} finally {
			// Restored in finally, so a failing click or wait still leaves System.out as it was.
			System.setOut(out);
		}
		// Only the first match is used. For printed text "验证码 123456", group 1 is "123456".
		Matcher code = Pattern.compile("验证码 (\\d+)").matcher(printed.toString("UTF-8"));
		assertTrue("no code sent", code.find());
		return code.group(1);
	}
}
