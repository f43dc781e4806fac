/*
 * Shows the entries of a SelectList in a list and lets the user pick exactly one. The constructor
 * sets the layout and header text, then Render attaches the tap listener and the adapter. Tapping
 * an entry clears the selections in the list, flags the tapped entry as selected, passes its
 * domain object to the callback and closes the dialog, so no separate OK step exists.
 */
package com.evvivo.sxtrack.dialogs;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.evvivo.sxtrack.R;
import com.evvivo.sxtrack.domain.SelectList;
import com.evvivo.sxtrack.domain.SelectObject;
import com.evvivo.sxtrack.generic.WtsDialog;

public class SelectSingleDialog extends WtsDialog
{
	final SelectSingleDialog self = this;
	final Context _context;

  	final SelectList _data;
  	
  	/**
  	 * Created in Render and read by the tap listener to turn a list position back into the
  	 * SelectObject at that row.
  	 */
  	ArrayAdapter<SelectObject> adapter;
  	
  	SelectSingleDialog_OkClicked callback;
	
	public SelectSingleDialog(Context context, String title, SelectList data, SelectSingleDialog_OkClicked callback)
	{
		super(context, true);
	    
		_context = context;
		_data = data;
		this.callback = callback;
		
	    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    this.setContentView(R.layout.selectsingle_dialog);

        TextView(R.id.selectSingle_lblHeader).setText(title);
	    
	    Render();
	}
	
	private void Render()
	{
		// Click
		ListView lv = ListView(R.id.selectSingle_listView);
		lv.setOnItemClickListener(new OnItemClickListener()
		{
		    @Override
		    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		    {
		    	SelectObject item = adapter.getItem(position);
		    	// ClearSelections runs before the tapped item is flagged, so the flag set on the
		    	// next line is not wiped by it.
		    	_data.ClearSelections();
		    	item.Selected = true;
		    	callback.ValueSelected(item.domainObject);
		    	dismiss();
		    }
		});
		
		// Fill Array Adapter 
		adapter = new ArrayAdapter<SelectObject>(_context, R.layout.selectsingle_item, _data);
		lv.setAdapter(adapter);
	}
}
