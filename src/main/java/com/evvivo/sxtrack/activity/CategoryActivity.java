/*
 * Edits one Category, loaded by the id in the "Disa" intent extra or created new. The name, the
 * icon or overlay, and the subcategories are edited through reused dialogs whose OK callbacks
 * write into the in-memory category and refresh the view. Settings.DayIcon decides whether the
 * icon slot shows a plain icon or an overlay on a blue dot. Changes are saved only in
 * onBackPressed, which the Home button also routes through. Deleting from the menu finishes
 * without passing through onBackPressed.
 */
package com.evvivo.sxtrack.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvivo.sxtrack.R;
import com.evvivo.sxtrack.Settings;
import com.evvivo.sxtrack.dialogs.Dialog_OkClicked;
import com.evvivo.sxtrack.dialogs.IButtonClick;
import com.evvivo.sxtrack.dialogs.PluppDialog;
import com.evvivo.sxtrack.dialogs.PluppOverlayDialog;
import com.evvivo.sxtrack.dialogs.PropertyValueDialog;
import com.evvivo.sxtrack.dialogs.TextDialog;
import com.evvivo.sxtrack.dialogs.TextDialog_OkClicked;
import com.evvivo.sxtrack.domain.Category;
import com.evvivo.sxtrack.domain.CategorySub;
import com.evvivo.sxtrack.domain.enums.EDayIcon;
import com.evvivo.sxtrack.generic.Evvivo;
import com.evvivo.sxtrack.generic.WtsActionBarActivity;
import com.evvivo.sxtrack.generic.WtsString;

public class CategoryActivity extends WtsActionBarActivity {

	final Context context = this;
	final CategoryActivity self = this;

	private Category category;
	/**
	 * The extra's value; any id of zero or below means a new category.
	 */
	private int id;
	// Temporary ids for subcategories not yet saved
	private int newCatId = -100;

	WtsString PropertyName = new WtsString();
	PropertyValueDialog pvdialog;
	TextDialog dialogName;
	TextView txtName;
	LinearLayout divValues;
	TextView lblValues;
	PluppDialog dialogPlupp;
	PluppOverlayDialog dialogPluppOverlay;
	/**
	 * Captured at load so onBackPressed can tell whether the icon or overlay changed.
	 */
	int oldIconId,oldOverlayId;

	private void InitGuiFields() {
		txtName = TextView(R.id.cat_txtName);
		divValues = LinearLayout(R.id.cat_divValues);
		lblValues = TextView(R.id.cat_lblValues);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_category);

		InitGuiFields();

		id = getIntent().getIntExtra("Disa", -1);

		if (id > 0) {
			category = (Category) application.model.Categories.GetById(id);
			// An id that is not found also yields a fresh category, named newCategory, rather than
			// a null.
			if (category == null) {
				category = new Category();
				category.Name = getString(R.string.newCategory);
			}
			setTitle(category.Name);
		}
		else {
			category = new Category();
			category.Name = getString(R.string.clickToSet);
			setTitle(getString(R.string.newCategory));
		}

		oldIconId = category.IconId;
		oldOverlayId = category.OverlayId;

		txtName.setText(category.Name);
		ImageView iconView;
		// In Session mode the slot shows an overlay. OverlayMap turns the stored overlay id into a
		// drawable resource, and RenderOverlay treats a negative result as none.
		if (Settings.DayIcon == EDayIcon.Session) {
			TextView(R.id.cat_lblIcon).setText("Overlay");
			int overlId = application.model.OverlayMap.get(category.OverlayId);
			RenderOverlay(overlId);
		}
		else {
			// Icon ids above 100 are reset to 0 before lookup; for example, 150 becomes 0. The
			// reset stays on the category, so a later save keeps 0.
			if (category.IconId > 100)
				category.IconId = 0;
			int iconId = application.model.IconMap.get((int)category.IconId);
			iconView = (ImageView) findViewById(R.id.cat_icon);
			iconView.setImageResource(iconId);
		}

		Render();
	}

	private void Render() {
		// Rebuilds the whole list on each call, one clickable row per subcategory. Each row's
		// listener captures its own subCategory through the final local.
		divValues.removeAllViews();

		int count = category.SubCategories.size();

		if (Settings.Dev_ShowIds) {
			TextView(R.id.cat_lblValues).setText("Subcategorie (size "+count+")");
		}

		for (int i = 0; i < count ; i++) {

			final CategorySub subCategory = category.SubCategories.get(i);

			TextView text = new TextView(this);
			text.setText(subCategory.Name + (Settings.Dev_ShowIds?" ("+subCategory.Id+")":""));
			text.setTextColor(Color.BLACK);
			text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18F);
			text.setPadding(0, 6, 0, 6);
			SetClickAnimatedBg(text);
			text.setClickable(true);

			text.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					EditSub(subCategory);
				}
			});

			divValues.addView(text);
		}

	}

	private void RenderOverlay(int overlayId) {
		// A negative id shows a gray dot. Otherwise layer 0 draws the blue dot and layer 1 draws
		// the overlay on top of it.
		if (overlayId < 0) {
			ImageView iconView = (ImageView) findViewById(R.id.cat_icon);
			iconView.setImageResource(R.drawable.dot_gray);
		}
		else {
			Drawable[] layers = new Drawable[2];
			Resources res = context.getResources();
			layers[0] = res.getDrawable(R.drawable.dot_blue);
			layers[1] = res.getDrawable(overlayId);
			LayerDrawable layerDrawable = new LayerDrawable(layers);
			ImageView iconView = (ImageView) findViewById(R.id.cat_icon);
			iconView.setImageDrawable(layerDrawable);
		}
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_category, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }
		else if (id == R.id.action_catDelete) {

			// Confirming calls DeleteCategory and finishes directly, so onBackPressed and its save
			// never run. Declining only closes the dialog.
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage(getString(R.string.deleteCategoryMessage))
					.setCancelable(true)
					.setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();

							application.DeleteCategory(category);

							finish();
						}
					})
					.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();

		}
		else if(id == android.R.id.home)
		{
			//Override the Back button behavior
			onBackPressed();

			// Routing Home through onBackPressed makes it save exactly like the back key.
			return true;
		}
		else if (id == R.id.action_catAdd) {
			// The empty new subcategory joins the list only if the dialog confirms it, through the
			// -1 Id check in EditSub.
			EditSub(new CategorySub("", category));
		}

        return super.onOptionsItemSelected(item);
    }

	@Override
	public void onBackPressed() {
		// Newness is decided from the Id as it stood before saving.
		final boolean isNew = category.Id < 1;

		// A placeholder or empty name is replaced by noNameSet, so a category is never stored with
		// either.
		if (Evvivo.Equals(category.Name, getString(R.string.clickToSet)) || Evvivo.IsEmpty(category.Name))
			category.Name = getString(R.string.noNameSet);

		application.SaveCategory(category);

		// A new category triggers a full ReloadCategories. An existing one only updates the icon
		// and overlay maps, passing the old and new ids, and only when they changed.
		if (isNew) {
			application.ReloadCategories();
		}
		else {
			if (category.IconId != oldIconId) {
				application.model.CategoryIconMap.update(category.Id, oldIconId, category.IconId);
			}

			if (category.OverlayId != oldOverlayId) {
				application.model.CategoryOverlayMap.update(category.Id, oldOverlayId, category.OverlayId);
			}
		}

		super.onBackPressed();
	}

	public void OnSelectName(View view) {
		// The placeholder name is turned into an empty field, so the user does not edit the prompt
		// text.
		PropertyName.Value = Evvivo.Equals(category.Name, getString(R.string.clickToSet)) ? "" : category.Name;

		// Built once and reused, so later calls only reshow it with the fresh PropertyName value.
		if (dialogName == null) {
			dialogName = new TextDialog(context,
					getString(R.string.categoryName),
					PropertyName,
					new TextDialog_OkClicked() {
						@Override
						public void OkClicked(WtsString Value) {
							category.Name = Value.Value;
							setTitle(category.Name);
						}
					});
			dialogName.textView = txtName;
			dialogName.SetLines(1);
		}
		dialogName.show();
		dialogName.ShowKeyboard(true);
	}

	public void OnSelectIcon(View view) {
		// Session mode edits the overlay instead of the icon.
		if (Settings.DayIcon == EDayIcon.Session) {
			OnSelectOverlay(view);
			return;
		}

		if (dialogPlupp == null) {
			// Built once with the intent id. OK hands back a drawable resource id, which is shown
			// and mapped back to an IconId through IconMap.getByValue.
			dialogPlupp = new PluppDialog(context, application.model, id, new Dialog_OkClicked() {
				@Override
				public void OkClicked(Object Value) {
					int iconId = (Integer)Value;
					ImageView view = (ImageView)findViewById(R.id.cat_icon);
					view.setImageResource(iconId);
					category.IconId = application.model.IconMap.getByValue(iconId);
				}
			}, PluppDialog.EPluppType.Category);
		}

		dialogPlupp.Show(category.IconId);
	}

	public void OnSelectOverlay(View view) {
		if (dialogPluppOverlay == null) {
			dialogPluppOverlay = new PluppOverlayDialog(context, application.model, id, new Dialog_OkClicked() {
				@Override
				public void OkClicked(Object Value) {
					int overlId = (Integer)Value;
					RenderOverlay(overlId);

					// The drawable id is mapped back to the stored overlay id, mirroring the
					// lookup done in onCreate.
					category.OverlayId = application.model.OverlayMap.getByValue(overlId);
				}
			});
		}

		dialogPluppOverlay.Show(category.OverlayId);
	}

	private void EditSub(CategorySub subCategory) {
		if (pvdialog == null) {
			// The dialog is shared by every subcategory. Its callback removes the item on
			// "delete", gives a new item with Id -1 a temporary negative id and appends it, and in
			// every case calls Render so the list matches the category.
			pvdialog = new PropertyValueDialog(context, "tblCategorySub", "tblSessionCategorySub.CategorySubId", application, new IButtonClick() {
				@Override
				public void OkClicked(Object item, String button) {
					CategorySub subCategory = (CategorySub) item;
					if (Evvivo.Equals("delete",button)) {
						category.SubCategories.remove(subCategory);
					}
					else {
						if (subCategory.Id == -1) {
							subCategory.Id = newCatId--;
							category.SubCategories.add(subCategory);
						}
					}
					Render();
				}
			}, false);
		}

		pvdialog.Show(subCategory);
	}

}
