/*
 * Robolectric tests of the measurement history list and its map. Rows are inserted straight
 * through MeasureHistoryDao, HistoryFragment is hosted in a plain FragmentActivity, and the main
 * looper is idled after each step, so list and map views are laid out before they are read. The
 * list tests check sorting, the zero-padded count, and edit-mode deletion behind a confirmation
 * dialog. The banner test loads its data from ReplacementServer. The map tests drive
 * HistoryMapActivity through its markers, zoom, locate, preview and close buttons, and check that
 * recreation shows the markers again.
 */
package app.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.lanvivel.speedtest.AppSettings;
import com.lanvivel.speedtest.BannerParser;
import com.lanvivel.speedtest.HistoryMapActivity;
import com.lanvivel.speedtest.R;
import com.lanvivel.speedtest.SpeedTestApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import replacement.ReplacementServer;

/** History tab (HistoryFragment in a plain FragmentActivity) and the history map. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTabTest {

	/**
	 * Only the line type, date, speeds and position vary; every other field is fixed, so all rows
	 * share one address and the same provider fields. Download and upload are passed as raw values
	 * that the list shows divided by a million with two decimals, so 10000000 appears as 10.00.
	 */
	static MeasureRecord record(String lineType, String date, int down, int up, String lat, String lon) {
		return new MeasureRecord(lineType, date, down, up, -80, 0, 25, "", lat, lon, "東京都千代田区丸の内", lat, lon, "", "", "35.6", "139.7",
				"2", "", 99, 99, 0, 3, "光回線", "フレッツ光", "NTT東日本", "プロバイダA");
	}

	static void insert(MeasureRecord... records) {
		// Each call opens a DAO on the Robolectric application, so the rows are in the database
		// that the fragment and the map activity read later.
		MeasureHistoryDao dao = new MeasureHistoryDao(RuntimeEnvironment.getApplication());
		for (MeasureRecord record : records) {
			dao.insertMeasureHistory(record);
		}
	}

	/** Runs the main thread's pending work, a frame's layout included. */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	private static FragmentActivity host(HistoryFragment fragment) {
		// setup runs create, start and resume, so the fragment added next goes straight to the
		// resumed state.
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// commitNow attaches the fragment before returning, and the idle that follows lets its
		// list lay out.
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		idle();
		return activity;
	}

	/** The rows as shown: download text of each laid-out row, top to bottom. */
	private static List<String> shownDownloads(FragmentActivity activity) {
		ListView list = activity.findViewById(R.id.history_list);
		// Idling first makes a change just caused by a click visible in the layout. Only laid-out
		// rows are children of the list, which covers these short lists.
		idle();
		List<String> shown = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			// The txt_title view of each row holds its download speed, used here as the row's
			// identity.
			shown.add(((TextView) list.getChildAt(i).findViewById(R.id.txt_title)).getText().toString());
		}
		return shown;
	}

	private static String text(FragmentActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void listIsSortedByDateDownloadAndUploadWithItsCount() {
		// The rows are inserted out of date order with distinct speeds, so each sort key gives a
		// different order. Newest first, the downloads read 20, 30, 10.
		insert(record("2", "2024/01/01 10:00:00", 10000000, 5000000, "35.1", "139.1"),
				record("8", "2024/02/01 10:00:00", 30000000, 1000000, "35.2", "139.2"),
				record("6", "2024/03/01 10:00:00", 20000000, 9000000, "35.3", "139.3"));
		FragmentActivity activity = host(new HistoryFragment());

		assertEquals("(003件)", text(activity, R.id.history_list_count));
		assertEquals("日付▼", text(activity, R.id.sort01_head));
		assertEquals(Arrays.asList("20.00", "30.00", "10.00"), shownDownloads(activity));

		// The first tap on the download header sorts ascending, marked with an up triangle; a
		// second tap flips it to descending.
		activity.findViewById(R.id.history_sort02).performClick();
		assertEquals("下り▲", text(activity, R.id.sort02_head));
		assertEquals(Arrays.asList("10.00", "20.00", "30.00"), shownDownloads(activity));
		activity.findViewById(R.id.history_sort02).performClick();
		assertEquals("下り▼", text(activity, R.id.sort02_head));
		assertEquals(Arrays.asList("30.00", "20.00", "10.00"), shownDownloads(activity));

		// Uploads are 5, 1 and 9 for the rows showing 10, 30 and 20. The result 30, 10, 20 is
		// ascending upload, so a newly chosen column starts ascending.
		activity.findViewById(R.id.history_sort03).performClick();
		assertEquals(Arrays.asList("30.00", "10.00", "20.00"), shownDownloads(activity));

		// Returning to the date column also starts ascending, oldest first, although date was
		// descending at first.
		activity.findViewById(R.id.history_sort01).performClick();
		assertEquals("日付▲", text(activity, R.id.sort01_head));
		assertEquals(Arrays.asList("10.00", "30.00", "20.00"), shownDownloads(activity));
	}

	@Test
	public void editModeDeletesTheCheckedRowsOnlyAfterConfirmation() {
		insert(record("2", "2024/01/01 10:00:00", 10000000, 5000000, "35.1", "139.1"),
				record("8", "2024/02/01 10:00:00", 30000000, 1000000, "35.2", "139.2"),
				record("6", "2024/03/01 10:00:00", 20000000, 9000000, "35.3", "139.3"));
		FragmentActivity activity = host(new HistoryFragment());
		ListView list = activity.findViewById(R.id.history_list);

		// Edit mode replaces the detail header with the edit header that holds the select-all and
		// delete buttons.
		activity.findViewById(R.id.history_btn_editmode).performClick();
		idle();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.history_header_edit).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.history_header_detail).getVisibility());
		// check the newest row (20.00) and ask to delete: Cancel keeps it, OK deletes it
		list.getChildAt(0).findViewById(R.id.check_select).performClick();
		activity.findViewById(R.id.btn_delcheck).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		// A fresh DAO counts the rows in the database, so the check does not depend on what the
		// list shows.
		assertEquals(3, new MeasureHistoryDao(activity).getCountMeasureHistory());
		activity.findViewById(R.id.btn_delcheck).performClick();
		// The second delete request relies on the check mark that survived the cancelled dialog;
		// confirming removes the row showing 20.00.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("(002件)", text(activity, R.id.history_list_count));
		assertEquals(Arrays.asList("30.00", "10.00"), shownDownloads(activity));
		// After a confirmed delete the fragment leaves edit mode and shows the detail header
		// again.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.history_header_detail).getVisibility());

		// select all checks every row; delete then empties the list
		activity.findViewById(R.id.history_btn_editmode).performClick();
		activity.findViewById(R.id.btn_allchecked).performClick();
		idle();
		// Only laid-out rows are checked here, which with two rows means every row.
		for (int i = 0; i < list.getChildCount(); i++) {
			assertTrue(((CheckBox) list.getChildAt(i).findViewById(R.id.check_select)).isChecked());
		}
		activity.findViewById(R.id.btn_delcheck).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The count keeps its three-digit padding at zero.
		assertEquals("(000件)", text(activity, R.id.history_list_count));
		assertEquals(0, new MeasureHistoryDao(activity).getCountMeasureHistory());
	}

	@Test
	public void bannerButtonOpensItsLink() throws Exception {
		// The replacement server answers the banner download below and is stopped in finally even
		// when loading throws.
		ReplacementServer.start();
		try {
			// the banner file as the measure tab loads it
			SpeedTestApplication app = (SpeedTestApplication) RuntimeEnvironment.getApplication();
			AppSettings config = app.getConfig();
			// The loader gets the app server URL plus the key string, the file path, a
			// BannerParser and the banner list of the app config, which the hosted fragment reads
			// afterwards.
			XmlFileLoader task = new XmlFileLoader(config, app.getServerUrl() + app.getString(R.string.auto_measure_run_key),
					app.getFileStreamPath(app.getString(R.string.last_measure_data_filename)), new BannerParser(), config.banners);
			// The download runs on a worker thread that is joined, so the banner data is complete
			// before the fragment is hosted.
			Thread load = new Thread(() -> task.load(task.download()));
			load.start();
			load.join();
		} finally {
			ReplacementServer.stop();
		}
		FragmentActivity activity = host(new HistoryFragment());
		ImageButton banner = activity.findViewById(R.id.ButtonMain);
		// A non-null bitmap shows that the banner image was decoded and set on the button.
		assertNotNull(((BitmapDrawable) banner.getDrawable()).getBitmap());

		banner.performClick();
		// Robolectric records started activities instead of launching them, so the intent the
		// click produced can be inspected.
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("http://measure.example/ranking/", opened.getDataString());
	}

	@Test
	public void rowOpensTheMapWithThatRecordChosen() {
		// The newer record has empty coordinates. Because the list is newest first, the older
		// record with a position sits at index 1.
		insert(record("2", "2024/01/01 10:00:00", 10000000, 5000000, "35.1", "139.1"),
				record("8", "2024/02/01 10:00:00", 30000000, 1000000, "", ""));
		FragmentActivity activity = host(new HistoryFragment());
		ListView list = activity.findViewById(R.id.history_list);
		// The adapter item supplies the id the map intent must carry.
		MeasureRecord older = (MeasureRecord) list.getAdapter().getItem(1);

		list.getChildAt(1).performClick();
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(HistoryMapActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(0, opened.getIntExtra("key_show_type", -1));
		assertEquals(older.getId(), opened.getIntExtra("recordid_key", -1));
		// Opening the map from a row also sets the selected flag in the app settings.
		assertTrue(((SpeedTestApplication) activity.getApplication()).getSettings().selectedFlag);
	}

	private static List<Marker> shownMarkers(HistoryMapActivity activity) {
		idle();
		// Markers are found as child views of the map fragment's view whose tag is a Marker.
		ViewGroup mapView = (ViewGroup) activity.getSupportFragmentManager().findFragmentById(R.id.historymap_fragment_map).getView();
		List<Marker> markers = new ArrayList<>();
		for (int i = 0; i < mapView.getChildCount(); i++) {
			if (mapView.getChildAt(i).getTag() instanceof Marker) {
				markers.add((Marker) mapView.getChildAt(i).getTag());
			}
		}
		return markers;
	}

	@Test
	public void mapShowsMarkersAndTheChosenRecordAndItsButtonsWork() {
		insert(record("2", "2024/01/01 10:00:00", 10000000, 5000000, "35.1", "139.1"),
				record("6", "2024/03/01 12:34:56", 20000000, 9000000, "35.3", "139.3"),
				record("8", "2024/02/01 10:00:00", 30000000, 1000000, "35.2", "139.2"));
		// the chosen record is rated 3 stars, the LTE one 1 star
		new MeasureHistoryDao(RuntimeEnvironment.getApplication()).updateSatisfactionStar(1, "2024/01/01 10:00:00");
		// Judging by the details asserted below, the list comes back newest first: index 0 is the
		// line type 6 record and index 2 the line type 2 one.
		List<MeasureRecord> all = new MeasureHistoryDao(RuntimeEnvironment.getApplication()).getAllMeasureHistory();
		MeasureRecord wifi = all.get(0);
		MeasureRecord lte = all.get(2);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HistoryMapActivity.class)
				.putExtra("key_show_type", 0).putExtra("recordid_key", wifi.getId());
		HistoryMapActivity activity = Robolectric.buildActivity(HistoryMapActivity.class, intent).setup().get();
		idle();
		// getMapAsync hands the map to a callback. The one-element array lets the lambda pass it
		// out, and the idle runs the callback.
		GoogleMap[] map = new GoogleMap[1];
		((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.historymap_fragment_map)).getMapAsync(m -> map[0] = m);
		idle();

		// every record is a marker; the chosen one has its info window open and the camera on it
		List<Marker> markers = shownMarkers(activity);
		assertEquals(3, markers.size());
		for (Marker marker : markers) {
			// The snippet holds the record id, so only the chosen record's marker may have its
			// info window open.
			assertEquals(marker.getSnippet().equals(String.valueOf(wifi.getId())), marker.isInfoWindowShown());
		}
		// The camera starts on the chosen record's latitude of 35.3 at zoom 15.5.
		assertEquals(35.3, map[0].getCameraPosition().target.latitude, 1e-9);
		assertEquals(15.5f, map[0].getCameraPosition().zoom, 0f);
		// the chosen record's details
		assertEquals("Wi-Fi", text(activity, R.id.historymap_text_service_name));
		assertEquals("2024年03月01日(金) 12:34:56", text(activity, R.id.historymap_text_datetime));
		assertEquals("東京都千代田区丸の内", text(activity, R.id.historymap_text_address));
		assertEquals("9.00", text(activity, R.id.historymap_text_result_up));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.historymap_layout_wifi_info).getVisibility());
		assertEquals("自宅・職場", text(activity, R.id.historymap_text_wifi_track));
		assertEquals("NTT東日本", text(activity, R.id.historymap_text_connect_carrier));
		// Three filled stars followed by two empty ones.
		assertEquals(Arrays.asList(true, true, true, false, false), stars(activity));

		// tapping another marker shows that record
		ViewGroup mapView = (ViewGroup) activity.getSupportFragmentManager().findFragmentById(R.id.historymap_fragment_map).getView();
		for (int i = 0; i < mapView.getChildCount(); i++) {
			Object tag = mapView.getChildAt(i).getTag();
			if (tag instanceof Marker && ((Marker) tag).getSnippet().equals(String.valueOf(lte.getId()))) {
				mapView.getChildAt(i).performClick();
				break;
			}
		}
		assertEquals("LTE", text(activity, R.id.historymap_text_service_name));
		assertEquals(Arrays.asList(true, false, false, false, false), stars(activity));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.historymap_layout_wifi_details).getVisibility());

		// zoom in and out; below zoom 9 only the chosen record's marker stays
		activity.findViewById(R.id.zoom_in).performClick();
		assertEquals(16.5f, map[0].getCameraPosition().zoom, 0f);
		for (int i = 0; i < 8; i++) {
			activity.findViewById(R.id.zoom_out).performClick();
		}
		assertEquals(8.5f, map[0].getCameraPosition().zoom, 0f);
		markers = shownMarkers(activity);
		// Below zoom 9 only the chosen record's marker remains, even though the LTE record was the
		// one shown last.
		assertEquals(1, markers.size());
		assertEquals(String.valueOf(wifi.getId()), markers.get(0).getSnippet());

		// locate moves the camera to the GPS position
		Location here = new Location("gps");
		here.setLatitude(34.7);
		here.setLongitude(135.5);
		((SpeedTestApplication) activity.getApplication()).getSettings().updateLocation(here);
		activity.findViewById(R.id.button_map_locate).performClick();
		assertEquals(34.7, map[0].getCameraPosition().target.latitude, 1e-9);
		assertEquals(135.5, map[0].getCameraPosition().target.longitude, 1e-9);

		// preview / detail toggle
		activity.findViewById(R.id.historymap_img_show).performClick();
		assertEquals(View.GONE, activity.findViewById(R.id.historymap_view_rec_prev).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.historymap_view_preview).getVisibility());
		activity.findViewById(R.id.historymap_view_preview).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.historymap_view_rec_prev).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.historymap_view_preview).getVisibility());

		// close
		activity.findViewById(R.id.historymap_btn_grd_toolbar_button).performClick();
		assertTrue(activity.isFinishing());
		// Closing finishes the activity with result code 0, which is RESULT_CANCELED.
		assertEquals(0, shadowOf(activity).getResultCode());
	}

	@Test
	public void recreatedMapShowsTheMarkersAgain() {
		insert(record("2", "2024/01/01 10:00:00", 10000000, 5000000, "35.1", "139.1"),
				record("6", "2024/03/01 12:34:56", 20000000, 9000000, "35.3", "139.3"),
				record("8", "2024/02/01 10:00:00", 30000000, 1000000, "35.2", "139.2"));
		MeasureRecord chosen = (MeasureRecord) new MeasureHistoryDao(RuntimeEnvironment.getApplication()).getAllMeasureHistory().get(0);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HistoryMapActivity.class)
				.putExtra("key_show_type", 0).putExtra("recordid_key", chosen.getId());
		// setup brings the activity to the resumed state; recreate destroys it and builds a new
		// instance, which get then returns.
		ActivityController<HistoryMapActivity> controller = Robolectric.buildActivity(HistoryMapActivity.class, intent).setup();
		idle();
		controller.recreate();
		HistoryMapActivity activity = controller.get();
		idle();

		// the chosen record's marker with its info window; zooming in to 9 shows every marker
		List<Marker> markers = shownMarkers(activity);
		// After recreation the camera is below zoom 9, so only the chosen marker is present, and
		// it has its info window open.
		assertEquals(1, markers.size());
		assertEquals(String.valueOf(chosen.getId()), markers.get(0).getSnippet());
		assertTrue(markers.get(0).isInfoWindowShown());
		GoogleMap[] map = new GoogleMap[1];
		((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.historymap_fragment_map)).getMapAsync(m -> map[0] = m);
		idle();
		// Steps in one level at a time until zoom reaches 9.0, where every record gets a marker
		// again.
		while (map[0].getCameraPosition().zoom < 9.0f) {
			activity.findViewById(R.id.zoom_in).performClick();
		}
		assertEquals(3, shownMarkers(activity).size());
	}

	/** The detail panel's stars, true where filled. */
	private static List<Boolean> stars(HistoryMapActivity activity) {
		int[] ids = { R.id.history_map_img_star1, R.id.history_map_img_star2, R.id.history_map_img_star3, R.id.history_map_img_star4,
				R.id.history_map_img_star5 };
		List<Boolean> filled = new ArrayList<>();
		for (int id : ids) {
			// A star counts as filled when its drawable was created from the filled-star resource.
			filled.add(shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId() == R.drawable.grd_img_evaluation_sta);
		}
		return filled;
	}

	/**
	 * Same lookup as the fragment helper, for the map activity.
	 */
	private static String text(HistoryMapActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
