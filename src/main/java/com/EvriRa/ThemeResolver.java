/*
 * Returns the theme resource id from the application info, which is 0 when the manifest sets none.
 */
package com.EvriRa;

import android.content.Context;

public final class ThemeResolver
{
  /** The theme that the manifest gives the app. */
  public static int getThemeId(Context context)
  {
    return context.getApplicationInfo().theme;
  }
}
