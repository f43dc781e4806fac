/*
 * Lets the user pick an overlay symbol, drawn over a blue dot, from a grid. The final -1 entry
 * stands for no overlay and is shown as a white dot. Usage is computed at construction from the
 * model, relative to currentId. Used overlays get a corner badge and trigger a warning when
 * clicked, except the no-overlay cell. OK passes the chosen resource id, or -1, to the callback.
 */
package com.evvivo.sxtrack.dialogs;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

public class PluppOverlayDialog extends WtsDialog
{
	public  Bitmap  dotBlue;
	public  int     dotBlue_width;

	public Paint   paintAnd;

	private Model model;
	/**
	 * Owner whose own use of an overlay does not count as used.
	 */
	private long  currentId;
	/**
	 * Index into iconIds; index 11 is the -1 no-overlay entry.
	 */
	private int   selectedIcon;

	public  boolean[] iconIsUsed;

	// The last entry (-1) means no overlay
	public Integer[] iconIds    =
	{
		R.drawable.vaginal40,
		R.drawable.anal40,
		R.drawable.oral_nelly,
		R.drawable.sm40,
		R.drawable.cat_weatersports,
		R.drawable.no_penetration,
		R.drawable.a2p,
		R.drawable.star_pink,
		R.drawable.star_blue,
		R.drawable.star_green,
		R.drawable.star_green2,
		-1
	};

	// Callbacks
	final Dialog_OkClicked  _callback;

	// Others
	final Context   _context;
	final WtsDialog _this  = this;

	// Adapters
	ImageAdapter   myAdapter;

	// Constructor
	public PluppOverlayDialog (Context context, Model model, long currentId, Dialog_OkClicked callback)
	{
		super (context);

		_context      = context;
		_callback     = callback;

		this.currentId = currentId;
		this.model     = model;

		requestWindowFeature (Window.FEATURE_NO_TITLE);
		setContentView (R.layout.grid_dialog);

		// Reuses the grid layout: sets the overlay warning text, hides the preview and shows the
		// tip text.
		TextView (R.id.gridDialog_txtWarning).setText (_context.getString (R.string.overlayAlreadyUsed));

		View (R.id.gridDialog_preview).setVisibility (View.GONE);

		TextView (R.id.gridDialog_txtWarning).setVisibility (View.INVISIBLE);
		TextView (R.id.gridDialog_lblHeader).setText (_context.getString (R.string.selectOverlay));

		TextView (R.id.gridDialog_txtInfo).setVisibility (View.VISIBLE);
		TextView (R.id.gridDialog_txtInfo).setText (_context.getString (R.string.overlayTip));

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
				
				// Position 11 is the -1 entry, so choosing no overlay never warns, even when other
				// owners also have none.
				if (iconIsUsed [position] && position != 11)
					TextView (R.id.gridDialog_txtWarning).setVisibility (View.VISIBLE);
				else
					TextView (R.id.gridDialog_txtWarning).setVisibility (View.INVISIBLE);

				// There is no preview here; the refresh only moves the highlight.
				myAdapter.notifyDataSetChanged ();
		    }
		});

		ImageButton (R.id.gridDialog_btnOk).setOnClickListener (new View.OnClickListener ()
		{
			@Override
			public void onClick (View view)
			{	
				// Passes the resource id, or -1 when no overlay was picked.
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


		dotBlue = BitmapFactory.decodeResource (context.getResources (), R.drawable.dot_blue);
		dotBlue_width = dotBlue.getWidth ();

		paintAnd = new Paint ();
		paintAnd.setXfermode (new PorterDuffXfermode (PorterDuff.Mode.SRC_OVER));
	}

	public void Show (int selectedIcon)
	{
		super.show ();

		// Maps the key to a resource id through OverlayMap and stops at the first matching index.
		// For example, an id of -1 selects 11. With no match, selectedIcon keeps its old value.
		int selectedIconId = model.OverlayMap.get (selectedIcon);

		int count = iconIds.length;
		for (int i = 0; i < count; i++)
		{
			if (selectedIconId == iconIds [i])
			{
				this.selectedIcon = i;
				break;
			}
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

			// The -1 entry is queried too. Any resulting mark is ignored by the click warning and
			// is not drawn by getView.
			ids = model.GetOverlaysByIconResorceId (iconResourceId);
			
			if (ids == null)
				continue;

			int listCount = ids.size ();

			// Same rule as for icons. With currentId 3, owners [3] leave the overlay free, while
			// [7] or [3, 7] mark it used.
			if ( (listCount == 1 && ids.get (0) != currentId) || listCount > 1)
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
			return (iconIds.length);
		}

		@Override
		public Object getItem (int position) 
		{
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
			ImageView imageView;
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

			Resources res = context.getResources ();

			// No Overlay
			int imageId = iconIds [position];
			// No overlay is shown as a plain white dot, with no corner badge.
			if (imageId == -1)
			{
				imageView.setImageResource (R.drawable.dot_white);
			}
			else
			{
				Drawable[] drawables;

				// Layers are stacked in array order: the blue dot at the bottom, then the overlay,
				// then the badge if the overlay is used.
				if (iconIsUsed [position])
					drawables = new Drawable[] 
					{  
						res.getDrawable (R.drawable.dot_blue), 
						res.getDrawable (imageId), 
						res.getDrawable (R.drawable.black_corner_4)
					};
				else
					drawables = new Drawable[] 
					{  
						res.getDrawable (R.drawable.dot_blue), 
						res.getDrawable (imageId)
					};

				imageView.setImageDrawable (new LayerDrawable (drawables));

			}

			// The selected cell gets the selector background, and the others are cleared, so
			// recycled views stay correct.
			if (position == selectedIcon)
				imageView.setBackground (res.getDrawable (R.drawable.selector2));
			else
				imageView.setBackgroundResource (0);

			return (imageView);
		}
	}
}
