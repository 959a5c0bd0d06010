/*
 * Base activity that builds each screen in a fixed order: the subclass sets its layout first,
 * then, if it has a toolbar, that toolbar becomes the action bar. The Up arrow is shown only when
 * ParentChecker finds a parent class. Tapping Up looks the parent up again, starts it with
 * FLAG_ACTIVITY_CLEAR_TOP and finishes this screen, so an existing parent comes back to the top
 * instead of a new copy being stacked. Subclasses supply the layout, the toolbar switch, the
 * reachability answer and the parent class names.
 */
package com.EvriRa;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * The base of the app's screens: lays out the subclass's content, sets its toolbar as the action bar
 * and shows the Up arrow when a parent screen can be reached.
 */
public abstract class AndromoActivity extends AppCompatActivity
{
  public static class ParentChecker
  {
    public boolean isReachable(AndromoActivity activity, String style)
    {
      return parentOf(activity) != null;
    }

    /** The first class named in the activity's parents that the app holds, other than the activity's own. */
    static Class<?> parentOf(AndromoActivity activity)
    {
      // Names are tried in array order, and a name whose class does not load is passed over. For
      // names {A, B} asked from screen A, A is skipped as the screen's own class and B is
      // returned; if no name qualifies, the result is null.
      for (String name : activity.getParentClassNamesArray()) {
        try {
          Class<?> parent = Class.forName(name);
          if (parent != activity.getClass()) {
            return parent;
          }
        }
        catch (ClassNotFoundException e) {}
      }
      return null;
    }
  }

  protected abstract void setContentView();

  protected abstract boolean isToolbarEnabled();

  protected abstract boolean isParentReachable();

  public abstract String[] getParentClassNamesArray();

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView();
    if (isToolbarEnabled()) {
      // R.id.toolbar must already be in the layout that setContentView just inflated, which is why
      // that call comes first; after this line getSupportActionBar is not null.
      setSupportActionBar(findViewById(R.id.toolbar));
      getSupportActionBar().setDisplayHomeAsUpEnabled(isParentReachable());
    }
  }

  /**
   * Does nothing when there is no support action bar, such as when the toolbar is disabled.
   */
  protected void setToolbarTitle(int titleId)
  {
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setTitle(titleId);
    }
  }

  /** Called when the ads are to be loaded later than the screen. */
  public void onDelayedAdLoad()
  {
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    if (item.getItemId() == android.R.id.home) {
      // Runs the same lookup as isReachable, this time at tap time; when it finds nothing, the tap
      // goes to the superclass.
      Class<?> parent = ParentChecker.parentOf(this);
      if (parent != null) {
        Intent intent = new Intent(this, parent);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
        return true;
      }
    }
    return super.onOptionsItemSelected(item);
  }
}
