package cn.syritra.controller;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import cn.syritra.R;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Logging in through the login screen against the backend's replacement. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	private StubServer server;

	@Before
	public void startServer() throws Exception {
		server = StubServer.start(0, new File("stubs/server/seed.json"));
		System.setProperty("ihealth.server", "http://127.0.0.1:" + server.port() + "/");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void loginLandsOnTheMainScreenWithTheHomeTab() throws Exception {
		LoginActivity_ login = logIn("demo01", "123456");
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(IHealthActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(login.isFinishing());

		IHealthActivity main = Robolectric.buildActivity(IHealthActivity.class, next).setup().get();
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof MainIndexNewFragment);
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() throws Exception {
		LoginActivity_ login = logIn("demo01", "wrong");
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertTrue(!login.isFinishing());
	}

	private LoginActivity_ logIn(String username, String password) throws InterruptedException {
		LoginActivity_ login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
		((EditText) login.findViewById(R.id.login_edittext_username)).setText(username);
		((EditText) login.findViewById(R.id.login_edittext_password)).setText(password);
		login.findViewById(R.id.login_btn_login).performClick();
		// the reply arrives on the main looper
		for (int i = 0; i < 100 && ShadowToast.shownToastCount() == 0; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return login;
	}
}
