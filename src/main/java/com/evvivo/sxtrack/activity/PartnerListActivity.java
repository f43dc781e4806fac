/*
 * Shows the stored partners in a list whose row layout is driven by the PartnerListView setting,
 * with menu actions for sorting, filtering, adding partners and opening settings screens. onCreate
 * fills the slot-to-view map, then Initialize turns the setting into one view id per property (the
 * w fields) and three row visibility flags. onResume reloads all partners from the database and
 * calls RenderBookmarks2, which attaches the adapter and applies the saved filter or sort order.
 * SetFilter builds the visible list from allPartners and ends by calling Sort. The inner adapter
 * reads the outer activity's w fields and flags, and caches scaled photos in bmpHashtable by
 * partner id.
 */
package com.evvivo.sxtrack.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evvivo.sxtrack.R;
import com.evvivo.sxtrack.Settings;
import com.evvivo.sxtrack.domain.DomainList;
import com.evvivo.sxtrack.domain.Partner;
import com.evvivo.sxtrack.domain.Partner_Sorter;
import com.evvivo.sxtrack.domain.enums.EDeveloper;
import com.evvivo.sxtrack.domain.enums.EUpgrade;
import com.evvivo.sxtrack.generic.WtsActionBarActivity;
import com.evvivo.sxtrack.generic.WtsDoubleMap;
import com.evvivo.sxtrack.generic.WtsGuiHelper;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;

public class PartnerListActivity extends WtsActionBarActivity {
    /**
     * Reference to the activity for use inside the anonymous click listener, where this would mean
     * the listener.
     */
    final PartnerListActivity _this = this;
    /**
     * List scroll state saved in onPause and restored in onResume after the adapter is attached
     * again; null until the first pause.
     */
    Parcelable state;
    /**
     * Every partner loaded from the database on the most recent resume.
     */
    DomainList allPartners;
    /**
     * List the adapter shows: the same object as allPartners when the filter is None, otherwise a
     * new list holding only the matching partners.
     */
    DomainList sortedAndFilteredPartners;
    private PartnerAdapter partnerAdapter;
    private MenuItem filterMenuItem;
    /**
     * Scaled partner photos keyed by partner id and filled as rows are drawn; onResume clears it
     * only when the application flag asks, otherwise a cached bitmap keeps showing.
     */
    HashMap<Long, Bitmap> bmpHashtable = new HashMap<Long, Bitmap>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.partner_list);

        //Map each layout slot of the PartnerListView setting to the view that shows it.
        propertyViewMap = new WtsDoubleMap<Integer, Integer>();
        // Slots C, D and E form row 2, F is row 3 and G the description row, matching the row
        // flags Initialize sets.
        propertyViewMap.put(vA, R.id.partner_li_lblA);
        propertyViewMap.put(vB, R.id.partner_li_lblB);
        propertyViewMap.put(vC, R.id.partner_li_lblSex);
        propertyViewMap.put(vD, R.id.partner_li_lblD);
        propertyViewMap.put(vE, R.id.partner_li_lblFirstSex);
        propertyViewMap.put(vF, R.id.partner_li_lblRow3);
        propertyViewMap.put(vG, R.id.partner_li_lblDescription);

        // Must run after the map is filled, because Initialize resolves slot positions through
        // propertyViewMap.get.
        Initialize();
    }

    //Indexes into data2view, one per partner property.
    //A value in the PartnerListView setting names one of these properties.
    private int aStatus = 1;
    private int aSex = 2;
    private int aC1 = 3;
    private int aC2 = 4;
    private int aC3 = 5;
    private int aFirstSex = 6;
    private int aBirthDate = 7;
    private int aDesc = 8;
    private int aAge = 9;
    private int aLastSex = 10;
    /**
     * Largest property index is 11, so data2view is sized 12; index 0 is never written because a
     * setting value of 0 means an empty slot.
     */
    private int aAge2 = 11;


    //Positions of the layout slots within the PartnerListView setting
    private int vA = 0;
    private int vB = 1;
    private int vC = 2;
    private int vD = 3;
    private int vE = 4;
    private int vF = 5;
    private int vG = 6;

    //Indexed by property; holds the id of the view the property is shown in, or 0 if not shown.
    private int[] data2view;

    //Maps a layout slot position to the id of its view.
    //It is double directional so it can be looked up by either number.
    WtsDoubleMap<Integer, Integer> propertyViewMap = new WtsDoubleMap<Integer, Integer>();


    /**
     * Row visibility flags: each becomes true when any slot in that row holds a property, and
     * getView hides the rows whose flag is false.
     */
    boolean row2enabled = false;
    boolean row3enabled = false;
    boolean row4enabled = false;
    private boolean showImage;
    private boolean allowAllFields;

    /**
     * Width in pixels that every photo is scaled to, set in Initialize.
     */
    int maxImageWidth;

    /**
     * Ends with a separator so the adapter only appends the image id and ".jpg".
     */
    String imgDir;
    int screenHeight;
    int screenWidth;

    @SuppressWarnings("ConstantConditions")
    private void Initialize() {
        try {
            // A new array and reset flags on every run, so a property removed from the setting
            // does not keep its old view id or row.
            data2view = new int[12];
            row2enabled = false;
            row3enabled = false;
            row4enabled = false;


            showImage = app.GetSetting("PartnerListShowImage", true);
            allowAllFields = app.GetSetting("PartnerListAllowAllFields", false);

            //Comma separated list of 7 slots, each holding the property shown there (0 - none)
            String layoutString = app.GetSetting("PartnerListView", "0,0,2,0,6,0,0");
            // Exactly 7 entries are read. A shorter string, a non-number or a value above 11
            // throws and lands in the catch below. Example: the default "0,0,2,0,6,0,0" puts
            // property 2 (sex) in slot C and 6 (first sex) in slot E, both in row 2, so only
            // row2enabled is set.
            String[] data = layoutString.split(",");

            for (int i = 0; i < 7; i++) {
                int value = Integer.parseInt(data[i]);

                if (value == 0) continue;

                // The row flag is set before the image check below, so a slot that is then emptied
                // still enables its row.
                if( i == vF) row3enabled = true;
                else if (i == vG) row4enabled = true;
                else if ((i==vC || i==vD || i==vE)) row2enabled = true;

                // If two slots name the same property, the later slot wins because the entry is
                // overwritten.
                data2view[value] = propertyViewMap.get(i);

                //When the image is shown slots A and D stay empty unless all fields are allowed
                if (showImage && !allowAllFields && (i == vA || i == vD)) {
                    data2view[value] = 0;
                }
            }

        //An error occurred while initialization. Fall back to sex and first sex fields
        } catch (Exception ex) {
            // Entries and row flags written before the failure stay in place; only the sex and
            // first sex slots and row 2 are forced on.
            data2view[aSex] = propertyViewMap.get(vC);
            data2view[aFirstSex] = propertyViewMap.get(vE);
            row2enabled = true;
        }


        // Copied into one field per property so getView reads them directly; wAge2 is copied only
        // with developer options on, otherwise it keeps its previous value, which starts as 0 (not
        // shown).
        wStatus = data2view[aStatus];
        wSex = data2view[aSex];
        wC1 = data2view[aC1];
        wC2 = data2view[aC2];
        wC3 = data2view[aC3];
        wFirstSex = data2view[aFirstSex];
        wBirthDate = data2view[aBirthDate];
        wDesc = data2view[aDesc];
        wAge = data2view[aAge];
        wLastSex = data2view[aLastSex];
        if(Settings.DeveloperOptions==EDeveloper.On){
            wAge2 = data2view[aAge2];
        }

        //Directory holding the partner photos
        imgDir = getFilesDir() + File.separator + "images" + File.separator;

        //Prevent future reinitialization
        app.AsiraIsSexy_andThePartnerListNeedToBeInitialized = false;


        //Metrics
        screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
        // Uses the system display metrics, so this is the whole display width less 20. Example:
        // 1080 pixels gives 1060, and maxImageWidth becomes 212.
        screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels - 20;
        maxImageWidth = (int)(screenWidth  * 0.2);



    }
    //Id of the view each partner property is rendered into, 0 if not shown



    private int wStatus;
    private int wSex;
    private int wC1;
    private int wC2;
    private int wC3;
    private int wFirstSex;
    private int wBirthDate;
    private int wDesc;
    private int wAge;
    private int wLastSex;
    private int wAge2;


    @Override
    public void onPause() {
        // Captured before the activity pauses so the scroll position survives onResume putting a
        // new adapter on the list.
        state = ListView(R.id.partner_list_listView).onSaveInstanceState();

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Initialize runs again only when the application flag is set, and it clears that flag
        // itself.
        if (app.AsiraIsSexy_andThePartnerListNeedToBeInitialized){
            Initialize();
        }

        // Partners are reloaded on every resume so edits made in other screens show. The visible
        // list is reset to all partners, and RenderBookmarks2 applies the saved filter again.
        SQLiteDatabase db = app.OpenDatabase();

        allPartners = new DomainList();
        Partner.LoadAllDetails(allPartners, db, model);
        sortedAndFilteredPartners = allPartners;

        // The flag is cleared together with the cache, so later resumes reuse the cached bitmaps.
        if (app.PartnerListImagesNeedReload) {
            bmpHashtable.clear();
            app.PartnerListImagesNeedReload = false;
        }

        RenderBookmarks2();
        try
        {
            // Restored only after RenderBookmarks2 has set the adapter, so the list has items to
            // scroll to. Any failure is ignored and the list simply starts at the top.
            if (state != null){
                ListView(R.id.partner_list_listView).onRestoreInstanceState(state);
            }
        }
        catch(Exception ex){

        }

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Puts a new adapter over the current list and installs the click handler. With no filter it
     * sorts that list; otherwise SetFilter builds the filtered list, replaces this adapter again
     * and sorts.
     */
    public void RenderBookmarks2() {

        //*************************************
        //*  Create and Initialize Adapter
        //*************************************
        partnerAdapter = new PartnerAdapter(sortedAndFilteredPartners, this);

        ListView lv = ListView(R.id.partner_list_listView);
        lv.setAdapter(partnerAdapter);

        AdapterView.OnItemClickListener adapterViewListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's item ids are always 0, so the partner is looked up by position
                // instead.
                Partner p = partnerAdapter.getItem(position);

                //If multiple bitches are disabled show upgrade missing dialog
                if (p.Id > 1 && !Settings.NellyDoublePenetration){
                    app.ShowUpgradeMissing(_this, EUpgrade.MultiParter, false);
                    return;
                }

                Intent intent = new Intent(_this, PartnerEditActivity.class);
                // The edit screen receives the partner Id; adding a partner, in the menu handler,
                // sends no Id.
                intent.putExtra("Id", p.Id);
                startActivity(intent);
            }
        };

        lv.setOnItemClickListener(adapterViewListener);

        if (Settings.PartnerFilter == Settings.EPartnerFilter.None) {
            Sort();
        } else {
            SetFilter(Settings.PartnerFilter);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        //Handle sorting order menu
        Partner_Sorter.EPartnerSortOrder order = Settings.currentPartnerSortInfo.SortOrder;

        // Each sort menu item covers both directions of its order, so either direction checks the
        // same item.
        if (order == Partner_Sorter.EPartnerSortOrder.NameAZ || order == Partner_Sorter.EPartnerSortOrder.NameZA) {
            menu.findItem(R.id.menuSortName).setChecked(true);
        } else if (order == Partner_Sorter.EPartnerSortOrder.FirstSex19 || order == Partner_Sorter.EPartnerSortOrder.FirstSex91) {
            menu.findItem(R.id.menuSortFirstSex).setChecked(true);
        } else if (order == Partner_Sorter.EPartnerSortOrder.BirthDate19 || order == Partner_Sorter.EPartnerSortOrder.BirthDate91) {
            menu.findItem(R.id.menuSortBirthDate).setChecked(true);
        }

        //Handle filter menu
        if (Settings.PartnerFilter == Settings.EPartnerFilter.None) {
            menu.findItem(R.id.menuFilterAll).setChecked(true);
        } else if (Settings.PartnerFilter == Settings.EPartnerFilter.Active) {
            menu.findItem(R.id.menuFilterActive).setChecked(true);
        } else if (Settings.PartnerFilter == Settings.EPartnerFilter.Inactive) {
            menu.findItem(R.id.menuFilterInactive).setChecked(true);
        }

        //Handle filter action item
        filterMenuItem = menu.findItem(R.id.action_filter);
        UpdateFilterIcon();

        return true;
    }

    private void UpdateFilterIcon() {
        // Null until the menu is first prepared, so SetFilter calls made during the first resume
        // change nothing; onPrepareOptionsMenu sets the icon afterwards.
        if (filterMenuItem == null) return;

        if (Settings.PartnerFilter == Settings.EPartnerFilter.None) {
            filterMenuItem.setIcon(R.drawable.ic_action_filter);
        } else {
            filterMenuItem.setIcon(R.drawable.ic_action_filter_active);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.partner_list_menu, menu);
        return true;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //Add partner option
        if (id == R.id.action_addPartner) {

            //If multiple bitches are disabled show upgrade missing dialog
            if (!(Settings.NellyDoublePenetration)) {
                app.ShowUpgradeMissing(_this, EUpgrade.MultiParter, false);
            }else{
                startActivity(new Intent(_this, PartnerEditActivity.class));
            }
        }
        //Sort by partner name option
        else if (id == R.id.menuSortName) {
            item.setChecked(true);
            // Choosing the same sort item twice flips its direction: NameAZ becomes NameZA, and
            // any other order becomes NameAZ. The toast names the new direction, then Sort applies
            // it.
            if (Settings.currentPartnerSortInfo.SortOrder == Partner_Sorter.EPartnerSortOrder.NameAZ){
                Settings.currentPartnerSortInfo.SetSortOrder(Partner_Sorter.EPartnerSortOrder.NameZA);
                WtsGuiHelper.ShowToast(getString(R.string.sortNameZA), this);
            } else{
                Settings.currentPartnerSortInfo.SetSortOrder(Partner_Sorter.EPartnerSortOrder.NameAZ);
                WtsGuiHelper.ShowToast(getString(R.string.sortNameAZ), this);
            }
            Sort();
        }
        //Sort by first sex date option
        else if (id == R.id.menuSortFirstSex) {
            item.setChecked(true);
            // Same toggle for first sex: FirstSex19 becomes FirstSex91, and any other order
            // becomes FirstSex19.
            if (Settings.currentPartnerSortInfo.SortOrder == Partner_Sorter.EPartnerSortOrder.FirstSex19){
                Settings.currentPartnerSortInfo.SetSortOrder(Partner_Sorter.EPartnerSortOrder.FirstSex91);
                WtsGuiHelper.ShowToast(getString(R.string.sortFirstSx91), this);
            } else{
                Settings.currentPartnerSortInfo.SetSortOrder(Partner_Sorter.EPartnerSortOrder.FirstSex19);
                WtsGuiHelper.ShowToast(getString(R.string.sortFirstSx19), this);
            }
            Sort();
        }
        //Sort by birth date option
        else if (id == R.id.menuSortBirthDate) {
            item.setChecked(true);
            //Reverse the direction if already sorted by birth date 1-9
            if (Settings.currentPartnerSortInfo.SortOrder == Partner_Sorter.EPartnerSortOrder.BirthDate19){
                Settings.currentPartnerSortInfo.SetSortOrder(Partner_Sorter.EPartnerSortOrder.BirthDate91);
                WtsGuiHelper.ShowToast(getString(R.string.sortBirth91), this);
            } else {
                Settings.currentPartnerSortInfo.SetSortOrder(Partner_Sorter.EPartnerSortOrder.BirthDate19);
                WtsGuiHelper.ShowToast(getString(R.string.sortBirth19), this);
            }
            Sort();
        }
        //Show all bitches
        else if (id == R.id.menuFilterAll) {
            //Set menu item checked and apply filter
            item.setChecked(true);
            // SetFilter also saves the choice to Settings, so the next resume applies the same
            // filter.
            SetFilter(Settings.EPartnerFilter.None);
        }
        //Show only active bitches
        else if (id == R.id.menuFilterActive) {
            //Set menu item checked and apply filter
            item.setChecked(true);
            SetFilter(Settings.EPartnerFilter.Active);
        }
        //Show only inactive bitches
        else if (id == R.id.menuFilterInactive) {
            //Set menu item checked and apply filter
            item.setChecked(true);
            SetFilter(Settings.EPartnerFilter.Inactive);
        }
        //Show settings activity
        else if (id == R.id.action_settings) {
            //Launch partner application settings
            startActivity(new Intent(this, SettingsPartnerActivity.class));
        }
        //Show customize partner list activity
        else if (id == R.id.action_customize) {
            startActivity(new Intent(this, PartnerListCustomizeActivity.class));
        }

        // The superclass result is returned for every item, including the ones handled above.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Request code that onActivityResult reacts to; results with other codes are ignored.
     */
    int Asira666 = 666;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For this request code the layout settings are reloaded and the list rebuilt whatever the
        // result code; the returned data is read only when the result is OK.
        if (requestCode == Asira666) {
            if (resultCode == RESULT_OK) {
                final Uri uri = data.getData();
                String path = uri.toString();
            }
            Initialize();

        RenderBookmarks2();
        }

    }

    public void Sort() {
        // Sorts the current visible list with the comparator of the saved sort info, then asks the
        // adapter to redraw. partnerAdapter must already exist; RenderBookmarks2 and SetFilter
        // create it before calling this.
        Collections.sort(sortedAndFilteredPartners.AsArrayOfSubclass(), Settings.currentPartnerSortInfo.Comparator);
        partnerAdapter.notifyDataSetChanged();
    }

    public void SetFilter(Settings.EPartnerFilter filter) {
        // None reuses allPartners itself. Active and Inactive copy matching partners into a new
        // list in their current order, then Sort reorders that copy.
        if (filter == Settings.EPartnerFilter.None) {
            sortedAndFilteredPartners = allPartners;
        } else {
            sortedAndFilteredPartners = new DomainList();
            int len = allPartners.size();
            for (int a=0;a<len;a++) {
                Partner p = (Partner)allPartners.get(a);
                if (filter == Settings.EPartnerFilter.Active && p.IsActive) {
                    sortedAndFilteredPartners.add(p);
                } else if (filter == Settings.EPartnerFilter.Inactive && !p.IsActive) {
                    sortedAndFilteredPartners.add(p);
                }
            }
        }

        //Now save filter setting value
        Settings.PartnerFilter = filter;


        //Update adapter
        partnerAdapter = new PartnerAdapter(sortedAndFilteredPartners, this);
        ListView(R.id.partner_list_listView).setAdapter(partnerAdapter);

        //Set proper action bar menu icon
        UpdateFilterIcon();

        //Apply current sorting
        Sort();
    }

    /**
     * Adapts a DomainList of partners to the list view, reading the display settings of the
     * enclosing activity.
     */
    public class PartnerAdapter extends BaseAdapter {
        PartnerListActivity activity;

        public PartnerAdapter(DomainList bitches, PartnerListActivity activity) {
            this.partners = bitches;
            this.activity = activity;
        }

        DomainList partners;

        @Override
        public int getCount() {
            return partners.size();
        }

        @Override
        public Partner getItem(int i) {
            return (Partner)partners.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Ids are always 0, so the list offers no stable ids; the click handler works by
            // position.
            return 0;
        }

        @Override
        public View getView(int pos, View view, ViewGroup parent) {
            // Recycled row views keep the image visibility of an earlier row, so both image
            // branches below set the visibility of both image views.
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.partner_list_item_new, parent, false);
            }

            //Fetch partner based on specific position
            Partner b = (Partner)getItem((int) pos);
            boolean isImgAvailable = false;


            //*********************************************
            //*  Try draw partner image if available
            //*********************************************


            //Try draw image if supported by current settings
            Bitmap bmp = null;
            // A photo is tried only when images are enabled and the partner has an ImageId above
            // 0; otherwise the default icon is shown.
            if (showImage && b.ImageId > 0) {
                try {
                    ((ImageView) view.findViewById(R.id.partner_li_imgBitch)).setVisibility(View.GONE);
                    ((ImageView) view.findViewById(R.id.partner_li_img2Bitch)).setVisibility(View.VISIBLE);


                    // The cache key is the partner Id, not the ImageId.
                    if (bmpHashtable.containsKey(b.Id)) {
                            bmp = bmpHashtable.get(b.Id);
                    }
                    else {
                        //Try load image from disk and scale it to fit width
                        int scaleValue = 1;
                        // decodeFile returns null when the file is missing or cannot be decoded;
                        // nothing is cached then, so the load is tried again on every bind and the
                        // default icon is shown.
                        bmp = BitmapFactory.decodeFile(activity.imgDir + b.ImageId + ".jpg");

                        if (bmp != null) {
                            int width = bmp.getWidth();
                            int height = bmp.getHeight();

                            // Aspect ratio kept while scaling to the fixed width. Example: an
                            // 800×600 photo gives 0.75; with maxImageWidth 212 it becomes 212×159.
                            // scaleValue 1 leaves both sizes as they are.
                            float percRed = (float) height / width;

                            //Calculate image dimensions and scale it in
                            int scaledHeight = (int) (maxImageWidth * percRed);
                            int scaledWidth = maxImageWidth;

                            scaledHeight = (int) (scaledHeight * scaleValue);
                            scaledWidth = (int) (scaledWidth * scaleValue);

                            bmp = Bitmap.createScaledBitmap(bmp, scaledWidth, scaledHeight, false);

                            bmpHashtable.put(b.Id, bmp);

                        }
                    }

                    //If image was loaded successfully draw it
                    if (bmp != null) {
                        ImageView imageView = (ImageView) view.findViewById(R.id.partner_li_img2Bitch);
                        imageView.setImageBitmap(bmp);

                        ViewGroup.LayoutParams s = imageView.getLayoutParams();
                        // The view is sized to the scaled bitmap so rows with different photo
                        // heights lay out correctly.
                        s.width = maxImageWidth;
                        s.height = bmp.getHeight();
                        imageView.requestLayout();

                        isImgAvailable = true;
                    }

                } catch (Exception e) {
                }
            }

            //Show Default partner image if this not shown yet
            if (!isImgAvailable) {
                ((ImageView) view.findViewById(R.id.partner_li_imgBitch)).setVisibility(View.VISIBLE);
                ((ImageView) view.findViewById(R.id.partner_li_img2Bitch)).setVisibility(View.GONE);

                // Icon resource taken from the model's map by the partner's IconId.
                int resId = application.model.IconMap.get(b.IconId);
                ((ImageView) view.findViewById(R.id.partner_li_imgBitch)).setImageResource(resId);
            }

            //Render required fields
            ((TextView) view.findViewById(R.id.partner_li_lblName)).setText(b.Name);
            
            //Render all bitch properties that are visible in this row
            if (wStatus > 0) renderField(view, wStatus,b.IsActive ? "": getString(R.string.inactiveP));
            // Each w field is the id of the label its property was assigned to, so a value lands
            // in whichever slot the setting chose; 0 leaves the property out.
            if (wSex > 0) renderField(view, wSex, b.Sex.Name);
            if (wC1 > 0) renderField(view, wC1, b.Custom1.GetValue(""));
            if (wC2 > 0) renderField(view, wC2, b.Custom2.GetValue(""));
            if (wC3 > 0) renderField(view, wC3, b.Brd.GetValue(""));
            if (wFirstSex > 0) renderField(view, wFirstSex, b.FirstSex.ToDate());
            if (wBirthDate > 0) renderField(view, wBirthDate, b.BirthDate.ToDate());

            //Render description
            if(wDesc > 0) {
                TextView lbl = (TextView) view.findViewById(R.id.partner_li_lblDescription);
                // The description label is shown only when Notes has a value and hidden otherwise,
                // per row.
                if (b.Notes.HasValue()) {
                    lbl.setVisibility( View.VISIBLE);
                    lbl.setText(b.Notes.Value);
                } else {
                    lbl.setVisibility(View.GONE);

                }
            }
            
            //Show current bitch age
            if (wAge > 0) {
                String age = app.GetBitchAgeCompact(b.BirthDate);
                renderField(view, wAge, age);
            }

            //Show bitch age at last sex if not active, else current age
            if (wAge2 > 0) {
                // Inactive partners show their age at last sex with " *" appended to mark it;
                // active partners show their current age.
                String s = "";
                if (!b.IsActive) {
                    s = app.GetBitchAgeAtLastSexCompact(b.BirthDate, b.LastSex);
                    s = s + " *";
                } else {
                    s = app.GetBitchAgeCompact(b.BirthDate);
                }
                renderField(view, wAge2, s);
            }
            
            if (wLastSex > 0) renderField(view, wLastSex, b.LastSex.ToDate());

            // Rows with no assigned property are hidden; the flags are the same for every row, so
            // recycled views stay consistent.
            if (!row2enabled)
            {
                view.findViewById(R.id.partner_li_lblRow2).setVisibility(View.GONE);
            }
            
            if (!row3enabled)
            {
                view.findViewById(R.id.partner_li_lblRow3).setVisibility(View.GONE);
            }
            
            if (!row4enabled)
            {
                // The description label is hidden whenever slot G is empty, even if the
                // description property sits in another slot.
                view.findViewById(R.id.partner_li_lblDescription).setVisibility(View.GONE);
            }

            return view;
        }

        /**
         * Sets the given bitch property value as the text of the text view
         * with the provided ID inside the row view.
         */
        private void renderField(View view, int resId, String value) {
            // resId is a view id taken from data2view, looked up inside this row's view.
            TextView txtView = (TextView) view.findViewById(resId);
            txtView.setText(value);
        }
    }
}
