/*
 * Adapts MeasureRecord objects into rows of the history_row layout, switching each row between a
 * detail mode and a checkbox mode for picking records. Views are found once per inflated row and
 * kept in a ViewHolder set as the row's tag, so recycled rows skip the lookups. getView parses
 * each record's date text into year, month/day, weekday and time fields. The row header and
 * checkbox clicks go to the parent list view. A per-row Selection keeps the record id and a map
 * flag, which the fragment reads from the tag when a row is tapped.
 */
package app.history;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvivel.speedtest.R;
import com.lanvivel.speedtest.view.HistoryListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class HistoryAdapter extends ArrayAdapter<MeasureRecord> {
	/**
	 * Pairs a record id with a flag that, in getView, mirrors whether the record has a location
	 * and the adapter shows the detail view.
	 */
	public class Selection {
		private int recordId = 0;
		private boolean selected = false;

		public Selection(int recordId, boolean selected) {
			this.recordId = recordId;
			this.selected = selected;
		}

		public int getRecordId() {
			return recordId;
		}

		public boolean isSelected() {
			return selected;
		}

		public void setRecordId(int recordId) {
			this.recordId = recordId;
		}

		public void setSelected(boolean selected) {
			this.selected = selected;
		}
	}

	/**
	 * Holds the view lookups made once per inflated row. position and item are rewritten on every
	 * bind, so a recycled row always points at the record it currently shows.
	 */
	public class ViewHolder {
		public LinearLayout checkContainer = null;
		public CheckBox checkBox = null;
		public LinearLayout rowLayout = null;
		public ImageView lineTypeIcon = null;
		public TextView yearText = null;
		public TextView monthDayText = null;
		public TextView weekdayText = null;
		public TextView timeText = null;
		public TextView downSpeedText = null;
		public TextView upSpeedText = null;
		public TextView signalText = null;
		public TextView pingText = null;
		public TextView addressText = null;
		public ImageView mapIcon = null;
		public HistoryAdapter.Selection selection = null;
		public int position = -1;
		public MeasureRecord item = null;
	}

	/**
	 * True means the normal detail view; false shows the checkboxes for selecting records.
	 */
	private boolean showDetail = true;
	/**
	 * Index 0 is empty because Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so the
	 * value indexes the array directly; for example 4 gives "WED".
	 */
	final private static String[] WEEKDAY_NAMES = { "", "SUN", "MON", "TUE", "WED", "THU", "FRI", "SAT" };

	public HistoryAdapter(Context context) {
		// Resource id 0 is passed because getView inflates its own layout and never uses
		// ArrayAdapter's default text-view row.
		super(context, 0);
	}

	/**
	 * Each element is cast to MeasureRecord; an element of another type throws ClassCastException,
	 * and any items before it stay added.
	 */
	public void addHistoryItems(ArrayList items) {
		for (Object item : items) {
			super.add((MeasureRecord) item);
		}
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Together with isEnabled, this reports every row as disabled. Taps reach the code through
		// the click listeners getView sets on the row header and the checkbox.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	/**
	 * Copies the records in position order into a new list, so callers can iterate it while the
	 * adapter is cleared or refilled. The records themselves are shared, so setSelected on them
	 * shows up in the rows.
	 */
	public ArrayList getAllItems() {
		int count = getCount();
		ArrayList items = new ArrayList(count);
		for (int index = 0; index < count; index++) {
			items.add(getItem(index));
		}
		return items;
	}

	/**
	 * Only read in getView, so it takes effect once the rows are redrawn, as reloadList does with
	 * notifyDataSetChanged.
	 */
	public void setShowDetail(boolean showDetail) {
		this.showDetail = showDetail;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MeasureRecord item = getItem(position);
		HistoryListView listView = null;

		// If the parent is not a HistoryListView, the cast fails, the message is logged and
		// listView stays null, so the click listeners below are set to null.
		try {
			listView = (HistoryListView) parent;
		}
		catch (Exception ex) {
			Log.e(getClass().getName(), ex.getMessage());
		}

		ViewHolder holder = null;
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.history_row, parent, false);
			holder.checkContainer = (LinearLayout) convertView.findViewById(R.id.history_check_container);
			// The checkbox is looked up only when its container is visible as inflated; otherwise
			// the field stays null.
			holder.checkBox = (holder.checkContainer.getVisibility() == View.VISIBLE) ? (CheckBox) convertView.findViewById(R.id.check_select) : null;
			if (null != holder.checkBox) {
				holder.checkBox.setOnClickListener(listView);
			}
			holder.rowLayout = (LinearLayout) convertView.findViewById(R.id.history_header);
			holder.rowLayout.setOnClickListener(listView);
			holder.lineTypeIcon = (ImageView) convertView.findViewById(R.id.history_speed);
			holder.yearText = (TextView) convertView.findViewById(R.id.txt_year);
			holder.monthDayText = (TextView) convertView.findViewById(R.id.txt_monthday);
			holder.weekdayText = (TextView) convertView.findViewById(R.id.txt_week);
			holder.timeText = (TextView) convertView.findViewById(R.id.txt_time);
			holder.downSpeedText = (TextView) convertView.findViewById(R.id.txt_title);
			holder.upSpeedText = (TextView) convertView.findViewById(R.id.txt_detail);
			holder.signalText = (TextView) convertView.findViewById(R.id.txt_down);
			holder.pingText = (TextView) convertView.findViewById(R.id.txt_up);
			holder.addressText = (TextView) convertView.findViewById(R.id.txt_note);
			holder.mapIcon = (ImageView) convertView.findViewById(R.id.history_mapicon);
			// Created once per inflated row from the first record bound to it; the id and flag are
			// overwritten at the end of every later bind.
			holder.selection = new Selection(item.getId(), item.hasLocation());
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.position = position;
		holder.item = item;
		// In detail mode every bound record has its selected flag cleared, so checks made in edit
		// mode are dropped as their rows are drawn again.
		if (showDetail) {
			holder.item.setSelected(false);
		}
		holder.checkBox.setChecked(holder.item.isSelected());
		// Checkboxes show only when showDetail is false.
		holder.checkContainer.setVisibility((showDetail ? View.GONE : View.VISIBLE));
		// The header reacts to taps only in detail mode, so in edit mode taps go to the checkboxes
		// alone.
		holder.rowLayout.setClickable(showDetail);

		if ("6".equals(holder.item.getLineType())) {
			holder.lineTypeIcon.setImageResource(R.drawable.history_icon02);
		}
		else {
			holder.lineTypeIcon.setImageResource(R.drawable.history_icon01);
		}

		// The pattern must match the record's date text exactly; text in any other shape throws
		// ParseException and blanks the date fields below.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		try {
			Calendar date = Calendar.getInstance();
			date.setTime(dateFormat.parse(holder.item.getDate()));
			holder.yearText.setText(String.valueOf(date.get(Calendar.YEAR)));
			// Calendar.MONTH counts from 0, so 1 is added; for example MONTH 2 and day 4 print as
			// "03/04".
			holder.monthDayText.setText(String.format(Locale.US, "%1$02d/%2$02d", date.get(Calendar.MONTH) + 1, date.get(Calendar.DAY_OF_MONTH)));
			holder.weekdayText.setText(WEEKDAY_NAMES[date.get(Calendar.DAY_OF_WEEK)]);
			holder.timeText.setText(String.format(Locale.US, "%1$02d:%2$02d:%3$02d", date.get(Calendar.HOUR_OF_DAY), date.get(Calendar.MINUTE), date.get(Calendar.SECOND)));
		}
		catch (ParseException ex) {
			// Blanking all four fields also clears any text left over from the record a recycled
			// row showed before.
			holder.yearText.setText("");
			holder.monthDayText.setText("");
			holder.weekdayText.setText("");
			holder.timeText.setText("");
		}
		holder.downSpeedText.setText(holder.item.formatDownSpeed());
		holder.upSpeedText.setText(holder.item.formatUpSpeed());
		holder.signalText.setText(holder.item.getSignalText());
		holder.pingText.setText(holder.item.getPingText());
		holder.addressText.setText(holder.item.getCorrectionAddress());
		// The id is rewritten on each bind because the Selection object was built for the first
		// record this row showed.
		holder.selection.setRecordId(holder.item.getId());
		// The flag is true only for a record with a location shown in detail mode. INVISIBLE,
		// unlike GONE, keeps the icon's space so the row layout does not shift.
		if (holder.item.hasLocation()) {
			holder.mapIcon.setVisibility(View.VISIBLE);
			holder.selection.setSelected(showDetail);
		}
		else {
			holder.mapIcon.setVisibility(View.INVISIBLE);
			holder.selection.setSelected(false);
		}
		return convertView;
	}
}
