/*
 * Lets the user pick images from the system picker and shows each as a full-width preview with a
 * remove button. On save, it writes a scaled and rotated JPEG and a square center-cropped
 * thumbnail for each image into app-private folders, and inserts one tblImage row per image.
 * onCreate reads the owner ids and screen metrics, then opens the picker at once. onActivityResult
 * builds NellyImage entries from getImageInfo, getOrientation and getFileName, and renders each
 * through AddImage. The images list, totalImages and totalKBytes are shared by the picker result,
 * the remove buttons and AddImage's error path, and OnSave walks that list before finishing.
 */
package com.evvivo.sxtrack.activity;

import android.content.ClipData;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.evvivo.sxtrack.Model;
import com.evvivo.sxtrack.R;
import com.evvivo.sxtrack.dialogs.WtsAlert;
import com.evvivo.sxtrack.domain.ImageInfo;
import com.evvivo.sxtrack.domain.NellyImage;
import com.evvivo.sxtrack.domain.enums.EFileType;
import com.evvivo.sxtrack.domain.enums.EImageSize;
import com.evvivo.sxtrack.generic.WtsActivity;
import com.evvivo.sxtrack.generic.WtsGuiHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Screen metrics are read once in onCreate and reused for previews, save-time scaling and
 * thumbnail size, so a rotation while the activity is alive does not change them.
 */
public class ImageActivity extends WtsActivity {
	
    /* Members
	------------------------------------------------------------- */
	Model model;
	/**
	 * Set by AddImage to the preview of the image added most recently.
	 */
	ImageView lastImageView;
	

	
	/* Local vars
	------------------------------------------------------------- */	
	// Screen sizes
	private int screenWidth, screenWidth_d3;
	/**
	 * Full display height in pixels, unlike screenWidth, which has 20 pixels taken off.
	 */
	private int screenHeight;
	/**
	 * Width divided by height, compared against portrait image ratios in OnSave.
	 */
	private float screenAspect;
	/**
	 * Height divided by width, compared against landscape image ratios in OnSave.
	 */
	private float screenAspectP;
	
	// Intent extras
	private long sessionId;
	/**
	 * Owner ids default to -1 when the extra is absent; OnSave links each row to the first
	 * positive one in the order session, diary, note, partner.
	 */
	private long diaryId;
	private long noteId;
	private long partnerId;
	/**
	 * When true, OnSave hands the id of the first inserted row back to the caller.
	 */
	private boolean getFirstImage;
	
	
	// Non changing
	private String strSelect;
	
	// Variables changing
	private ArrayList<NellyImage> images = new ArrayList<NellyImage>();
	/**
	 * Subtracted twice from a third of the width to give the thumbnail side.
	 */
	private int gridSpace = 10;
	
	// Params
    FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    /**
     * Preview ImageView sizes to its bitmap; lparams3 pins the remove button to the right edge of
     * the same frame.
     */
    FrameLayout.LayoutParams lparams2 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    FrameLayout.LayoutParams lparams3 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.RIGHT);


	
	/**
	 * Request code that onActivityResult matches to recognise the picker's answer.
	 */
	int NEWIMAGE = 666;
	/**
	 * Count of images in the list, checked against the limit of 10 in onActivityResult and
	 * UpdateImageInfo.
	 */
	int totalImages = 0;	
	/**
	 * Sum of in-memory preview sizes in KB, each a byte count divided by 1000.
	 */
	int totalKBytes = 0;
	
	// Enums
    private EImageSize imageSize = EImageSize.Small;
    
    //get a working reference to this object
	final Context _context = this;
	final ImageActivity _this = this;
	

	
	/* Activity start
	------------------------------------------------------------- */
	@Override
	protected void onStart() {
		super.onStart();
	}	

	
	
	/* Activity created
	------------------------------------------------------------- */	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	try {
	        super.onCreate(savedInstanceState);  
	        this.setContentView(R.layout.image_screen);
	        this.application = this.WtsApplication();
	        this.model = application.model;   

            // Read input
            Intent currentIntent = getIntent();
            sessionId = currentIntent.getLongExtra("SessionId", -1);
            diaryId = currentIntent.getLongExtra("DiaryId", -1);
	        noteId = currentIntent.getLongExtra("NoteId", -1);
	        partnerId = currentIntent.getLongExtra("PartnerId", -1);
	        
	        getFirstImage = currentIntent.getBooleanExtra("GetFirstImage", false);

            // Static
	        screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels - 20;
	        screenWidth_d3 = (int) (screenWidth / 3D - (gridSpace * 2));
	        screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
	        // Example: 1080 by 1920 gives screenAspect 0.5625 and screenAspectP about 1.778.
	        screenAspect = (float)screenWidth / screenHeight;
	        screenAspectP = (float)screenHeight / screenWidth;

            // The picker opens straight away, without waiting for a button press, so the screen
            // starts with a selection.
            OnAddImage(null);
    	} catch (Exception e) {
    		e.getMessage();
    	}    	
    }
    
    /* Render
	------------------------------------------------------------- */      
    private void Render() {

    }
    
    
    /**
     * Requests any image type with multiple selection allowed, wrapped in a chooser; the answer
     * arrives in onActivityResult tagged with NEWIMAGE.
     */
    public void OnAddImage(View v) {
    	//create an intent for an image picker
    	Intent intentPick = new Intent();
    	intentPick.setType("image/*");
    	intentPick.setAction(Intent.ACTION_GET_CONTENT);   
    	intentPick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
    	
    	startActivityForResult(Intent.createChooser(intentPick,"Select Picture"), NEWIMAGE);
    }
    
    
	@Override public void onActivityResult(int requestCode, int resultCode, Intent data) { 
		try {
			super.onActivityResult(requestCode, resultCode, data); 
	
			// A cancelled picker or any other request code leaves the list untouched.
			if (resultCode == RESULT_OK && requestCode == NEWIMAGE){
				NellyImage img;		
				Uri file_uri = data.getData();

	    		// A multiple selection arrives as ClipData and a single one as getData, so
	    		// ClipData is checked first.
	    		ClipData clipData = data.getClipData();
	    		
	    		if (clipData != null) {
	    			int imgCount = clipData.getItemCount();
	    			for (int i=0; i < imgCount; i++) {
	    				// Example: with 8 images already listed and 5 picked, two are added, the
	    				// toast shows at 10 and the last three are dropped.
	    				if (totalImages >= 10) {
	    					WtsGuiHelper.ShowToastLong("You can only select 10 images at a time", this);
	    					break;
	    				}
		    			Uri uri = clipData.getItemAt(i).getUri();
		    			img = new NellyImage(uri, getImageInfo(uri), getFileName(uri));
						// Save into list
						images.add(img);
						totalImages ++;
						// Render new image
						AddImage(img);
	    			}
	    		} else {
	    			if (file_uri != null) {
	    				totalImages ++;
	    				img = new NellyImage(file_uri, getImageInfo(file_uri), getFileName(file_uri));
	    				// Save into list
	    				images.add(img);
						// Render new image
						AddImage(img);
	    			}
	    		}

	    		// Runs even when nothing was added, so the label and the add button always match
	    		// the count.
	    		UpdateImageInfo();
	    		// Set scroll to bottom
	    		ScrollToLastImage();
	    	}
			
			
		} catch (Exception e) {
			WtsAlert.Show("Error: " + e.toString(), _context);
		}
	}
	
	
    /**
     * For content URIs, the display-name column from the resolver is used; otherwise, or when that
     * is missing, the last path segment is used, so /pics/a.jpg gives a.jpg. Any exception gives
     * null, and OnSave then stores no Name.
     */
    public String getFileName(Uri uri) {
    	try {
	        String result = null;
	        if (uri.getScheme().equals("content")) {
	            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
	            try {
	                if (cursor != null && cursor.moveToFirst()) {
	                    result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
	                }
	            } finally {
	                if (cursor != null)
	                    cursor.close();
	            }
	        }
	        if (result == null) {
	            result = uri.getPath();
	            int cut = result.lastIndexOf('/');
	            if (cut != -1) {
	                result = result.substring(cut + 1);
	            }
	        }
	        return result;
    	} catch (Exception e) {
    		return null;
    	}
    }
	
	
	
	/**
	 * At 10 or more images, a hint is appended and the add button hidden; removing an image below
	 * 10 shows the button again.
	 */
	private void UpdateImageInfo() {
		String text;
		text = this.getString(R.string.imagesSelected, totalImages);
		if (totalImages >= 10)
			text += " " + this.getString(R.string.saveToAddMore);
		TextView(R.id.lblInfo1).setText(text);
		
		if (totalImages >= 10)
			this.Button(R.id.btnAdd).setVisibility(View.GONE);
		else
			this.Button(R.id.btnAdd).setVisibility(View.VISIBLE);
	}
	
	
	private void AddImage(final NellyImage img) {
		try {
			// Decodes a subsampled bitmap, then scales it to exactly screenWidth keeping its
			// ratio. For example, 1000 by 750 at width 1080 gives height 0.75 * 1080 = 810.
			Bitmap bmp = getThumbnail(img, screenWidth);
			int width = bmp.getWidth();
			int height = bmp.getHeight();
			bmp.getAllocationByteCount();
			bmp.getByteCount();
			
			height = (int)((height/(float)width) * screenWidth);
			Bitmap scaledBmp = Bitmap.createScaledBitmap(bmp, screenWidth, height, false);
			
			// Rotation comes after scaling, so a 90 or 270 degree turn swaps the preview's width
			// and height.
			if (img.Orientation > 0) {
				Matrix matrix = new Matrix();
				matrix.postRotate(img.Orientation);
				scaledBmp = Bitmap.createBitmap(scaledBmp , 0, 0, scaledBmp.getWidth(), scaledBmp.getHeight(), matrix, true);
			}
			
			// Create layout
			final FrameLayout layout = new FrameLayout(this);
			layout.setLayoutParams(lparams);
			
			// Create imageview
			ImageView imgView = new ImageView(this);
			imgView.setLayoutParams(lparams2);
			imgView.setImageBitmap(scaledBmp);
			layout.addView(imgView);
			// Size is the in-memory byte count of the shown bitmap, not the file size; OnSave
			// measures the file separately.
			img.Size = scaledBmp.getByteCount() / 1000;
			totalKBytes += img.Size;
			
			// Create removeButton
			ImageButton removeButton = new ImageButton(this);
			removeButton.setLayoutParams(lparams3);
			removeButton.setImageResource(R.drawable.ic_delete);
			
			// Add onclick event
			removeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					LinearLayout(R.id.divImages).removeView(layout);
					totalImages --;
					totalKBytes -= img.Size;
					images.remove(img);
					UpdateImageInfo();
				}
			});
			
			// Add button
			layout.addView(removeButton);
			
			LinearLayout(R.id.divImages).addView(layout);
			lastImageView = imgView;
		
		} catch (Exception e) {
			e.getMessage();
			images.remove(img);
			totalImages --;
			WtsAlert.Show("Error: " + e.toString(), _context);
		}
	}
	

	
	
    /**
     * The sample size is the stored width divided by the target width using integer division. For
     * example, 4000 / 1080 gives 3, so the decoder reads roughly a third of each dimension.
     */
    private Bitmap getThumbnail(NellyImage img, int width) {
        InputStream input = null;
		try {
			input = this.getContentResolver().openInputStream(img.Uri);
	        Bitmap bitmap = null;
	
	        input.close();
	        // Get image sizes
	        int orgWidth = img.Width;
	        int orgHeight = img.Height;
	        
	        double ratio = 1;
	        if (orgWidth > width)
	        	ratio = (int)orgWidth / width;
	
	        BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
	        onlyBoundsOptions.inSampleSize = (int)ratio;        
	        
	        input = this.getContentResolver().openInputStream(img.Uri);
	        bitmap = BitmapFactory.decodeStream(input, null, onlyBoundsOptions);            
	        input.close(); 
	        
	        return (bitmap);
		} catch (Exception e) {
			e.getMessage();
			return (null);
		}
    }	
	

    
    
    /**
     * Only the bounds are decoded, so no pixels are allocated; width, height and MIME type feed
     * ImageInfo, and the resulting FileType decides whether EXIF orientation is read. Any failure
     * returns null.
     */
    private ImageInfo getImageInfo(Uri uri) {
    	InputStream input = null;
    	try {
    		// Get image data
            input = getContentResolver().openInputStream(uri);            
	        BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
	        onlyBoundsOptions.inJustDecodeBounds = true;
	        BitmapFactory.decodeStream(input, null, onlyBoundsOptions);
	        input.close(); 
	        input = null;

    		// Create image data object 
    		ImageInfo sizes = new ImageInfo(onlyBoundsOptions.outWidth, onlyBoundsOptions.outHeight, onlyBoundsOptions.outMimeType);

        	 // Read orientation (JPG only)
        	int orientation = getOrientation(uri, sizes.FileType);
	        sizes.Orientation = orientation;
	        
	        // Done
	        return sizes;
	        
    	} catch (Exception e) {
    		e.getMessage();
    		
    		// Return
    		return (null);
    	}
    }

    
    /**
     * Only jpg files are opened. Normal and the three pure rotations map to degrees, while flips,
     * transposes, a missing tag or any error leave 0. NoSuchMethodError is caught so that a
     * platform lacking the stream-based ExifInterface constructor also yields 0.
     */
    public int getOrientation(Uri uri, EFileType fileType) {    
    	InputStream input = null;
        int oriention = 0;
    	try {
    		if (fileType == EFileType.jpg) {
                input = getContentResolver().openInputStream(uri);
                ExifInterface exif = new ExifInterface(input);
	                input.close();
	        		// Read orientation
	        		int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
	        		switch(orientation) {
	        		    case ExifInterface.ORIENTATION_NORMAL:
	        		    	oriention = 0;
	        		        break;
	        		    case ExifInterface.ORIENTATION_ROTATE_90:
	        		    	oriention = 90;
	        		        break;
	        		    case ExifInterface.ORIENTATION_ROTATE_180:
	        		    	oriention = 180;
	        		        break;
	        		    case ExifInterface.ORIENTATION_ROTATE_270:
	        		    	oriention = 270;
	        		        break;
	        		}
	        }
    	} catch (Exception e) {
    		e.getMessage();
    	} catch (NoSuchMethodError e) {
    		// Do not do anything
    	}
    	
    	// Return
    	return (oriention);
    }
    
    

    
    // Get bitmap
    private Bitmap getBitmapFromUri(NellyImage img, int size, boolean calcOriginalSize) {
        // Decodes the image, subsampled only when calcOriginalSize is true, with the sample size
        // taken from the longer side against size.
        InputStream input = null;
		try {
			input = this.getContentResolver().openInputStream(img.Uri);
	        Bitmap bitmap = null;	 
	
	        double ratio = 1;
	        input.close();
	        if (calcOriginalSize) {
	            // If we have to resize this image, first get the scale size
	            // e.g. if the image is 1000x1000 px and the maxSize = 250
	            // the scale will be 4, meaning that the resize will be 250x250
		        int largestSide = img.Height > img.Width ? img.Height : img.Width;
		
		        // Example: 3000 by 4000 with size 1920 gives 4000 / 1920 = 2, so about 1500 by
		        // 2000 pixels are decoded.
		        if (largestSide > size)
		            ratio = (int)largestSide / size;
	        }
	
	        BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
	        onlyBoundsOptions.inSampleSize = (int)ratio;        
	        
	        input = this.getContentResolver().openInputStream(img.Uri);
	        bitmap = BitmapFactory.decodeStream(input, null, onlyBoundsOptions);            
	        input.close(); 
	        
	        return (bitmap);
		} catch (Exception e) {
			e.getMessage();
			return (null);
		}
    }	
	
    

	
    
    
    public void OnSave(View v) {
    	SQLiteDatabase db = null;
    	try {
	    	// Full images go to images and thumbnails to thumbs under the app's files directory,
	    	// each created on first use.
	    	File imagesDirPath = new File(this.getFilesDir(), "images");
	    	File thumbsDirPath = new File(this.getFilesDir(), "thumbs");
	    	if (!imagesDirPath.exists()) {
	    		imagesDirPath.mkdir();
	    	}
	    	if (!thumbsDirPath.exists()) {
	    		thumbsDirPath.mkdir();
	    	}
	    		
			db = app.OpenDatabase();
			
			long imageId = -1;
			long sizeTotalKb = 0;
			int imageCount = images.size();
			// Only images with a side larger than the screen height get subsampled and rescaled;
			// smaller ones are saved at their decoded size.
			int maxSize = screenHeight;
			
	    	// Save images
			for (int i = 0; i < imageCount; i++) {
				NellyImage img = images.get(i);
				long sizeKb = 0;
				
				// Scale down before saving, unless it is smaller than the screen dimensions
				boolean scaleDown = false;
				if (img.Height > maxSize || img.Width > maxSize)
					scaleDown = true;				
				
	        	Bitmap bitmap = getBitmapFromUri(img, maxSize, scaleDown);
		        // Temporary names use the loop index; after the insert, RenameTempImage receives
		        // that index and a name built from the new row id.
		        String imgPathTmp = "newfile_" + i + ".jpg";
		        String imgPathTmp2 = "vlpcnt_" + i + ".jpg";
		        
		        //  Start scaling down
		        if (scaleDown) {
		        	int width = bitmap.getWidth();
		        	int height = bitmap.getHeight();
		 
		        	float ratio = width/(float)height;
		        	float ratioBND = height/(float)width;
		        	// Portrait image. If it is relatively wider than the screen, it fits the
		        	// width: 1500 by 2000 on 1080 by 1920 has ratio 0.75 > 0.5625, giving 1080 by
		        	// 1440. Otherwise it fits the height.
		        	if (ratio < 1) {
		        		if (ratio > screenAspect) {
		        			width = screenWidth;
		        			height = (int)(ratioBND * width);
		        		} else {
		        			height = screenHeight;
		        			width = (int)(height * ratio);
		        		}
		        	} else {
		        		// Landscape image, fitted inside the screen turned sideways. 2000 by 1500
		        		// has ratio 1.333 < 1.778, giving height 1080 and width 1440. 4000 by 1000
		        		// has ratio 4, giving width 1920 and height 480.
		        		if (ratio < screenAspectP) {
		        			height = screenWidth;
		        			width = (int)(height * ratio);
		        		} else {
		        			width = screenHeight;
		        			height = (int)(ratioBND * width);
		        		}
		        	}	
		        	
		        	bitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
		        	img.Resized = true;
		        }
	        	
	        	// Rotation
		        if (img.Orientation > 0) {
			        Matrix matrix = new Matrix();
			        matrix.postRotate(img.Orientation);
			        bitmap = Bitmap.createBitmap(bitmap , 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);			
			        img.Rotaded = true;
		        }
		        File reImageFullFile = new File(imagesDirPath,imgPathTmp);
		    	FileOutputStream streamReImgFull = new FileOutputStream(reImageFullFile);
		    	// The size is read from the file on disk after compressing at quality 94, so
		    	// 350000 bytes records 350 KB.
		    	bitmap.compress(Bitmap.CompressFormat.JPEG, 94, streamReImgFull);
		    	sizeKb = reImageFullFile.length() / 1000;
		    	sizeTotalKb += sizeKb;
		    	img.SizeOnDiskKb = (int)sizeKb;
		        streamReImgFull.close();	   
	        	
		        
		        // Create thumbnail
		        Bitmap reImgThumb = scaleCenterCrop(bitmap, screenWidth_d3, screenWidth_d3);
		        File reImageThumbFile = new File(thumbsDirPath,imgPathTmp2);
		    	FileOutputStream streamReImgThumb = new FileOutputStream(reImageThumbFile);
		    	reImgThumb.compress(Bitmap.CompressFormat.JPEG, 80, streamReImgThumb);
		        streamReImgThumb.close();  	        
		    	
				// Create img values
				ContentValues values = new ContentValues();
				
				// Exactly one owner column is set, the first positive id; when none is positive,
				// the row has no owner column.
				if (sessionId > 0)
					values.put("SessionId", sessionId);
				else if (diaryId > 0)
					values.put("DiaryId", diaryId);
				else if (noteId > 0)
					values.put("NoteId", noteId);
				else if (partnerId > 0)
					values.put("PartnerId", partnerId);
				
				// App parameters
				values.put("Size", img.SizeOnDiskKb);	
				if (img.Name != null)
					values.put("Name", img.Name);
				
				// Save image
				long newImageId = db.insert("tblImage", null, values);
				app.RenameTempImage(i, newImageId + ".jpg");
				// Keep the id of the first image
				if (i == 0)
					imageId = newImageId;
	        }
  
			// Close database
			db.close();
			
			// Create message
			String message = imageCount + " " + this.getString(R.string.imagesSavedMessage) + " ";
			// Example: 800 gives 800 KB, and 1500 gives 1.50 MB, formatted with the default
			// locale's decimal separator.
			if (sizeTotalKb < 1000)
				message += (sizeTotalKb) + " KB";
			else 
				message += String.format("%.2f", sizeTotalKb / 1000F) + " MB";
			WtsGuiHelper.ShowToastLong(message, this);
			// Marks the model's image id list as needing a reload.
			app.model.imageIds_needRefresh = true;
			
			// Return the first image id to caller if asked for
			if (getFirstImage && imageId > 0) {
				Intent intent = new Intent();
				intent.putExtra("ImageId", imageId);
				this.setResult(RESULT_OK, intent);
			}
			
	
			// Go back
			this.finish();
			
    	} catch (Exception e) {
    		// The database is closed on failure, but files and rows already written for earlier
    		// images stay, and the activity remains open.
    		if (db != null && db.isOpen())
    			db.close();
    		WtsAlert.Show("Save faild with error:\n" + e.toString(), this._context);
    	}

    }
    
    
    /**
     * The parameters are height first, then width. The larger of the two scale factors makes the
     * source cover the target, and the overflow falls outside the canvas. Example: 1440 by 1080
     * into 340 by 340 gives scales 0.236 and 0.315, so 0.315 is used. The scaled source is about
     * 453 by 340, with left at -56.7 and top at 0, so the sides are cropped.
     */
    public Bitmap scaleCenterCrop(Bitmap source, int newHeight, int newWidth) {
        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();

        // Compute the scaling factors to fit the new height and width, respectively.
        // To cover the final image, the final scaling will be the bigger 
        // of these two.
        float xScale = (float) newWidth / sourceWidth;
        float yScale = (float) newHeight / sourceHeight;
        float scale = Math.max(xScale, yScale);

        // Now get the size of the source bitmap when scaled
        float scaledWidth = scale * sourceWidth;
        float scaledHeight = scale * sourceHeight;

        // Let's find out the upper left coordinates if the scaled bitmap
        // should be centered in the new size give by the parameters
        float left = (newWidth - scaledWidth) / 2;
        float top = (newHeight - scaledHeight) / 2;

        // The target rectangle for the new, scaled version of the source bitmap will now
        // be
        RectF targetRect = new RectF(left, top, left + scaledWidth, top + scaledHeight);

        // Finally, we create a new bitmap of the specified size and draw our new,
        // scaled bitmap onto it.
        Bitmap dest = Bitmap.createBitmap(newWidth, newHeight, source.getConfig());
        Canvas canvas = new Canvas(dest);
        canvas.drawBitmap(source, null, targetRect, null);

        return dest;
    }
	
	
    
    
    
    /* On cancel image event
	------------------------------------------------------------- */
    public void OnCancel(View v){
    	finish();
    }
    
    
    /**
     * The scroll is posted to the view's queue so it runs after the current result handling, once
     * the newly added previews can extend the scroll range.
     */
    private void ScrollToLastImage() {
    	ScrollView(R.id.add_scroll).post(new Runnable() {
    	    @Override
    	    public void run() {
    	    	ScrollView(R.id.add_scroll).fullScroll(View.FOCUS_DOWN);
    	    }
    	});
    }

}
