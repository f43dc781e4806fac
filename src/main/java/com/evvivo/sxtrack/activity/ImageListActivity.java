/*
 * Shows the image gallery as a grid of thumbnails in one of three modes chosen from intent extras:
 * the images of one session, diary or note; the images of one partner; or the main gallery,
 * filtered from the options menu. Each path asks app to rebuild model.imageIds, and Render then
 * sizes the columns from the screen width and binds an ImageAdapter over that list. Tapping a cell
 * stores its position in app.currentImageIndex before ImageViewActivity opens and reads the same
 * list. Filter and partner choices go through SetImageFilter, which reloads the ids, updates the
 * filter icon and redraws the grid.
 */
package com.evvivo.sxtrack.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.evvivo.sxtrack.R;
import com.evvivo.sxtrack.dialogs.InfoTextDialog2;
import com.evvivo.sxtrack.dialogs.SelectSingleDialog;
import com.evvivo.sxtrack.dialogs.SelectSingleDialog_OkClicked;
import com.evvivo.sxtrack.domain.DomainList;
import com.evvivo.sxtrack.domain.DomainObject;
import com.evvivo.sxtrack.domain.Partner;
import com.evvivo.sxtrack.domain.SelectList;
import com.evvivo.sxtrack.domain.StorageUsage;
import com.evvivo.sxtrack.domain.enums.EImageFilter;
import com.evvivo.sxtrack.generic.WtsActionBarActivity;
import com.evvivo.sxtrack.gui.ImageAdapter;

public class ImageListActivity extends WtsActionBarActivity {

	private int mGridViewBGColor = Color.parseColor("#FF000000");
	/**
	 * Count of ids in model.imageIds at the last Render; it also decides between two and three
	 * columns.
	 */
	private int num_images;
	Context _context;
	/**
	 * Partner id from the "PartnerId" extra, or -1; above zero it selects single-partner mode, but
	 * only when no session, diary or note id arrived, because sessionDiaryMode is checked first.
	 */
	private long whoreId;
	
	/**
	 * These ids are -1 when the extra is absent; any value above zero sets sessionDiaryMode, so 0
	 * counts as absent.
	 */
	private long sessionId;
	private long diaryId;
	private long noteId;
	
	/**
	 * Used only in main gallery mode; starts at All to match the All item checked in
	 * onCreateOptionsMenu.
	 */
	EImageFilter imageFilter = EImageFilter.All;
	/**
	 * Stays -1 until a partner is picked in one of the dialogs, and keeps that id when another
	 * filter is chosen later.
	 */
	int selectedPartnerId = -1;
	
	MenuItem lastClickedMenu;
	/**
	 * Set only in main gallery mode; elsewhere it stays null, so SetImageFilter leaves the icon
	 * alone.
	 */
	private MenuItem filterMenuItem;
	
	/**
	 * Screen size in pixels read in onCreate; Render uses only width.
	 */
	int width, height;

	private boolean sessionDiaryMode = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_context = this;
		
		Intent intent = getIntent();
		sessionId = intent.getLongExtra("SessionId",-1);
		diaryId = intent.getLongExtra("DiaryId", -1);
		noteId = intent.getLongExtra("NoteId", -1);
		
		whoreId = intent.getLongExtra("PartnerId", -1);
		
		if (sessionId > 0 || diaryId > 0 || noteId > 0)
			sessionDiaryMode = true;
		
		
		// If reading the display metrics throws, a fixed 1000x1800 size is used so Render still
		// has a width to divide.
		try
		{
		    DisplayMetrics metrics = new DisplayMetrics();
		    getWindowManager().getDefaultDisplay().getMetrics(metrics);
		    height = metrics.heightPixels;
		    width = metrics.widthPixels;
		}
		catch(Exception e)
		{
		    width = 1000;
		    height = 1800;
		}
		
		// The layout must be set before GetDataAndRender, because Render looks up theGrid.
		setContentView(R.layout.image_list);
		GetDataAndRender();
	}

	
	/**
	 * Reloads the ids with the current selectedPartnerId, so the partner dialogs set that id
	 * before calling here. Any filter other than All shows the active filter icon.
	 */
	private void SetImageFilter(EImageFilter newFilter)
	{
		imageFilter = newFilter;
		app.UpdateImageIds(imageFilter, selectedPartnerId);

		if (filterMenuItem != null)
		{
			if (imageFilter == EImageFilter.All)
				filterMenuItem.setIcon(R.drawable.ic_action_filter);
			else
				filterMenuItem.setIcon(R.drawable.ic_action_filter_active);
		}
		
		Render();
	}

	/**
	 * Reloads when app.model.imageIds_needRefresh is set, for example by the delete action in
	 * ImageViewActivity.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// The main gallery flag is only honoured when no session, diary, note or partner id was
		// passed, and it is cleared here after the reload.
		if (app.model.imageIds_needRefresh)
			GetDataAndRender();
		else if (application.model.imageIds_needRefresh_onMainGallery && sessionId==-1 && diaryId==-1 && noteId==-1 && whoreId==-1)
		{
			GetDataAndRender();
			application.model.imageIds_needRefresh_onMainGallery = false;
		}
	}


	/**
	 * Chooses the id source in priority order: session, diary or note first, then partner, then
	 * the filter. In partner mode the ids are reloaded only when imageIds_needRefresh is set;
	 * otherwise the current model.imageIds is drawn as it stands.
	 */
	private void GetDataAndRender()
	{
		if (sessionDiaryMode)
			app.UpdateImageIds(sessionId, diaryId, noteId);
		else if (whoreId > 0 )
		{
			if (app.model.imageIds_needRefresh)
				app.UpdateImageIdsForPartner(whoreId, 0);
		}
		else
		{
			app.UpdateImageIds(imageFilter, selectedPartnerId);
		}
		
		Render();
	}
	

	/**
	 * A new adapter and click listener are attached on every call, so this can run after each
	 * filter change.
	 */
	private void Render()
	{
		num_images = model.imageIds.size();
		
		GridView gridview = (GridView) findViewById(R.id.theGrid);
		
		int numcols = 3;
		// Six or fewer images get two wider columns instead of three.
		if (num_images<=6)
			numcols = 2;
				
		int colWidth, padding, spacing;
		
		padding = gridview.getPaddingLeft();
		spacing = gridview.getVerticalSpacing();
		// A layout spacing of zero or less is replaced with 5 px so the cells never touch.
		if (spacing <= 0)
			spacing = 5;
		// Example: width 1080, padding 10, spacing 5, three columns gives 1080 - 20 - 10 = 1050,
		// then 1050 / 3 = 350 px per column.
		colWidth = width - (2*padding) - ((numcols-1)*spacing);
		colWidth = colWidth / numcols;
		
		
		// With a fixed column width and NO_STRETCH, AUTO_FIT fits as many columns as colWidth
		// allows, which by the arithmetic above is numcols.
		gridview.setNumColumns(GridView.AUTO_FIT);
		gridview.setColumnWidth(colWidth);
		gridview.setHorizontalSpacing(spacing);
		gridview.setVerticalSpacing(spacing);
		gridview.setStretchMode(GridView.NO_STRETCH);

		gridview.setAdapter(new ImageAdapter(this, colWidth, num_images, model));

		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
            {
            	// ImageViewActivity reads this index into model.imageIds, so it has to be set
            	// before startActivity.
            	app.currentImageIndex = position;
            	
            	// Open image view.
            	Intent i = new Intent(getApplicationContext(), ImageViewActivity.class);
				// For session, diary or note galleries the viewer then hides its link back to that
				// record.
				if (sessionId > 0 || diaryId > 0 || noteId > 0)
					i.putExtra("ShowSessionLink", false);
            	startActivity(i);
            }
        });
	}
	

	private void ShowHelp()
	{
		String text = getString(R.string.imageListHelp);
		StorageUsage stats = app.GetStorageUsage();
		
		text += "\n\n" + getString(R.string.images) + ": " + stats.ImageCunt;

		text += "\n" + getString(R.string.totalSize) + ": ";
		// ImageSize is treated as KB; from 1000 up it is divided by 1000 and truncated, so 2500
		// shows as 2 MB.
		if (stats.ImageSize < 1000)
			text += stats.ImageSize + " KB";
		else
			 text += (int)(stats.ImageSize/1000.0) + " MB";
		
		new InfoTextDialog2(this, getString(R.string.main_media), text, false, null).show();
	}
	
	// ***   OPTIONS MENU   ***
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_images, menu);
        
        // Help and filter are hidden in session, diary or note mode and in partner mode;
        // filterMenuItem stays null there.
        if (sessionId > 0 || diaryId > 0 || noteId > 0)
        {
        	menu.findItem(R.id.action_Help).setVisible(false);
        	menu.findItem(R.id.action_filter).setVisible(false);
        }
		else if (whoreId > 0 )
		{
        	menu.findItem(R.id.action_Help).setVisible(false);
        	menu.findItem(R.id.action_filter).setVisible(false);
        	
		}
		else
		{
			menu.findItem(R.id.menuFilterAll).setChecked(true);
			filterMenuItem = menu.findItem(R.id.action_filter);
		}
        
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
    	int id = item.getItemId();
        
    	if (id == R.id.action_add)
    	{
    		// add image

    		Intent i = new Intent(getApplicationContext(), ImageActivity.class);
            
    		// Only the first positive id, in this order, goes to ImageActivity so the new image
    		// joins the record this gallery shows; the main gallery passes none.
    		if (sessionId > 0)
    			i.putExtra("SessionId", sessionId);
    		else if (diaryId > 0)
    			i.putExtra("DiaryId", diaryId);
    		else if (noteId > 0)
    			i.putExtra("NoteId", noteId);
    		else if (whoreId > 0)
    			i.putExtra("PartnerId", whoreId);
			
			startActivity(i);
            
    		return true;
    	}
    	else if (id == R.id.action_Help)
	    {
	    	ShowHelp();
	    	return true;
	    }

    	else if (id == R.id.menuFilterAll)
    	{
    		// Each plain filter resets the title to the generic images title, replacing a partner
    		// name set by a partner dialog.
    		setTitle(R.string.images);
    		item.setChecked(true);
    		SetImageFilter(EImageFilter.All);
    	}
    	else if (id == R.id.menuFilterSessions)
    	{
    		setTitle(R.string.images);
    		item.setChecked(true);
    		SetImageFilter(EImageFilter.Session);
    	}
    	else if (id == R.id.menuFilterDiary)
    	{
    		setTitle(R.string.images);
    		item.setChecked(true);
    		SetImageFilter(EImageFilter.Diary);
    	}
		else if (id == R.id.menuFilterOther)
		{
			setTitle(R.string.images);
			item.setChecked(true);
			SetImageFilter(EImageFilter.Other);
		}

		else if (id == R.id.menuFilterPartner)
		{
			item.setChecked(true);
			lastClickedMenu = item;
			// The filter changes only when the user confirms a partner in the dialog.
			ShowSelectPartnerDialog();
		}
    	else if (id == R.id.menuFilterPartnerInactive)
    	{
    		item.setChecked(true);
    		lastClickedMenu = item;
    		ShowSelectPartnerInactiveDialog();
    	}
		else if (id == R.id.menuFilterPartner2)
		{
			item.setChecked(true);
			lastClickedMenu = item;
			ShowSelectPartner2Dialog();
		}
	    	
    	// The filter branches do not return, so they and any unknown item also reach the base
    	// class.
    	return super.onOptionsItemSelected(item);
    }

    
    
    // ***   DIALOGS   ***

	SelectSingleDialog dialogPartner;
    SelectList partnersActive;
    
	/**
	 * The dialog and its list are built from model.PartnersActive on first use and then reused, so
	 * later changes to that list do not reach it.
	 */
	public void ShowSelectPartnerDialog()
	{
		if (dialogPartner == null)
		{
			partnersActive = new SelectList(model.PartnersActive, false);
			
			dialogPartner = new SelectSingleDialog(this._context, getString(R.string.session_selectPartner), partnersActive, new SelectSingleDialog_OkClicked()
			{	public void ValueSelected(DomainObject selectedPartner)
				{
					setTitle(selectedPartner.Name);

	    			// The long id is narrowed to int to fit selectedPartnerId.
	    			selectedPartnerId = (int)selectedPartner.Id;
	    			SetImageFilter(EImageFilter.Partner);
				}
			});
		}
		
		dialogPartner.show();
	}

	
	SelectSingleDialog dialogPartnerInactive;
    SelectList partnersInactive;
	
    /**
     * Collects the partners whose IsActive is false from model.Partners; like the other dialogs it
     * is built once.
     */
    public void ShowSelectPartnerInactiveDialog()
	{
		if (dialogPartnerInactive == null)
		{
			DomainList inactivePartners = new DomainList();
			
			for (int i=0,cnt=model.Partners.size(); i<cnt; i++)
			{
				// Each entry of model.Partners is cast to Partner to read IsActive.
				Partner newPartner = (Partner)model.Partners.get(i);
					
				if (!newPartner.IsActive)
					inactivePartners.add(newPartner);
			}
			
			partnersInactive = new SelectList(inactivePartners, false);
			
			dialogPartnerInactive = new SelectSingleDialog(this._context, getString(R.string.session_selectPartner), partnersInactive, new SelectSingleDialog_OkClicked()
			{	public void ValueSelected(DomainObject selectedPartner)
				{
					setTitle(selectedPartner.Name);

	    			selectedPartnerId = (int)selectedPartner.Id;
	    			SetImageFilter(EImageFilter.Partner);
				}
			});
		}
		
		dialogPartnerInactive.show();
	}

	
	SelectSingleDialog dialogPartner2;
    SelectList partners;
    
    /**
     * Lists every partner and applies the Partner2 filter rather than Partner.
     */
    public void ShowSelectPartner2Dialog()
	{
		if (dialogPartner2 == null)
		{
			partners = new SelectList(model.Partners, false);
			
			dialogPartner2 = new SelectSingleDialog(this._context, getString(R.string.session_selectPartner), partners, new SelectSingleDialog_OkClicked()
			{	public void ValueSelected(DomainObject selectedPartner)
				{
					setTitle(selectedPartner.Name);

	    			selectedPartnerId = (int)selectedPartner.Id;
	    			SetImageFilter(EImageFilter.Partner2);
				}
			});
		}
		

		dialogPartner2.show();
	}

	
}
