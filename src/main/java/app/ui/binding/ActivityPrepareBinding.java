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

/**
 * Binding for the prepare layout. It holds thirty required views and two included layouts, and the
 * root must be a ConstraintLayout.
 */
public final class ActivityPrepareBinding {
    public final ImageButton imageButton;
    public final ImageView imageView1;
    public final ImageView imageView2;
    public final ImageView imageView3;
    public final ImageView imageView4;
    public final IncludedOneBinding kindTwoSection;
    public final IncludedTwoBinding kindThreeSection;
    public final LinearLayout linearLayout1;
    public final LinearLayout linearLayout2;
    public final LinearLayout linearLayout3;
    public final LinearLayout linearLayout4;
    public final LinearLayout defaultPanel;
    public final LinearLayout carrierPanel;
    public final LinearLayout banner;
    public final LinearLayout linePanel;
    public final LinearLayout linearLayout9;
    public final RelativeLayout relativeLayout1;
    public final RelativeLayout relativeLayout2;
    private final ConstraintLayout rootView;
    public final ScrollView scrollView;
    public final TableRow tableRow1;
    public final TableRow tableRow2;
    public final TableRow kindButton;
    public final TextView textView1;
    public final TextView textView2;
    public final TextView textView3;
    public final TextView textView4;
    public final TextView kindLabel;
    public final TextView textView6;
    public final TextView textView7;
    public final TextView textView8;

    /**
     * Arguments follow the lookup order in bind, not the field order. Several parameter names are
     * off by one from the fields they fill (linearLayout2 fills linearLayout1), so match arguments
     * by position, not by name.
     */
    private ActivityPrepareBinding(ConstraintLayout constraintLayout, TextView textView, TextView textView2, LinearLayout linearLayout2, LinearLayout linearLayout3, LinearLayout linearLayout4, ImageView imageView, LinearLayout linearLayout5, RelativeLayout relativeLayout, LinearLayout linearLayout6, LinearLayout linearLayout7, TextView textView3, TableRow tableRow, LinearLayout linearLayout8, IncludedOneBinding includedOne2, TextView textView4, IncludedTwoBinding includedTwo2, TableRow tableRow2, LinearLayout linearLayout9, TextView textView5, TableRow tableRow3, LinearLayout linearLayout10, ImageView imageView2, RelativeLayout relativeLayout2, TextView textView6, ImageButton imageButton2, ImageView imageView3, ImageView imageView4, ScrollView scrollView2, TextView textView7, TextView textView8) {
        this.rootView = constraintLayout;
        this.textView1 = textView;
        this.textView2 = textView2;
        this.linearLayout1 = linearLayout2;
        this.linearLayout2 = linearLayout3;
        this.linearLayout3 = linearLayout4;
        this.imageView1 = imageView;
        this.linearLayout4 = linearLayout5;
        this.relativeLayout1 = relativeLayout;
        this.defaultPanel = linearLayout6;
        this.carrierPanel = linearLayout7;
        this.textView3 = textView3;
        this.tableRow1 = tableRow;
        this.banner = linearLayout8;
        this.kindTwoSection = includedOne2;
        this.textView4 = textView4;
        this.kindThreeSection = includedTwo2;
        this.tableRow2 = tableRow2;
        this.linePanel = linearLayout9;
        this.kindLabel = textView5;
        this.kindButton = tableRow3;
        this.linearLayout9 = linearLayout10;
        this.imageView2 = imageView2;
        this.relativeLayout2 = relativeLayout2;
        this.textView6 = textView6;
        this.imageButton = imageButton2;
        this.imageView3 = imageView3;
        this.imageView4 = imageView4;
        this.scrollView = scrollView2;
        this.textView7 = textView7;
        this.textView8 = textView8;
    }

    /**
     * Views are looked up one at a time in a fixed order. The first null stops the chain, and i
     * then names the missing view.
     */
    public static ActivityPrepareBinding bind(View view) {
        String str;
        int i = R.id.text_view1;
        TextView textView = (TextView) ViewBindings.findChildViewById(view, R.id.text_view1);
        if (textView != null) {
            i = R.id.text_view2;
            TextView textView2 = (TextView) ViewBindings.findChildViewById(view, R.id.text_view2);
            if (textView2 != null) {
                i = R.id.linear_layout1;
                LinearLayout linearLayout2 = (LinearLayout) ViewBindings.findChildViewById(view, R.id.linear_layout1);
                if (linearLayout2 != null) {
                    i = R.id.linear_layout2;
                    LinearLayout linearLayout3 = (LinearLayout) ViewBindings.findChildViewById(view, R.id.linear_layout2);
                    if (linearLayout3 != null) {
                        i = R.id.linear_layout3;
                        LinearLayout linearLayout4 = (LinearLayout) ViewBindings.findChildViewById(view, R.id.linear_layout3);
                        if (linearLayout4 != null) {
                            i = R.id.gps_button;
                            ImageView imageView = (ImageView) ViewBindings.findChildViewById(view, R.id.gps_button);
                            if (imageView != null) {
                                i = R.id.linear_layout4;
                                LinearLayout linearLayout5 = (LinearLayout) ViewBindings.findChildViewById(view, R.id.linear_layout4);
                                if (linearLayout5 != null) {
                                    i = R.id.linearLayout5;
                                    RelativeLayout relativeLayout = (RelativeLayout) ViewBindings.findChildViewById(view, R.id.linearLayout5);
                                    if (relativeLayout != null) {
                                        i = R.id.linear_layout5;
                                        LinearLayout linearLayout6 = (LinearLayout) ViewBindings.findChildViewById(view, R.id.linear_layout5);
                                        if (linearLayout6 != null) {
                                            i = R.id.linear_layout6;
                                            LinearLayout linearLayout7 = (LinearLayout) ViewBindings.findChildViewById(view, R.id.linear_layout6);
                                            if (linearLayout7 != null) {
                                                i = R.id.text_view3;
                                                TextView textView3 = (TextView) ViewBindings.findChildViewById(view, R.id.text_view3);
                                                if (textView3 != null) {
                                                    i = R.id.table_row1;
                                                    TableRow tableRow = (TableRow) ViewBindings.findChildViewById(view, R.id.table_row1);
                                                    if (tableRow != null) {
                                                        i = R.id.linear_layout7;
                                                        LinearLayout linearLayout8 = (LinearLayout) ViewBindings.findChildViewById(view, R.id.linear_layout7);
                                                        if (linearLayout8 != null) {
                                                            i = R.id.included_one;
                                                            // The included layout is located as a plain View and
                                                            // handed to IncludedOneBinding.bind. Its child
                                                            // lookups therefore run here, before the rest of
                                                            // this layout is checked.
                                                            View includedOneView = ViewBindings.findChildViewById(view, R.id.included_one);
                                                            if (includedOneView != null) {
                                                                IncludedOneBinding includedOneBinding = IncludedOneBinding.bind(includedOneView);
                                                                i = R.id.text_view4;
                                                                TextView textView4 = (TextView) ViewBindings.findChildViewById(view, R.id.text_view4);
                                                                if (textView4 != null) {
                                                                    i = R.id.included_two;
                                                                    // Handled like the first include:
                                                                    // IncludedTwoBinding.bind runs before the remaining
                                                                    // lookups.
                                                                    View includedTwoView = ViewBindings.findChildViewById(view, R.id.included_two);
                                                                    if (includedTwoView != null) {
                                                                        IncludedTwoBinding includedTwoBinding = IncludedTwoBinding.bind(includedTwoView);
                                                                        i = R.id.table_row2;
                                                                        TableRow tableRow2 = (TableRow) ViewBindings.findChildViewById(view, R.id.table_row2);
                                                                        if (tableRow2 != null) {
                                                                            i = R.id.linear_layout8;
                                                                            LinearLayout linearLayout9 = (LinearLayout) ViewBindings.findChildViewById(view, R.id.linear_layout8);
                                                                            if (linearLayout9 != null) {
                                                                                i = R.id.text_view5;
                                                                                TextView textView5 = (TextView) ViewBindings.findChildViewById(view, R.id.text_view5);
                                                                                if (textView5 != null) {
                                                                                    i = R.id.table_row3;
                                                                                    TableRow tableRow3 = (TableRow) ViewBindings.findChildViewById(view, R.id.table_row3);
                                                                                    if (tableRow3 != null) {
                                                                                        i = R.id.linear_layout9;
                                                                                        LinearLayout linearLayout10 = (LinearLayout) ViewBindings.findChildViewById(view, R.id.linear_layout9);
                                                                                        if (linearLayout10 != null) {
                                                                                            i = R.id.image_view2;
                                                                                            ImageView imageView2 = (ImageView) ViewBindings.findChildViewById(view, R.id.image_view2);
                                                                                            if (imageView2 != null) {
                                                                                                i = R.id.relative_layout2;
                                                                                                RelativeLayout relativeLayout2 = (RelativeLayout) ViewBindings.findChildViewById(view, R.id.relative_layout2);
                                                                                                if (relativeLayout2 != null) {
                                                                                                    i = R.id.ssidText1;
                                                                                                    TextView textView6 = (TextView) ViewBindings.findChildViewById(view, R.id.ssidText1);
                                                                                                    if (textView6 != null) {
                                                                                                        i = R.id.done;
                                                                                                        ImageButton imageButton2 = (ImageButton) ViewBindings.findChildViewById(view, R.id.done);
                                                                                                        if (imageButton2 != null) {
                                                                                                            i = R.id.wifi_panel_expand;
                                                                                                            ImageView imageView3 = (ImageView) ViewBindings.findChildViewById(view, R.id.wifi_panel_expand);
                                                                                                            if (imageView3 != null) {
                                                                                                                i = R.id.wifi_panel_shrink;
                                                                                                                ImageView imageView4 = (ImageView) ViewBindings.findChildViewById(view, R.id.wifi_panel_shrink);
                                                                                                                if (imageView4 != null) {
                                                                                                                    i = R.id.scroll_view;
                                                                                                                    ScrollView scrollView2 = (ScrollView) ViewBindings.findChildViewById(view, R.id.scroll_view);
                                                                                                                    if (scrollView2 != null) {
                                                                                                                        i = R.id.option_value;
                                                                                                                        // Field textView7 is filled from R.id.option_value,
                                                                                                                        // and field textView8 from R.id.titleText.
                                                                                                                        TextView textView7 = (TextView) ViewBindings.findChildViewById(view, R.id.option_value);
                                                                                                                        if (textView7 != null) {
                                                                                                                            i = R.id.titleText;
                                                                                                                            TextView textView8 = (TextView) ViewBindings.findChildViewById(view, R.id.titleText);
                                                                                                                            if (textView8 != null) {
                                                                                                                                // The root is cast to ConstraintLayout. A different
                                                                                                                                // root type throws ClassCastException rather than
                                                                                                                                // the missing-view exception.
                                                                                                                                return new ActivityPrepareBinding((ConstraintLayout) view, textView, textView2, linearLayout2, linearLayout3, linearLayout4, imageView, linearLayout5, relativeLayout, linearLayout6, linearLayout7, textView3, tableRow, linearLayout8, includedOneBinding, textView4, includedTwoBinding, tableRow2, linearLayout9, textView5, tableRow3, linearLayout10, imageView2, relativeLayout2, textView6, imageButton2, imageView3, imageView4, scrollView2, textView7, textView8);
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
        // Reached only after a lookup returned null. The message reports the resource name of the
        // id held in i.
        str = view.getResources().getResourceName(i);
        throw new NullPointerException("Missing required view with ID: ".concat(str));
    }

    /**
     * Inflates with no parent, so the root's layout parameters are not resolved against a parent.
     */
    public static ActivityPrepareBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public static ActivityPrepareBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // attachToRoot is always false here, and the view is added only on request. attachToParent
        // true requires a non-null viewGroup.
        View inflate = layoutInflater.inflate(R.layout.activity_prepare, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    /**
     * The root is the view that was passed to bind.
     */
    public ConstraintLayout getRoot() {
        return this.rootView;
    }
}
