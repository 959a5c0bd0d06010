/*
 * Keeps one cache of decoded asset images per application context. A lookup returns a cached
 * drawable at once; otherwise a single background thread decodes the asset, and the result is
 * posted to the main thread, stored by path and set on the waiting view. The view's tag is the
 * handshake between caller and cache: the caller tags the view with the path, and the cache fills
 * only views that still carry that tag.
 */
package com.EvriRa;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Decodes asset images off the main thread and keeps them in memory by path, one cache per app. */
public final class ImageCache
{
  private static ImageCache instance;

  private final Context context;
  private final Map<String, BitmapDrawable> drawables = new HashMap<String, BitmapDrawable>();
  private final ExecutorService decoder = Executors.newSingleThreadExecutor();
  private final Handler mainHandler = new Handler(Looper.getMainLooper());

  private ImageCache(Context context)
  {
    this.context = context;
  }

  public static synchronized ImageCache getInstance(Context context)
  {
    // Only the application context is stored, never the activity that was passed in.
    Context application = context.getApplicationContext();
    // A different application context replaces the singleton, which starts with an empty map.
    if (instance == null || instance.context != application) {
      instance = new ImageCache(application);
    }
    return instance;
  }

  /**
   * Returns the cached drawable of the path, or null after starting its load. Once decoded, it is set
   * on the request's view only while the view's tag still names that path, and the tag is cleared.
   */
  public BitmapDrawable getDrawable(String path, final ImageLoadRequest request)
  {
    BitmapDrawable drawable = drawables.get(path);
    if (drawable != null) {
      return drawable;
    }
    // The single thread decodes one asset at a time, in request order. Map writes and view updates
    // happen only inside the runnable posted to the main thread. A miss starts a new decode on
    // each call, and each finished decode overwrites the map entry.
    decoder.execute(new Runnable() {
      public void run() {
        final Bitmap bitmap = decode(request.path);
        // A failed read gives null, so nothing is cached or set and the next lookup tries again.
        if (bitmap != null) {
          mainHandler.post(new Runnable() {
            public void run() {
              BitmapDrawable loaded = new BitmapDrawable(context.getResources(), bitmap);
              drawables.put(request.path, loaded);
              // A view reused for another path meanwhile carries a different tag and keeps its own
              // image.
              if (request.path.equals(request.imageView.getTag())) {
                request.imageView.setImageDrawable(loaded);
                request.imageView.setTag(null);
              }
            }
          });
        }
      }
    });
    return null;
  }

  private Bitmap decode(String path)
  {
    try (InputStream in = context.getAssets().open(path)) {
      return BitmapFactory.decodeStream(in);
    }
    catch (IOException e) {
      Log.w("ImageCache", "Cannot read " + path, e);
      return null;
    }
  }
}
