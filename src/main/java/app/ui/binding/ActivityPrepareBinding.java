/*
 * Holds typed references to the views of the activity_prepare layout, so callers do not have to
 * look views up again. bind walks thirty child ids in a fixed order and keeps the id of the
 * current lookup in a local. At the first id that yields null it throws a NullPointerException
 * naming that id. Two of these ids point at included layouts, whose root views are handed to
 * IncludedOneBinding and IncludedTwoBinding. Both inflate overloads build the layout from
 * resources and then call bind, so every entry point ends in the same checks. getRoot returns the
 * ConstraintLayout that bind received.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.lanvivel.speedtest.R;

import viewlookup.ViewBindings;

public final class ActivityPrepareBinding {
    /**
     * Found under id done.
     */
    public final ImageButton doneButton;
    public final ImageView gpsButton;
    public final ImageView imageView2;
    public final ImageView wifiPanelExpand;
    public final ImageView wifiPanelShrink;
    /**
     * Built by IncludedOneBinding from the view with id included_one.
     */
    public final IncludedOneBinding kindTwoSection;
    /**
     * Built by IncludedTwoBinding from the view with id included_two.
     */
    public final IncludedTwoBinding kindThreeSection;
    public final LinearLayout linearLayout1;
    public final LinearLayout linearLayout2;
    public final LinearLayout linearLayout3;
    public final LinearLayout linearLayout4;
    /**
     * Found under id linear_layout5, which is a different id from the camel-case linearLayout5
     * used for mapHost.
     */
    public final LinearLayout defaultPanel;
    /**
     * Found under id linear_layout6.
     */
    public final LinearLayout carrierPanel;
    /**
     * Found under id linear_layout7.
     */
    public final LinearLayout banner;
    /**
     * Found under id linear_layout8.
     */
    public final LinearLayout linePanel;
    public final LinearLayout linearLayout9;
    /**
     * Found under id linearLayout5 and typed as a RelativeLayout, so a view of another type under
     * that id fails the cast in bind.
     */
    public final RelativeLayout mapHost;
    public final RelativeLayout relativeLayout2;
    /**
     * The view passed to bind, cast to ConstraintLayout, kept private and exposed through getRoot.
     */
    private final ConstraintLayout rootView;
    public final ScrollView scrollView;
    public final TableRow tableRow1;
    public final TableRow tableRow2;
    /**
     * Found under id table_row3, although the field is typed as a TableRow.
     */
    public final TableRow kindButton;
    public final TextView textView1;
    public final TextView textView2;
    public final TextView textView3;
    public final TextView textView4;
    /**
     * Found under id text_view5.
     */
    public final TextView kindLabel;
    /**
     * Found under id ssidText1.
     */
    public final TextView addressText;
    public final TextView optionValue;
    /**
     * Found under id titleText, which is camel case unlike most ids looked up here.
     */
    public final TextView titleText;

    /**
     * Arguments follow the lookup order in bind, not the field order.
     */
    private ActivityPrepareBinding(ConstraintLayout rootView, TextView textView1, TextView textView2, LinearLayout linearLayout1, LinearLayout linearLayout2, LinearLayout linearLayout3, ImageView gpsButton, LinearLayout linearLayout4, RelativeLayout mapHost, LinearLayout defaultPanel, LinearLayout carrierPanel, TextView textView3, TableRow tableRow1, LinearLayout banner, IncludedOneBinding kindTwoSection, TextView textView4, IncludedTwoBinding kindThreeSection, TableRow tableRow2, LinearLayout linePanel, TextView kindLabel, TableRow kindButton, LinearLayout linearLayout9, ImageView imageView2, RelativeLayout relativeLayout2, TextView addressText, ImageButton doneButton, ImageView wifiPanelExpand, ImageView wifiPanelShrink, ScrollView scrollView, TextView optionValue, TextView titleText) {
        // Stores each argument as given; bind has already null-checked every one of them before
        // calling.
        this.rootView = rootView;
        this.textView1 = textView1;
        this.textView2 = textView2;
        this.linearLayout1 = linearLayout1;
        this.linearLayout2 = linearLayout2;
        this.linearLayout3 = linearLayout3;
        this.gpsButton = gpsButton;
        this.linearLayout4 = linearLayout4;
        this.mapHost = mapHost;
        this.defaultPanel = defaultPanel;
        this.carrierPanel = carrierPanel;
        this.textView3 = textView3;
        this.tableRow1 = tableRow1;
        this.banner = banner;
        this.kindTwoSection = kindTwoSection;
        this.textView4 = textView4;
        this.kindThreeSection = kindThreeSection;
        this.tableRow2 = tableRow2;
        this.linePanel = linePanel;
        this.kindLabel = kindLabel;
        this.kindButton = kindButton;
        this.linearLayout9 = linearLayout9;
        this.imageView2 = imageView2;
        this.relativeLayout2 = relativeLayout2;
        this.addressText = addressText;
        this.doneButton = doneButton;
        this.wifiPanelExpand = wifiPanelExpand;
        this.wifiPanelShrink = wifiPanelShrink;
        this.scrollView = scrollView;
        this.optionValue = optionValue;
        this.titleText = titleText;
    }

    /**
     * Each lookup sits inside the success branch of the one before it. A missing view therefore
     * skips every later lookup, and control falls straight through to the throw at the end. The
     * cast on each lookup line throws ClassCastException if the view under that id has a different
     * type.
     */
    public static ActivityPrepareBinding bind(View view) {
        // Assigned only on the failure path, from the id left in i.
        String str;
        // i is overwritten with each id just before its lookup, so at the throw it holds the id
        // that came back null. For example, if text_view1 and text_view2 exist but linear_layout1
        // does not, i is R.id.linear_layout1 when control reaches the end.
        int i = R.id.text_view1;
        TextView textView1 = (TextView) ViewBindings.findChildViewById(view, R.id.text_view1);
        // A null here or at any later check skips the rest of the nest.
        if (textView1 != null) {
            i = R.id.text_view2;
            TextView textView2 = (TextView) ViewBindings.findChildViewById(view, R.id.text_view2);
            if (textView2 != null) {
                i = R.id.linear_layout1;
                LinearLayout linearLayout1 = (LinearLayout) ViewBindings.findChildViewById(view, R.id.linear_layout1);
                if (linearLayout1 != null) {
                    i = R.id.linear_layout2;
                    LinearLayout linearLayout2 = (LinearLayout) ViewBindings.findChildViewById(view, R.id.linear_layout2);
                    if (linearLayout2 != null) {
                        i = R.id.linear_layout3;
                        LinearLayout linearLayout3 = (LinearLayout) ViewBindings.findChildViewById(view, R.id.linear_layout3);
                        if (linearLayout3 != null) {
                            i = R.id.gps_button;
                            ImageView gpsButton = (ImageView) ViewBindings.findChildViewById(view, R.id.gps_button);
                            if (gpsButton != null) {
                                i = R.id.linear_layout4;
                                LinearLayout linearLayout4 = (LinearLayout) ViewBindings.findChildViewById(view, R.id.linear_layout4);
                                if (linearLayout4 != null) {
                                    // mapHost uses linearLayout5, and defaultPanel on the next
                                    // lookup uses linear_layout5; both ids must resolve for bind
                                    // to succeed.
                                    i = R.id.linearLayout5;
                                    RelativeLayout mapHost = (RelativeLayout) ViewBindings.findChildViewById(view, R.id.linearLayout5);
                                    if (mapHost != null) {
                                        i = R.id.linear_layout5;
                                        // Stored as defaultPanel, although the id says nothing
                                        // about that role.
                                        LinearLayout defaultPanel = (LinearLayout) ViewBindings.findChildViewById(view, R.id.linear_layout5);
                                        if (defaultPanel != null) {
                                            i = R.id.linear_layout6;
                                            LinearLayout carrierPanel = (LinearLayout) ViewBindings.findChildViewById(view, R.id.linear_layout6);
                                            if (carrierPanel != null) {
                                                i = R.id.text_view3;
                                                TextView textView3 = (TextView) ViewBindings.findChildViewById(view, R.id.text_view3);
                                                if (textView3 != null) {
                                                    i = R.id.table_row1;
                                                    TableRow tableRow1 = (TableRow) ViewBindings.findChildViewById(view, R.id.table_row1);
                                                    if (tableRow1 != null) {
                                                        i = R.id.linear_layout7;
                                                        LinearLayout banner = (LinearLayout) ViewBindings.findChildViewById(view, R.id.linear_layout7);
                                                        if (banner != null) {
                                                            i = R.id.included_one;
                                                            // Fetched as a plain View because it is the root of
                                                            // an included layout; the nested binding is created
                                                            // from it only after the null check passes.
                                                            View includedOneView = ViewBindings.findChildViewById(view, R.id.included_one);
                                                            if (includedOneView != null) {
                                                                // If IncludedOneBinding.bind throws, that exception
                                                                // leaves this method before any of the remaining ids
                                                                // are checked.
                                                                IncludedOneBinding kindTwoSection = IncludedOneBinding.bind(includedOneView);
                                                                i = R.id.text_view4;
                                                                TextView textView4 = (TextView) ViewBindings.findChildViewById(view, R.id.text_view4);
                                                                if (textView4 != null) {
                                                                    i = R.id.included_two;
                                                                    // Same pattern as included_one: a null check on the
                                                                    // raw view, then a nested binding built from it.
                                                                    View includedTwoView = ViewBindings.findChildViewById(view, R.id.included_two);
                                                                    if (includedTwoView != null) {
                                                                        IncludedTwoBinding kindThreeSection = IncludedTwoBinding.bind(includedTwoView);
                                                                        i = R.id.table_row2;
                                                                        TableRow tableRow2 = (TableRow) ViewBindings.findChildViewById(view, R.id.table_row2);
                                                                        if (tableRow2 != null) {
                                                                            i = R.id.linear_layout8;
                                                                            LinearLayout linePanel = (LinearLayout) ViewBindings.findChildViewById(view, R.id.linear_layout8);
                                                                            if (linePanel != null) {
                                                                                i = R.id.text_view5;
                                                                                // kindLabel comes from id text_view5, and
                                                                                // kindButton, looked up next, from table_row3.
                                                                                TextView kindLabel = (TextView) ViewBindings.findChildViewById(view, R.id.text_view5);
                                                                                if (kindLabel != null) {
                                                                                    i = R.id.table_row3;
                                                                                    TableRow kindButton = (TableRow) ViewBindings.findChildViewById(view, R.id.table_row3);
                                                                                    if (kindButton != null) {
                                                                                        i = R.id.linear_layout9;
                                                                                        LinearLayout linearLayout9 = (LinearLayout) ViewBindings.findChildViewById(view, R.id.linear_layout9);
                                                                                        if (linearLayout9 != null) {
                                                                                            i = R.id.image_view2;
                                                                                            ImageView imageView2 = (ImageView) ViewBindings.findChildViewById(view, R.id.image_view2);
                                                                                            if (imageView2 != null) {
                                                                                                i = R.id.relative_layout2;
                                                                                                RelativeLayout relativeLayout2 = (RelativeLayout) ViewBindings.findChildViewById(view, R.id.relative_layout2);
                                                                                                if (relativeLayout2 != null) {
                                                                                                    i = R.id.ssidText1;
                                                                                                    TextView addressText = (TextView) ViewBindings.findChildViewById(view, R.id.ssidText1);
                                                                                                    if (addressText != null) {
                                                                                                        i = R.id.done;
                                                                                                        // Typed as ImageButton, unlike the ImageView fields
                                                                                                        // around it, so the view under id done must be an
                                                                                                        // ImageButton.
                                                                                                        ImageButton doneButton = (ImageButton) ViewBindings.findChildViewById(view, R.id.done);
                                                                                                        if (doneButton != null) {
                                                                                                            i = R.id.wifi_panel_expand;
                                                                                                            ImageView wifiPanelExpand = (ImageView) ViewBindings.findChildViewById(view, R.id.wifi_panel_expand);
                                                                                                            if (wifiPanelExpand != null) {
                                                                                                                i = R.id.wifi_panel_shrink;
                                                                                                                ImageView wifiPanelShrink = (ImageView) ViewBindings.findChildViewById(view, R.id.wifi_panel_shrink);
                                                                                                                if (wifiPanelShrink != null) {
                                                                                                                    i = R.id.scroll_view;
                                                                                                                    ScrollView scrollView = (ScrollView) ViewBindings.findChildViewById(view, R.id.scroll_view);
                                                                                                                    if (scrollView != null) {
                                                                                                                        i = R.id.option_value;
                                                                                                                        TextView optionValue = (TextView) ViewBindings.findChildViewById(view, R.id.option_value);
                                                                                                                        if (optionValue != null) {
                                                                                                                            i = R.id.titleText;
                                                                                                                            // This is the last lookup, so reaching the
                                                                                                                            // constructor call below means all thirty views were
                                                                                                                            // found.
                                                                                                                            TextView titleText = (TextView) ViewBindings.findChildViewById(view, R.id.titleText);
                                                                                                                            if (titleText != null) {
                                                                                                                                // The root is cast to ConstraintLayout only here. A
                                                                                                                                // root of another type therefore passes every lookup
                                                                                                                                // and then fails with ClassCastException instead of
                                                                                                                                // the missing-view error. Arguments are passed in
                                                                                                                                // lookup order to match the constructor signature.
                                                                                                                                return new ActivityPrepareBinding((ConstraintLayout) view, textView1, textView2, linearLayout1, linearLayout2, linearLayout3, gpsButton, linearLayout4, mapHost, defaultPanel, carrierPanel, textView3, tableRow1, banner, kindTwoSection, textView4, kindThreeSection, tableRow2, linePanel, kindLabel, kindButton, linearLayout9, imageView2, relativeLayout2, addressText, doneButton, wifiPanelExpand, wifiPanelShrink, scrollView, optionValue, titleText);
                                                                                                                            }
                                                                                                                        }
                                                                                                                    }
                                                                                                                }
                                                                                                            }
                                                                                                        }
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when some lookup returned null. getResourceName turns i into the
        // package:type/entry form, for example package:id/text_view3 if text_view3 was the missing
        // view.
        str = view.getResources().getResourceName(i);
        // The exception leaves before any instance is created, so no partly filled binding is ever
        // returned.
        throw new NullPointerException("Missing required view with ID: ".concat(str));
    }

    /**
     * Inflates without a parent, so the root is not attached anywhere and gets no layout params
     * from a container.
     */
    public static ActivityPrepareBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public static ActivityPrepareBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // attachToRoot is always false here, even when attachToParent is true; passing the parent
        // still lets the inflater build layout params for the root.
        View inflate = layoutInflater.inflate(R.layout.activity_prepare, viewGroup, false);
        if (attachToParent) {
            // viewGroup must be non-null whenever attachToParent is true. Because addView runs
            // before bind, a missing view still leaves the inflated tree attached to viewGroup
            // when bind throws.
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    /**
     * Returns the same object that bind received, typed as ConstraintLayout.
     */
    public ConstraintLayout getRoot() {
        return this.rootView;
    }
}
