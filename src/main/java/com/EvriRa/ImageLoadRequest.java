/*
 * Pairs the view to fill with the asset path that ImageCache decodes and compares against the
 * view's tag.
 */
package com.EvriRa;

import android.widget.ImageView;

/** An asset image to load, and the view that shows it. */
public final class ImageLoadRequest
{
  final ImageView imageView;
  final String path;

  public ImageLoadRequest(ImageView imageView, String path)
  {
    this.imageView = imageView;
    this.path = path;
  }
}
