/*
 * Detail screen that reads a photo index from its intent and builds the asset path from the photo
 * file array. It shows the image through the shared ImageCache, either at once from memory or
 * later, when the background decode posts back.
 */
package com.EvriRa;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.ImageView;

/** The detail screen: the full-size photo of the index that the gallery hands on. */
public class Gallery160914_Content extends AndromoActivity
{
  private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setToolbarTitle(R.string.Gallery160914_activity_title);

    // Without the extra, the first photo is shown; an index past the array's end throws
    // ArrayIndexOutOfBoundsException.
    int position = getIntent().getIntExtra("index_position", 0);
    String photoPath = "Gallery160914/gallery_0/"
        + getResources().getStringArray(R.array.Gallery160914_photo_files)[position];
    ImageView photoView = findViewById(R.id.photo);
    // The tag marks the path this view still wants, so a decode that finishes later fills it; on a
    // cache hit the tag is cleared at once.
    photoView.setTag(photoPath);
    BitmapDrawable photo = ImageCache.getInstance(this).getDrawable(photoPath, new ImageLoadRequest(photoView, photoPath));
    if (photo != null) {
      photoView.setImageDrawable(photo);
      photoView.setTag(null);
    }
  }

  public String[] getParentClassNamesArray()
  {
    return getResources().getStringArray(R.array.activity_000_classes);
  }

  protected boolean isParentReachable()
  {
    return parentChecker.isReachable(this, "material");
  }

  protected boolean isToolbarEnabled()
  {
    return true;
  }

  protected void setContentView()
  {
    setContentView(R.layout.photo_content);
  }
}
