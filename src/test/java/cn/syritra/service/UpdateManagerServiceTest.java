/*
 * Starts a StubServer from a copy of seed.json with the offered version raised to 2, and points
 * the app at it through the ihealth.server system property. It calls checkUpdate_Passive twice:
 * first it expects a dialog announcing 2.0, then, with the server stopped, the network-abnormal
 * toast.
 */
package cn.syritra.service;

import android.app.Activity;
import android.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import cn.syritra.Backend;
import cn.syritra.R;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The update check, compared with the version the server offers. */
@RunWith(RobolectricTestRunner.class)
public class UpdateManagerServiceTest {

	@Test
	public void newerVersionIsAnnouncedAndNoServerIsReported() throws Exception {
		File seed = File.createTempFile("seed", ".json");
		String json = new String(Files.readAllBytes(new File("stubs/server/seed.json").toPath()), StandardCharsets.UTF_8);
		// The replacement only takes effect if seed.json holds exactly this text.
		Files.write(seed.toPath(), json.replace("{\"versionCode\": 1, \"versionName\": \"1.0\"}",
				"{\"versionCode\": 2, \"versionName\": \"2.0\"}").getBytes(StandardCharsets.UTF_8));
		// Port 0 lets the server pick a free port, which port() returns.
		StubServer server = StubServer.start(0, seed);
		System.setProperty("ihealth.server", "http://127.0.0.1:" + server.port() + "/");
		// A plain Activity is enough as the context for the dialog and toast.
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();

		new UpdateManagerService(screen).checkUpdate_Passive();
		Backend.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本：2.0", shadowOf(dialog).getMessage().toString());

		server.stop();
		// Same screen and address, but with the server stopped the request fails.
		new UpdateManagerService(screen).checkUpdate_Passive();
		// Waits for any toast; the next line checks its text.
		Backend.idleUntil(() -> ShadowToast.shownToastCount() > 0);
		assertEquals(screen.getString(R.string.network_abnormal), ShadowToast.getTextOfLatestToast());
	}
}
