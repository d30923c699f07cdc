/*
 * Radio button that can tint itself from theme colors. The constructor wraps the context in a
 * theme overlay, applies an explicit button tint from attribute index 0, and reads the
 * useMaterialThemeColors flag from index 1. When attached with the flag set and no tint present,
 * it builds a tint list once, over the four enabled and checked combinations, and applies it.
 * setUseMaterialThemeColors(false) clears the tint.
 */
package material.radio;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

import compat.ButtonTintCompat;

import config.DownloadConfig;

import overlay.ThemeOverlay;

import resources.ResourceColors;

import styleable.Styleables;

import theming.ThemeAttributes;

import wseemann.media.R;

public class MaterialRadioButton extends AppCompatRadioButton {

  /**
   * The row order matches the colors array built below: 0 is enabled and checked, 1 enabled and
   * unchecked, 2 disabled and checked, 3 disabled and unchecked.
   */
  public static final int[][] CHECKED_STATES =
      new int[][] {
        new int[] {android.R.attr.state_enabled, android.R.attr.state_checked},
        new int[] {android.R.attr.state_enabled, -android.R.attr.state_checked},
        new int[] {-android.R.attr.state_enabled, android.R.attr.state_checked},
        new int[] {-android.R.attr.state_enabled, -android.R.attr.state_checked}
      };

  public boolean useMaterialThemeColors;

  public ColorStateList materialTintList;

  public MaterialRadioButton(Context context, AttributeSet attrs) {
    super(
        ThemeOverlay.wrap(
            context,
            attrs,
            R.attr.radioButtonStyle,
            brivelin.app.lee.R.style.Widget_MaterialComponents_CompoundButton_RadioButton),
        attrs,
        R.attr.radioButtonStyle);

    // Uses the overlay-wrapped context from super, so attributes resolve against the overlay
    // theme.
    context = getContext();

    TypedArray attributes =
          ThemeAttributes.obtainStyledAttributes(
              context,
              attrs,
              Styleables.MATERIAL_RADIO_BUTTON,
              R.attr.radioButtonStyle,
              brivelin.app.lee.R.style.Widget_MaterialComponents_CompoundButton_RadioButton);
    if (attributes.hasValue(0)) {
      ButtonTintCompat.setButtonTintList(this, ResourceColors.getColorStateList(context, attributes, 0));
    }
    useMaterialThemeColors = attributes.getBoolean(1, false);
    attributes.recycle();
  }

  private ColorStateList getMaterialThemeColorsTintList() {
    if (materialTintList == null) {
      int colorControlActivated = DownloadConfig.resolveColor(this, R.attr.colorControlActivated);
      int colorOnSurface = DownloadConfig.resolveColor(this, brivelin.app.lee.R.attr.colorOnSurface);
      int colorSurface = DownloadConfig.resolveColor(this, brivelin.app.lee.R.attr.colorSurface);
      int[][] states = CHECKED_STATES;
      int[] colors = new int[states.length];
      float disabledAlpha = 0.38F;
      // Checked uses the activated color at full alpha and unchecked the on-surface color at 0.54.
      // Both disabled states use the on-surface color at 0.38. Each color is combined with the
      // surface color.
      colors[0] = DownloadConfig.compositeColors(colorSurface, colorControlActivated, 1.0F);
      colors[1] = DownloadConfig.compositeColors(colorSurface, colorOnSurface, 0.54F);
      colors[2] = DownloadConfig.compositeColors(colorSurface, colorOnSurface, disabledAlpha);
      colors[3] = DownloadConfig.compositeColors(colorSurface, colorOnSurface, disabledAlpha);
      materialTintList = new ColorStateList(states, colors);
    }
    return materialTintList;
  }

  @Override
  public void onAttachedToWindow() {
    super.onAttachedToWindow();
    // An explicit tint wins: the theme-based tint applies only when no button tint is set.
    if (useMaterialThemeColors && ButtonTintCompat.getButtonTintList(this) == null) {
      setUseMaterialThemeColors(true);
    }
  }

  public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
    this.useMaterialThemeColors = useMaterialThemeColors;
    ButtonTintCompat.setButtonTintList(this, useMaterialThemeColors ? getMaterialThemeColorsTintList() : null);
  }

}
