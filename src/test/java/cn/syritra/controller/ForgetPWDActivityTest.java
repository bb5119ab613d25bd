/*
 * Walks password recovery from the login screen: request a code for a user name, enter it, set a
 * new password and log in with it. Each step builds the next activity from the intent the previous
 * one started, read through nextIntent. The backend and the forget screen are created before each
 * test and both are shut down after it.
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import cn.syritra.Backend;
import cn.syritra.R;

import static cn.syritra.LoggedInTest.nextIntent;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Forgotten password: a code by user name, a new password, then logging in with it. */
@RunWith(RobolectricTestRunner.class)
public class ForgetPWDActivityTest {

	private Backend backend;
	private ActivityController<ForgetPWDActivity_> controller;
	private ForgetPWDActivity_ forget;

	@Before
	public void openForget() throws Exception {
		backend = Backend.start();
		// The forget screen is reached through the login screen's button, so its intent is the one
		// the app itself builds.
		LoginActivity_ login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
		login.findViewById(R.id.login_btn_getpassword).performClick();
		controller = Robolectric.buildActivity(ForgetPWDActivity_.class, nextIntent()).setup();
		forget = controller.get();
	}

	@After
	public void stopServer() {
		// ends the code countdown's timer
		controller.destroy();
		backend.stop();
	}

	@Test
	public void resetThenLogInWithTheNewPassword() throws Exception {
		((EditText) forget.findViewById(R.id.forget_username)).setText("demo01");
		// The code comes from RegisterActivityTest.codeSentBy, which is given this screen and its
		// send-code button.
		String code = RegisterActivityTest.codeSentBy(forget, R.id.forget_check_code_btn);
		((EditText) forget.findViewById(R.id.forget_check_code)).setText(code);
		forget.findViewById(R.id.forget_next_btn).performClick();

		ResetPWDActivity_ reset = Robolectric.buildActivity(ResetPWDActivity_.class, nextIntent()).setup().get();
		((EditText) reset.findViewById(R.id.reset_newpassword)).setText("654321");
		((EditText) reset.findViewById(R.id.reset_newpassword_again)).setText("654321");
		reset.findViewById(R.id.reset_password_btn).performClick();
		// The reset finishes asynchronously, and a newly started activity marks that the reply was
		// handled. peek leaves the intent in place for nextIntent below.
		Backend.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		assertEquals("修改成功！", ShadowToast.getTextOfLatestToast());

		// The new login screen the reset opens replaces the others and takes the new password.
		Intent next = nextIntent();
		// These two flags together clear the back stack, so the old login and forget screens
		// cannot be returned to.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
		LoginActivity_ login = Robolectric.buildActivity(LoginActivity_.class, next).setup().get();
		((EditText) login.findViewById(R.id.login_edittext_username)).setText("demo01");
		((EditText) login.findViewById(R.id.login_edittext_password)).setText("654321");
		login.findViewById(R.id.login_btn_login).performClick();
		Backend.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		// Landing on IHealthActivity shows the server accepted 654321 as demo01's new password.
		assertEquals(IHealthActivity.class.getName(), nextIntent().getComponent().getClassName());
	}
}
