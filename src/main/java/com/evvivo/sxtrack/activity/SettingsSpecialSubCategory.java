/*
 * Edits two category and subcategory pairs and a short name, used only when the day icon setting
 * is Session; otherwise the screen shows a notice and hides its controls. onCreate turns the
 * stored ids into CatSubCat selections and their lists. Each pair's category and subcategory
 * dialogs write into that pair's selection and list holders. onBackPressed copies both selections
 * into Settings, persists them and calls application.UpdateA2p. The small pointer classes let the
 * shared helpers and anonymous callbacks replace a pair's list or dialog in place.
 */
package com.evvivo.sxtrack.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.evvivo.sxtrack.R;
import com.evvivo.sxtrack.Settings;
import com.evvivo.sxtrack.dialogs.SelectSingleDialog;
import com.evvivo.sxtrack.dialogs.SelectSingleDialog_OkClicked;
import com.evvivo.sxtrack.dialogs.TextDialog_OkClicked;
import com.evvivo.sxtrack.dialogs.TextShortDialog;
import com.evvivo.sxtrack.domain.Category;
import com.evvivo.sxtrack.domain.CategorySub;
import com.evvivo.sxtrack.domain.DomainObject;
import com.evvivo.sxtrack.domain.SelectList;
import com.evvivo.sxtrack.domain.enums.EDayIcon;
import com.evvivo.sxtrack.generic.Evvivo;
import com.evvivo.sxtrack.generic.WtsActionBarActivity;
import com.evvivo.sxtrack.generic.WtsString;

import java.util.ArrayList;

public class SettingsSpecialSubCategory extends WtsActionBarActivity {

    /**
     * One selected category and subcategory pair; a SubCatId below zero means no subcategory is
     * chosen.
     */
    private class CatSubCat
    {
        public String Cat;
        public String Subcat;
        public int CatId;
        public int SubCatId;
        
        public CatSubCat(int catId, int subCatId)
        {
            CatId = catId;
            SubCatId = subCatId;
        }
        
        /**
         * Gives "" when no subcategory is set, or else "Cat/Subcat"; for example Cat "A" and
         * Subcat "B" give "A/B".
         */
        public String toString()
        {
            if (SubCatId < 0)
                return "";
            return Cat + "/" + Subcat;
        }
    }
    
    private AlertDialog alert;
    Context context = this;
    
    /**
     * Mutable holders: a helper that gets the holder can set list or dialog, and the change is
     * seen through the field that holds it.
     */
    private class SelectList_pointer { public SelectList list;}
    private class SelectSingleDialog_pointer { public SelectSingleDialog dialog;}
    
    private SelectList_pointer categoriesPointer = new SelectList_pointer();
    private SelectList_pointer subCategoriesPointer = new SelectList_pointer();
    
    private CatSubCat selection1;
    private CatSubCat selection2;
    
    private SelectList_pointer categories2Pointer = new SelectList_pointer();
    private SelectList_pointer subCategories2Pointer = new SelectList_pointer();
    
    private SelectSingleDialog_pointer dialogCategoryPointer = new SelectSingleDialog_pointer();
    private SelectSingleDialog_pointer dialogCategory2Pointer = new SelectSingleDialog_pointer();
    private SelectSingleDialog_pointer dialogSubCategoryPointer = new SelectSingleDialog_pointer();
    private SelectSingleDialog_pointer dialogSubCategory2Pointer = new SelectSingleDialog_pointer();
    
    /**
     * Holds the value shown in the short-name dialog; it is refreshed from Settings before each
     * showing.
     */
    WtsString PropertyName = new WtsString();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_special_sub_category);
        
        setTitle(getString(R.string.subcategoriesWithAStar));
        
        // Without Session mode, onCreate returns before selection1 and selection2 are created;
        // onBackPressed checks the same condition before it reads them.
        if (Settings.DayIcon != EDayIcon.Session)
        {
            TextView(R.id.a2p_txtNotAvailable).setVisibility(View.VISIBLE);
            Group(R.id.a2p_div).setVisibility(View.GONE);
            return;
        }
        
        if (Settings.SubCategory_a2pShortName == null)
            TextView(R.id.a2p_txtShortName).setText(R.string.notSetP);
        else
            TextView(R.id.a2p_txtShortName).setText(Settings.SubCategory_a2pShortName);
        
        selection1 = new CatSubCat(Settings.Category_a2p1, Settings.SubCategory_a2p1);
        selection2 = new CatSubCat(Settings.Category_a2p2, Settings.SubCategory_a2p2);
        
        SetInitialValues(categoriesPointer, subCategoriesPointer, R.id.a2p_txtCategory, R.id.a2p_txtSubCategories, selection1);
        SetInitialValues(categories2Pointer, subCategories2Pointer, R.id.a2p_txtCategory2, R.id.a2p_txtSubCategories2, selection2);
    }
    
    /**
     * Restores one pair from stored ids: selects the category by CatId and then the subcategory by
     * SubCatId; if either is not found, SubCatId becomes -1 so the pair is treated as unset.
     */
    private void SetInitialValues(SelectList_pointer categoriesPointer, SelectList_pointer subCategoriesPointer, int txtCategory, int txtSubCategories, CatSubCat selection)
    {
        categoriesPointer.list = new SelectList(application.model.Categories);
        categoriesPointer.list.SelectById(selection.CatId);
        Category categoryP = (Category)categoriesPointer.list.GetSelected();
        if (categoryP == null)
        {
            // With no category there is no subcategory list, so OnSelectSubCategories shows the
            // "select category first" message.
            subCategoriesPointer.list = null;
            selection.SubCatId = -1;
            return;
        }
        selection.Cat = categoryP.Name;
        TextView(txtCategory).setText(categoryP.Name);
        
        // The subcategory list is rebuilt from the found category, and the stored SubCatId is
        // looked up only within that category.
        subCategoriesPointer.list = CreateSubCateoryList(categoryP);
        subCategoriesPointer.list.SelectById(selection.SubCatId);
        CategorySub subCatP = (CategorySub)subCategoriesPointer.list.GetSelected();
        if (subCatP == null)
        {
            selection.SubCatId = -1;
            return;
        }
        selection.Subcat = subCatP.Name;
        TextView(txtSubCategories).setText(subCatP.Name);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            return true;
        }
        if (id == Evvivo.ButtonBack)
        {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    public void onBackPressed()
    {
        if (Settings.DayIcon == EDayIcon.Session)
        {
            // Both pairs are joined with a newline; an unset pair adds an empty line, so only the
            // second pair "A/B" being set gives "\nA/B".
            Settings.SubCategory_a2pText = selection1.toString() + "\n" + selection2.toString();
            Settings.Category_a2p1 = selection1.CatId;
            Settings.Category_a2p2 = selection2.CatId;
            Settings.SubCategory_a2p1 = selection1.SubCatId;
            Settings.SubCategory_a2p2 = selection2.SubCatId;
            // This also persists the short name, which the name dialog writes straight into
            // Settings.
            Settings.SaveSettings(application);
            application.UpdateA2p();
        }
        
        super.onBackPressed();
    }
    
    
    @Override
    protected void onPause()
    {
      super.onPause();
    }

    
    /**
     * Copies the category's subcategories into a new ArrayList for a fresh SelectList.
     */
    private SelectList CreateSubCateoryList(Category categoryP)
    {
        ArrayList<CategorySub> theList = new ArrayList<CategorySub>(categoryP.SubCategories);
        return new SelectList(theList);
    }
    
    public void OnSelectSexType_1(View view) {
        OnSelectSexType(dialogCategoryPointer, dialogSubCategoryPointer, R.id.a2p_txtCategory, R.id.a2p_txtSubCategories, categoriesPointer, subCategoriesPointer, selection1);
    }
    
    
    public void OnSelectSexType_2(View view) {
        OnSelectSexType(dialogCategory2Pointer, dialogSubCategory2Pointer, R.id.a2p_txtCategory2, R.id.a2p_txtSubCategories2, categories2Pointer, subCategories2Pointer, selection2);
    }

    
    /**
     * Opens the category dialog for one pair; the dialog is built once and keeps the category list
     * it was built with.
     */
    private void OnSelectSexType(final SelectSingleDialog_pointer dialogCategory, final SelectSingleDialog_pointer dialogSubCategory, final int txtCategory, final int txtSubCategories, final SelectList_pointer categoriesPointer, final SelectList_pointer subCategoriesPointer, final CatSubCat catSubCat) 
    {
        if (dialogCategory.dialog == null)
        {
            dialogCategory.dialog = new SelectSingleDialog(context, getString(R.string.selectCategory), categoriesPointer.list, new SelectSingleDialog_OkClicked() {
                
                @Override
                public void ValueSelected(DomainObject value) {
                    TextView(txtCategory).setText(value.Name);
                    Category categoryP = (Category)value;
                    catSubCat.Cat = value.Name;
                    catSubCat.CatId = (int)value.Id;

                    // A new category clears the pair's subcategory, and dropping the subcategory
                    // dialog makes the next subcategory selection build one over the new list.
                    catSubCat.SubCatId = -1;
                    catSubCat.Subcat = "";
                    dialogSubCategory.dialog = null;
                    subCategoriesPointer.list = CreateSubCateoryList(categoryP);
                    TextView(txtSubCategories).setText(R.string.selectP);
                }
            });                
        }
        
        dialogCategory.dialog.show();            
    }

    
    
    public void OnSelectSubCategories_1(View view)
    {
        OnSelectSubCategories(dialogSubCategoryPointer, R.id.a2p_txtSubCategories, subCategoriesPointer, selection1);
    }
    
    
    public void OnSelectSubCategories_2(View view)
    {
        OnSelectSubCategories(dialogSubCategory2Pointer, R.id.a2p_txtSubCategories2, subCategories2Pointer, selection2);
    }
    
    
    /**
     * Opens the subcategory dialog for one pair, but only after a category exists for it.
     */
    private void OnSelectSubCategories(final SelectSingleDialog_pointer dialogSubCategory, final int txtSubCategories, final SelectList_pointer subCategoriesPointer, final CatSubCat catSubCat)
    {
        if (subCategoriesPointer.list == null)
        {
            // alert is checked but not assigned here, so this branch builds and shows a new
            // message dialog each time.
            if (alert == null)
            {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
                dialogBuilder.setMessage(R.string.youHaveToSelectCategoryFirst);
                dialogBuilder.create().show();
            }
            else
            {
                alert.show();
            }
            
            return;
        }
        
        if (dialogSubCategory.dialog == null)
        {
            // Built over the current subcategory list and reused until a category change sets it
            // to null.
            dialogSubCategory.dialog = new SelectSingleDialog(context, getString(R.string.selectStarSubCat), subCategoriesPointer.list, new SelectSingleDialog_OkClicked() {
                
                @Override
                public void ValueSelected(DomainObject value) {
                    // Only the subcategory changes; the pair's category stays as chosen before.
                    catSubCat.SubCatId = (int)value.Id;
                    catSubCat.Subcat = value.Name;
                    TextView(txtSubCategories).setText(value.Name);
                }
            });                
        }
        
        dialogSubCategory.dialog.show();            
    }

    
    TextShortDialog dialogName;
    public void OnSelectName(View view)
    {
        // Loaded each time so the dialog starts from the stored short name.
        PropertyName.Value = Settings.SubCategory_a2pShortName;
        if (dialogName == null)
        {
            dialogName = new TextShortDialog(context, getString(R.string.shortName), PropertyName, new TextDialog_OkClicked() {
                @Override
                public void OkClicked(WtsString string) {
                    // Written to Settings at once, but saved to storage only by SaveSettings in
                    // onBackPressed.
                    Settings.SubCategory_a2pShortName = string.Value;
                }
            },null);
            // The dialog is given the short-name label as its textView.
            dialogName.textView = TextView(R.id.a2p_txtShortName);
        }
        dialogName.show();
        dialogName.ShowKeyboard(true);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any menu items.
        return true;
    }
}
