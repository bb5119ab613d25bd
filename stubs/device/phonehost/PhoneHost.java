package phonehost;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

/**
 * Stands in for the phone that starts the app: the phone host. It starts the stub server on 127.0.0.1 (unless
 * ihealth.server is given), sets the ihealth.server setting to it, and runs PhoneSession under Robolectric, which
 * launches the app and is its screen and touch. Run it from the project root (see the README).
 */
public final class PhoneHost {

    private PhoneHost() {
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // Services the app binds run for real: bindService creates the manifest's service and connects to it.
        System.setProperty("robolectric.bindRealServices", "true");
        StubServer server = null;
        if (System.getProperty("ihealth.server") == null) {
            server = StubServer.start(0, new File("stubs/server/seed.json"));
            System.setProperty("ihealth.server", "http://127.0.0.1:" + server.port() + "/");
        }
        System.out.println("server " + System.getProperty("ihealth.server"));
        // Robolectric needs androidx.test's monitor, which the build unpacks from its aar to target/monitor.jar
        // (the tests get it through surefire). Robolectric's sandbox reads classes from the URLs of the thread's
        // class loader, so hand it one that holds the monitor too.
        List<URL> urls = new ArrayList<URL>();
        urls.add(new File("target/monitor.jar").toURI().toURL());
        ClassLoader loader = PhoneHost.class.getClassLoader();
        if (loader instanceof URLClassLoader) {
            urls.addAll(Arrays.asList(((URLClassLoader) loader).getURLs()));
        }
        Thread.currentThread().setContextClassLoader(new URLClassLoader(urls.toArray(new URL[0]), loader));
        Result result = new JUnitCore().run(PhoneSession.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        if (server != null) {
            server.stop();
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
