/*
 * Checks the rank lists against a walk that each test's setup posts to the backend one minute
 * after today's midnight. open reaches the rank screen the way a user does, through the day list's
 * rank button, and waits until the own-rank view becomes visible, which marks the ranking reply as
 * shown. The circle tests open FriendCircleRankActivity_ for group 1 directly and wait on its
 * own-rank view the same way.
 */
package cn.syritra.controller;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.syritra.Backend;
import cn.syritra.LoggedInTest;
import cn.syritra.R;
import cn.syritra.ServerRecords;

import static cn.syritra.controller.MotionActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The rank list opened from the day list, by period and source; a friend circle's rank list. */
public class MotionRankActivityTest extends LoggedInTest {

	/**
	 * One minute past the start of today, so the posted walk lies inside today.
	 */
	private static final long TODAY = DateTime.now().withTimeAtStartOfDay().getMillis() + 60000;

	@Before
	public void postTodaysWalk() throws Exception {
		ServerRecords.postWalk(backend, "demo01", TODAY, 1.2);
	}

	@Test
	public void todaysRankListsTheWalkerAndTheirOwnPlace() throws Exception {
		MotionRankActivity_ rank = open();
		ListView list = (ListView) rank.findViewById(R.id.list_rank);
		// The list carries header or footer views, so the wrapped adapter is read in order to
		// count data rows only.
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		assertEquals(1, rows.getCount());
		View first = rows.getView(0, null, list);
		assertEquals("张明", text(first, R.id.tv_user_name));
		assertEquals("1.20", text(first, R.id.tv_feature_value));
		// The rank_item_me marker shows on the row that belongs to the logged-in user.
		assertEquals(View.VISIBLE, first.findViewById(R.id.rank_item_me).getVisibility());
		assertEquals("我的排名", text(rank.getWindow().getDecorView(), R.id.motion_rank_me_tip));
		assertEquals("1", text(rank.getWindow().getDecorView(), R.id.motion_rank_me_rank));
	}

	@Test
	public void aCirclesRankListsItsWalkersAndMyPlace() throws Exception {
		// A second user walks 1.3 km, more than the 1.2 km posted in setup, which moves the
		// logged-in user down to place 2.
		ServerRecords.postWalk(backend, "demo02", TODAY, 1.3);
		FriendCircleRankActivity_ rank = open(new Intent(app(), FriendCircleRankActivity_.class).putExtra("groupId", 1L));
		Backend.idleUntil(() -> rank.findViewById(R.id.group_motion_rank_me).getVisibility() == View.VISIBLE);
		ListView list = (ListView) rank.findViewById(R.id.group_list_rank);
		// Rows 1 and 2 are the ranked entries, each giving place, name, distance and unit with a
		// trailing '|'; row 0 is not read.
		assertEquals("1|李芳|1.30|公里|2|张明|1.20|公里|", row(list, 1) + row(list, 2));
		assertEquals("2", text(rank.getWindow().getDecorView(), R.id.group_motion_rank_me_rank));
	}

	@Test
	public void pickingYesterdayRetitlesTheCircleRank() throws Exception {
		FriendCircleRankActivity_ rank = open(new Intent(app(), FriendCircleRankActivity_.class).putExtra("groupId", 1L));
		// Tapping the title opens a period popup, and its first child is the choice that retitles
		// the list to yesterday's rank.
		rank.findViewById(R.id.friends_circle_title_tv).performClick();
		((ViewGroup) shadowOf(app()).getLatestPopupWindow().getContentView()).getChildAt(0).performClick();
		assertEquals("昨日排名", text(rank.getWindow().getDecorView(), R.id.friends_circle_title_tv));
	}

	@Test
	public void wristbandTabWithoutWristDataShowsTheEmptyTip() throws Exception {
		MotionRankActivity_ rank = open();
		// The enterprise tab has no wrist data to show, so the tip layout offers a retry and the
		// own-rank view is hidden.
		rank.findViewById(R.id.motion_rank_enterprise).performClick();
		Backend.idleUntil(() -> rank.findViewById(R.id.motion_rank_tip_layout).getVisibility() == View.VISIBLE);
		assertEquals("当前数据为空，点击重试...", text(rank.getWindow().getDecorView(), R.id.motion_rank_tip_tv));
		assertEquals(View.GONE, rank.findViewById(R.id.motion_rank_me).getVisibility());
	}

	private MotionRankActivity_ open() throws Exception {
		MotionActivity_ motion = Robolectric.buildActivity(MotionActivity_.class).setup().get();
		motion.findViewById(R.id.motion_phb).performClick();
		// The rank screen is built from the intent that the rank button started.
		MotionRankActivity_ rank = Robolectric.buildActivity(MotionRankActivity_.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
		Backend.idleUntil(() -> rank.findViewById(R.id.motion_rank_me).getVisibility() == View.VISIBLE);
		return rank;
	}
}
