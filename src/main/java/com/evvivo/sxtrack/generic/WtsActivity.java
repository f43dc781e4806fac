/*
 * Base plain Activity. onCreate stores the Application, cast to Nelly, in app and application and
 * keeps its model. onResume calls app.NellyLogin unless a subclass has cleared
 * onResume_CallNellyLogin. The remaining methods are typed findViewById wrappers.
 */
package com.evvivo.sxtrack.generic;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.evvivo.sxtrack.Model;
import com.evvivo.sxtrack.Nelly;

public class WtsActivity extends Activity implements IWtsActivity {
	
	public Nelly application;
	
	public Nelly app;
	public Model model;
	
	public WtsActivity() {
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = WtsApplication();
		application = app;
		model = app.model;
	}
	
	/**
	 * Defaults to true; a subclass can set it to false before resume to skip the login call for
	 * that activity.
	 */
	protected boolean onResume_CallNellyLogin = true;

	@Override
	protected void onResume() {
		super.onResume();
		// app is non-null here because onCreate always runs before the first onResume.
		if (onResume_CallNellyLogin)
			app.NellyLogin();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	/**
	 * Casting wrappers return null for an unknown id and throw ClassCastException if the found
	 * view has another type. DropDown and TextEdit duplicate Spinner and EditText.
	 */
	public Button Button(int id) {
		return (Button) findViewById(id);
	}

	public ImageButton ImageButton(int id) {
		return (ImageButton) findViewById(id);
	}

	public ImageView ImageView(int id) {
		return (ImageView) findViewById(id);
	}

	public TextView TextView(int id) {
		return (TextView) findViewById(id);
	}
	
	public Spinner Spinner(int id) {
		return (Spinner) findViewById(id);
	}
	
	public Spinner DropDown(int id) {
		return (Spinner) findViewById(id);
	}
	
	public EditText EditText(int id) {
		return (EditText) findViewById(id);
	}
	
	public EditText TextEdit(int id) {
		return (EditText) findViewById(id);
	}
	
	public ListView ListView(int id) {
		return (ListView) findViewById(id);
	}
	
	public ScrollView ScrollView(int id) {
		return (ScrollView) findViewById(id);
	}

	public LinearLayout LinearLayout(int id) {
		return (LinearLayout) findViewById(id);
	}
	
	@Override
	public Nelly WtsApplication() {
		return (Nelly)getApplication();
	}
	
	public ViewGroup Group(int id) {
		return (ViewGroup) findViewById(id);
	}

	public CheckBox CheckBox(int id) {
		return (CheckBox)findViewById(id);
	}

	public RadioButton RadioButton(int id) {
		return (RadioButton)findViewById(id);
	}
}
