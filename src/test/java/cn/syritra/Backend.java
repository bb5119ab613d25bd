package cn.syritra;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.Callable;

import cn.syritra.application.IHealthApplication;
import cn.syritra.dao.ResponseHandler;
import cn.syritra.http.IHealthClient;
import stubserver.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The backend's replacement for one test, with the app pointed at it. */
public final class Backend {

	public final StubServer server;

	private Backend(StubServer server) {
		this.server = server;
	}

	public static Backend start() throws Exception {
		// Port 0 lets the system pick a free port, which is read back through port().
		StubServer server = StubServer.start(0, new File("stubs/server/seed.json"));
		System.setProperty("ihealth.server", "http://127.0.0.1:" + server.port() + "/");
		// the app's HTTP clients are static: start each test with new ones, as a new process would
		IHealthClient.resetAsyncHttpClient();
		return new Backend(server);
	}

	/** Logs the seed's user in through the app's LoginService, as the login screen does. */
	public Backend logIn() throws Exception {
		final Object[] result = new Object[1];
		((IHealthApplication) RuntimeEnvironment.getApplication()).getLoginService(null)
				.tryLogin("demo01", "123456", new ResponseHandler() {
					@Override
					public void onRequestSucceeded(Object data) {
						result[0] = Boolean.TRUE;
					}

					@Override
					public void onRequestFailed(Object data) {
						result[0] = data;
					}
				});
		// On failure, the failure data lands in result[0] and shows up in the assertion message.
		idleUntil(() -> result[0] != null);
		assertTrue("login: " + result[0], Boolean.TRUE.equals(result[0]));
		return this;
	}

	/** Lets replies arrive on the main looper until the condition holds (at most ten seconds). */
	public static void idleUntil(Callable<Boolean> done) throws Exception {
		// Runs at most 200 rounds of 50 ms, which is ten seconds. On timeout it returns quietly
		// and the caller's own check fails.
		for (int i = 0; i < 200 && !done.call(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// One more idle runs whatever the last reply posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	public void stop() {
		server.stop();
	}
}
