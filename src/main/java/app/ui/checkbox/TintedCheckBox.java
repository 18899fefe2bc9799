/*
 * A check box that can tint its button from the current theme instead of a fixed color. The
 * constructor applies a theme overlay to the context, applies an explicit buttonTint from XML if
 * one is present, and records the useMaterialThemeColors flag. The theme-derived tint is not
 * applied at that point. It is applied when the view attaches to a window, and only if no tint is
 * set by then. The derived ColorStateList is built lazily on first use and cached for later calls.
 */
package app.ui.checkbox;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.widget.CompoundButtonCompat;

import com.google.android.material.R;
import com.google.android.material.color.MaterialColors;
import com.google.android.material.internal.ThemeEnforcement;
import com.google.android.material.resources.MaterialResources;
import com.google.android.material.theme.overlay.MaterialThemeOverlay;

public class TintedCheckBox extends AppCompatCheckBox {
    private static final int DEF_STYLE_RES = R.style.Widget_MaterialComponents_CompoundButton_CheckBox;
    /**
     * Rows are matched in order, and a negative attribute means that state must be absent. The
     * four rows cover enabled-checked, enabled-unchecked, disabled-checked and disabled-unchecked,
     * in line with colors[0] to colors[3] below.
     */
    private static final int[][] ENABLED_STATES = {new int[]{android.R.attr.state_enabled, android.R.attr.state_checked}, new int[]{android.R.attr.state_enabled, -android.R.attr.state_checked}, new int[]{-android.R.attr.state_enabled, android.R.attr.state_checked}, new int[]{-android.R.attr.state_enabled, -android.R.attr.state_checked}};
    private ColorStateList tintList;
    private boolean useMaterialThemeColors;

    /**
     * Constructor used when inflating from XML, with checkboxStyle as the default style
     * attribute.
     */
    public TintedCheckBox(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, R.attr.checkboxStyle);
    }

    private ColorStateList getMaterialThemeColorsTintList() {
        // Computed only once from the theme colors, so later theme changes are not picked up while
        // the cached list is reused.
        if (this.tintList == null) {
            int activatedColor = MaterialColors.getColor(this, R.attr.colorControlActivated);
            int foregroundColor = MaterialColors.getColor(this, R.attr.colorOnSurface);
            int backgroundColor = MaterialColors.getColor(this, R.attr.colorSurface);
            int[][] states = ENABLED_STATES;
            int[] colors = new int[states.length];
            // Each color is the foreground blended over colorSurface at the given alpha. Checked
            // and enabled uses colorControlActivated fully opaque, unchecked and enabled uses
            // colorOnSurface at 0.54, and both disabled states use colorOnSurface at 0.38.
            colors[0] = MaterialColors.layer(backgroundColor, activatedColor, 1.0f);
            colors[1] = MaterialColors.layer(backgroundColor, foregroundColor, 0.54f);
            colors[2] = MaterialColors.layer(backgroundColor, foregroundColor, 0.38f);
            colors[3] = MaterialColors.layer(backgroundColor, foregroundColor, 0.38f);
            this.tintList = new ColorStateList(states, colors);
        }
        return this.tintList;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // An XML buttonTint set in the constructor is non-null here, so it takes precedence over
        // the theme colors.
        if (this.useMaterialThemeColors && CompoundButtonCompat.getButtonTintList(this) == null) {
            setUseMaterialThemeColors(true);
        }
    }

    /**
     * Passes either the cached theme list or null to CompoundButtonCompat.setButtonTintList.
     */
    public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
        this.useMaterialThemeColors = useMaterialThemeColors;
        // Passing false clears any tint, including one that came from XML.
        CompoundButtonCompat.setButtonTintList(this, useMaterialThemeColors ? getMaterialThemeColorsTintList() : null);
    }

    public TintedCheckBox(Context context, AttributeSet attributeSet, int defStyleAttr) {
        // The wrapped context carries the overlay for DEF_STYLE_RES, which is why getContext below
        // is used rather than the context argument.
        super(MaterialThemeOverlay.wrap(context, attributeSet, defStyleAttr, DEF_STYLE_RES), attributeSet, defStyleAttr);
        Context themedContext = getContext();
        TypedArray attributes = ThemeEnforcement.obtainStyledAttributes(themedContext, attributeSet, R.styleable.MaterialCheckBox, defStyleAttr, DEF_STYLE_RES);
        int tintIndex = R.styleable.MaterialCheckBox_buttonTint;
        if (attributes.hasValue(tintIndex)) {
            // Applied right away, so onAttachedToWindow later finds a tint already set and leaves
            // it in place.
            CompoundButtonCompat.setButtonTintList(this, MaterialResources.getColorStateList(themedContext, attributes, tintIndex));
        }
        this.useMaterialThemeColors = attributes.getBoolean(R.styleable.MaterialCheckBox_useMaterialThemeColors, false);
        // Recycled only after both attribute reads, since the TypedArray may not be used once it
        // is recycled.
        attributes.recycle();
    }
}
