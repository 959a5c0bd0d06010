/*
 * A constant switch: isWallpaperDisabled always answers false.
 */
package com.EvriRa;

public final class FeatureFlags
{
  /** The wallpaper action is on in this app. */
  public static boolean isWallpaperDisabled()
  {
    return false;
  }
}
