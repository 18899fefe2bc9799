package app.history;

import static app.history.HistoryTabTest.idle;
import static app.history.HistoryTabTest.insert;
import static app.history.HistoryTabTest.record;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.lanvivel.speedtest.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import replacement.ReplacementServer;

/** Data tab (RankingFragment in a plain FragmentActivity). */
@RunWith(RobolectricTestRunner.class)
public class RankingFragmentTest {

	private static FragmentActivity host(RankingFragment fragment) {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		idle();
		return activity;
	}

	private static String text(FragmentActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void feedsAreShownAfterALoadAndTouchAreasOpenTheirPages() throws Exception {
		ReplacementServer.start();
		FragmentActivity activity;
		try {
			activity = host(new RankingFragment());
			// the feeds load on the fragment's own thread; the Wi-Fi spots come last
			long until = System.currentTimeMillis() + 20000;
			while (text(activity, R.id.tw_wifi_spot_top_ssid).isEmpty() && System.currentTimeMillis() < until) {
				Thread.sleep(50);
				idle();
			}
		} finally {
			ReplacementServer.stop();
		}
		FEEDS_ASSERTIONS_PLACEHOLDER

		activity.findViewById(R.id.dl_maw).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("http://measure.example/ranking/detail/yes-fastest-5g#monthly", opened.getDataString());
		activity.findViewById(R.id.dl_home).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		assertEquals("http://measure.example/ranking/detail/month-wifi-spot#monthly", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void localAveragesByNetworkTypeFollowTheHistoryRows() {
		insert(record("8", "2024/01/01 10:00:00", 100000000, 10000000, "", ""),
				record("9", "2024/01/02 10:00:00", 50000000, 20000000, "", ""),
				record("2", "2024/01/03 10:00:00", 30000000, 3000000, "", ""),
				record("6", "2024/01/04 10:00:00", 200000000, 100000000, "", ""),
				record("6", "2024/01/05 10:00:00", 100000000, 50000000, "", ""),
				record("5", "2024/01/06 10:00:00", 1000000, 1000000, "", ""));
		RankingFragment fragment = new RankingFragment();
		FragmentActivity activity = host(fragment);

		// 5G and 5G(LTE) share the first row, LTE the second, Wi-Fi the third; 3G counts nowhere
		assertEquals("75.00", text(activity, R.id.type3_lte_downavg_mbps));
		assertEquals("15.00", text(activity, R.id.type3_lte_upavg_mbps));
		assertEquals("2", text(activity, R.id.type3_lte_count));
		assertEquals("30.00", text(activity, R.id.type3_3g_downavg_mbps));
		assertEquals("3.00", text(activity, R.id.type3_3g_upavg_mbps));
		assertEquals("1", text(activity, R.id.type3_3g_count));
		assertEquals("150.00", text(activity, R.id.type3_wifi_downavg_mbps));
		assertEquals("75.00", text(activity, R.id.type3_wifi_upavg_mbps));
		assertEquals("2", text(activity, R.id.type3_wifi_count));

		// a new row shows when the page is selected again
		insert(record("2", "2024/01/07 10:00:00", 10000000, 1000000, "", ""));
		fragment.onTestDone();
		assertEquals("20.00", text(activity, R.id.type3_3g_downavg_mbps));
		assertEquals("2.00", text(activity, R.id.type3_3g_upavg_mbps));
		assertEquals("2", text(activity, R.id.type3_3g_count));
	}
}
