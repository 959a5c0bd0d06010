/*
 * Robolectric tests that drive the gallery and its detail screen end to end with native graphics,
 * so decoded bitmaps can be compared pixel for pixel with the assets. Each test starts from a
 * freshly set-up gallery. Helpers fetch a cell's view, build its long-press menu, read and decode
 * asset files, and drain the main looper. Because ImageCache decodes on its own thread and posts
 * results to the main looper, image checks poll with waitFor, which sleeps and idles in turn until
 * the condition holds.
 */
package com.EvriRa;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest
{
  private static final String FOLDER = "Gallery160914/gallery_0/";
  private final Application app = RuntimeEnvironment.getApplication();
  private Gallery160914 gallery;

  @Before
  public void launch()
  {
    // setup runs create, start and resume; the idle that follows runs whatever those steps posted
    // to the main looper before any assertion.
    gallery = Robolectric.buildActivity(Gallery160914.class).setup().get();
    idle();
  }

  @Test
  public void launchShowsTitledGridWithACellPerThumbnail()
  {
    ActionBar toolbar = gallery.getSupportActionBar();
    assertEquals(app.getString(R.string.Gallery160914_activity_title), toolbar.getTitle());
    // The home-as-up bit must be clear, so the gallery shows no Up arrow.
    assertEquals(0, toolbar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
    // 320x470 px: columns of min(106, 156) px, 320 / 106 rounded up.
    assertEquals(4, ((GridLayoutManager) gallery.layoutManager).getSpanCount());
    // Four cells are bound, matching the four thumb files read in the next test.
    assertEquals(4, gallery.recyclerView.getChildCount());
  }

  @Test
  public void thumbnailsShowTheirOwnPhotoOnly() throws Exception
  {
    for (int i = 0; i < 4; i++) {
      ImageView thumbnail = cell(i).findViewById(R.id.thumbnail);
      // Each thumbnail arrives asynchronously, so the test polls before comparing it with the
      // thumb file of the same index.
      waitFor(() -> thumbnail.getDrawable() != null);
      assertTrue(bitmapOf(thumbnail).sameAs(asset("thumb_" + i + ".jpg")));
    }
    // A view that has been handed another photo meanwhile keeps it.
    ImageView recycled = new ImageView(gallery);
    recycled.setTag("other");
    ImageLoadRequest request = new ImageLoadRequest(recycled, FOLDER + "photo_0.jpg");
    // The loop calls getDrawable until the path is in the cache. That happens only on the main
    // thread, inside the same callback that checks this view's tag, so once the call returns
    // non-null the tag check has run.
    waitFor(() -> ImageCache.getInstance(gallery).getDrawable(request.path, request) != null);
    // The tag "other" differs from the path, so the cache neither set an image nor cleared the
    // tag.
    assertNull(recycled.getDrawable());
    assertEquals("other", recycled.getTag());
  }

  @Test
  public void tapOpensThatPhotoWhoseUpArrowReturns() throws Exception
  {
    // Clicking the second cell must start the detail screen with index_position 1; using -1 as the
    // default proves that the extra was really set.
    cell(1).performClick();
    Intent intent = shadowOf(gallery).getNextStartedActivity();
    assertEquals(Gallery160914_Content.class.getName(), intent.getComponent().getClassName());
    assertEquals(1, intent.getIntExtra("index_position", -1));

    // The detail screen is built from the very intent the gallery started, so it reads the same
    // extra.
    Gallery160914_Content content = Robolectric.buildActivity(Gallery160914_Content.class, intent).setup().get();
    ImageView photo = content.findViewById(R.id.photo);
    waitFor(() -> photo.getDrawable() != null);
    assertTrue(bitmapOf(photo).sameAs(asset("photo_1.jpg")));

    // clickMenuItem is true only when onOptionsItemSelected consumed home, meaning a parent class
    // was found, and the intent it started must target the gallery.
    assertTrue(shadowOf(content).clickMenuItem(android.R.id.home));
    assertEquals(Gallery160914.class.getName(), shadowOf(content).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void longPressMenuOffersWallpaperAndShareForThatCell()
  {
    // The menu is filled directly from the cell, as a long press would fill it. Both items share
    // id 2, so they are told apart by order: 0 is wallpaper and 1 is share.
    ContextMenuBuilder menu = contextMenu(2);
    assertEquals(app.getString(R.string.photo_context_menu_title), menu.getHeaderTitle());
    assertEquals(2, menu.size());
    assertEquals(app.getString(R.string.photo_context_menu_wallpaper), menu.getItem(0).getTitle());
    assertEquals(app.getString(R.string.photo_context_menu_share), menu.getItem(1).getTitle());
    assertEquals(2, menu.getItem(0).getItemId());
    assertEquals(2, menu.getItem(1).getItemId());
  }

  @Test
  public void grantedWallpaperCopiesThePhotoAndOffersItToOtherApps() throws Exception
  {
    // Without the permission held, the wallpaper action requests WRITE_EXTERNAL_STORAGE; the test
    // answers that request with a grant.
    gallery.onContextItemSelected(contextMenu(0).getItem(0));
    PermissionsRequest request = shadowOf(gallery).getLastRequestedPermission();
    gallery.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
        new int[] { PackageManager.PERMISSION_GRANTED });

    // The copy lands as wallpaper.jpg in a named folder under the public Pictures directory and
    // must match the asset byte for byte.
    File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
        "New Real Racing Wallpaper");
    assertArrayEquals(assetBytes("photo_0.jpg"), Files.readAllBytes(new File(folder, "wallpaper.jpg").toPath()));
    // The started intent is a chooser wrapping ACTION_ATTACH_DATA; its URI lies under the
    // MediaStore authority and reads back the same bytes.
    Intent attach = shadowOf(gallery).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
    assertEquals(MediaStore.AUTHORITY, attach.getData().getAuthority());
    try (InputStream in = app.getContentResolver().openInputStream(attach.getData())) {
      assertArrayEquals(assetBytes("photo_0.jpg"), in.readAllBytes());
    }

    // Once the permission is held, the next copy is made at once, under a new name.
    shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    gallery.onContextItemSelected(contextMenu(1).getItem(0));
    assertArrayEquals(assetBytes("photo_1.jpg"), Files.readAllBytes(new File(folder, "wallpaper1.jpg").toPath()));
  }

  @Test
  public void rationaleDialogOkRequestsThePermission()
  {
    // When a rationale is due, the wallpaper action first shows a dialog and requests nothing
    // until OK is pressed.
    shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
    gallery.onContextItemSelected(contextMenu(0).getItem(0));
    idle();
    assertNull(shadowOf(gallery).getLastRequestedPermission());

    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    idle();
    PermissionsRequest request = shadowOf(gallery).getLastRequestedPermission();
    assertEquals(Menu.FIRST + 1, request.requestCode);
    assertArrayEquals(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, request.requestedPermissions);
  }

  /**
   * Stands in for Robolectric 4.18.1's own wallpaper shadow, which refers to an SDK 36 class
   * and so cannot be loaded on SDK 35.
   */
  @Implements(WallpaperManager.class)
  public static class WallpaperShadow
  {
    /**
     * Static, so the test can read the last bitmap written after the call returns.
     */
    static Bitmap wallpaper;

    @Implementation
    protected int setStream(InputStream in, Rect visibleCropHint, boolean allowBackup, int which)
    {
      wallpaper = BitmapFactory.decodeStream(in);
      return 1;
    }
  }

  @Test
  @Config(shadows = WallpaperShadow.class)
  public void withoutAChooserAppTheWallpaperIsWrittenAndToastedOnce() throws Exception
  {
    // A wallpaper-changed broadcast sent before any wallpaper action must raise no toast.
    Intent changed = new Intent(Intent.ACTION_WALLPAPER_CHANGED);
    app.sendBroadcast(changed);
    idle();
    assertEquals(0, ShadowToast.shownToastCount());

    // checkActivities makes startActivity throw when nothing resolves the chooser's intent, which
    // sends the app down the path where it writes the wallpaper itself.
    shadowOf(app).checkActivities(true);
    shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    gallery.onContextItemSelected(contextMenu(3).getItem(0));
    assertTrue(WallpaperShadow.wallpaper.sameAs(asset("photo_3.jpg")));

    // Two broadcasts after the write still give exactly one toast.
    app.sendBroadcast(changed);
    idle();
    app.sendBroadcast(changed);
    idle();
    assertEquals(1, ShadowToast.shownToastCount());
    assertEquals(app.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void sharedPhotoIsReadableThroughTheProvider() throws Exception
  {
    // Item 1 is share: a chooser around ACTION_SEND whose EXTRA_STREAM URI must give the JPEG type
    // and the asset's bytes.
    gallery.onContextItemSelected(contextMenu(2).getItem(1));
    Intent send = shadowOf(gallery).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, send.getAction());
    Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
    assertEquals("image/jpeg", app.getContentResolver().getType(shared));
    try (InputStream in = app.getContentResolver().openInputStream(shared)) {
      assertArrayEquals(assetBytes("photo_2.jpg"), in.readAllBytes());
    }
  }

  private View cell(int position)
  {
    // findViewHolderForAdapterPosition gives null for a position that is not laid out, which
    // throws NullPointerException here.
    return gallery.recyclerView.findViewHolderForAdapterPosition(position).itemView;
  }

  /** The menu that a long press on the cell opens. */
  private ContextMenuBuilder contextMenu(int position)
  {
    // View.createContextMenu fills this menu through the cell's own context-menu creation, just as
    // a long press would.
    ContextMenuBuilder menu = new ContextMenuBuilder(gallery);
    cell(position).createContextMenu(menu);
    return menu;
  }

  private byte[] assetBytes(String file) throws Exception
  {
    try (InputStream in = app.getAssets().open(FOLDER + file)) {
      return in.readAllBytes();
    }
  }

  private Bitmap asset(String file) throws Exception
  {
    byte[] bytes = assetBytes(file);
    return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
  }

  private static Bitmap bitmapOf(ImageView view)
  {
    // Throws ClassCastException unless the view holds a BitmapDrawable, which is the kind
    // ImageCache sets.
    return ((BitmapDrawable) view.getDrawable()).getBitmap();
  }

  private static void idle()
  {
    // Runs every task queued on the paused main looper, including the callbacks that ImageCache
    // posted.
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Idles the main looper until the images decoded in the background have arrived. */
  static void waitFor(BooleanSupplier condition)
  {
    // At most 200 rounds of 10 ms, about 2 s, before the final assertion fails with "timed out".
    for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
      try {
        Thread.sleep(10);
      }
      catch (InterruptedException e) {
        // An interrupt becomes a test failure instead of being swallowed.
        throw new AssertionError(e);
      }
      idle();
    }
    assertTrue("timed out", condition.getAsBoolean());
  }
}
