/*
 * Looks up the three required child views of the kind "3" panel and keeps them with the panel; a
 * lookup that returns null makes bind throw, naming that view.
 */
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
    /**
     * This is the view given to bind, cast to TableLayout, so bind needs the panel's own root
     * view.
     */
    public final TableLayout panel;

    private IncludedTwoBinding(TableLayout panel, TableRow kindButton, TextView kindLabel, TableRow lineTypeRow) {
        this.panel = panel;
        this.kindButton = kindButton;
        this.kindLabel = kindLabel;
        this.lineTypeRow = lineTypeRow;
    }

    public static IncludedTwoBinding bind(View view) {
        // i tracks the id of the current lookup, so the message names the first view not found: if
        // kindButton and kindLabel are found but lineTypeRow is not, i is R.id.lineTypeRow.
        int i = R.id.kindButton;
        TableRow kindButton = (TableRow) ViewBindings.findChildViewById(view, R.id.kindButton);
        if (kindButton != null) {
            i = R.id.kindLabel;
            TextView kindLabel = (TextView) ViewBindings.findChildViewById(view, R.id.kindLabel);
            if (kindLabel != null) {
                i = R.id.lineTypeRow;
                TableRow lineTypeRow = (TableRow) ViewBindings.findChildViewById(view, R.id.lineTypeRow);
                if (lineTypeRow != null) {
                    return new IncludedTwoBinding((TableLayout) view, kindButton, kindLabel, lineTypeRow);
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
