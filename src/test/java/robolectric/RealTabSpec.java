/*
 * Test host part: with RealTabHost, the framework's TabSpec code runs in place of Robolectric's
 * TabSpec shadow, so the indicator and content a screen sets are the ones TabHost uses.
 */
package robolectric;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/**
 * It has no methods and is registered in robolectric.properties like RealTabHost.
 */
@Implements(TabHost.TabSpec.class)
public class RealTabSpec {
}
