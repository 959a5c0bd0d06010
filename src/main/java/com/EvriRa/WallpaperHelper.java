/*
 * Fixed answers on how the wallpaper gets set, plus a launcher for the system's set-wallpaper
 * pickers.
 */
package com.EvriRa;

import android.content.Context;
import android.content.Intent;

/** How a photo becomes the wallpaper. */
public final class WallpaperHelper
{
  /** The photo is offered to other apps through an ACTION_ATTACH_DATA chooser. */
  public static boolean useChooser()
  {
    return true;
  }

  /** This app has no alternative wallpaper app: without a chooser app it writes the wallpaper itself. */
  public static boolean hasAlternative()
  {
    return false;
  }

  public static void openAlternative(Context context)
  {
    // A null title leaves the chooser with its default heading.
    Intent picker = Intent.createChooser(new Intent(Intent.ACTION_SET_WALLPAPER), null);
    // NEW_TASK lets a context that is not an activity start the chooser.
    picker.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(picker);
  }
}
