package app.ui.binding;

import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.lanvivel.speedtest.R;

import viewlookup.ViewBindings;

/**
 * Binding for the Wi-Fi kind "3" panel included in the prepare layout. The root is the panel itself.
 */
public final class IncludedTwoBinding {
    public final TableRow kindButton;
    public final TextView kindLabel;
    public final TableRow lineTypeRow;
    public final TableLayout panel;

    private IncludedTwoBinding(TableLayout tableLayout, TableRow tableRow, TextView textView, TableRow tableRow2) {
        this.panel = tableLayout;
        this.kindButton = tableRow;
        this.kindLabel = textView;
        this.lineTypeRow = tableRow2;
    }

    public static IncludedTwoBinding bind(View view) {
        int i = R.id.kindButton;
        TableRow tableRow = (TableRow) ViewBindings.findChildViewById(view, R.id.kindButton);
        if (tableRow != null) {
            i = R.id.kindLabel;
            TextView textView = (TextView) ViewBindings.findChildViewById(view, R.id.kindLabel);
            if (textView != null) {
                i = R.id.lineTypeRow;
                TableRow tableRow2 = (TableRow) ViewBindings.findChildViewById(view, R.id.lineTypeRow);
                if (tableRow2 != null) {
                    return new IncludedTwoBinding((TableLayout) view, tableRow, textView, tableRow2);
                }
            }
        }
        String str = view.getResources().getResourceName(i);
        throw new NullPointerException("Missing required view with ID: ".concat(str));
    }

    public TableLayout getRoot() {
        return this.panel;
    }
}
