package com.lanvivel.speedtest.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import app.history.HistoryAdapter;

/**
 * The history list. Its rows pass their clicks here: a click on a row's check box selects the
 * row's record, a click on the row goes to the list's OnItemClickListener.
 */
public class HistoryListView extends ListView implements View.OnClickListener {

	public HistoryListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onClick(View view) {
		if (view instanceof CheckBox) {
			// the row view holding the check box carries the adapter's ViewHolder as its tag
			View row = view;
			// The check box may be nested deeply in its row, so the walk climbs parents until it
			// finds the view tagged with a ViewHolder.
			while (row != null && !(row.getTag() instanceof HistoryAdapter.ViewHolder)) {
				row = (row.getParent() instanceof View) ? (View) row.getParent() : null;
			}
			if (row != null) {
				((HistoryAdapter.ViewHolder) row.getTag()).item.setSelected(((CheckBox) view).isChecked());
			}
			// A check box click stops here, so it never also counts as a row click.
			return;
		}
		OnItemClickListener listener = getOnItemClickListener();
		if (listener != null) {
			// The position is looked up from the clicked view inside the list.
			int position = getPositionForView(view);
			listener.onItemClick(this, view, position, getItemIdAtPosition(position));
		}
	}
}
