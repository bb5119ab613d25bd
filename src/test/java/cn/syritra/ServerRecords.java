package cn.syritra;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

/** The seed users' records on the backend's replacement, read and written over HTTP as another phone would. */
public final class ServerRecords {

	private ServerRecords() {
	}

	/** The login reply's data: token, userInfo and motionInfo. */
	public static JSONObject of(Backend backend) throws Exception {
		return of(backend, "demo01");
	}

	private static JSONObject of(Backend backend, String user) throws Exception {
		// Every seed user shares the password 123456, so only the user name varies.
		return JSON.parseObject(call(backend, "login/v1.do", "username=" + user + "&password=123456", null).getString("data"));
	}

	/** Uploads the user's walk of the given distance starting at start, lasting ten minutes. */
	public static void postWalk(Backend backend, String user, long start, double km) throws Exception {
		// endTime is start plus 600000 ms (ten minutes). The JSON array is URL-encoded because it
		// travels as one form field.
		post(backend, user, "motion/newSyncMotion.do", "motionJson=" + URLEncoder.encode("[{\"sportsType\":\"Walk\",\"startTime\":"
				+ start + ",\"endTime\":" + (start + 600000) + ",\"distance\":" + km
				+ ",\"calories\":80,\"step\":1000,\"totalTime\":600000}]", "UTF-8"));
	}

	/** Calls an endpoint as the user with a form body; the reply must be a success. */
	public static void post(Backend backend, String user, String path, String form) throws Exception {
		// Logs in again on every call, so the token is always a fresh one for that user.
		JSONObject reply = call(backend, path, form, of(backend, user).getString("token"));
		if (reply.getIntValue("statusCode") != 1) {
			throw new AssertionError(reply.toString());
		}
	}

	private static JSONObject call(Backend backend, String path, String form, String token) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + backend.server.port()
				+ "/mobileapi/" + path).openConnection();
		if (token != null) {
			c.setRequestProperty("Authorization", "Bearer " + token);
		}
		// With output enabled, HttpURLConnection sends a POST and the form bytes are its body.
		c.setDoOutput(true);
		OutputStream out = c.getOutputStream();
		out.write(form.getBytes("UTF-8"));
		out.close();
		// The "\\A" delimiter makes next() return the whole body as one token. An empty body
		// throws instead of yielding an empty string.
		return JSON.parseObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
	}
}
