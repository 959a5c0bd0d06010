/*
 * Launches whatever activity the manifest marks as the launcher and waits until its first
 * thumbnail has an image. It then renders the whole window into a PNG file. GalleryTest.waitFor
 * pumps the main looper while ImageCache decodes in the background.
 */
package com.EvriRa;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Starts the app's launcher activity under Robolectric and draws its screen to target/gallery.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp
{
  @Test
  public void start() throws Exception
  {
    // The launch intent is resolved from the package manager rather than naming a class, so the
    // test follows the manifest's launcher entry; with no such entry it is null and the next line
    // throws.
    Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
        .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    Class<? extends Activity> screen =
        Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
    Activity activity = Robolectric.buildActivity(screen, launch).setup().get();
    GalleryTest.waitFor(() -> {
      View thumbnail = activity.findViewById(R.id.thumbnail);
      // findViewById returns the first matching view, so only one thumbnail is awaited; others may
      // still be blank in the picture.
      return thumbnail != null && ((ImageView) thumbnail).getDrawable() != null;
    });
    View root = activity.getWindow().getDecorView();
    // setup has already laid out the decor view, so its size gives the bitmap the Robolectric
    // screen size.
    Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(shot));
    // The target folder must exist, or FileOutputStream throws FileNotFoundException.
    try (FileOutputStream out = new FileOutputStream("target/gallery.png")) {
      shot.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("Screen drawn to target/gallery.png");
  }
}
