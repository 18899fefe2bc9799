/*
 * Drives RankingFragment in two ways. The first runs against ReplacementServer, whose TCP port
 * takes measurement reports and whose HTTP port serves the ranking feeds the fragment downloads.
 * The second uses local history rows, whose averages by network type the fragment computes itself.
 * The server test plants reports so that known models and Wi-Fi spots lead the rankings, hosts the
 * fragment, polls until the feeds are drawn, then compares the page with averages read straight
 * from the feeds. Its second half rebuilds the fragment's view to show the feeds are fetched
 * again.
 */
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

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import replacement.ReplacementServer;

/** Data tab (RankingFragment in a plain FragmentActivity). */
@RunWith(RobolectricTestRunner.class)
public class RankingFragmentTest {

	/**
	 * commitNow makes the fragment's views exist on return; idle then runs whatever the fragment
	 * posted to the main looper.
	 */
	private static FragmentActivity host(RankingFragment fragment) {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		idle();
		return activity;
	}

	private static String text(FragmentActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** One speed-test command on the replacement server's TCP port: int command, int length, payload; then its reply. */
	private static void send(DataOutputStream out, DataInputStream in, int command, String xml) throws Exception {
		// The length sent is the UTF-8 byte count, not the character count, so a non-ASCII payload
		// is framed correctly.
		byte[] body = xml.getBytes(StandardCharsets.UTF_8);
		out.writeInt(command);
		out.writeInt(body.length);
		out.write(body);
		out.flush();
		// The reply's first int is read and ignored; the next int is its payload length, and
		// skipping that many bytes leaves the stream at the next reply's start for the following
		// command.
		in.readInt();
		in.skipBytes(in.readInt());
	}

	/** Result reports (and the Wi-Fi SSID of the radio report) as measurements leave them on the server. */
	private static void measured(int times, String kind, String model, String operator, int down, String ssid) throws Exception {
		// Each repetition sends a 0x07 result report and then a 0x10 radio report on one
		// connection, so times = 20 leaves 20 results with that SSID.
		try (Socket socket = new Socket("127.0.0.1", 18081)) {
			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			DataInputStream in = new DataInputStream(socket.getInputStream());
			for (int i = 0; i < times; i++) {
				send(out, in, 0x07, "<result><mobile_linekind><id>" + kind + "</id></mobile_linekind><client><model_name>" + model
						+ "</model_name><carrier>" + operator + "</carrier></client><measure><down>" + down + "</down></measure></result>");
				send(out, in, 0x10, "<radio><wifi_info><ssid>" + ssid + "</ssid></wifi_info></radio>");
			}
		}
	}

	/** The download average of a feed as the page shows it (Mbps, two decimals). */
	private static String feedDownload(String path) throws Exception {
		// The first measure_down value is taken in bits per second and divided by 1e6, so
		// 150000000 becomes "150.00", the form the page shows.
		String xml = new String(new URL("http://127.0.0.1:18080" + path).openStream().readAllBytes(), StandardCharsets.UTF_8);
		Matcher down = Pattern.compile("<measure_down>(\\d+)</measure_down>").matcher(xml);
		assertTrue(down.find());
		return String.format("%.2f", Long.parseLong(down.group(1)) / 1e6);
	}

	@Test
	public void feedsAreShownAfterALoadAndTouchAreasOpenTheirPages() throws Exception {
		ReplacementServer.start();
		RankingFragment fragment = new RankingFragment();
		FragmentActivity activity;
		String[] averages;
		try {
			// speeds above what the replacement line gives a real test, so these lead every ranking
			measured(2, "8", "Pixel 8", "440010", 300000000, "");
			measured(1, "9", "Galaxy S24", "440050", 250000000, "");
			measured(1, "2", "AQUOS", "440011", 260000000, "");
			// Twenty reports each give STATION_WIFI and CAFE_FREE enough measurements to be
			// listed, with averages of 150 and 120 Mbps.
			measured(20, "6", "Xperia", "440020", 150000000, "STATION_WIFI");
			measured(20, "6", "iPhone 15", "440050", 120000000, "CAFE_FREE");
			activity = host(fragment);
			awaitFeeds(activity);
			// The feeds are read while the server is still running, after the page has drawn, so
			// the page is compared with what the server serves at that moment.
			averages = new String[] { feedDownload("/cgi-bin/MeasureMobileAverage.php?type=1"),
					feedDownload("/cgi-bin/MeasureMobileAverage.php?type=2"), feedDownload("/cgi-bin/MeasureMobileAverage.php?type=3") };
		} finally {
			// Stopping in finally keeps the port free even when loading or waiting throws; the
			// page's text is checked afterwards, from what was already drawn.
			ReplacementServer.stop();
		}
		assertEquals(averages[0], text(activity, R.id.mobile_avg_downavg_mbps));
		assertEquals(averages[1], text(activity, R.id.type2_avg_downavg_mbps));
		assertEquals(averages[2], text(activity, R.id.type3_wifitag_downavg_mbps));
		// model rankings of the month
		assertEquals("Pixel 8 docomo", text(activity, R.id.rank1_month_tv_1_1));
		assertEquals("300.00", text(activity, R.id.rank1_month_tv_1_2));
		assertEquals("Galaxy S24 KDDI", text(activity, R.id.rank2_month_tv_1_1));
		assertEquals("Xperia SoftBank", text(activity, R.id.rank1_monthmodel_tv_1_2));
		assertEquals("150.00", text(activity, R.id.rank1_monthmodel_tv_1_1));
		// carrier averages, fastest first
		assertEquals("docomo", text(activity, R.id.business_wifitag_avg_downavg_mbps_1));
		assertEquals("Rakuten", text(activity, R.id.carrier_1_downavg_mbps));
		// Wi-Fi spots with at least 20 measurements
		assertEquals("STATION_WIFI", text(activity, R.id.tw_wifi_spot_top_ssid));
		assertEquals("150.00", text(activity, R.id.rank2_monthmodel2_tv_1_2));
		// 20 is STATION_WIFI's measurement count, the one planted by measured above.
		assertEquals("20", text(activity, R.id.rank_1_tv_1_2));
		assertEquals("CAFE_FREE", text(activity, R.id.tw_wifi_spot_2nd_ssid));
		assertEquals("120.00", text(activity, R.id.rank_2_tv_1_2));

		// An ACTION_UP touch alone is enough to open the page; getNextStartedActivity takes the
		// intent off the queue, so the next call sees the second area's intent.
		activity.findViewById(R.id.dl_maw).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("http://measure.example/ranking/detail/yes-fastest-5g#monthly", opened.getDataString());
		activity.findViewById(R.id.dl_home).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		assertEquals("http://measure.example/ranking/detail/month-wifi-spot#monthly", shadowOf(activity).getNextStartedActivity().getDataString());

		// the page's view made again on the same fragment loads the feeds afresh: a faster model now leads, each spot shows once
		ReplacementServer.start();
		try {
			// At 400 Mbps, Pixel 9 beats Pixel 8's 300 Mbps and should push it to second place.
			measured(1, "8", "Pixel 9", "440010", 400000000, "");
			// Detaching and attaching the same fragment destroys and rebuilds its view, which is
			// what starts the second load.
			activity.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
			activity.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
			awaitFeeds(activity);
		} finally {
			ReplacementServer.stop();
		}
		assertEquals("Pixel 9 docomo", text(activity, R.id.rank1_month_tv_1_1));
		assertEquals("Pixel 8 docomo", text(activity, R.id.rank2_month_tv_1_1));
		assertEquals("STATION_WIFI", text(activity, R.id.tw_wifi_spot_top_ssid));
		assertEquals("CAFE_FREE", text(activity, R.id.tw_wifi_spot_2nd_ssid));
	}

	/** Waits for the feeds, which load on the fragment's own thread; the Wi-Fi spots come last. */
	private static void awaitFeeds(FragmentActivity activity) throws InterruptedException {
		// The wait ends when the top spot's SSID is filled or after 20 seconds; a timeout does not
		// fail here, so a slow load shows up as the assertions that follow.
		long until = System.currentTimeMillis() + 20000;
		while (text(activity, R.id.tw_wifi_spot_top_ssid).isEmpty() && System.currentTimeMillis() < until) {
			Thread.sleep(50);
			// Sleeping lets the fragment's thread work, and idle then delivers the UI updates it
			// posted.
			idle();
		}
	}

	@Test
	public void localAveragesByNetworkTypeFollowTheHistoryRows() {
		// With kinds 8 and 9 averaged together: down (100 + 50) / 2 = 75, up (10 + 20) / 2 = 15,
		// count 2. Kind 2 gives 30, 3 and a count of 1. The two kind 6 rows give (200 + 100) / 2 =
		// 150 down and (100 + 50) / 2 = 75 up. The kind 5 row adds to none of these.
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
		// onPageShown reads the table again: the kind 2 rows now give (30 + 10) / 2 = 20.00 down,
		// (3 + 1) / 2 = 2.00 up, and a count of 2.
		fragment.onPageShown();
		assertEquals("20.00", text(activity, R.id.type3_3g_downavg_mbps));
		assertEquals("2.00", text(activity, R.id.type3_3g_upavg_mbps));
		assertEquals("2", text(activity, R.id.type3_3g_count));
	}
}
