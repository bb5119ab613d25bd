package cn.syritra.controller;

import android.os.Bundle;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Scanner;

import cn.syritra.LoggedInTest;
import cn.syritra.R;
import cn.syritra.model.BloodPressureData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A health-tree chart page: the chart asset is loaded, then given the readings through its JS setOption. */
@RunWith(RobolectricTestRunner.class)
public class ChartsFragmentTest {

	@Test
	public void bloodPressurePageHandsBothReadingsToTheChartPage() throws Exception {
		BloodPressureData reading = new BloodPressureData();
		reading.setCreatedAt("03-01");
		reading.setSystolic("135");
		reading.setDiastolic("85");
		ArrayList<BloodPressureData> readings = new ArrayList<BloodPressureData>();
		readings.add(reading);
		Bundle args = new Bundle();
		args.putString("No", "No0");
		args.putParcelableArrayList("mBPList", readings);
		ChartsFragment charts = LoggedInTest.show(new ChartsFragment(), args);

		WebView chart = (WebView) charts.getView().findViewById(R.id.lineChart1);
		assertEquals("file:///android_asset/index.html", shadowOf(chart).getLastLoadedUrl());
		String page = new Scanner(charts.getActivity().getAssets().open("index.html"), "UTF-8").useDelimiter("\\A").next();
		assertTrue(page.contains("function clear()") && page.contains("function setOption(option)"));
		shadowOf(chart).getWebViewClient().onPageFinished(chart, "file:///android_asset/index.html");
		String call = shadowOf(chart).getLastLoadedUrl();
		assertTrue(call, call.startsWith("javascript:setOption({") && call.contains("血压(mmHg)")
				&& call.contains("[\"03-01\"]") && call.contains("[\"135\"]") && call.contains("[\"85\"]"));
	}
}
