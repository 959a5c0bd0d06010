/*
 * Starts the given intent from the given activity, adding nothing to it.
 */
package com.EvriRa;

import android.app.Activity;
import android.content.Intent;

public final class Navigator
{
  public static void navigate(Activity activity, Intent intent)
  {
    activity.startActivity(intent);
  }
}
