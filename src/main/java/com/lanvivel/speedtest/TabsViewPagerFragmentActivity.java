/*
 * Runs the app's main screen: a TabHost with three tabs kept in step with a ViewPager over three
 * fragments, plus the startup work around them. onCreate builds the tabs, then the pager, then
 * XmlFileLoader instances for result and history data. A LoadTask downloads and loads those two in
 * order on every resume, and a version loader's CheckTask ends by showing an update dialog when
 * the config flag is "1". Permission handling chains runtime requests (codes 100, 200) and returns
 * from the settings screen (400, 500, 600) until location and phone-state permissions are both
 * held, then shows the starting dialog. Along the way, dialogs either close the activity or open
 * the app's settings screen.
 */
package com.lanvivel.speedtest;

import model.UpdateInfo;
import app.history.NoticeDialog;
import app.history.XmlFileLoader;
import app.history.BackgroundTask;
import app.history.BaseActivity;
import app.history.BaseFragment;
import app.history.VersionParser;
import app.history.HistoryFragment;
import app.history.RankingFragment;
import app.speedtest.dialog.ConfirmDialog;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.View;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabContentFactory;
import android.widget.TabHost.TabSpec;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class TabsViewPagerFragmentActivity extends BaseActivity implements OnTabChangeListener,
		ViewPager.OnPageChangeListener {

	private TabHost tabHost;
	/**
	 * Keyed by tab tag ("Tab1" to "Tab3") and filled once by setupTabs, with each entry holding
	 * the saved-state bundle given to onCreate.
	 */
	private HashMap tabInfos = new HashMap();
	private ViewPager viewPager;
	/**
	 * Set true on destroy and when state is saved with a persistable bundle, and false on resume
	 * and restore; showStartingDialog passes it to the dialog's setLocked.
	 */
	private boolean stopped = false;

	private ConfirmDialog startingDialog;
	/**
	 * Order must match tab order, and index 0 must stay the SpeedTestFragment because
	 * showStartingDialog casts that element; the adapter, both listeners and LoadTask all read
	 * this list.
	 */
	private List fragments = new Vector();
	private LoadTask loadTask; // バックグランド処理
	private boolean tabsLoaded = false;

	private XmlFileLoader versionFile;
	private XmlFileLoader resultFile;
	private XmlFileLoader historyFile;
	/**
	 * Starts as the array from missingPermissions and is replaced by a phone-state-only array
	 * whenever the code 200 request is made.
	 */
	private String[] permissions;
	private CheckTask checkTask;

	private class TabInfo {
		private String tag;
		private Class clazz;
		private Bundle args;

		TabInfo(String tag, Class clazz, Bundle args) {
			this.tag = tag;
			this.clazz = clazz;
			this.args = args;
		}
	}

	/**
	 * TabHost needs content for every tab, but the ViewPager shows the real pages, so each tab
	 * gets an empty zero-size view.
	 */
	class DummyTabFactory implements TabContentFactory {
		private final Context context;

		public DummyTabFactory(Context c) {
			context = c;
		}

		@Override
		public View createTabContent(String tag) {
			View view = new View(context);
			view.setMinimumWidth(0);
			view.setMinimumHeight(0);
			return (view);
		}
	}

	/**
	 * Reads the shared fragments list directly, so the page count is whatever setupPager added
	 * (three).
	 */
	private class TabPagerAdapter extends FragmentPagerAdapter {

		public TabPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return (Fragment) fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
	}

	/**
	 * Casts each element to BaseFragment and calls onPagesPaused on every page in list order.
	 */
	public void pauseFragments() {
		List<BaseFragment> fragments = TabsViewPagerFragmentActivity.this.fragments;
		int index = 0;
		int count = fragments.size();
		while (index < count) {
			fragments.get(index).onPagesPaused();
			++index;
		}
	}

	/**
	 * Clears every tab's background before highlighting the current one, so exactly one tab shows
	 * the selected color.
	 */
	@Override
	public void onTabChanged(String tag) {
		for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
			tabHost.getTabWidget().getChildAt(i).setBackgroundResource(R.color.tab_unselected);
		}

		tabHost.getTabWidget().getChildAt(tabHost.getCurrentTab())
				.setBackgroundResource(R.color.tab_selected);
		// ビューページャーの操作
		int pos = this.tabHost.getCurrentTab();
		// The null check matters because onCreate restores the saved tab, which fires this
		// listener, before setupPager has created the pager.
		if (viewPager != null) viewPager.setCurrentItem(pos);

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Read back in onCreate through setCurrentTabByTag.
		outState.putString("tab", tabHost.getCurrentTabTag());
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
		super.onSaveInstanceState(outState, outPersistentState);
		stopped = true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Checks location first, then phone state; only when both are held does control fall
		// through to showStartingDialog at the end.
		if (requestCode == 400) {
			if (!PermissionUtil.hasLocationPermission(this)) {
				// 再許可チェック
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					// When a rationale may still be shown the user can be asked again, so the
					// rationale dialog appears; otherwise the settings dialog is offered under
					// code 500.
					if (shouldShowRequestPermissionRationale(Manifest.permission.
							ACCESS_FINE_LOCATION)) {
						showRationaleDialog(getString(R.string.permission_location_rationale));
					} else {
						// "今後もこの機能を使わない"場合
						showPermissionDialog(getString(R.string.permission_location),
								500);
					}
				}
				return;
			} else {
				// 位置情報の許可
				if (!PermissionUtil.hasPhoneStatePermission(this)) {
					// 再許可チェック
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						if (shouldShowRequestPermissionRationale(Manifest.permission.
								READ_PHONE_STATE)) {
							showRationaleDialog(getString(
									R.string.permission_phone_rationale));
						} else {
							// "今後もこの機能を使わない"場合
							showPermissionDialog(getString(R.string.permission_phone_state),
									600);
						}
					}
					return;
				}
			}
		} else if (requestCode == 500) {
			// Back from the settings screen opened for location: once location is granted, phone
			// state is requested at runtime under code 200, and that answer arrives in
			// onRequestPermissionsResult.
			if (PermissionUtil.hasLocationPermission(this)) {
				PermissionUtil.requestPermissions(this, permissions =
						new String[]{Manifest.permission.READ_PHONE_STATE},
						200);
				return;
			}
			// 今回は無い場合がある
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
				return;
			}
			if (!shouldShowRequestPermissionRationale(Manifest.permission.
					ACCESS_FINE_LOCATION)) {
				// "今後もこの機能を使わない"場合
				showPermissionDialog(getString(R.string.permission_location),
						500);
				return;
			} else {
				showRationaleDialog(getString(R.string.permission_location_rationale));
				return;
			}

		} else if (requestCode == 600) {
			// Back from the settings screen opened for phone state: location is rechecked first,
			// and only with both permissions held does control reach showStartingDialog.
			if (!PermissionUtil.hasLocationPermission(this)) {
				// 再許可チェック
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					if (shouldShowRequestPermissionRationale(Manifest.permission.
							ACCESS_FINE_LOCATION)) {
						showRationaleDialog(getString(R.string.permission_location_rationale));
					} else {
						// "今後もこの機能を使わない"場合
						showPermissionDialog(getString(R.string.permission_location),
								500);
					}
				}
				return;
			} else {
				// 位置情報の許可
				if (!PermissionUtil.hasPhoneStatePermission(this)) {
					// 今回は無い場合がある
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
						return;
					}
					if (!shouldShowRequestPermissionRationale(Manifest.permission.
							READ_PHONE_STATE)) {
						// "今後もこの機能を使わない"場合
						showPermissionDialog(getString(R.string.permission_phone_state),
								600);
						return;
					} else {
						showRationaleDialog(getString(R.string.permission_phone_rationale));
						return;
					}
				}
			}

		} else {
			return;
		}
		// Reached only from codes 400 and 600 with both permissions held; code 500 always returns
		// before this.
		showStartingDialog();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(android.R.style.Theme_Light);

		// Window features must be requested before setContentView, so this order is required.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_tabs);

		// Tabs are built before the saved tab is restored and before the pager exists, which is
		// why onTabChanged guards against a null pager.
		setupTabs(savedInstanceState);

		if (savedInstanceState != null) {
			tabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
		}
		// Indexes 0 to 2 match the three tabs added by setupTabs; another tab count would need
		// this bound changed.
		for (int i = 0; i < 3; i++) {
			tabHost.getTabWidget().getChildAt(i)
					.setBackgroundResource(i == 0 ? R.color.tab_selected : R.color.tab_unselected);
		}

		// ViewPager とアダプタの生成
		setupPager();

		startBackgroundLoad();

		SpeedTestApplication app = (SpeedTestApplication) getApplication();
		final AppSettings config = app.getConfig();
		app.getSettings();
		String name = app.getServerUrl() + app.getString(R.string.agent_result);
		// The result loader overrides buildUrl to fill its URL template with three fixed arguments
		// and keeps its enabled flag in the shared config object; the history loader below keeps
		// the base URL building.
		resultFile = new XmlFileLoader(config, name,
				app.getFileStreamPath(app.getString(R.string.file_result_cache)),
				new MobileLineKindParser(), config.resultVersion) {
			@Override
			protected String buildUrl() {
				return String.format(urlTemplate, "0000-00-00", "00:00:00", "1");
			}

			@Override
			protected boolean isEnabled() {
				return config.resultEnabled;
			}

			@Override
			protected void setEnabled(boolean enabled) {
				config.resultEnabled = enabled;
			}
		};
		name = app.getServerUrl() + app.getString(R.string.agent_history);
		historyFile = new XmlFileLoader(config, name,
				app.getFileStreamPath(app.getString(R.string.file_history_cache)),
				new ProviderParser(), config.historyVersion) {
			@Override
			protected boolean isEnabled() {
				return config.historyEnabled;
			}

			@Override
			protected void setEnabled(boolean enabled) {
				config.historyEnabled = enabled;
			}
		};
		permissions = PermissionUtil.missingPermissions(this);

		// 位置情報の許可
		// 端末情報の許可
		if (permissions.length == 0 && PermissionUtil.hasPhoneStatePermission(this)) {
			showStartingDialog();
		} else {
			showFirstRunDialog();
		}
		// The version check runs whatever the permission state is.
		startUpdateCheck();
	}

	@Override
	protected void onDestroy() {
		// Both background tasks are cancelled so neither calls back into a destroyed activity.
		stopped = true;
		cancelLoadTask();
		if (checkTask != null) {
			checkTask.cancel(true);
		}
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Paired with onResume creating a new LoadTask, so the data is reloaded after every pause.
		cancelLoadTask();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[],
	                                       int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			// Answer to the phone-state request: granted opens the starting dialog, otherwise
			// either the rationale dialog or the settings dialog under code 600.
			case 200: {
				if (PermissionUtil.hasPhoneStatePermission(this)) {
					showStartingDialog();
					return;
				}
				// 今回は無い場合がある
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
					return;
				}
				if (!shouldShowRequestPermissionRationale(Manifest.permission.
						READ_PHONE_STATE)) {
					// "今後もこの機能を使わない"場合
					showPermissionDialog(getString(R.string.permission_phone_state),
							600);
					return;
				} else {
					showRationaleDialog(getString(R.string.permission_phone_rationale));
					return;
				}
			}
			// Answer to the first request built from missingPermissions; the field is written
			// through this. because the parameter has the same name.
			case 100: {
				if (PermissionUtil.hasLocationPermission(this)) {
					// 位置情報の許可
					PermissionUtil.requestPermissions(this, this.permissions
									= new String[]{Manifest.permission.READ_PHONE_STATE},
							200);
					return;
				} else {
					// 今回は無い場合がある
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
						return;
					}
					if (!shouldShowRequestPermissionRationale(Manifest.permission.
							ACCESS_FINE_LOCATION)) {
						// "今後もこの機能を使わない"場合
						showPermissionDialog(getString(R.string.permission_location),
								500);
					} else {
						showRationaleDialog(getString(R.string.permission_location_rationale));
					}
				}
				return;
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		stopped = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		stopped = false;

		handleAppResume();

		// Notice 10 is shown on each resume unless the activity is already finishing.
		if (!isFinishing()) NoticeDialog.showNotice(getSupportFragmentManager(), 10);

		// A new task is made on each resume to match cancelLoadTask in onPause, which drops the
		// old one.
		loadTask = new LoadTask();
		loadTask.execute(new String[]{""});
	}

	@Override
	public void onUserLeaveHint() {
		super.onUserInteraction();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Keeps the tab row in step when the user swipes, then tells the newly shown page it is
		// visible.
		tabHost.setCurrentTab(position);
		if (fragments.get(position) != null) {
			((BaseFragment) fragments.get(position)).onPageShown();
		}
	}

	// 結果と履歴のデータを順に取得する
	private class LoadTask extends BackgroundTask {

		/**
		 * Cleared when either loader's load fails, and read by onLoadDone to choose between
		 * notifying the fragments and showing notice 13.
		 */
		boolean success = true;

		@Override
		protected void onPreExecute() {
			// Every page is told loading has begun; with the offscreen limit of 2 all three exist.
			for (BaseFragment fragment : (List<BaseFragment>) fragments) {
				fragment.onDataLoadStarted();
			}
		}

		@Override
		protected Object doInBackground(Object[] zeros) {
			return runChecks((String[]) zeros);
		}

		@Override
		protected void onPostExecute(Object result) {
			onLoadDone((Long) result);
		}

		@Override
		protected void onProgressUpdate(Object[] progress) {
			onLoadProgress((Integer[]) progress);
		}

		/**
		 * Runs result before history. Each download returns whether new data arrived, and load
		 * receives that flag; a failed result load skips history entirely. Progress values 1, 4,
		 * 2, 5 are published but onLoadProgress ignores them. Cancellation after a download aborts
		 * that loader and stops, and the return value is always null.
		 */
		protected Long runChecks(String... zeros) {
			success = true;
			publishProgress(new Integer[]{1});
			boolean newResult = resultFile.download();
			if (isCancelled()) {
				resultFile.abort();
				return null;
			}

			publishProgress(new Integer[]{4});
			if (!(success = resultFile.load(newResult))) return null;

			publishProgress(new Integer[]{2});
			boolean newHistory = historyFile.download();
			if (isCancelled()) {
				historyFile.abort();
				return null;
			}
			publishProgress(new Integer[]{5});
			success = historyFile.load(newHistory);
			return null;
		}

		protected void onLoadProgress(Integer... progress) {
		}

		protected void onLoadDone(Long result) {
			// The loading box is hidden whether or not the load succeeded.
			NoticeDialog.hideLoadingBox();

			// Fragments are notified when loading succeeded or the activity is finishing; a
			// failure on a live activity shows notice 13 instead.
			if (isFinishing() || success) {
				for (BaseFragment fragment : (List<BaseFragment>) fragments) {
					if (fragment != null) {
						fragment.onDataLoadFinished();
					}
				}
			} else {
				NoticeDialog.showNotice(getSupportFragmentManager(), 13);
			}
		}
	}

	private void addTab(TabHost host, TabSpec spec, TabInfo info) {
		// Every tab gets the empty view from DummyTabFactory; the page content comes from the
		// ViewPager.
		spec.setContent(new DummyTabFactory(this));
		host.addTab(spec);
	}

	/**
	 * Clearing the field makes a second call, such as onPause followed by onDestroy, do nothing.
	 */
	private void cancelLoadTask() {
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
	}

	private void checkUpdate() {
		SpeedTestApplication app = (SpeedTestApplication) getApplication();
		AppSettings settings = app.getConfig();

		// Only the exact string "1" triggers the dialog, and getFlag must not return null here.
		if (settings.updateInfo.getFlag().equals("1")) {
			showUpdateDialog(settings.updateInfo);
		}
	}

	/**
	 * Clears the first-boot flag once and saves, then saves again only when generateUserId reports
	 * that the id changed.
	 */
	private void handleAppResume() {
		SpeedTestApplication app = (SpeedTestApplication) getApplication();
		NetworkProfile settings = app.getSettings();
		if (settings.m_FirstAppBoot) {
			settings.m_FirstAppBoot = false;
			settings.savePrefs(this);
		}
		boolean userIdChanged = settings.generateUserId();
		if (userIdChanged) {
			settings.savePrefs(this);
		}
	}

	// アダプタの生成
	private void setupPager() {
		// Adding order fixes pager positions 0, 1, 2 to match Tab1, Tab2, Tab3.
		fragments.add(Fragment.instantiate(this,
				SpeedTestFragment.class.getName()));
		fragments.add(Fragment.instantiate(this,
				HistoryFragment.class.getName()));
		fragments.add(Fragment.instantiate(this,
				RankingFragment.class.getName()));
		// ViewPager の生成, Adapter の設定
		viewPager = super.findViewById(R.id.viewpager);
		viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager()));
		// リスナの設定
		viewPager.setOnPageChangeListener(this);
		// A limit of 2 keeps all three pages alive. Fragments that are off screen still get
		// onDataLoadStarted and onDataLoadFinished calls.
		viewPager.setOffscreenPageLimit(2);
	}

	private void setupTabs(Bundle args) {

		// The listener is registered only after all three tabs are added, so adding them does not
		// call onTabChanged.
		tabHost = findViewById(android.R.id.tabhost);
		tabHost.setup();

		TabInfo tabInfo = null;
		TabHost host = tabHost;
		TabSpec spec = host.newTabSpec("Tab1").setIndicator("\u6e2c\u5b9a", getResources().getDrawable(R.drawable.tab_speedtest));
		tabInfo = new TabInfo("Tab1", SpeedTestFragment.class, args);
		addTab(host, spec, tabInfo);
		this.tabInfos.put(tabInfo.tag, tabInfo);
		host = tabHost;
		spec = host.newTabSpec("Tab2").setIndicator("\u5c65\u6b74", getResources().getDrawable(R.drawable.tab_history));
		tabInfo = new TabInfo("Tab2", HistoryFragment.class, args);
		addTab(host, spec, tabInfo);
		this.tabInfos.put(tabInfo.tag, tabInfo);
		host = tabHost;
		spec = host.newTabSpec("Tab3").setIndicator("\u30c7\u30fc\u30bf", getResources().getDrawable(R.drawable.tab_data));
		tabInfo = new TabInfo("Tab3", RankingFragment.class, args);
		addTab(host, spec, tabInfo);
		this.tabInfos.put(tabInfo.tag, tabInfo);
		tabHost.setOnTabChangedListener(this);
	}

	private void exitOnPositive(DialogInterface dialog, int id) {
		finish();
	}

	private void exitOnNegative(DialogInterface dialog, int id) {
		finish();
	}

	/**
	 * The request code is passed on so that onActivityResult knows which permission the settings
	 * screen was opened for.
	 */
	private void openSettingsOnClick(int requestcode, DialogInterface dialog, int id) {
		openAppSettings(requestcode);
	}

	/**
	 * Without location, the whole missing array is requested under code 100; with location but
	 * without phone state, only phone state is requested under code 200; with both held, nothing
	 * happens.
	 */
	private void requestPermissionsOnClick(DialogInterface dialog, int id) {
		if (PermissionUtil.hasLocationPermission(this)) {
			if (!PermissionUtil.hasPhoneStatePermission(this)) {
				// 端末情報の許可
				PermissionUtil.requestPermissions(this, permissions =
								new String[]{Manifest.permission.READ_PHONE_STATE},
						200);
			}
		} else {
			PermissionUtil.requestPermissions(this, permissions,
					100);
			return;
		}
	}

	/**
	 * Not cancelable, and its only button finishes the activity.
	 */
	private void showRationaleDialog(String message) {
		new AlertDialog.Builder(this).
				setMessage(message).
				setCancelable(false).
				setPositiveButton(getString(R.string.permission_OK),
						(dialog, which) -> exitOnPositive(dialog, which)).
				create().
				show();
	}

	private void openAppSettings(int requestcode) {
		// アプリケーション詳細画面を生成
		Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
				Uri.parse("package:" + getPackageName()));
		// Started for a result so that returning from the settings screen reaches onActivityResult
		// with this code.
		startActivityForResult(i, requestcode);
	}

	/**
	 * The positive button (labelled cancel) finishes the activity, and the negative button
	 * (labelled settings) opens the app settings screen with the given code.
	 */
	private void showPermissionDialog(String message, int requestcode) {
		new AlertDialog.Builder(this).
				setMessage(message).
				setCancelable(false).
				setPositiveButton(getString(R.string.permission_Cancel),
						(dialog, which) -> exitOnNegative(dialog, which)).
				setNegativeButton(getString(R.string.permission_Settings),
						(dialog, which) -> openSettingsOnClick(requestcode, dialog, which)).
				create().
				show();
	}

	/**
	 * Not cancelable, so the user must press the button that starts the permission requests.
	 */
	private void showFirstRunDialog() {
		new AlertDialog.Builder(this).
				setTitle(R.string.app_name).
				setMessage(R.string.permissions_dialog_message).
				setIcon(android.R.drawable.ic_dialog_info).
				setCancelable(false).
				setPositiveButton(getString(R.string.permissions_dialog_button),
						(dialog, which) -> requestPermissionsOnClick(dialog, which)).
				create().
				show();
	}

	private void showStartingDialog() {
		// Looking up the tag stops a second dialog when this is reached again while one is already
		// attached, for example after a restore.
		if (getSupportFragmentManager().findFragmentByTag("StartingDialog") == null) {
			startingDialog = ConfirmDialog.newInstance();
			startingDialog.setLocked(stopped);
			startingDialog.setListener((SpeedTestFragment) fragments.get(0));
			startingDialog.show(getSupportFragmentManager(), "StartingDialog");
		}
	}

	// ダイアログ表示

	private void showUpdateDialog(UpdateInfo info) {
		// Any exception while building or showing the dialog is logged, and no dialog appears.
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(info.getTitle());
			builder.setMessage(info.getMessage());
			builder.setCancelable(false);
			builder.setPositiveButton("\u30ad\u30e3\u30f3\u30bb\u30eb", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
				}
			});
			builder.setNegativeButton("Google Play\u3078", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
					openStore(info);
				}
			});
			builder.show();
		} catch (Exception e) {
			DebugLog.log(e.toString());
		}
	}

	private void openStore(UpdateInfo info) {
		try {
			Intent intent =
					new Intent(Intent.ACTION_VIEW,
							Uri.parse(info.getUrl())); // データ（アクションの対象)を指定
			startActivity(intent);
		} catch (Exception e) {

		}
		// Runs even when starting the store activity throws, so the app's task is always closed
		// after the store button.
		finishAffinity();

	}

	private void startUpdateCheck() {
		SpeedTestApplication app = (SpeedTestApplication) getApplication();
		final AppSettings config = app.getConfig();
		// The version string "2.2.13" is passed both as the loader's version and as the first
		// template argument, followed by "2".
		versionFile = new XmlFileLoader(config, app.getServerUrl() +
				app.getString(R.string.agent_version),
				app.getFileStreamPath(app.getString(R.string.file_version_cache)),
				new VersionParser(), "2.2.13") {
			@Override
			protected String buildUrl() {
				return String.format(urlTemplate, "2.2.13", "2");
			}

			@Override
			protected boolean isEnabled() {
				return config.versionEnabled;
			}

			@Override
			protected void setEnabled(boolean enabled) {
				config.versionEnabled = enabled;
			}
		};
		checkTask = new CheckTask();
		checkTask.execute(new String[]{""});
	}

	private void startBackgroundLoad() {

		SpeedTestApplication app = (SpeedTestApplication) getApplication();
		NetworkProfile settings = app.getSettings();

		// On any boot after the first, the current short-packet setting is written back through
		// its setter, which also saves it.
		if (!settings.m_FirstAppBoot) {
			settings.setDcmShortPacketAndSave(this, settings.isDcmShortPacket());
		}
	}

	// バージョン情報を取得し、終了後に更新を確認する
	private class CheckTask extends BackgroundTask {

		boolean needsUpdate = false;
		boolean updated = true;

		@Override
		protected Object doInBackground(Object[] zeros) {
			return runChecks((String[]) zeros);
		}

		@Override
		protected void onPostExecute(Object result) {
			onCheckDone((Long) result);
		}

		@Override
		protected void onProgressUpdate(Object[] progress) {
			onCheckProgress((Integer[]) progress);
		}

		/**
		 * Cancellation after the download returns without loading; otherwise the load gets the
		 * download's "new data" flag.
		 */
		protected Long runChecks(String... zeros) {
			publishProgress(new Integer[]{1});
			needsUpdate = versionFile.download();
			if (isCancelled()) {
				return null;
			}
			updated = versionFile.load(needsUpdate);
			return null;
		}

		protected void onCheckProgress(Integer... progress) {
		}

		protected void onCheckDone(Long result) {
			// Reads config.updateInfo whatever the load returned, so a failed load leaves whatever
			// update info the config already held.
			checkUpdate();
		}
	}
}
