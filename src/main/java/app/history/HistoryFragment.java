/*
 * Shows the stored measurement history as a list with three sort headers (date, download, upload)
 * and two modes: detail rows, and an edit mode with checkboxes for select-all and delete.
 * reloadList is the central path. It swaps the header bars, asks MeasureHistoryDao for records
 * sorted by the active header's key and direction, refills the adapter and updates the count
 * label. onCreate builds the banner objects, and onActivityCreated then wires the listeners. It
 * creates the store and the three SortOptions in the fixed order that every index lookup assumes,
 * and attaches an empty adapter. Each resume returns to detail mode and reloads. Tapping a row
 * header opens the map screen for that record.
 */
package app.history;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.lanvivel.speedtest.AppSettings;
import com.lanvivel.speedtest.BannerBinder;
import com.lanvivel.speedtest.BannerParser;
import com.lanvivel.speedtest.HistoryMapActivity;
import com.lanvivel.speedtest.R;
import com.lanvivel.speedtest.SpeedTestApplication;

import java.util.ArrayList;
import java.util.Locale;

@SuppressLint("InflateParams")
public class HistoryFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * One sort column header. state 0 is the first label (▼) and sorts descending; toggleState
	 * flips it and makes the option active.
	 */
	public class SortOption {
		/**
		 * Indexes labels, so each labels array needs at least two entries; only 0 and 1 are ever
		 * assigned.
		 */
		private int state = 0;
		private TextView labelView;
		private LinearLayout container;
		private final String[] labels;
		private boolean active;

		public SortOption(String[] labels, TextView labelView, LinearLayout container, boolean active) {
			this.labels = labels;
			this.labelView = labelView;
			this.container = container;
			this.active = active;
			refreshView();
		}

		private void refreshView() {
			if (active) {
				container.setBackgroundColor(0xffff0000);
				container.setBackgroundColor(0xffd1d9e9);
			}
			else {
				container.setBackgroundColor(0xffe3e8f0);
			}
			labelView.setText(labels[state]);
		}

		public final boolean isActive() {
			return active;
		}

		public boolean isDescending() {
			return (0 == state);
		}

		public void setActive(boolean active) {
			this.active = active;
			refreshView();
		}

		/**
		 * The flip happens even when the option was inactive. Because each option keeps its own
		 * state, the first tap on a header that starts at state 0 goes to state 1, an ascending
		 * sort.
		 */
		public void toggleState() {
			state = (0 == state) ? 1 : 0;
			active = true;
			refreshView();
		}
	}

	/**
	 * Held per instance, so it does not keep a destroyed fragment alive.
	 */
	private XmlFileLoader bannerLoader;
	/**
	 * Each pair is indexed by SortOption.state: ▼ at 0 for descending and ▲ at 1 for ascending.
	 */
	private static final String[] dateLabels = { "日付▼", "日付▲" };
	private static final String[] downLabels = { "下り▼", "下り▲" };
	private static final String[] upLabels = { "上り▼", "上り▲" };
	private AdView adView;
	private Button selectAllButton;
	private Button deleteButton;
	private Button showDetailButton;
	private MeasureHistoryDao historyStore = null;
	private int recordCount = 0;
	private BannerBinder bannerBinder;
	public final int initialCount = 0;
	private boolean showDetail = true;
	/**
	 * Holds the date, download and upload options at indices 0, 1 and 2, the order built in
	 * onActivityCreated.
	 */
	private ArrayList sortOptions;

	/**
	 * A static entry point that sets the instance's mode; the change shows only on the next
	 * reloadList.
	 */
	static void setShowDetail(HistoryFragment instance, boolean showDetail) {
		instance.showDetail = showDetail;
	}

	static void deleteCheckedFromDialog(HistoryFragment instance) {
		instance.deleteCheckedRecords();
	}

	/**
	 * Runs reloadList on the given instance, so it carries the same preconditions: the activity
	 * views and the store must already exist.
	 */
	static void reloadListFromDialog(HistoryFragment instance, boolean fromTop) {
		instance.reloadList(fromTop);
	}
		
	/**
	 * Deletes from the store every record whose selected flag is set, but leaves the adapter as it
	 * is, so the caller must reload (confirmDelete's OK does). With no adapter attached, an empty
	 * one is used and nothing is deleted.
	 */
	private void deleteCheckedRecords() {
		ListView list = (ListView) getActivity().findViewById(R.id.history_list);
		HistoryAdapter adapter = (HistoryAdapter) list.getAdapter();
		if (null == adapter) {
			adapter = new HistoryAdapter(getActivity());
		}
		for (MeasureRecord item : (ArrayList<MeasureRecord>) adapter.getAllItems()) {
			if (null != item) {
				if (item.isSelected()) {
					historyStore.deleteMeasureHistory(item.getId());
				}
			}
		}
	}

	/**
	 * Returns the key of the first active option, checked in the order date, download, upload;
	 * with none active it falls back to "DATE".
	 */
	private String currentSortKey() {
		if (((SortOption) sortOptions.get(0)).isActive()) {
			return "DATE";
		}
		else if (((SortOption) sortOptions.get(1)).isActive()) {
			return "DOWN_SPEED";
		}
		else if (((SortOption) sortOptions.get(2)).isActive()) {
			return "UP_SPEED";
		}
		else {
			return "DATE";
		}
	}

	/**
	 * Returns true when the active option is in state 0.
	 */
	private final boolean isDescending() {
		SortOption option;
		if (((SortOption) sortOptions.get(0)).isActive()) {
			option = (SortOption) sortOptions.get(0);
		}
		else if (((SortOption) sortOptions.get(1)).isActive()) {
			option = (SortOption) sortOptions.get(1);
		}
		else if (((SortOption) sortOptions.get(2)).isActive()) {
			option = (SortOption) sortOptions.get(2);
		}
		else {
			option = (SortOption) sortOptions.get(0);
		}
		return option.isDescending();
	}

	/**
	 * Exactly one of the two header bars is visible: the detail bar in detail mode and the edit
	 * bar otherwise.
	 */
	private void updateViewVisibility() {
		if (showDetail) {
			getActivity().findViewById(R.id.history_header_detail).setVisibility(View.VISIBLE);
			getActivity().findViewById(R.id.history_header_edit).setVisibility(View.GONE);
		}
		else {
			getActivity().findViewById(R.id.history_header_detail).setVisibility(View.GONE);
			getActivity().findViewById(R.id.history_header_edit).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Builds the dialog first but shows it only if at least one listed record is selected;
	 * otherwise the delete button does nothing.
	 */
	private void confirmDelete() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getString(R.string.confirm_delete_title));
		builder.setMessage(getString(R.string.confirm_delete_msg));
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				deleteCheckedRecords();
				// After deleting, the fragment returns to detail mode and reloads from the top, so
				// the deleted rows vanish and every row's checkbox hides.
				showDetail = true;
				reloadList(true);
			}
		});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		ListView list = (ListView) getActivity().findViewById(R.id.history_list);
		HistoryAdapter adapter = (HistoryAdapter) list.getAdapter();
		if (null == adapter) {
			adapter = new HistoryAdapter(getActivity());
		}
		ArrayList items = adapter.getAllItems();
		boolean hasSelection = false;
		for (MeasureRecord item : (ArrayList<MeasureRecord>) items) {
			if (null != item) {
				if (item.isSelected()) {
					hasSelection = true;
				}
			}
		}
		if (hasSelection) {
			builder.show();
		}
	}

	/**
	 * Replaces the whole list from the store each time, so it needs historyStore and the sort
	 * options, both created in onActivityCreated.
	 */
	private void reloadList(boolean fromTop) {
		updateViewVisibility();
		ListView list = (ListView) getActivity().findViewById(R.id.history_list);
		HistoryAdapter adapter = (HistoryAdapter) list.getAdapter();
		if (null == adapter) {
			adapter = new HistoryAdapter(getActivity());
		}
		adapter.clear();
		// The mode is set before the records are added, so the redraw from notifyDataSetChanged
		// below uses it.
		adapter.setShowDetail(showDetail);
		// For example, with the download option active in state 1, this asks for key "DOWN_SPEED"
		// with " ASC".
		adapter.addHistoryItems((ArrayList) historyStore.getSortedMeasureHistory(currentSortKey(), isDescending() ? " DESC" : " ASC"));
		recordCount = adapter.getCount();
		((TextView) getActivity().findViewById(R.id.history_list_count)).setText(String.format(Locale.US, "(%1$03d件)", recordCount));
		if (fromTop) {
			list.setSelection(0);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is inflated with no parent, so the root's layout parameters are not applied
		// to a container; the class-level lint suppression covers this.
		return inflater.inflate(R.layout.history_fragment, null);
	}

	@Override
	public void onDestroyView() {
		// adView is assigned in onActivityCreated; destroy, pause and resume are passed on to it
		// in step with the fragment.
		adView.destroy();
		super.onDestroyView();
	}

	@Override
	public void onPause() {
		adView.pause();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		adView.resume();
		// Every resume drops edit mode and its checks, then rebuilds the list scrolled to the top.
		showDetail = true;
		reloadList(true);
	}

	@Override
	public void onDataLoadStarted() {
	}

	@Override
	public void onDataLoadFinished() {
	}

	@Override
	public void onPageShown() {
		reloadList(true);
	}

	@Override
	public void onPagesPaused() {
	}

	@Override
	public void onClick(View view) {
		// Only the sort headers set fromStart; mode switches reload but keep the scroll position.
		boolean fromStart = false;
		boolean changed = false;
		boolean allSelected;
		switch (view.getId()) {
			// The tapped header flips its direction and becomes active, and the other two become
			// inactive, so exactly one option stays active.
			case R.id.history_sort01:
				((SortOption) sortOptions.get(0)).toggleState();
				((SortOption) sortOptions.get(0)).setActive(true);
				((SortOption) sortOptions.get(1)).setActive(false);
				((SortOption) sortOptions.get(2)).setActive(false);
				fromStart = true;
				changed = true;
				break;
			case R.id.history_sort02:
				((SortOption) sortOptions.get(0)).setActive(false);
				((SortOption) sortOptions.get(1)).toggleState();
				((SortOption) sortOptions.get(1)).setActive(true);
				((SortOption) sortOptions.get(2)).setActive(false);
				fromStart = true;
				changed = true;
				break;
			case R.id.history_sort03:
				((SortOption) sortOptions.get(0)).setActive(false);
				((SortOption) sortOptions.get(1)).setActive(false);
				((SortOption) sortOptions.get(2)).toggleState();
				((SortOption) sortOptions.get(2)).setActive(true);
				fromStart = true;
				changed = true;
				break;
			case R.id.history_show_detail:
				showDetail = true;
				changed = true;
				break;
			case R.id.history_btn_editmode:
				// Edit mode is entered only if the last reload found records; with an empty list
				// the tap is ignored.
				if (0 != recordCount) {
					showDetail = false;
					changed = true;
				}
				break;
			// A toggle: if every record is already selected, all are cleared; otherwise all are
			// selected. For example, with 3 of 5 checked the first tap checks all 5 and a second
			// tap clears them.
			case R.id.btn_allchecked:
				ListView list = (ListView) getActivity().findViewById(R.id.history_list);
				HistoryAdapter adapter = (HistoryAdapter) list.getAdapter();
				if (null == adapter) {
					adapter = new HistoryAdapter(getActivity());
				}
				ArrayList<MeasureRecord> items = (ArrayList<MeasureRecord>) adapter.getAllItems();
				recordCount = items.size();
				if (recordCount > 0) {
					allSelected = true;
					for (int index = 0; index < recordCount; index++) {
						if (items.get(index).isSelected()) {
							allSelected = true & allSelected;
						}
						else {
							allSelected = false;
						}
					}
					if (allSelected) {
						for (int index = 0; index < recordCount; index++) {
							items.get(index).setSelected(false);
						}
					}
					else {
						for (int index = 0; index < recordCount; index++) {
							items.get(index).setSelected(true);
						}
					}
					// Redraws the checkboxes from the records' flags without reloading from the
					// store, so the choices survive.
					adapter.notifyDataSetChanged();
				}
				break;
			case R.id.btn_delcheck:
				confirmDelete();
				break;
			case R.id.ButtonMain:
				// The tapped banner button is handed to the binder that bound it in
				// onActivityCreated.
				bannerBinder.openJumpUrl((ImageButton) view);
				break;
		}
		if (changed) {
			reloadList(fromStart);
		}
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// Acts only when the tapped view has the row-header id; the ViewHolder is read from that
		// view's tag.
		if (view.getId() == R.id.history_header) {
			HistoryAdapter.ViewHolder holder = (HistoryAdapter.ViewHolder) view.getTag();
			if ((null != holder) && (null != holder.selection)) {
				((SpeedTestApplication) getActivity().getApplication()).getSettings().selectedFlag = holder.selection.isSelected();
				Intent next = new Intent(getActivity().getApplicationContext(), HistoryMapActivity.class);
				next.putExtra("key_show_type", 0);
				next.putExtra("recordid_key", holder.selection.getRecordId());
				startActivityForResult(next, 0);
			}
			else {
				Log.e(getClass().getName(), "holder is null.");
			}
		}
		else {
			Log.e(getClass().getName(), "onItemClick() unknown id.");
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The store is created here, so reloadList must not run before this method, for example
		// through an earlier onPageShown.
		historyStore = new MeasureHistoryDao(getActivity());
		getActivity().findViewById(R.id.history_btn_editmode).setOnClickListener(this);
		// bannerBinder is created in onCreate, which runs before this method.
		bannerBinder.bindBanner((ImageButton) getActivity().findViewById(R.id.ButtonMain), "A-C");

		selectAllButton = (Button) getActivity().findViewById(R.id.btn_allchecked);
		selectAllButton.setOnClickListener(this);
		deleteButton = (Button) getActivity().findViewById(R.id.btn_delcheck);
		deleteButton.setOnClickListener(this);
		showDetailButton = (Button) getActivity().findViewById(R.id.history_show_detail);
		showDetailButton.setOnClickListener(this);

		showDetail = true;
		updateViewVisibility();

		ListView list = (ListView) getActivity().findViewById(R.id.history_list);
		list.setOnItemClickListener(this);

		LinearLayout layout = (LinearLayout) getActivity().findViewById(R.id.history_sort01);
		layout.setClickable(true);
		layout.setOnClickListener(this);
		layout = (LinearLayout) getActivity().findViewById(R.id.history_sort02);
		layout.setClickable(true);
		layout.setOnClickListener(this);
		layout = (LinearLayout) getActivity().findViewById(R.id.history_sort03);
		layout.setClickable(true);
		layout.setOnClickListener(this);

		// The date option starts active in state 0, so the first load sorts by date descending.
		sortOptions = new ArrayList();
		sortOptions.add(new SortOption(dateLabels, (TextView) getActivity().findViewById(R.id.sort01_head), (LinearLayout) getActivity().findViewById(R.id.history_sort01),
				true));
		sortOptions.add(new SortOption(downLabels, (TextView) getActivity().findViewById(R.id.sort02_head), (LinearLayout) getActivity().findViewById(R.id.history_sort02),
				false));
		sortOptions.add(new SortOption(upLabels, (TextView) getActivity().findViewById(R.id.sort03_head), (LinearLayout) getActivity().findViewById(R.id.history_sort03), false));

		// Starts empty; the records arrive in the reloadList that onResume runs.
		HistoryAdapter adapter = new HistoryAdapter(getActivity());
		list.setAdapter(adapter);

		adView = (AdView) getActivity().findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is checked; the request code and data are not read.
		if (1 == resultCode) {
			getActivity().getParent();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bannerBinder = new BannerBinder(getActivity(), this);
		SpeedTestApplication app = (SpeedTestApplication) getActivity().getApplication();
		final AppSettings settings = app.getConfig();
		// The banner's loaded flag is read and written straight through the shared settings object.
		bannerLoader = new XmlFileLoader(settings, app.getServerUrl() + app.getString(R.string.auto_measure_run_key),
				app.getFileStreamPath(app.getString(R.string.last_measure_data_filename)), new BannerParser(), settings.banners) {
			@Override
			protected boolean isEnabled() {
				return settings.bannersEnabled;
			}

			@Override
			protected void setEnabled(boolean loaded) {
				settings.bannersEnabled = loaded;
			}
		};
	}
}
