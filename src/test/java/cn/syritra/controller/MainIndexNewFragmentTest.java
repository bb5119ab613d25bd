/*
 * Opens the main screen and checks its home fragment against backend data: the calorie text, the
 * service pack, the doctor and news lists, and what their taps start. It also covers an empty id
 * number, an expired token, and one news category shown in its own fragment. open fills main and
 * home, and each test waits with idleUntil on fragment fields before asserting.
 */
package cn.syritra.controller;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.syritra.Backend;
import cn.syritra.LoggedInTest;
import cn.syritra.util.PreferenceUtils;
import cn.syritra.view.XListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The home tab: the personal server's index, the resident's doctors and news, and its taps; news by category. */
public class MainIndexNewFragmentTest extends LoggedInTest {

	private IHealthActivity main;
	private MainIndexNewFragment home;

	@Test
	public void homeShowsTodayDoctorsAndNewsAndOpensThem() throws Exception {
		open();
		// Waits for three separate replies together: the doctors shown, news beyond the first row,
		// and at least one record.
		Backend.idleUntil(() -> home.doctorListView.getVisibility() == View.VISIBLE
				&& home.healthyNewsListView.getAdapter().getCount() > 1 && home.recordsListView.getAdapter().getCount() > 0);

		assertEquals("消耗 0 cal", home.tv_calorie.getText().toString());
		assertEquals(View.VISIBLE, home.l_service_pack.getVisibility());
		assertEquals(2, home.doctorListView.getAdapter().getCount());
		// 4 rows: one before the news and three news items.
		assertEquals(1 + 3, home.healthyNewsListView.getAdapter().getCount());

		// Position 1 is the first news item; it opens the content web view with its relative URL.
		home.healthyNewsListView.performItemClick(null, 1, 0);
		Intent news = nextIntent();
		assertEquals(WebViewForShowContent.class.getName(), news.getComponent().getClassName());
		assertEquals("wvPersonal/newsRecord1.htm?id=1", news.getStringExtra("URL"));
		home.doctorListView.performItemClick(null, 0, 0);
		Intent doctor = nextIntent();
		assertEquals(SimpleWebView.class.getName(), doctor.getComponent().getClassName());
		// The doctor page URL carries the doctor id and the stored id number.
		assertTrue(doctor.getStringExtra("URL").endsWith("mLyb/mGetLyView.htm?doctorID=D001&idNum=110101199001011234"));
	}

	@Test
	public void withoutAnIdNumberOnlyThePersonalPartLoads() throws Exception {
		// With an empty id number the toast explains why, the doctors stay hidden, the news list
		// keeps only its single row, and tapping the health tree starts nothing.
		PreferenceUtils.modifyStringValueInPreferences(RuntimeEnvironment.getApplication(), "idNo", "");
		open();
		Backend.idleUntil(() -> home.tv_calorie.getText().toString().startsWith("消耗"));

		assertEquals("未绑定身份证号,无法使用家庭医生服务功能。", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, home.doctorListView.getVisibility());
		assertEquals(1, home.healthyNewsListView.getAdapter().getCount());
		home.healthyTree.performClick();
		assertNull(nextIntent());
	}

	@Test
	public void anExpiredSessionLogsOut() throws Exception {
		// With the token replaced by "expired", the main screen finishes and login starts; the
		// token is removed but the login name is kept.
		PreferenceUtils.modifyStringValueInPreferences(RuntimeEnvironment.getApplication(), "token", "expired");
		open();
		Backend.idleUntil(() -> main.isFinishing());

		assertEquals(LoginActivity_.class.getName(), nextIntent().getComponent().getClassName());
		assertNull(PreferenceUtils.getPreferToken(main));
		assertEquals("demo01", PreferenceUtils.getPreferLoginName(main));
	}

	@Test
	public void newsOfOneCategoryListAndOpen() throws Exception {
		Bundle args = new Bundle();
		args.putInt("id", 1);
		// The category id is passed as the "id" argument before the fragment is shown.
		HealthNewsItemFragment_ news = show(new HealthNewsItemFragment_(), args);
		Backend.idleUntil(() -> news.mHealthyNews.size() > 0);
		XListView list = news.mHealthyNewsListView;
		// 4 rows: one before, the category's two news items, and one after.
		assertEquals(1 + 2 + 1, list.getAdapter().getCount());
		assertTrue(row(list, 2).startsWith("睡前少看手机|"));
		tap(list, 2);
		// Position 2 is the second item; its URL is newsDetail.do with that item's id, 12.
		assertEquals("newsDetail.do?newsId=12", nextIntent().getStringExtra("URL"));
	}

	private void open() {
		main = Robolectric.buildActivity(IHealthActivity.class).setup().get();
		home = (MainIndexNewFragment) main.mContent;
	}
}
