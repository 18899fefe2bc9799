/*
 * Test host part: Robolectric's own TabHost shadow keeps the tabs in a list and never puts their
 * indicators into the TabWidget, so a screen built on TabHost has no tab views. Registering this
 * empty shadow (robolectric.properties) in its place runs the framework's TabHost code.
 */
package robolectric;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * It adds no methods and extends ShadowViewGroup only to keep the shadow hierarchy in line with
 * TabHost's parents.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
}
