/*
 * Lets the user pick a coloured dot icon for a partner or a category from a grid. At construction
 * it asks the model which icons other owners already hold, and the adapter marks those cells with
 * a corner badge. Clicking a cell records its index, shows a warning if the icon is taken,
 * refreshes the preview and repaints the highlight. For partners, the preview layers every overlay
 * bitmap on top of the chosen dot. OK passes the selected icon's resource id to the callback.
 */
package com.evvivo.sxtrack.dialogs;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.evvivo.sxtrack.Model;
import com.evvivo.sxtrack.R;
import com.evvivo.sxtrack.generic.WtsDialog;

import java.util.ArrayList;

public class PluppDialog extends WtsDialog
{
	// Variables
	public enum EPluppType { Partner, Category };

	/**
	 * The grid position equals the index in this array; OK returns the element at selectedIcon.
	 */
	public Integer[] iconIds    =
	{
		R.drawable.dot_black,
		R.drawable.dot_blue_dark,
		R.drawable.dot_blue,
		R.drawable.dot_blue_light,
		R.drawable.dot_blue_light2,
		R.drawable.dot_cyan,
		R.drawable.dot_cyan_dark,
		R.drawable.dot_green_dark,
		R.drawable.dot_green,
		R.drawable.dot_green_light,
		R.drawable.dot_yellow_dark,
		R.drawable.dot_yellow,
		R.drawable.dot_orage,
		R.drawable.dot_brown_light,
		R.drawable.dot_brown,
		R.drawable.dot_red,
		R.drawable.dot_pink_dark,
		R.drawable.dot_magenta,
		R.drawable.dot_pink,
		R.drawable.dot_pink_light,
		R.drawable.dot_purple,
		R.drawable.dot_violet,
		R.drawable.dot_violet_light,
		R.drawable.dot_gray,
		R.drawable.dot_gray_dark,
		R.drawable.dot_white
	};

	/**
	 * Overlay bitmaps decoded once in the constructor and stacked over the chosen dot by
	 * RenderPreview.
	 */
	public Bitmap  dotVaginal;
	public Bitmap  dotAnal;
	public Bitmap  dotOral;
	public Bitmap  dotSM;
	public Bitmap  dotNoPenetration;
	public Bitmap  catWatersports;

	/**
	 * SRC_OVER draws each layer on top of the previous ones, blending by alpha.
	 */
	public Paint   paintAnd;

	private Model model;
	private long  partnerId;
	/**
	 * Index into iconIds; it stays 0 until Show or a grid click sets it.
	 */
	private int   selectedIcon;
	private EPluppType pluppType;

	/**
	 * Parallel to iconIds: true where the icon belongs to some owner other than partnerId.
	 */
	public  boolean[] iconIsUsed;

	// Callbacks
	final Dialog_OkClicked  _callback;

	// Others
	final Context   _context;
	final WtsDialog _this  = this;

	// Adapters
	ImageAdapter   myAdapter;

	// Constructor
	public PluppDialog (Context context, Model model, long partnerId, Dialog_OkClicked callback, EPluppType pluppType)
	{
		super (context);

		_context      = context;
		_callback     = callback;

		this.partnerId = partnerId;
		this.model     = model;
		this.pluppType  = pluppType;


		requestWindowFeature (Window.FEATURE_NO_TITLE);
		setContentView (R.layout.grid_dialog);
		
		// Categories get their own warning text and have no preview area.
		if (pluppType != EPluppType.Partner)
		{
			TextView (R.id.gridDialog_txtWarning).setText (_context.getString (R.string.iconAlreadyUsed_Category));
			View (R.id.gridDialog_preview).setVisibility (View.GONE);
		}

		// The warning stays hidden until a used icon is clicked.
		TextView (R.id.gridDialog_txtWarning).setVisibility (View.INVISIBLE);
		TextView (R.id.gridDialog_lblHeader).setText (_context.getString (R.string.selectIcon));

		// Built before the adapter is attached, because getView reads iconIsUsed.
		BuildIconUsageArray ();

		final GridView gridView = GridView (R.id.gridDialog_grid);
		gridView.setAdapter (myAdapter = new ImageAdapter (context));
		gridView.setOnItemClickListener (new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick (AdapterView<?> parent, View view, int position, long id) 
			{
				selectedIcon = position;
				gridView.setItemChecked (position, true);
				
				if (iconIsUsed [position])
					TextView (R.id.gridDialog_txtWarning).setVisibility (View.VISIBLE);
				else
					TextView (R.id.gridDialog_txtWarning).setVisibility (View.INVISIBLE);

				// The preview is redrawn for the new index, and notifyDataSetChanged repaints the
				// cells so the highlight background moves to the clicked one.
				RenderPreview ();
				myAdapter.notifyDataSetChanged ();
		    }
		});

		ImageButton (R.id.gridDialog_btnOk).setOnClickListener (new View.OnClickListener ()
		{
			@Override
			public void onClick (View view)
			{	
				// The callback receives a drawable resource id, not the grid index.
				if (_callback != null)
					_callback.OkClicked (iconIds [selectedIcon]);
				
				dismiss ();
			}
		});

		ImageButton (R.id.gridDialog_btnCancel).setOnClickListener (new View.OnClickListener ()  
		{
			@Override
			public void onClick (View view)
			{
				dismiss ();
			}
		});

		// Loaded before Show or any click can call RenderPreview, which draws all six.
		dotVaginal       = BitmapFactory.decodeResource (context.getResources (), R.drawable.vaginal40);
		dotAnal          = BitmapFactory.decodeResource (context.getResources (), R.drawable.anal40);
		dotOral          = BitmapFactory.decodeResource (context.getResources (), R.drawable.oral_nelly);
		dotSM            = BitmapFactory.decodeResource (context.getResources (), R.drawable.sm40);
		dotNoPenetration = BitmapFactory.decodeResource (context.getResources (), R.drawable.no_penetration);
		catWatersports   = BitmapFactory.decodeResource (context.getResources (), R.drawable.cat_weatersports);

		paintAnd = new Paint ();
		paintAnd.setXfermode (new PorterDuffXfermode (PorterDuff.Mode.SRC_OVER));
	}

	// Public methods
	public void Show (int selectedOverlay)
	{
		super.show ();

		// Turns the overlay key into a resource id through IconMap, then searches for its index.
		// There is no break, so the last match wins, and with no match selectedIcon keeps its old
		// value. For example, an id equal to R.drawable.dot_green selects index 8.
		int selectedIconId = model.IconMap.get (selectedOverlay);

		int count = iconIds.length;
		for (int i = 0; i < count; i++)
		{
			if (selectedIconId == iconIds [i])
				selectedIcon = i;
		}

		RenderPreview ();
	}

	public void RenderPreview ()
	{
		// Only partners have a preview; for categories this does nothing.
		if (pluppType == EPluppType.Partner)
		{
			ImageView imageView = ImageView (R.id.gridDialog_imgPreview);

			Bitmap bmp  = BitmapFactory.decodeResource (_context.getResources (), iconIds [selectedIcon]);
			// The canvas is a square the width of the dot bitmap. Every layer is drawn at the
			// top-left corner in this order, so later layers cover earlier ones.
			int    size = bmp.getWidth ();
			Bitmap bmp_sc = Bitmap.createBitmap (size, size, Bitmap.Config.ARGB_8888);
			Canvas c  = new Canvas (bmp_sc);

			c.drawBitmap (bmp,             0, 0, null);
			c.drawBitmap (dotVaginal,       0, 0, paintAnd);
			c.drawBitmap (dotAnal,          0, 0, paintAnd);
			c.drawBitmap (dotOral,          0, 0, paintAnd);
			c.drawBitmap (dotSM,            0, 0, paintAnd);
			c.drawBitmap (dotNoPenetration, 0, 0, paintAnd);
			c.drawBitmap (catWatersports,   0, 0, paintAnd);

			imageView.setImageBitmap (bmp_sc);
		}
	}

	private void BuildIconUsageArray ()
	{
		int count = iconIds.length;
		iconIsUsed = new boolean [count];

		for (int i = 0; i < count; i++)
		{
			int iconResourceId = iconIds [i];

			ArrayList<Long> ids;

			// The same usage scan serves both types; only the model query differs.
			if (pluppType == EPluppType.Partner)
				ids = model.GetPartnersByIconResorceId (iconResourceId);
			else
				ids = model.GetCategoriesByIconResorceId (iconResourceId);
			
			// Null means no owner holds this icon, so it stays unmarked.
			if (ids == null)
				continue;

			int listCount = ids.size ();

			// An icon counts as used when its single owner is not partnerId, or when it has more
			// than one owner. With partnerId 3: [3] is free, [7] is used, and [3, 7] is used.
			if ( (listCount == 1 && ids.get (0) != partnerId) || listCount > 1)
				iconIsUsed [i] = true;
		}
	}


	// Image Adapter
	public class ImageAdapter extends BaseAdapter
	{
		private Context context;

		public ImageAdapter (Context c) 
		{
			context = c;
		}

		@Override
		public int getCount () 
		{
			// One cell per entry in iconIds.
			return (iconIds.length);
		}

		@Override
		public Object getItem (int position) 
		{
			// Item and id are not used; the click handler works from the position alone.
			return (null);
		}

		@Override
		public long getItemId (int position) 
		{
			return (0);
		}

		@Override
		public View getView (int position, View convertView, ViewGroup parent) 
		{
			Resources res = context.getResources ();

			ImageView imageView;
			// New cells are 85 by 85 with 8 padding on each side; recycled cells keep those
			// settings.
			if (convertView == null)
			{  // if it's not recycled, initialize some attributes
				imageView = new ImageView (context);
				imageView.setLayoutParams (new GridView.LayoutParams (85, 85));
				imageView.setScaleType (ImageView.ScaleType.CENTER_CROP);
				imageView.setPadding (8, 8, 8, 8);
			} 
			else 
			{
				imageView = (ImageView) convertView;
			}

			// Used icons are drawn as a LayerDrawable with the corner badge above the dot.
			if (iconIsUsed [position])
			{
				Drawable[] drawables = new Drawable[] 
				{
					res.getDrawable (iconIds [position]), 
					res.getDrawable (R.drawable.black_corner_4)
				};

				imageView.setImageDrawable (new LayerDrawable (drawables));
			}
			else
				imageView.setImageResource (iconIds [position]);

			// Non-selected cells have their background cleared, so a recycled view does not keep
			// an old highlight.
			if (position == selectedIcon)
				imageView.setBackground (context.getResources ().getDrawable (R.drawable.selector2));
			else
				imageView.setBackgroundResource (0);

			return (imageView);
		}
	}
}
