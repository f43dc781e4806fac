/*
 * Shows one image full-screen and steps through the gallery list by swiping. The start position is
 * app.currentImageIndex set by the gallery, and the id comes from app.model.imageIds. LoadImage
 * reads the JPEG from the app's images folder, applies the rotation flag and fills the info text
 * from the image record. Swipes move through app.GetNextImageId and GetPrevImageId and close the
 * screen when they return a negative id. The menu deletes, rotates, toggles auto-rotate or sets
 * the partner picture, raising flags on app that other screens read to reload.
 */
package com.evvivo.sxtrack.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.evvivo.sxtrack.R;
import com.evvivo.sxtrack.Settings;
import com.evvivo.sxtrack.dialogs.ViewDialog2;
import com.evvivo.sxtrack.domain.NellyImage;
import com.evvivo.sxtrack.domain.SexSessionM;
import com.evvivo.sxtrack.generic.WtsActionBarActivity;
import com.evvivo.sxtrack.generic.WtsCallbackInterface;
import com.evvivo.sxtrack.generic.WtsGuiHelper;
import com.evvivo.sxtrack.gui.TouchImageView;

import java.io.File;

public class ImageViewActivity extends WtsActionBarActivity {

	Bitmap bitmap;
	long imageId;
	/**
	 * Whether the shown bitmap is turned 90 degrees; it persists across swipes, so LoadImage turns
	 * each new image too, and it lets vertical swipes count.
	 */
	boolean rotate = false;

	/**
	 * Touch-down and touch-up coordinates used to measure a swipe.
	 */
	float x1,x2, y1,y2;
	long t1,t2;

	/**
	 * Minimum swipe distance in pixels, 14% of the screen width.
	 */
	int swipeLimit;
	
	long CLICK_DURATION = 150;
	
	/**
	 * When true the file "newfile_<id>.jpg" is loaded instead of "<id>.jpg".
	 */
	boolean showUnsaved;
	
	/**
	 * Defaults to true; false hides the link text to the image's session, diary or note.
	 */
	boolean showSessionLink = true;
	
	/**
	 * Record of the current image, reloaded by every LoadImage and read by OnLink and the delete
	 * and love actions.
	 */
	NellyImage info;
	
	Context context;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// auto rotate ?
		try 
		{
		    // With auto-rotate on and the screen already landscape, the action bar is hidden and
		    // the window goes fullscreen; with it off the screen is locked to portrait. Any
		    // exception is ignored so setup continues.
		    if (Settings.AutoRotateImageScreen)
		    {
			    int currentOrientation = getResources().getConfiguration().orientation;
			    if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE)
			    {
	                getSupportActionBar().hide();
	                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			    }
		    }
		    else
		    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		catch(Exception e){}
		
		setContentView(R.layout.image_view);
		
		
		context = this;
		
		Intent intent = getIntent();
		showUnsaved = intent.getBooleanExtra("ShowUnsaved", false);
		showSessionLink = intent.getBooleanExtra("ShowSessionLink", true);
		
		// A negative index means no image was selected; returning here leaves the view empty with
		// no touch listener.
		if (app.currentImageIndex < 0)
			return; // avoid crash.
		
		imageId = app.model.imageIds.get(app.currentImageIndex);

		
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int screen_width = displaymetrics.widthPixels;
		float limit_per = 0.14f;
		// Example: a 1080 px wide screen gives a limit of 151 px.
		swipeLimit = (int)(screen_width * limit_per);

		LoadImage();
		
		final TouchImageView imageView = (TouchImageView) findViewById(R.id.full_image_view);
		imageView.setOnTouchListener(new View.OnTouchListener() {
		
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				// While zoomed, returning false lets TouchImageView handle the gesture, so swipes
				// work only unzoomed.
				if (imageView.isZoomed())
				{
					return false;
				}
				
				switch (event.getAction())
			    {
				    case MotionEvent.ACTION_DOWN:
				    	// Returning true on down is needed to receive the matching up event.
				    	x1 = event.getX();
				    	y1 = event.getY();
				    	return true;
			    	case MotionEvent.ACTION_UP:
			    	{
			    		x2 = event.getX();
				    	y2 = event.getY();
				         
				    	float xdiff = x2-x1;
				    	float ydiff = y2-y1;
				        
				    	// A left drag past the limit moves to the next image; when rotated an
				    	// upward drag does too. With a limit of 151, x from 600 to 400 gives -200
				    	// and moves on.
				    	if ( xdiff < -swipeLimit || (rotate && ydiff < -swipeLimit) )
				    	{
				    		// next
				    		imageId = app.GetNextImageId();
				    		// A negative id means there is no image in that direction, so the
				    		// screen closes.
				    		if (imageId < 0)
				    			finish();
				    		else
				    			LoadImage();
					            
				    		return true;
				    	}
				    	else if ( xdiff > swipeLimit || (rotate && ydiff > swipeLimit) )
				    	{
				    		// previous
				    		imageId = app.GetPrevImageId();
				    		if (imageId < 0)
				    			finish();
				    		else
				    			LoadImage();
					    	
				    		return true;
				    	}

				        // Shorter movements are consumed without any action.
				        return true;
			    	}
			    }
			    
			    // Other actions, such as moves, are not consumed.
			    return false;
			}
		});
	}
	

	@Override
	protected void onResume()
	{
		super.onResume();
	}
	

	/**
	 * Builds the path under the app's private files folder in "images", named by the image id.
	 */
	private void LoadImage()
	{
		// Load image bitmap.
		
		String fullDir = getFilesDir() + File.separator + "images" + File.separator;
		String fullPath;

		if (!showUnsaved)
			fullPath = fullDir + this.imageId + ".jpg";
		else
			fullPath = fullDir + "newfile_" + this.imageId + ".jpg";
		
		bitmap = BitmapFactory.decodeFile(fullPath);
		

		// Turns each newly loaded image by 90 degrees, like the first rotate tap, so the rotated
		// view carries over between swipes.
		if (rotate)
		{
			// rotate image
			Matrix matrix = new Matrix();
			matrix.postRotate(90);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		}

		
		// Set the image.
		ImageView imageView = (ImageView) findViewById(R.id.full_image_view);
		imageView.setImageBitmap(bitmap);

		
		// Set info text.
		
		info = NellyImage.Load(imageId, application.OpenDatabase());
		
		TextView(R.id.txtFileName).setText(info.Name);
		
		TextView(R.id.txtSize).setText(info.SizeOnDiskKb + " KB");
		
		// With no session, diary or note the image is a partner picture only if PartnerName is
		// set; only then isWhoreImage becomes true, enabling the love item.
		if (info.SessionId <= 0 && info.DiaryId <= 0 && info.NoteId <= 0)
		{
			// partner pic ?
			
			if (info.PartnerName != null)
			{
				TextView(R.id.txtPartner).setText(info.PartnerName);
				TextView(R.id.txtLink).setText("");
				isWhoreImage = true;
			}
			else
			{
				TextView(R.id.txtPartner).setText("");
				TextView(R.id.txtLink).setText("");
				isWhoreImage = false;
			}
		}
		else
		{
			if (info.PartnerName == null)
				TextView(R.id.txtPartner).setText(info.Date.ToDate());
			else
				TextView(R.id.txtPartner).setText(info.Date.ToDate() + " - " + info.PartnerName);
			
			// The link text follows session, then diary, then note; Settings.Dev_ShowIds shows the
			// raw id instead of the label.
			if (showSessionLink)
			{
				if (info.SessionId > 0)
					TextView(R.id.txtLink).setText((Settings.Dev_ShowIds?"Session " + info.SessionId:"View Session"));
				else if (info.DiaryId > 0)
					TextView(R.id.txtLink).setText((Settings.Dev_ShowIds?"Diary " + info.DiaryId:"View Diary"));
				else
					TextView(R.id.txtLink).setText((Settings.Dev_ShowIds?"Note " + info.NoteId:"View Note"));
			}
			else
			{
				// The link is set to GONE here and nothing here makes it visible again, so it
				// stays hidden for later images.
				TextView(R.id.txtLink).setVisibility(View.GONE);
			}

			isWhoreImage = false;
		}
		
		
		// On the first load from onCreate the menu may not exist yet; onCreateOptionsMenu then
		// calls updateMenu itself.
		if (theMenu != null)
			updateMenu();
	}
	
	
	/**
	 * Picks the target by the first positive id: a session opens a dialog over the image at 90% of
	 * its width, while a diary or note opens its edit screen with NoImageNoDelete set.
	 */
	public void OnLink(View v)
	{
		// Open Session.
		if (info == null)
			return;
		
		if (info.SessionId > 0)
		{		
			// The session id is narrowed to int for GetSessionM.
			SexSessionM s = app.GetSessionM((int)info.SessionId);
			dialog2 = new ViewDialog2(context, s, application, this, true, new WtsCallbackInterface()
			{	public void Close()
				{

				}
			});
			
            View rootView = findViewById(R.id.full_image_view);
            int dialogWidth = (int)(rootView.getWidth() * .90);
			dialog2.Show(rootView, dialogWidth, true);
		}
		else if (info.DiaryId > 0)
		{
			Intent i = new Intent(context, EditActivity.class);
			i.putExtra("DATA", info.DiaryId);
			i.putExtra("IsDiary", true);
			i.putExtra("NoImageNoDelete", true);
			context.startActivity(i);
		}
		else if (info.NoteId > 0)
		{
			Intent i = new Intent(context, NoteEditActivity.class);
			i.putExtra("Id", info.NoteId);
			i.putExtra("NoImageNoDelete", true);
			context.startActivity(i);
		}
	}
	
	
	// ***   OPTIONS MENU   ***
	
	private Menu theMenu;
	/**
	 * Set by LoadImage; true only for partner pictures outside any session, diary or note.
	 */
	private boolean isWhoreImage;
	
	private ViewDialog2 dialog2;
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_image, menu);
            
        menu.findItem(R.id.action_autoRotate).setChecked(Settings.AutoRotateImageScreen);

        theMenu = menu;
        updateMenu();
        
        return true;
    }
    
    /**
     * The love item shows only for partner pictures, with a filled star when this gallery position
     * equals currentImageIndexForPartner.
     */
    private void updateMenu()
    {
        theMenu.findItem(R.id.action_love).setVisible(isWhoreImage);
        
        if (isWhoreImage)
        {
	        if (app.currentImageIndex == app.currentImageIndexForPartner)
            	theMenu.findItem(R.id.action_love).setIcon(R.drawable.star_filly);
	        else
	        	theMenu.findItem(R.id.action_love).setIcon(R.drawable.star);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
        int id = item.getItemId();
        
        // After confirmation the image is deleted and imageIds_needRefresh is raised so the
        // gallery reloads on resume; if it was the partner picture the stored index is cleared and
        // two partner flags are set, then the screen closes.
        if (id == R.id.action_delete)
        {
        	AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.confirmDeleteImage))
					.setCancelable(true)
					.setPositiveButton(getString(R.string.delete),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id2) {
									dialog.dismiss();

									// DELETE...
									app.DeleteImage(imageId);

							        app.model.imageIds_needRefresh = true;
                                    
							        if (info.PartnerId >= 0 && imageId >= 0 && app.currentImageIndex == app.currentImageIndexForPartner)
		            	            {
							        	// removing image for partner

							        	app.currentImageIndexForPartner = -1; // partner will be updated.

								       	app.PartnerImageChanged = true; // live update same view...
	    	            	        	app.PartnerListImagesNeedReload = true; // the list of partner images will need reloading with new removed image.
		            	            }
							        
									finish();
								}
							}).setNegativeButton(getString(R.string.no),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.dismiss();
								}
							});
			builder.create().show();
        	
        	
            return true;
        }
        
        
        
        else if (id == R.id.action_rotate)
        {
        	// The bitmap is null before an image loads or when decoding fails, so there is nothing
        	// to turn.
        	if (bitmap == null)
        		return true;

        	// rotate image
        	Matrix matrix = new Matrix();
        	
        	// A second tap turns back by -90 so two taps restore the original; the flag then
        	// flips.
        	if (rotate)
				matrix.postRotate(-90);
			else
				matrix.postRotate(90);

        	bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

			// toggle
			rotate = !rotate;

			ImageView imgView = (ImageView)findViewById(R.id.full_image_view);
			imgView.setImageBitmap(bitmap);

			return true;
        }
        else if (id == R.id.action_autoRotate)
        {
        	// The toggle changes the requested orientation at once and is saved through
        	// SaveSettings_Normal; this branch does not return, so the base class also sees the
        	// item.
        	Settings.AutoRotateImageScreen = !Settings.AutoRotateImageScreen;
        	
        	item.setChecked(Settings.AutoRotateImageScreen);

        	if (Settings.AutoRotateImageScreen)
        		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        	else
        		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        	
        	Settings.SaveSettings_Normal(app);
        }


        else if (id == R.id.action_love)
        {
            // Whether the picture is already set is judged by gallery position, comparing indexes
            // rather than image ids.
            if (info.PartnerId >= 0 && imageId >= 0)
            {
	        	if (app.currentImageIndex == app.currentImageIndexForPartner)
	            	WtsGuiHelper.ShowToastLong(getString(R.string.partnerPicture_AlreadySet), context);
	        	else
	        	{
	        		app.SetPartnerImage(info.PartnerId, imageId);

	            	WtsGuiHelper.ShowToast(getString(R.string.partnerPicture_Set), context);
	            	
	            	// Storing the index makes updateMenu show the filled star, and
	            	// PartnerListImagesNeedReload tells the partner list to reload.
	            	app.currentImageIndexForPartner = app.currentImageIndex;
	            	
	            	theMenu.findItem(R.id.action_love).setIcon(R.drawable.star_filly);
	            	
	            	app.PartnerListImagesNeedReload = true;
	        	}
            }
        }
        
        return super.onOptionsItemSelected(item);
    }
}
