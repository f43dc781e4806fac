/*
 * Base AppCompat activity. In onCreate it stores the Application, cast to Nelly, in both app and
 * application, and keeps that object's model. It then calls app.NellyLogin on every onResume,
 * which depends on onCreate having run first. The other members are typed findViewById wrappers
 * and a helper that applies the theme's selectable-item background to a view.
 */
package com.evvivo.sxtrack.generic;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.evvivo.sxtrack.Model;
import com.evvivo.sxtrack.Nelly;
import com.evvivo.sxtrack.domain.FuckItUp;

public class WtsActionBarActivity extends AppCompatActivity implements IWtsActivity, FuckItUp {

	public final int REQCODE_WRITE = 1;
	public final int REQCODE_READ = 6;
	
	public Nelly application;

	public Nelly app;
	public Model model;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// WtsApplication casts getApplication(), so if the running Application is not a Nelly this
		// throws ClassCastException and creation fails.
		app = WtsApplication();
		application = app;
		// Keeps the model reference as it was at creation time; it is not read again later.
		model = app.model;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on each resume, including the first one after onCreate, so app is already set here.
		app.NellyLogin();
	}

    private TypedValue selectableItemBackground = null;
    /**
     * The theme attribute is resolved only on the first call and then reused. Passing true for
     * resolveRefs follows references, so resourceId is set when the attribute points to a
     * resource.
     */
    public void SetClickAnimatedBg(View view) {

        if (selectableItemBackground == null) {
            selectableItemBackground = new TypedValue();
            getTheme().resolveAttribute(android.R.attr.selectableItemBackground, selectableItemBackground, true);
        }

        // A zero resourceId means the attribute resolved to an inline value, so data is applied as
        // a color.
        if (selectableItemBackground.resourceId != 0) {
            view.setBackgroundResource(selectableItemBackground.resourceId);
        }
        else {
            view.setBackgroundColor(selectableItemBackground.data);
        }
    }
	
	/**
	 * Each wrapper casts the result of findViewById: an unknown id gives null, and a view of
	 * another type throws ClassCastException.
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

	@Override
	public Nelly WtsApplication() {
		return (Nelly)getApplication();
	}
	
	public CheckBox CheckBox(int id)
	{
		return (CheckBox)findViewById(id);
	}

	public RadioButton RadioButton(int id) {
		return (RadioButton) findViewById(id);
	}

	public LinearLayout LinearLayout(int id) {
		return (LinearLayout) findViewById(id);
	}
	
	public ViewGroup Group(int id) {
		return (ViewGroup) findViewById(id);
	}

	public RadioGroup RadioGroup(int id) {
		return (RadioGroup) findViewById(id);
	}

	public TableLayout TableLayout(int id) {
		return (TableLayout) findViewById(id);
	}

	public ScrollView ScrollView(int id) {
		return (ScrollView) findViewById(id);
	}
	public TableRow TableRow(int id) {
		return (TableRow) findViewById(id);
	}

    @Override
    public void FuckNow() {

    }
}
