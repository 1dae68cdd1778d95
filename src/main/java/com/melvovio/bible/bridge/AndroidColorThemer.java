package com.melvovio.bible.bridge;

import android.content.Context;
import android.util.SparseArray;

import quabevio.melvovio.QuabeVioApplication;
import quabevio.melvovio.util.ReadingModeUtils;

import core.otReader.readerSettings.otColorThemer;

import unnamed.RgbColor;
import unnamed.SettingsManager;

/**
 * This class manages colors based on the reader's current reading settings
 */
public class AndroidColorThemer extends otColorThemer {

  /**
   * An ifDefault of 1 resolves through the current reading mode's map. Any other value reads the
   * SettingsManager color directly and ignores the reading mode.
   */
  public RgbColor GetColorForId(int colorId, int ifDefault) {
    RgbColor color;
    if (ifDefault != 1)
      color = SettingsManager.getInstance().getColor(colorId);
    else
      color = GetColorForId(colorId);


    return color;
  }

  @Override
  public RgbColor GetColorForId(int colorId) {
    return _getColorForIdFromTheme(colorId);
  }

  @Override
  public RgbColor GetDefaultColorForId(int colorId) {
    return _getColorForIdFromTheme(colorId);
  }

  /**
   * Gets Color mapped to the given colorId depending on the current theme.
   *
   * @param colorId The id of the color to get
   * @return The Color mapped to the given id depending on the current theme.
   */
  private RgbColor _getColorForIdFromTheme(int colorId) {
    // Returns null when the reading mode has no map or the map has no entry for colorId, so
    // callers must handle null.
    final Context context = QuabeVioApplication.getInstance();
    final int readingMode = ReadingModeUtils.getInstance().getReadingMode(context);
    SparseArray<RgbColor> colorMap = ReadingModeUtils.getInstance().getMapForReadingMode(readingMode);
    RgbColor theColor = null;

    if (colorMap != null)
      theColor = colorMap.get(colorId);
    return theColor;
  }

  @Override
  public boolean IsUsingDefaultColorTheme() {
    // Reading mode 0 counts as the default theme.
    return (ReadingModeUtils.getInstance().getReadingMode(QuabeVioApplication.getInstance()) == 0);
  }

}
