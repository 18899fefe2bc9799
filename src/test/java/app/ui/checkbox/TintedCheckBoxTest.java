/*
 * Checks where TintedCheckBox takes its button tint once it is attached to an activity's window.
 * With useMaterialThemeColors set, the checked state shows colorControlActivated. The unchecked
 * state shows colorOnSurface layered over colorSurface at 0.54. With an explicit buttonTint, that
 * tint stays. Both boxes are built with a context wrapped in a MaterialComponents light theme, so
 * the Material attributes resolve.
 */
package app.ui.checkbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;

import androidx.core.widget.CompoundButtonCompat;

import com.google.android.material.R;
import com.google.android.material.color.MaterialColors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The check box takes its tint from the Material theme, or from an explicit buttonTint. */
@RunWith(RobolectricTestRunner.class)
public class TintedCheckBoxTest {
  /**
   * The wrapper supplies the Material attributes that the MaterialColors lookups below read from
   * the box.
   */
  private final Context themed = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_MaterialComponents_Light);
  /**
   * Both state sets include enabled, so a list that lists disabled colours first still yields the
   * enabled ones.
   */
  private static final int[] CHECKED = {android.R.attr.state_enabled, android.R.attr.state_checked};
  private static final int[] UNCHECKED = {android.R.attr.state_enabled};

  @Test
  public void themeColorsAppliedWhenAttached() {
    AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.useMaterialThemeColors, "true").build();
    TintedCheckBox box = new TintedCheckBox(themed, attrs);
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    // Setting the box as content attaches it; the tint is read only after this.
    activity.setContentView(box);

    ColorStateList tint = CompoundButtonCompat.getButtonTintList(box);
    assertNotNull(tint);
    int activated = MaterialColors.getColor(box, R.attr.colorControlActivated);
    int surface = MaterialColors.getColor(box, R.attr.colorSurface);
    int onSurface = MaterialColors.getColor(box, R.attr.colorOnSurface);
    assertEquals(activated, tint.getColorForState(CHECKED, 0));
    // The unchecked colour is colorOnSurface at 54% opacity laid over colorSurface.
    assertEquals(MaterialColors.layer(surface, onSurface, 0.54f), tint.getColorForState(UNCHECKED, 0));
  }

  @Test
  public void explicitTintKept() {
    // useMaterialThemeColors is not set here, and the #FF00FF00 given equals Color.GREEN, the
    // value checked below.
    AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.buttonTint, "#FF00FF00").build();
    TintedCheckBox box = new TintedCheckBox(themed, attrs);
    Robolectric.buildActivity(Activity.class).setup().get().setContentView(box);
    assertEquals(Color.GREEN, CompoundButtonCompat.getButtonTintList(box).getColorForState(CHECKED, 0));
  }
}
