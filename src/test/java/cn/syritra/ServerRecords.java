package cn.syritra;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/** What the backend's replacement holds for demo01: its login reply's data (userInfo, motionInfo). */
public final class ServerRecords {

	private ServerRecords() {
	}

	public static JSONObject of(Backend backend) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + backend.server.port()
				+ "/mobileapi/login/v1.do").openConnection();
		c.setDoOutput(true);
		OutputStream out = c.getOutputStream();
		out.write("username=demo01&password=123456".getBytes("UTF-8"));
		out.close();
		String reply = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
		return JSON.parseObject(JSON.parseObject(reply).getString("data"));
	}
}
