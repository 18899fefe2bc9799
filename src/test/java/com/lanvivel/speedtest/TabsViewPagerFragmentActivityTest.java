/*
 * Checks the path from SplashActivity to TabsViewPagerFragmentActivity and what the tabs do when
 * they start. The tests cover linking the tabs and the pager, loading settings files from
 * ReplacementServer behind a loading box, and showing a notice when loading fails. They also cover
 * offering an update when the server reports a newer version, the permission prompts and the About
 * screen. Activities are built with Robolectric, and waitFor turns the main looper while
 * background loads run. Results are read from the dialogs the shadow has recorded as shown. The
 * after-hook stops the server and resets its latest version, so each test starts from the same
 * server state.
 */
package com.lanvivel.speedtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.speedtest.dialog.ConfirmDialog;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import replacement.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class TabsViewPagerFragmentActivityTest {

	@After
	public void stopServer() {
		ReplacementServer.stop();
		// Resets the version that the update tests raise to 9.0.0.
		ReplacementServer.setLatestVersion("2.2.13");
	}

	@Test
	public void theLauncherReachesTheTabsAndTabsFollowThePager() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
		Intent[] next = new Intent[1];
		// The holder array lets the lambda keep the intent, and the first clause prevents a second
		// call, which would take the next entry from the started-activity queue and return null.
		waitFor(() -> next[0] != null || (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
		assertEquals(TabsViewPagerFragmentActivity.class.getName(), next[0].getComponent().getClassName());
		// The splash finishes itself once it starts the tabs.
		assertTrue(splash.isFinishing());

		TabsViewPagerFragmentActivity tabs = Robolectric.buildActivity(TabsViewPagerFragmentActivity.class, next[0])
				.setup().get();
		TabHost host = tabs.findViewById(android.R.id.tabhost);
		ViewPager pager = tabs.findViewById(R.id.viewpager);
		// There are three tabs; selecting a tab moves the pager, and paging selects the matching
		// tab.
		assertEquals(3, host.getTabWidget().getTabCount());
		host.setCurrentTab(2);
		assertEquals(2, pager.getCurrentItem());
		pager.setCurrentItem(1);
		assertEquals(1, host.getCurrentTab());
	}

	@Test
	public void aSplashPausedAndResumedOpensTheTabsOnce() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		// Paused and resumed before it starts the tabs, the splash must still start them exactly
		// once.
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().pause().resume().get();
		Intent[] next = new Intent[1];
		waitFor(() -> next[0] != null || (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
		assertEquals(TabsViewPagerFragmentActivity.class.getName(), next[0].getComponent().getClassName());
		// Half a second more with no further started activity shows there was no second start.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void resumeShowsTheLoadingBoxWhileTheResultAndHistoryFilesFillTheSettings() throws Exception {
		ReplacementServer.start();
		AppSettings config = ((SpeedTestApplication) RuntimeEnvironment.getApplication()).getConfig();
		Robolectric.buildActivity(TabsViewPagerFragmentActivity.class).setup();

		// Waits until both loads have filled the config and no loading box is still showing.
		waitFor(() -> config.resultEnabled && config.historyEnabled && findShown(ProgressDialog.class) == null);
		String loading = RuntimeEnvironment.getApplication().getString(R.string.notice_loading);
		boolean loadingShown = false;
		// The shadow keeps every dialog ever shown, so the loading box is found even after it has
		// closed.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			loadingShown |= dialog instanceof ProgressDialog
					&& loading.equals(String.valueOf(shadowOf((ProgressDialog) dialog).getMessage()));
		}
		assertTrue(loadingShown);
		// the Wi-Fi kind of the tree holds its own lists
		assertFalse(((AppSettings.MobileLineKind) AppSettings.NamedItem.findByName(config.mobileLineKinds, "6")).wifiKinds.isEmpty());
		assertFalse(config.options.isEmpty());
	}

	@Test
	public void aFailedLoadShowsTheDownloadFailedNotice() throws Exception {
		// Binds the port ReplacementServer would use and answers every path with status 500 and no
		// body (length -1).
		HttpServer failing = HttpServer.create(new InetSocketAddress(ReplacementServer.HOST, ReplacementServer.HTTP_PORT), 0);
		failing.createContext("/", exchange -> {
			exchange.sendResponseHeaders(500, -1);
			exchange.close();
		});
		failing.start();
		try {
			Robolectric.buildActivity(TabsViewPagerFragmentActivity.class).setup();
			String failed = RuntimeEnvironment.getApplication().getString(R.string.notice_download_failed);
			waitFor(() -> {
				for (Dialog dialog : ShadowDialog.getShownDialogs()) {
					if (dialog.isShowing() && dialog instanceof AlertDialog
							&& failed.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))) {
						return true;
					}
				}
				return false;
			});
		} finally {
			// stop(0) frees the port at once for later tests.
			failing.stop(0);
		}
	}

	@Test
	public void aNewerVersionOffersTheStoreLink() throws Exception {
		// 9.0.0 is above the app's own version, so the check offers an update.
		ReplacementServer.setLatestVersion("9.0.0");
		ReplacementServer.start();
		TabsViewPagerFragmentActivity tabs = Robolectric.buildActivity(TabsViewPagerFragmentActivity.class).setup().get();
		AlertDialog[] update = new AlertDialog[1];
		waitFor(() -> {
			for (Dialog dialog : ShadowDialog.getShownDialogs()) {
				if (dialog.isShowing() && dialog instanceof AlertDialog
						&& "アップデートのお知らせ".equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))) {
					update[0] = (AlertDialog) dialog;
				}
			}
			return update[0] != null;
		});
		// The negative button opens the store page with ACTION_VIEW and closes the tabs.
		update[0].getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent store = shadowOf(tabs).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("https://store.example/apps/details?id=com.lanvivel.speedtest", store.getDataString());
		assertTrue(tabs.isFinishing());
	}

	@Test
	public void tabsClosedDuringTheVersionCheckShowNoUpdateDialog() throws Exception {
		ReplacementServer.setLatestVersion("9.0.0");
		ReplacementServer.start();
		ActivityController<TabsViewPagerFragmentActivity> controller =
				Robolectric.buildActivity(TabsViewPagerFragmentActivity.class).create();
		// Only create runs; the check task is taken by reflection before destroy, so the test can
		// wait for it to finish afterwards.
		AsyncTask<?, ?, ?> check = ReflectionHelpers.getField(controller.get(), "checkTask");
		controller.destroy();
		// After the task has finished, no update dialog may have been shown.
		waitFor(() -> check.getStatus() == AsyncTask.Status.FINISHED);
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertFalse(dialog instanceof AlertDialog
					&& "アップデートのお知らせ".equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle())));
		}
	}

	@Test
	public void grantingThePromptsEndsInTheStartingDialog() throws Exception {
		TabsViewPagerFragmentActivity tabs = Robolectric.buildActivity(TabsViewPagerFragmentActivity.class).setup().get();
		String message = tabs.getString(R.string.permissions_dialog_message);
		AlertDialog firstRun = null;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof AlertDialog && message.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))) {
				firstRun = (AlertDialog) dialog;
			}
		}
		firstRun.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The first prompt uses request code 100 and the second 200, and they are granted in that
		// order.
		grantLastRequest(tabs, 100);
		grantLastRequest(tabs, 200);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(tabs.getSupportFragmentManager().findFragmentByTag("StartingDialog") instanceof ConfirmDialog);
		// it blurs the tabs behind it
		ConfirmDialog starting = (ConfirmDialog) tabs.getSupportFragmentManager().findFragmentByTag("StartingDialog");
		// The dialog's window carries FLAG_BLUR_BEHIND.
		assertTrue((starting.getDialog().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_BLUR_BEHIND) != 0);
	}

	@Test
	public void theAboutButtonOpensTheAboutScreenAndBackReturnsToTheTabs() {
		ActivityController<TabsViewPagerFragmentActivity> tabsController =
				Robolectric.buildActivity(TabsViewPagerFragmentActivity.class).setup();
		TabsViewPagerFragmentActivity tabs = tabsController.get();
		shadowOf(Looper.getMainLooper()).idle();
		tabs.findViewById(R.id.measureAboutButton).performClick();
		Intent next = shadowOf(tabs).getNextStartedActivity();
		assertEquals(AboutActivity.class.getName(), next.getComponent().getClassName());
		// the system pauses the tabs, shows About over them, then stops the tabs
		tabsController.pause();
		ActivityController<AboutActivity> aboutController = Robolectric.buildActivity(AboutActivity.class, next).setup();
		tabsController.stop();
		AboutActivity about = aboutController.get();
		assertEquals("スピードテスト", ((TextView) about.findViewById(R.id.about_app_name)).getText().toString());
		assertEquals("バージョン 2.2.13", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
		// Back closes About and brings the tabs back
		aboutController.pause();
		// The tabs are resumed before About is stopped and destroyed, the order used when a
		// covering activity finishes.
		tabsController.restart().start().resume();
		aboutController.stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(tabs.findViewById(R.id.viewpager).isShown());
	}

	/** Answers the last permission prompt as the system does when the user allows it. */
	private static void grantLastRequest(TabsViewPagerFragmentActivity tabs, int requestCode) {
		ShadowActivity.PermissionsRequest request = shadowOf(tabs).getLastRequestedPermission();
		assertEquals(requestCode, request.requestCode);
		// The permissions are granted on the application before the callback runs, so checks made
		// inside it see them.
		shadowOf(tabs.getApplication()).grantPermissions(request.requestedPermissions);
		// A new int array is all zeros, and 0 is PackageManager.PERMISSION_GRANTED, so every
		// permission reads as allowed.
		int[] results = new int[request.requestedPermissions.length];
		tabs.onRequestPermissionsResult(requestCode, request.requestedPermissions, results);
	}

	private static Dialog findShown(Class<? extends Dialog> type) {
		// Returns the last showing dialog of the given type, or null if none is showing.
		Dialog found = null;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && type.isInstance(dialog)) {
				found = dialog;
			}
		}
		return found;
	}

	/** Runs the UI thread while the background loads go on, until the condition holds (at most 15 s). */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Runs at most 300 rounds of 50 ms looper time plus a 50 ms sleep; the final assert fails
		// the test if the condition still does not hold.
		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
		assertTrue(condition.getAsBoolean());
	}
}
