/*
 * Opens the health tree screen, made visible, and checks its tag list, the detail rows of the
 * chosen tag and the chart pager, waiting for the backend before each check. openTree fills the
 * four fields that both tests share, and draw is called at points where a stale row could
 * otherwise still be on screen.
 */
package cn.syritra.controller;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.syritra.Backend;
import cn.syritra.LoggedInTest;
import cn.syritra.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The health tree: tags, their details, and the charts. */
public class HealthyTreesActivityTest extends LoggedInTest {

	private HealthyTreesActivity_ tree;
	private AdapterView<?> tags;
	private ListView details;
	private ViewPager charts;

	/**
	 * visible() attaches the window so that draw can lay the views out; the first draw comes only
	 * after the detail list has its rows.
	 */
	private void openTree() throws Exception {
		tree = Robolectric.buildActivity(HealthyTreesActivity_.class).setup().visible().get();
		tags = (AdapterView<?>) tree.findViewById(R.id.index_class_list);
		details = (ListView) tree.findViewById(R.id.list_tree_detail);
		charts = (ViewPager) tree.findViewById(R.id.chart_viewpager);
		Backend.idleUntil(() -> details.getAdapter().getCount() > 0);
		draw(tree);
	}

	@Test
	public void tagsShowTheirDetailsAndChartsTheReadings() throws Exception {
		openTree();
		assertEquals(2, tags.getAdapter().getCount());
		assertTrue(row(tags, 1).startsWith("血糖"));
		assertEquals("血压随访记录|2024-03-01|血压偏高|", row(details, 0));
		assertEquals(3, charts.getAdapter().getCount());
		WebView chart = (WebView) ((ChartsFragment) charts.getAdapter().instantiateItem(charts, 0)).getView()
				.findViewById(R.id.lineChart1);
		// Finishing the chart page by hand makes the fragment push its data; the script call must
		// carry the readings "150" and "138".
		shadowOf(chart).getWebViewClient().onPageFinished(chart, "file:///android_asset/index.html");
		assertTrue(shadowOf(chart).getLastLoadedUrl().matches("javascript:setOption\\(.*\\[\"150\",\"138\"\\].*"));

		tap(tags, 1);
		// Drawn before the reply: no rows of the other tag are left to tap.
		draw(tree);
		assertEquals(0, details.getChildCount());
		// The second tag has exactly one detail row; tapping it opens its page with that row's
		// title and URL.
		Backend.idleUntil(() -> details.getAdapter().getCount() == 1);
		tap(details, 0);
		Intent page = shadowOf(tree).getNextStartedActivity();
		assertEquals("空腹血糖检测", page.getStringExtra("title"));
		assertTrue(page.getStringExtra("URL").endsWith("/ls/tree/BS/1.html"));
	}

	@Test
	public void pullingDownReloadsWithoutRepeats() throws Exception {
		openTree();
		pull(tree.findViewById(R.id.main_home_sv));
		// Pulling down empties the adapter at once, before the reload's reply.
		assertEquals(0, details.getAdapter().getCount());
		// The page is drawn again before the reply arrives, with no rows left from before.
		draw(tree);
		assertEquals(0, details.getChildCount());
		Backend.idleUntil(() -> details.getAdapter().getCount() > 0);
		// After the reload the counts match the first load (2 tags, 2 details, 3 charts), so
		// nothing was appended twice.
		assertEquals(2, tags.getAdapter().getCount());
		assertEquals(2, details.getAdapter().getCount());
		assertEquals(3, charts.getAdapter().getCount());
	}
}
