/*
 * RecyclerView adapter for a single-choice list of named items, where the selected row shows a
 * check icon. The constructor and replaceItems copy the caller's items into new NamedItem objects,
 * so changing selection touches only the adapter's copies. A row tap clears every selected flag
 * and sets the tapped one. It then tells the listener, if one is set, and rebinds all rows so that
 * only that row shows its icon. getSelectedItem and getSelectedIndex scan the list and report the
 * first selected entry.
 */
package app.serverlist.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvivel.speedtest.AppSettings;
import com.lanvivel.speedtest.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PickerListAdapter extends RecyclerView.Adapter {
    public interface OnItemSelectedListener {
        void onItemSelected(AppSettings.NamedItem item, int position);
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public ImageView checkIcon;
        public LinearLayout row;
        public TextView titleText;

        public ItemViewHolder(View view) {
            super(view);
            this.row = (LinearLayout) view.findViewById(R.id.row_layout);
            this.titleText = (TextView) view.findViewById(R.id.title_text);
            this.checkIcon = (ImageView) view.findViewById(R.id.icon_view);
        }
    }

    private Activity activity;
    private OnItemSelectedListener listener;
    private List<AppSettings.NamedItem> items = new ArrayList();
    /**
     * Set when any source item arrives selected and never cleared afterwards; only the constructor
     * reads it.
     */
    private boolean selectionMade = false;

    /**
     * Several preselected source items all stay selected, and getSelectedItem then returns the
     * first. For example, source [A, B selected, C selected] gives getSelectedIndex 1.
     */
    public PickerListAdapter(Activity activity, List<? extends AppSettings.NamedItem> sourceItems)  {
        this.activity = activity;
        this.items = new ArrayList();
        for (AppSettings.NamedItem item : sourceItems) {
            this.items.add(new AppSettings.NamedItem(item.name, item.text, item.selected));
            if (item.selected) {
                this.selectionMade = true;
            }
        }
        // Without a preselected entry the first one is marked as selected
        if (!this.selectionMade && this.items.size() > 0) {
            this.items.get(0).selected = true;
        }
    }

    public void setListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        final AppSettings.NamedItem namedItem = this.items.get(position);
        TextView textView = itemViewHolder.titleText;
        if (namedItem.text.length() == 0) {
            textView.setText("");
        } else {
            textView.setText(namedItem.text);
        }
        boolean selected = namedItem.selected;
        // GONE rather than INVISIBLE, so unselected rows keep no space for the icon.
        itemViewHolder.checkIcon.setVisibility(selected ? View.VISIBLE : View.GONE);
        // position and namedItem are captured when the row is bound, so the click reports the
        // values from that bind.
        itemViewHolder.row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing every flag before setting the tapped one leaves exactly one item
                // selected after any tap. For example, [A selected, B] followed by a tap on B
                // leaves only B selected.
                Iterator it = PickerListAdapter.this.items.iterator();
                while (it.hasNext()) {
                    ((AppSettings.NamedItem) it.next()).selected = false;
                }
                ((AppSettings.NamedItem) PickerListAdapter.this.items.get(position)).selected = true;
                if (PickerListAdapter.this.listener != null) {
                    PickerListAdapter.this.listener.onItemSelected(namedItem, position);
                }
                // Every row must be rebound, because the previously checked row also has to hide
                // its icon.
                PickerListAdapter.this.notifyDataSetChanged();
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // The parent is passed so the row gets layout params, but attachToRoot is false because
        // RecyclerView attaches the row itself.
        return new ItemViewHolder(LayoutInflater.from(this.activity).inflate(R.layout.picker_row, viewGroup, false));
    }

    public List<AppSettings.NamedItem> getItems() {
        // Returns the live list, so changes made by the caller alter what the adapter shows
        // without any notification.
        return this.items;
    }

    public AppSettings.NamedItem getSelectedItem() {
        for (AppSettings.NamedItem item : this.items) {
            if (item.selected) {
                return item;
            }
        }
        // Null when nothing is selected, for example after replaceItems with no selected entries.
        return null;
    }

    public int getSelectedIndex() {
        for (int i = 0; i < this.items.size(); i++) {
            if (this.items.get(i).selected) {
                return i;
            }
        }
        // -1 when no item is selected, including for an empty list.
        return -1;
    }

    /**
     * Unlike the constructor, this marks no entry by default, so a replacement list with no
     * selected item leaves getSelectedIndex at -1.
     */
    public void replaceItems(List<? extends AppSettings.NamedItem> sourceItems) {
        this.items = new ArrayList();
        for (AppSettings.NamedItem item : sourceItems) {
            this.items.add(new AppSettings.NamedItem(item.name, item.text, item.selected));
            if (item.selected) {
                this.selectionMade = true;
            }
        }
        // Full rebind, since both the row count and the contents may have changed.
        notifyDataSetChanged();
    }
}
