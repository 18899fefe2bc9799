/*
 * Holds typed references to the nine child views of the picker layout and to its LinearLayout
 * root. bind looks up each id in turn and records the current id in a local. At the first absent
 * view it throws a NullPointerException that names it. The inflate overloads build the layout and
 * then call bind, so the same checks apply on every path.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvivel.speedtest.R;

import viewlookup.ViewBindings;

public final class PickerBinding {
    public final LinearLayout bottomLayout;
    public final LinearLayout footerLayout;
    public final ImageView iconView;
    public final Button okButton;
    public final ProgressBar progress;
    public final RecyclerView recyclerView;
    /**
     * The view passed to bind, cast to LinearLayout and returned by getRoot.
     */
    private final LinearLayout rootView;
    public final EditText searchField;
    public final TextView titleText;
    public final LinearLayout topLayout;

    private PickerBinding(LinearLayout rootView, LinearLayout topLayout, ImageView iconView, LinearLayout bottomLayout, LinearLayout footerLayout, RecyclerView recyclerView, EditText searchField, TextView titleText, ProgressBar progress, Button okButton) {
        this.rootView = rootView;
        this.topLayout = topLayout;
        this.iconView = iconView;
        this.bottomLayout = bottomLayout;
        this.footerLayout = footerLayout;
        this.recyclerView = recyclerView;
        this.searchField = searchField;
        this.titleText = titleText;
        this.progress = progress;
        this.okButton = okButton;
    }

    /**
     * Lookups nest, so a missing view skips all the remaining ones. The cast on each lookup throws
     * ClassCastException when the view under an id has a different type.
     */
    public static PickerBinding bind(View view) {
        String str;
        // i tracks the id currently being looked up. For example, if only ok_button is absent, the
        // other eight views are found and i is R.id.ok_button at the throw.
        int i = R.id.top_layout;
        LinearLayout topLayout = (LinearLayout) ViewBindings.findChildViewById(view, R.id.top_layout);
        if (topLayout != null) {
            i = R.id.icon_view;
            ImageView iconView = (ImageView) ViewBindings.findChildViewById(view, R.id.icon_view);
            if (iconView != null) {
                i = R.id.bottom_layout;
                LinearLayout bottomLayout = (LinearLayout) ViewBindings.findChildViewById(view, R.id.bottom_layout);
                if (bottomLayout != null) {
                    i = R.id.footer_layout;
                    LinearLayout footerLayout = (LinearLayout) ViewBindings.findChildViewById(view, R.id.footer_layout);
                    if (footerLayout != null) {
                        i = R.id.recycler_view;
                        RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(view, R.id.recycler_view);
                        if (recyclerView != null) {
                            i = R.id.search_field;
                            EditText searchField = (EditText) ViewBindings.findChildViewById(view, R.id.search_field);
                            if (searchField != null) {
                                i = R.id.title_text;
                                TextView titleText = (TextView) ViewBindings.findChildViewById(view, R.id.title_text);
                                if (titleText != null) {
                                    i = R.id.progress;
                                    ProgressBar progress = (ProgressBar) ViewBindings.findChildViewById(view, R.id.progress);
                                    if (progress != null) {
                                        i = R.id.ok_button;
                                        Button okButton = (Button) ViewBindings.findChildViewById(view, R.id.ok_button);
                                        if (okButton != null) {
                                            // The root cast runs last, so a root that is not a
                                            // LinearLayout fails only after all nine lookups pass.
                                            return new PickerBinding((LinearLayout) view, topLayout, iconView, bottomLayout, footerLayout, recyclerView, searchField, titleText, progress, okButton);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Turns the id left in i into its package:id/name resource name for the message.
        str = view.getResources().getResourceName(i);
        throw new NullPointerException("Missing required view with ID: ".concat(str));
    }

    public static PickerBinding inflate(LayoutInflater layoutInflater) {
        // No parent is given, so the root is neither attached nor given layout params from a
        // container.
        return inflate(layoutInflater, null, false);
    }

    public static PickerBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // Always inflated detached; the parent, when given, only supplies layout params here.
        View inflate = layoutInflater.inflate(R.layout.picker, viewGroup, false);
        if (attachToParent) {
            // Needs a non-null viewGroup whenever attachToParent is true. The view is added before
            // bind runs, so it stays attached even if bind throws.
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    public LinearLayout getRoot() {
        // Same object that bind received.
        return this.rootView;
    }
}
