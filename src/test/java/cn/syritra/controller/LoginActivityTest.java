/*
 * Logs in through the login screen against a Backend started before each test and stopped after
 * it, with no session in place beforehand. logIn types the credentials, clicks login and waits for
 * the first toast, so both the success and the failure path must show one. The tests then check
 * which activity starts and whether the login screen finishes.
 */
package cn.syritra.controller;

import android.content.Intent;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.syritra.R;
import cn.syritra.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Logging in through the login screen against the backend's replacement. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	private Backend backend;

	@Before
	public void startServer() throws Exception {
		// Each test gets its own backend, stopped again in stopServer.
		backend = Backend.start();
	}

	@After
	public void stopServer() {
		backend.stop();
	}

	@Test
	public void loginLandsOnTheMainScreenWithTheHomeTab() throws Exception {
		LoginActivity_ login = logIn("demo01", "123456");
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(IHealthActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(login.isFinishing());

		// The main screen is built from the same intent the login started, and its content frame
		// must hold the home fragment.
		IHealthActivity main = Robolectric.buildActivity(IHealthActivity.class, next).setup().get();
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof MainIndexNewFragment);
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() throws Exception {
		LoginActivity_ login = logIn("demo01", "wrong");
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		// On failure the server's message is shown, no activity starts and the login screen stays
		// open.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertTrue(!login.isFinishing());
	}

	private LoginActivity_ logIn(String username, String password) throws Exception {
		LoginActivity_ login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
		((EditText) login.findViewById(R.id.login_edittext_username)).setText(username);
		((EditText) login.findViewById(R.id.login_edittext_password)).setText(password);
		login.findViewById(R.id.login_btn_login).performClick();
		Backend.idleUntil(() -> ShadowToast.shownToastCount() > 0);
		return login;
	}
}
