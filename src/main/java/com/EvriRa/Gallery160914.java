/*
 * Shows the gallery's bundled asset photos as a grid of square thumbnails and offers two
 * long-press actions on each one: set as wallpaper and share. A tap passes the adapter position to
 * the detail screen. The wallpaper action may need a write-storage permission first, so the chosen
 * position is kept in pendingPosition until the permission result returns. It then either streams
 * the asset straight into WallpaperManager, or copies it into a public Pictures folder, registers
 * the copy with MediaStore and offers an ACTION_ATTACH_DATA chooser. The wallpaperPending flag
 * links a direct set to the receiver's single success toast.
 */
package com.EvriRa;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;

public class Gallery160914 extends AndromoActivity implements OnPhotoClickListener
{
  /**
   * These are static because the static nested ThumbnailHolder reads them to decide whether to
   * attach a context menu and which entries to add. Photo actions are off whenever the wallpaper
   * feature flag disables them.
   */
  private static boolean photoActionsEnabled = !FeatureFlags.isWallpaperDisabled();
  private static boolean shareEnabled = true;
  private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();
  
  PhotoAdapter photoAdapter;
  protected RecyclerView recyclerView;
  protected RecyclerView.LayoutManager layoutManager;
  
  int themeId = -1;
  
  /**
   * Holds the permission request code Menu.FIRST+1 for the rationale dialog, which calls
   * requestPermissions later. It matches the case in onRequestPermissionsResult.
   */
  int pendingAction;
  private int pendingPosition;
  private int lastIndex = -1;
  /**
   * Set to true just before a direct WallpaperManager.setStream call. It is cleared either by the
   * receiver after its toast or by the IOException handler. The chooser path never sets it, so no
   * success toast appears there.
   */
  private boolean wallpaperPending = false;
  private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
  
  /**
   * onCreate sets columnWidth and spanCount from the display size. layoutType 1 picks a grid with
   * spacing decoration, and 0 picks a vertical list.
   */
  private int columnWidth = 0;
  private int spanCount = 0;
  private int layoutType = 1;  
  
  final class WallpaperChangeReceiver extends BroadcastReceiver
  {
    
    private WallpaperChangeReceiver()
    {
      
    }
    
    /**
     * Shows the toast only when this activity started the change. Wallpaper-changed broadcasts
     * that arrive while the flag is false are ignored.
     */
    public final void onReceive(Context context, Intent intent)
    {
      if (wallpaperPending) {
        Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
        wallpaperPending = false;
      }
    }
  }
  
  private Uri copyPhotoToStorage(int itemId, boolean isWallpaperOrSetImageFlag) 
  {      
    Uri photoUri = null;
    File destinationFile = null;
    String destinationFolder;
    String fileNameBase;
    String fileNameSuffix;
    
    String photoPath = getPhotoPath(itemId);
    
    if (photoPath != "")
    {
      photoUri = Uri.parse(photoPath);
    }
    
    if (photoUri != null)
    {
      final String filePath = photoUri.getLastPathSegment();
      // Keeps the extension with its dot. For example, "gallery_0/sea.png" gives ".png".
      final String fileExt = filePath.substring(filePath.lastIndexOf("."));
      final String folderNamePrefix = "New Real Racing";
      
      int buildVersion = Build.VERSION.SDK_INT;
      
      // When the flag is true, the copy is named wallpaper plus the asset's extension, for example
      // wallpaper.png and then wallpaper1.png. When it is false, the base is the whole last
      // segment including its extension, so "sea.png" becomes "sea.png.png".
      if (isWallpaperOrSetImageFlag == Boolean.TRUE) {        
        if (filePath != null && !"".equals(filePath)) {
          fileNameSuffix = filePath.substring(filePath.lastIndexOf("."));
          fileNameBase = "wallpaper";
        }
        else {
          fileNameSuffix = ".jpg";
          fileNameBase = "wallpaper";
        }
      }
      else {        
        if (filePath != null && !"".equals(filePath)) {
          fileNameSuffix = fileExt;
          fileNameBase = filePath;
        }
        else {
          fileNameSuffix = ".jpg";
          fileNameBase = "image";
        }
      }
      
      // getExternalStoragePublicDirectory exists from API 8. Older devices build the same Pictures
      // path by hand under the storage root.
      if (buildVersion >= Build.VERSION_CODES.FROYO) {
        destinationFolder = 
          Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) +
          File.separator+
          folderNamePrefix + " Wallpaper";
      }
      else {
        destinationFolder = Environment.getExternalStorageDirectory() +
          File.separator+ "Pictures"+
          File.separator+
          folderNamePrefix + " Wallpaper";
      }
      
      File folder = new File(destinationFolder);
      
      if (!folder.exists()) {
          // mkdirs also creates any missing parent folders.
          folder.mkdirs();
      }

      String outUriString  =  uniqueFileName(folder.getAbsolutePath(), fileNameBase, fileNameSuffix);
      
      Uri outUri = null;
      
      if (outUriString != null) {
        outUri = Uri.parse(outUriString);
        if (outUri !=null) {
          destinationFile = new File(outUri.getPath());
        }
      }
      
      try {
          if (destinationFile != null) {
        	  // AssetManager.openFd works only on assets stored uncompressed in the package.
        	  // Otherwise it throws FileNotFoundException, which is an IOException and lands in
        	  // the handler below.
        	  AssetFileDescriptor fileDescriptor = getResources().getAssets().openFd(photoPath);
        	  copyAssetToFile(fileDescriptor, destinationFile);
        	  // The scan request lets gallery apps and MediaStore pick up the new copy under
        	  // outUri.
        	  this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, outUri));
          }
        
      } 
      catch (IOException ioe) {
        ioe.printStackTrace();
        // A failed copy is neither kept nor indexed; the caller reports it.
        destinationFile.delete();
        outUri = null;
      }
                  
      return outUri;
    }
    return null;
  }  
 
  /**
   * Returns the MediaStore content URI for the file, looked up by its absolute path in the DATA
   * column. If there is no row and the file exists, a new row is inserted. Otherwise, or when the
   * file's bytes cannot be written to the new row, it returns null. The cursor is always closed.
   */
  private static Uri findOrInsertMediaUri(Context context, File file) {
	    Uri mediaUri = null;
	    Cursor cursor = null;
	    ContentResolver contentResolver = context.getContentResolver();
	    ContentValues values = null;
	    
	    try {
	        String filePath = file.getAbsolutePath();
	        
	        // Matches rows whose DATA column equals the absolute path exactly. Only the first
	        // match is used.
	        String selection = MediaStore.Images.Media.DATA + "=? ";
	        String[] selectionArgs = new String[] { filePath };
	        cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media._ID }, selection, selectionArgs, null);
	        
	        if (cursor != null && cursor.moveToFirst()) {
	            int colId = cursor.getColumnIndex(MediaStore.Images.Media._ID);
	            int imageID = cursor.getInt(colId);
	            // Builds the row's content URI by appending the numeric _ID to the images
	            // collection URI.
	            mediaUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(imageID));
	        }
	        else {
	            if (file.exists()){
	                values = new ContentValues();
	                // Before Android 10, inserting with DATA makes the new row point at the
	                // existing copy, so no bytes are written.
	                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
	                  values.put(MediaStore.Images.Media.DATA, filePath);
	                  mediaUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	                }
	                else {
	                  // From Android 10 the MediaStore refuses a DATA path and names the row's file
	                  // itself, so the copy's bytes are written into that file.
	                  values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
	                  // The row is placed under Pictures/<copy's folder name>, mirroring the
	                  // folder the copy was written to.
	                  values.put(MediaStore.Images.Media.RELATIVE_PATH,
	                      Environment.DIRECTORY_PICTURES + File.separator + file.getParentFile().getName());
	                  mediaUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	                  if (mediaUri != null) {
	                    try (OutputStream out = contentResolver.openOutputStream(mediaUri)) {
	                      Files.copy(file.toPath(), out);
	                    }
	                    catch (IOException ioe) {
	                      ioe.printStackTrace();
	                      // Removing the row on a failed write keeps an empty image entry out of
	                      // MediaStore.
	                      contentResolver.delete(mediaUri, null, null);
	                      mediaUri = null;
	                    }
	                  }
	                }
	            }
	        }
	    }
       finally {
            if (cursor != null) cursor.close();
        }
        return mediaUri;
	}
  
  
  private static String uniqueFileName(String destinationFolder, String fileNameBase, String fileNameSuffix){
  	String fileNameStandalone = fileNameBase + fileNameSuffix;
  	File existingFile = new File(destinationFolder, fileNameStandalone);
  	int  filenameCounter = 0;
  	String fileUriPrefix = "file://";
  	  	
  	while (existingFile.exists()) {
  		filenameCounter += 1;
  		fileNameStandalone = fileNameBase + filenameCounter + fileNameSuffix;
  		existingFile = new File (destinationFolder, fileNameStandalone);
  	}
  	return fileUriPrefix + destinationFolder + File.separator + fileNameStandalone;
  }
  
  /**
   * Streams the asset into destinationFile in 8 KB chunks. Both streams are closed in finally, and
   * any IOException is logged and rethrown to the caller.
   */
  private static void copyAssetToFile(AssetFileDescriptor fileDescriptor, File destinationFile) throws IOException {
    final int BUFFER = 8192;
    byte[] data = new byte[BUFFER];
    InputStream assetInputStream = null;
    OutputStream fileOutputStream = null; 
    
    try {   
      assetInputStream = new BufferedInputStream(fileDescriptor.createInputStream());
      fileOutputStream = new BufferedOutputStream(new FileOutputStream(destinationFile));
      int count; 
      while ((count = assetInputStream.read(data)) != -1) {
           fileOutputStream.write(data, 0, count);
       }
    } 
    catch (IOException ioe) {
        ioe.printStackTrace();
        throw ioe;
      } 
    finally {
      try {
        if (assetInputStream != null) assetInputStream.close();
         
        // Closing the buffered output flushes its last bytes to disk. A failure there is rethrown
        // like a read or write failure.
        if (fileOutputStream != null) fileOutputStream.close();         
      }
        catch (IOException ioe) {
           ioe.printStackTrace();
           throw ioe;
        }
      }        
  }
  
  /**
   * Maps an adapter position to an asset path under the gallery folder. An empty array entry
   * yields "". itemId must be a valid index into the array, or the lookup throws
   * ArrayIndexOutOfBoundsException.
   */
  private String getPhotoPath(int itemId)
  {
    String photoPath = "";
    
    String imageBasePath = "Gallery160914/gallery_0/";
    // Reads the full-size file list, while the adapter shows the index list. The same position is
    // used in both, so the two arrays must stay in the same order and length.
    String[] itemsArray = this.getResources().getStringArray(R.array.Gallery160914_photo_files);
    
    if (!"".equals(itemsArray[itemId])) {
      photoPath = imageBasePath + itemsArray[itemId];
    }
    return photoPath;
  }
  
  /**
   * Below Gingerbread, when the helper reports no chooser, this sets the wallpaper directly from
   * the asset stream. In every other case it goes through setPictureAs.
   */
  private void setAsWallpaper(int itemId)
  {
    if (photoActionsEnabled == true)
    {
      int buildVersion = Build.VERSION.SDK_INT;      
      String photoPath = "";
      
      if (buildVersion < Build.VERSION_CODES.GINGERBREAD && (WallpaperHelper.useChooser() == Boolean.FALSE))
      {
          photoPath = this.getPhotoPath(itemId);
                  
          if (photoPath != "")
          {
            InputStream in;
            try 
            {
              // Set before setStream so the wallpaper-changed broadcast finds it raised and shows
              // the success toast.
              wallpaperPending = true;
              in = getResources().getAssets().open(photoPath);
              WallpaperManager.getInstance(this).setStream(in);
              in.close();
              getActivityTitleForAnalytics();
              Analytics.logEvent("Photo", "Set as wallpaper", photoPath);
            }
            catch (IOException e) 
            {
              wallpaperPending = false;
              Toast.makeText(this,
              R.string.failed_to_set_wallpaper,
              Toast.LENGTH_LONG).show();
            }
          }
          
      }
      else {
    	  setPictureAs(itemId);
      }
    }
  }
  
  /**
   * Exports the photo to shared storage and hands it to another app via a "set picture as"
   * chooser. If no activity can take the chooser, it falls back to the helper's alternative or a
   * direct wallpaper set.
   */
  private void setPictureAs(int itemId){
	if (photoActionsEnabled == true){
	  String photoPath = this.getPhotoPath(itemId);
      
      if (photoPath != "")
      {
        // photoActionsEnabled is true here because of the guard above, so the copy is always named
        // wallpaper*.
        Uri waUri = copyPhotoToStorage(itemId, photoActionsEnabled);
        if (waUri == null) {
          Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
          return;
        }
        		
        Uri mediaStoreUri = findOrInsertMediaUri(this, new File(waUri.getPath()));
        
        String mimeType = "image/*";
        
        if (mediaStoreUri != null)
        {  
          Intent nativeWallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);
          nativeWallpaperIntent.setDataAndType(mediaStoreUri, mimeType);
          nativeWallpaperIntent.putExtra("mimeType", mimeType);
          // The grant flags let the app picked in the chooser open the content URI without holding
          // storage permission itself.
          nativeWallpaperIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);  
	                    
          Intent chooser =
              Intent.createChooser(nativeWallpaperIntent, getString(R.string.set_as_chooser_title));
          // NEW_TASK starts the chooser in its own task.
          chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        
          try {
        	getActivityTitleForAnalytics();
        	Analytics.logEvent("Photo", "Set picture as", photoPath);
	        startActivity(chooser);            
          }
          catch (ActivityNotFoundException e) {
            if (WallpaperHelper.hasAlternative()) {
              WallpaperHelper.openAlternative(this);
            }
            else
            {
                    try {
                      if (photoPath != "")
                      {
                      		// Same direct path as in setAsWallpaper: stream the asset into
                      		// WallpaperManager and let the receiver report success.
                      		InputStream in;
                          try 
                          {
                            wallpaperPending = true;
                            in = this.getResources().getAssets().open(photoPath);
                            WallpaperManager.getInstance(this).setStream(in);
                            in.close();
                            getActivityTitleForAnalytics();
                            Analytics.logEvent("Photo", "Set as wallpaper", photoPath);
                          }
                          catch (IOException ioex) 
                          {
                            wallpaperPending = false;
                            Toast.makeText(this,
                            R.string.failed_to_set_wallpaper,
                            Toast.LENGTH_LONG).show();
                         } 
                        
                      }
                    }
                    catch (NullPointerException ex){
                    }
               }
            }
        }
      }
    }
  }
  
  /**
   * Resolves the detail activity by class name and passes the tapped position as "index_position".
   * CLEAR_TOP removes any activities above an existing instance on the back stack. If the class
   * cannot be found, the tap does nothing.
   */
  @Override
  public final void onPhotoSelected(int position)
  {
    try
    {
      Class detailActivity = Class.forName("com.EvriRa.Gallery160914_Content");
      Intent intent = new Intent(this, detailActivity);
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      intent.putExtra("index_position", position);
      Navigator.navigate(this, intent);
    }
    catch (ClassNotFoundException e) {}
  }
  
  /**
   * Supplies one thumbnail per entry of the index file array. Each holder reports taps to the
   * listener and offers the context menu when either action is enabled.
   */
  public static final class PhotoAdapter extends RecyclerView.Adapter
  {
     String[] photoFiles;
     Resources resources;
     private OnPhotoClickListener clickListener;    
    	
     private final LayoutInflater inflater;    
     private int thumbnailSize;    
     private ImageCache imageCache = null;    

    int photoListResId = R.array.Gallery160914_photo_index_files;
    
    public PhotoAdapter(Context context, int thumbnailSize, OnPhotoClickListener onPhotoClickListener)
    {
      inflater = LayoutInflater.from (context);
      
      this.imageCache  = ImageCache.getInstance(context);
      this.resources   = context.getResources();
      this.photoFiles  = resources.getStringArray(photoListResId);
      this.thumbnailSize   = thumbnailSize;
      this.clickListener = onPhotoClickListener;
    }
    
    /**
     * The item count is the length of the index array, so positions range from 0 to length-1.
     */
    public final  int           getItemCount()                                                                  { return photoFiles.length; }    
    
    public final  void          onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)                  { 
      ThumbnailHolder holder = (ThumbnailHolder)viewHolder;
      String imageFileName = "";
      
      if ((null != holder) && (null!= holder.thumbnail) )
      {        
    	// Uses the same asset folder as getPhotoPath, but with names from the index array.
    	imageFileName ="Gallery160914/gallery_0/" + photoFiles[position];
            
	    ImageLoadRequest request = new ImageLoadRequest(holder.thumbnail, imageFileName);
            
	    // The tag records which asset the view is waiting for while the drawable is not yet in
	    // hand. When the cache returns one at once, it is shown and the tag is cleared.
	    holder.thumbnail.setTag(imageFileName);
	        
	    BitmapDrawable photo = imageCache.getDrawable(imageFileName, request);
	            
	    if (null != photo)
	    {
	    	holder.thumbnail.setImageDrawable(photo);
	        holder.thumbnail.setTag(null);
	    } 
      }
    }    
    
    public final  RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)   {
      View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
      return new ThumbnailHolder(itemView, thumbnailSize, clickListener);
    }
    
    public static final  class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener        
    {  
        ImageView thumbnail = null;
        private OnPhotoClickListener clickListener;   
        
        public ThumbnailHolder (View itemView, int thumbnailSize, OnPhotoClickListener onPhotoClickListener)
        {
          super (itemView);
          
          this.clickListener = onPhotoClickListener;
 
          // register click listener
          itemView.setOnClickListener(this);
          
          // A holder gets a context menu only if at least one of the two actions is enabled.
          if (photoActionsEnabled || shareEnabled) {
            itemView.setOnCreateContextMenuListener(this);
          }
          
          thumbnail   = itemView.findViewById (R.id.thumbnail);
          
          if (null != thumbnail)
          {
          	// Thumbnails are square, with the side set to the column width computed in onCreate.
          	thumbnail.setLayoutParams (new LinearLayout.LayoutParams (thumbnailSize, thumbnailSize));
          }
        }
        
        public final void onClick(View v) 
        {
          if (null != clickListener)
          {
            // Passes the holder's current adapter position, which getPhotoPath and the detail
            // screen use as the array index.
            final int position = getAdapterPosition();
            this.clickListener.onPhotoSelected(position);
          }
                  
        }

        public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) 
        {
            // set the item's context menu items
            int position = getAdapterPosition();
                    
            menu.setHeaderTitle(R.string.photo_context_menu_title);
                    
            if (photoActionsEnabled)
            {
              // The group id carries the action and the item id carries the position.
              // onContextItemSelected reads both back.
              menu.add(Menu.FIRST, position, Menu.NONE,
              R.string.photo_context_menu_wallpaper);
            }
            if (shareEnabled)
            {
              menu.add(Menu.FIRST + 2, position, Menu.NONE,
              R.string.photo_context_menu_share);
            }  
        }
    }
  }
  
  protected String getActivityTitleForAnalytics()
  {
    return getString(R.string.Gallery160914_activity_title);
  }
  
  protected String getActivityTypeForAnalytics() {
       return "Photo Index";
  }
  
  protected boolean getHandleCustomWindowColor()
  {
    return false;
  }
  
  /**
   * The parent screens come from a string array resource of class names.
   */
  public String[] getParentClassNamesArray()
  {
    return this.getResources().getStringArray(R.array.activity_000_classes);
  }
  
  protected boolean isDetailActivity() {
        return false;
  }
  
  protected boolean isParentReachable() {
    // Reachability of the parent is checked by parentChecker under the "material" key.
    return parentChecker.isReachable(this, "material");
  }
  
  protected boolean isToolbarEnabled() {
        return true;
  }
    
  public void onBackPressed()
  {
    super.onBackPressed();
  }
  public boolean onContextItemSelected(MenuItem item)
  {
    // The menu item id is the adapter position stored by onCreateContextMenu. A value of -1 skips
    // all handling.
    int position = item.getItemId();
    if (position != -1) {
      switch (item.getGroupId()) {
	      // set as wallpaper 
	      case Menu.FIRST:
	        if (photoActionsEnabled) {
	        	
	          // The wallpaper request is saved first because the permission flow may finish later
	          // in onRequestPermissionsResult.
	          pendingAction = Menu.FIRST+1;
	          pendingPosition = position;
	          
	          // Without permission, the code either shows a rationale dialog whose OK button
	          // requests it, or requests it at once. Either way the result returns under request
	          // code Menu.FIRST+1.
	          if (ContextCompat.checkSelfPermission(this,
	                  Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
	                  
	            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
	                      Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
	              String permissionAlertMessage = getString(R.string.file_save_permission_request);
	              DialogInterface.OnClickListener permissionListener = new DialogInterface.OnClickListener()
	              {
	                public final void onClick(DialogInterface dialog, int which) {
	                  // Both dialog buttons share this listener, so Cancel just closes the dialog
	                  // and leaves the request pending without any effect.
	                  if (which == DialogInterface.BUTTON_POSITIVE) {
	                    ActivityCompat.requestPermissions(Gallery160914.this,
	                    new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, pendingAction);
	                  }
	                }
	              };            
	                      
	              AlertDialog permissionDialog = new AlertDialog.Builder(this)
	                  .setMessage(permissionAlertMessage)
	                  .setPositiveButton(android.R.string.ok, permissionListener).setNegativeButton(android.R.string.cancel, permissionListener)
	                  .create();
	                  
	              permissionDialog.show();
	            } else {
	              ActivityCompat.requestPermissions(this,
	                  new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
	                  Menu.FIRST+1);
	            }
	          }
	          else {
	            setAsWallpaper(pendingPosition);
	          }
	        }
	        return true;
	
	      // No menu entry is added with this group. It only consumes the selection.
	      case Menu.FIRST + 1:
	        return true;
	
	      // share photo
	      case Menu.FIRST + 2:       
	          if (shareEnabled)
	          {
	            Intent shareChooser = null;
	            if (shareEnabled)
	            {
	              Intent intent = new Intent(Intent.ACTION_SEND);
	              // The MIME type is always image/jpeg, whatever the asset's extension.
	              intent.setType("image/jpeg");
	    
	              String filePath = getPhotoPath(position);
	              
	              if (filePath != "") {
	                Uri pictureUri = Uri.parse("content://com.EvriRa.provider.FileAssetProvider/"+filePath);
	                intent.putExtra(Intent.EXTRA_STREAM, pictureUri);
	                shareChooser = Intent.createChooser(intent,
	                this.getString(R.string.share_using));
	              }
	            }
	            if (shareChooser != null) {
	                startActivity(shareChooser);
	            }
	          }
	        return true;
      default:        
    	  return super.onContextItemSelected(item);
      }
    }
    
    return super.onContextItemSelected(item);
  }   
    
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    
    // Registered here and unregistered in onDestroy, so the receiver lives as long as the
    // activity.
    IntentFilter wallpaperFilter  = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
    registerReceiver(wallpaperReceiver, wallpaperFilter);    
    
    if (this.themeId == -1) {
      this.themeId = ThemeResolver.getThemeId(this);
    }
    
    setToolbarTitle(R.string.Gallery160914_activity_title);
    
    recyclerView = findViewById(R.id.recycler);
    
    if (recyclerView != null) {
      Display display  = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
      // Starts from a third of the shorter side. For example, at 1080x1920: width 360 and 3
      // columns, and 3 < 3.0 fails, so the width stays 360. At 1920x1080: width 360, 1920/360 = 5,
      // and since 5 < 5.33 the count becomes 6, so the width is 1920/6 = 320. Rounding the count
      // up keeps columns no wider than the start value.
      this.columnWidth = Math.min(display.getWidth() / 3, display.getHeight() / 3);
      this.spanCount   = (display.getWidth () / columnWidth);
      if (this.spanCount < 
		 (double)display.getWidth () /
		 columnWidth)
       {
        this.spanCount++;
       }
       this.columnWidth = display.getWidth() / this.spanCount;
       
       recyclerView.setHasFixedSize(true);
       
       switch (layoutType) 
       {
       case 0:
          layoutManager = new LinearLayoutManager(this);
          break;
      
       case 1:
       {
          layoutManager = new GridLayoutManager(this, spanCount);
          break;
       }
       default:
          layoutManager = new LinearLayoutManager(this);
          break;
       }
                 
       recyclerView.setLayoutManager(layoutManager);
       
       // The final column width becomes the thumbnail size, so the thumbnails fill each grid cell.
       photoAdapter = new PhotoAdapter(this, this.columnWidth, this);
      
      if (this.layoutType == 1)
      {
        // Spacing is added only to the grid layout.
        recyclerView.addItemDecoration(new SpacingDecoration(this, 4.0F));
      }
      recyclerView.setAdapter (photoAdapter);
    }
    // Loads the ad into the content ad container after the list is set up.
    AdLoader.loadAd(this, findViewById(R.id.contentAdLayout));
  }
  
  public boolean onCreateOptionsMenu(Menu menu)
  {
    return super.onCreateOptionsMenu(menu);
  }
  
  public void onDelayedAdLoad()
  {
    super.onDelayedAdLoad();
    AdLoader.loadAd(this, findViewById(R.id.contentAdLayout));
  }
  
  public void onDestroy()
  {
    super.onDestroy();    
    // Pairs with the registration in onCreate.
    unregisterReceiver(this.wallpaperReceiver);
  }
  
  public boolean onOptionsItemSelected(MenuItem item)
  {

    return super.onOptionsItemSelected(item);
  }
  
  public void onPause()
  {
    super.onPause();
  }
  
  public void onRequestPermissionsResult(int requestCode, String[] permissions,
    int[] grantResults)
  {
    // Only the wallpaper request code is handled here. Other codes go to the superclass.
    switch (requestCode) {
      case Menu.FIRST+1:
        // An empty grantResults means the request was interrupted. In that case, as with a denial,
        // nothing happens.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
        {
          setAsWallpaper (pendingPosition);
        }
        break;
      default:
  	  super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }
  
  public void onResume() {
    super.onResume();
  }
  
  public void onStart() {
    super.onStart();
  }
  
  public void onStop() {
    super.onStop();
  }
  
  protected void setContentView()
  {
    // Inflates the layout that holds the recycler and the ad container looked up in onCreate.
    setContentView(R.layout.photo_index_main);
  }
}
