/*
 * Screen of outside links: three handlers open URLs returned by Asira getters through ACTION_VIEW,
 * and one opens Debug2Activity with the NoDelay extra set. Each handler takes a View, the
 * signature used by onClick attributes in layouts.
 */
package com.evvivo.sxtrack.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.evvivo.sxtrack.Asira;
import com.evvivo.sxtrack.R;
import com.evvivo.sxtrack.generic.WtsActionBarActivity;

public class MoreAppsActivity extends WtsActionBarActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_apps);
		
		setTitle(R.string.moreApps);
	}
	
	public void OnSmoothBlocks(View v)
	{
		// The URL string from Asira is passed to Uri.parse as it is.
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Asira.GetSmbLnk2()));
		startActivity(browserIntent);
	}
	
	public void OnMoreInfo(View v)
	{
		Intent i = new Intent(this, Debug2Activity.class);
		i.putExtra("NoDelay", true);
		startActivity(i);
	}
	
	public void OnMovie1(View v)
	{
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Asira.GetSmbMLnk1()));
		startActivity(browserIntent);
	}
	
	public void OnMovie2(View v)
	{
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Asira.GetSmbMLnk2()));
		startActivity(browserIntent);
	}
}
