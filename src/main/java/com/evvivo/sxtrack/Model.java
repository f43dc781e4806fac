/*
 * Holds the app's in-memory lookup lists, icon and overlay code tables and reward tables, and
 * seeds or reloads them against a SQLite database. The constructor fills the fixed code tables,
 * which need no Context. Initialize must then run before CreatePropertyList or any Create method,
 * because they read labels through context.getString. Each Create method clears its lists, saves
 * them one after another and rebuilds the property descriptors. Load reads the lists back, with
 * partners and categories last. Edits are queued in UnsavedObject and written only when Save runs.
 */
package com.evvivo.sxtrack;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvivo.sxtrack.activity.PropertyType1;
import com.evvivo.sxtrack.activity.PropertyType2;
import com.evvivo.sxtrack.activity.PropertyType3;
import com.evvivo.sxtrack.domain.Category;
import com.evvivo.sxtrack.domain.DataList;
import com.evvivo.sxtrack.domain.DefaultValue;
import com.evvivo.sxtrack.domain.DomainList;
import com.evvivo.sxtrack.domain.DomainObject;
import com.evvivo.sxtrack.domain.NellyFitta;
import com.evvivo.sxtrack.domain.Partner;
import com.evvivo.sxtrack.domain.PartnerType;
import com.evvivo.sxtrack.domain.SelectList;
import com.evvivo.sxtrack.domain.SelectObject;
import com.evvivo.sxtrack.domain.SexSession;
import com.evvivo.sxtrack.domain.enums.EDayIcon;
import com.evvivo.sxtrack.generic.WtsDate;
import com.evvivo.sxtrack.generic.WtsDoubleMap;
import com.evvivo.sxtrack.generic.WtsDoubleMultiMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

/**
 * Fields are public and changed directly from outside; the Create and Load methods refill or
 * replace them rather than returning new objects.
 */
public class Model {
	
	/**
	 * Built without a table name; Load fills it through Category.LoadAll instead of its own Load
	 * call.
	 */
	public DomainList Categories = new DomainList();
	public DomainList Options = new DomainList("tblOption");
	/**
	 * Partner.LoadAll fills this together with PartnersActive, and LoadPartners casts each entry
	 * to Partner.
	 */
	public DomainList Partners = new DomainList();

	/**
	 * Filled alongside Partners by Partner.LoadAll in LoadPartners.
	 */
	public DomainList PartnersActive = new DomainList();
	/**
	 * Backs the Custom1 descriptor, which names tblHardness and HardnessId in CreatePropertyList.
	 */
	public DomainList Hardness = new DomainList("tblHardness");
	/**
	 * Each Create method replaces this with a new empty list; Load does not touch it.
	 */
	public DomainList CurrentSubCategories = new DomainList();
	
	//Dynamic Property Sources:
	public DomainList Orgasm = new DomainList("tblOrgasm");
	public DomainList Positions = new DomainList("tblPosition");
	public DomainList Places = new DomainList("tblPlace");
	public DomainList PartnerTypes = new DomainList("tblPartnerType");
	public DomainList PartnerSex = new DomainList("tblPartnerSex");
	public DomainList PartnerRace = new DomainList("tblPartnerRace");
	public DomainList LocationDetails = new DomainList("tblLocation");
	/**
	 * Backs the Custom2 descriptor (tblCustom2), while CustomList2 backs Custom3 (tblCustom3), so
	 * the list suffix runs one behind the descriptor number.
	 */
	public DomainList CustomList = new DomainList("tblCustom2");
	public DomainList CustomList2 = new DomainList("tblCustom3");
	public DomainList RoomList = new DomainList("tblRoom");
	public DomainList NoteFolders = new DomainList("tblNoteFolder");

	/**
	 * Null until LoadOrgasmDefault runs. It maps a category id to an orgasm id. When the table has
	 * two rows for one CategoryId, the later row replaces the earlier, because HashMap.put
	 * replaces.
	 */
	public HashMap<Long,Long> OrgasmDefault = null;
	/**
	 * Filled once in the constructor. Keys are icon codes such as Category.IconId (10 maps to
	 * dot_red); getByValue gives the reverse lookup used by the Get...ByIconResorceId methods.
	 */
	public WtsDoubleMap<Integer,Integer> IconMap = null;
	public WtsDoubleMap<Integer,Integer> OverlayMap = null;
	/**
	 * This map and the two below are queried by value, so one icon or overlay code can return
	 * every id that shares it.
	 */
	public WtsDoubleMultiMap<Long,Integer> PartnerIconMap = new WtsDoubleMultiMap();
	public WtsDoubleMultiMap<Long,Integer> CategoryIconMap = new WtsDoubleMultiMap();
	public WtsDoubleMultiMap<Long,Integer> CategoryOverlayMap = new WtsDoubleMultiMap();
	/**
	 * Queue of objects waiting to be written. Save drains it, and each Create method swaps in a
	 * new empty list, which drops anything still queued.
	 */
	public DomainList UnsavedObject = new DomainList();
	/**
	 * Null unless LoadPartners ran while Settings.DayIcon was CategoryWithPartner;
	 * GetPartnerLetter copes with null.
	 */
	public HashMap<Long,String> PartnerLetterHt = null;
	public ArrayList<Long> imageIds = new ArrayList<Long>();
	public boolean imageIds_needRefresh = false;
	public boolean imageIds_needRefresh_onMainGallery = false;

	/**
	 * Rebuilt by CreatePropertyList; entries are found by key, for example get("Custom1").
	 */
	public NellyFitta PropertyList;
	public NellyFitta PropertyListPartner;

	/**
	 * These three maps share the same twelve one-character codes and are filled by
	 * InitRewardIconMap.
	 */
	public HashMap<String,String> rewardMessage;
	public HashMap<String,Integer> rewardIcons;
	public HashMap<String,Integer> rewardIconsLarge;
	
	/**
	 * Set by Initialize and null before it, so no method that calls context.getString may run
	 * earlier.
	 */
	Context context;
	/**
	 * Created lazily on the first GetRandom call.
	 */
	private Random random;
	public Nelly app;
	TextView ad1;
	TextView ad2;
	ImageView ad3;
	TextView ad4;

	/**
	 * Fills only the fixed code tables. The lists stay empty until Load or a Create method runs,
	 * and property descriptors wait for Initialize.
	 */
	public Model(Nelly _app){
		app = _app;
        InitIconMap();
		InitOverlayMap();
        InitRewardIconMap();
	}
	/**
	 * Stores the Context first, because CreatePropertyList reads every label through it.
	 */
	public void Initialize(Context _context){
		context = _context;
		CreatePropertyList();
	}
    /**
     * Assigns new NellyFitta instances, so any Name or Enabled changes made to earlier DataList
     * entries are lost; callers that customise descriptors must do so after this runs. The four
     * type labels are read once and reused.
     */
    private void CreatePropertyList(){
		String type_multi = context.getString(R.string.type_multi);
		String type_single = context.getString(R.string.type_single);
		String type_checkbox = context.getString(R.string.type_checkbox);
		String type_number = context.getString(R.string.type_number);
		PropertyList = new NellyFitta("Properties"); //Dynamic property repository:
		PropertyList.add(new DataList("Category",context.getString(R.string.category),true,false,PropertyType1.class,"tblCategory",null,"Cat",false,"",false));
		// Every entry labelled type_multi names a table-qualified column such as
		// tblSessionOption.OptionId, while every type_single entry names a bare column such as
		// OrgasmId.
		PropertyList.add(new DataList("Option",context.getString(R.string.option),false,true,PropertyType1.class,"tblOption","tblSessionOption.OptionId",null,true,type_multi,false));
		PropertyList.add(new DataList("Position",context.getString(R.string.position),true,false,PropertyType1.class,"tblPosition","tblSessionPosition.PositionId",null,true,type_multi,false));
		PropertyList.add(new DataList("Orgasm",context.getString(R.string.orgsm),true,false,PropertyType1.class,"tblOrgasm","OrgasmId",null,false,type_single,false));
		PropertyList.add(new DataList("Place",context.getString(R.string.place),true,true,PropertyType1.class,"tblPlace","PlaceId",null,true,type_single,false));
		PropertyList.add(new DataList("Room",context.getString(R.string.room),false,true,PropertyType1.class,"tblRoom","tblSessionRoom.RoomId",null,true,type_multi,true));
		PropertyList.add(new DataList("Location",context.getString(R.string.location),true,true,PropertyType1.class,"tblLocation","tblSessionLocation.LocationId",null,true,type_multi,false));
		// The flag and value entries have no table or column; they pair PropertyType2 with "bool"
		// and PropertyType3 with "int".
		PropertyList.add(new DataList("Flag1",context.getString(R.string.protection),true,true,PropertyType2.class,null,null,"bool",false,type_checkbox,false));
		PropertyList.add(new DataList("Flag2",context.getString(R.string.flag) + " 2",false,true,PropertyType2.class,null,null,"bool",false,type_checkbox,true));
		PropertyList.add(new DataList("Value1",context.getString(R.string.value) + " 1",false,true,PropertyType3.class,null,null,"int",false,type_number,true));
		PropertyList.add(new DataList("Value2",context.getString(R.string.value) + " 2",false,true,PropertyType3.class,null,null,"int",false,type_number,true));
		PropertyList.add(new DataList("Duration",context.getString(R.string.duration),true,false,PropertyType1.class,null,null,null,false,"",false));
		// Built in a local so EnableStats can be switched off before it is added.
		DataList notes = new DataList("Notes",context.getString(R.string.notes),true,false,PropertyType1.class,null,null,null,false,"",false);
		notes.EnableStats = false;
		PropertyList.add(notes);		
		PropertyList.add(new DataList("Score",context.getString(R.string.score),true,false,PropertyType1.class,null,null,null,false,"",false));
		PropertyList.add(new DataList("Custom1",context.getString(R.string.custom) + " 1",false,true,PropertyType1.class,"tblHardness","HardnessId",null,true,type_single,true));
		PropertyList.add(new DataList("Custom2",context.getString(R.string.custom) + " 2",false,true,PropertyType1.class,"tblCustom2","Custom2Id",null,true,type_single,true));
		PropertyList.add(new DataList("Custom3",context.getString(R.string.custom) + " 3",false,true,PropertyType1.class,"tblCustom3","Custom3Id",null,true,type_single,true));

		PropertyListPartner = new NellyFitta("Partner"); //Dynamic property repository:
		// Partner descriptors name their column in the form tblPartner|Column; Brd has neither
		// table nor column.
		PropertyListPartner.add(new DataList("Sex",context.getString(R.string.gender),true,false,PropertyType1.class,"tblPartnerSex","tblPartner|SexId","Sex",false,"",false));
		PropertyListPartner.add(new DataList("Race",context.getString(R.string.custom) + " 1",false,true,PropertyType1.class,"tblPartnerRace","tblPartner|RaceId",null,false,"",true));
		PropertyListPartner.add(new DataList("Type",context.getString(R.string.custom) + " 2",false,true,PropertyType1.class,"tblPartnerType","tblPartner|TypeId",null,false,"",true));
		PropertyListPartner.add(new DataList("Brd",context.getString(R.string.custom) + " 3",false,true,PropertyType1.class,null,null,null,false,"",true));
    }
	/**
	 * Exceptions are rethrown as RuntimeException. A failure partway leaves the earlier lists saved and the later
	 * ones unchanged.
	 */
	public void CreateEmptyModel(SQLiteDatabase db) {
		// Lists are written in this order: categories, partner sexes, partners, then orgasm
		// values.
		try {
			Categories.clear();
		    // Icon code 10 maps to dot_red in IconMap, and overlay code 1 is the first non-empty
		    // entry in OverlayMap.
		    Category cat1 = new Category(context.getString(R.string.default1));
		    cat1.IconId=10;
		    cat1.OverlayId=1;
		    Categories.add(cat1);
		    Categories.Save(db);

			PartnerSex.clear();
			PartnerSex.add(new DomainObject(context.getString(R.string.female)));
			PartnerSex.add(new DomainObject(context.getString(R.string.male)));
			PartnerSex.Save(db);
			
			Partners.clear();
		    Partners.add(new Partner(context.getString(R.string.partner) + " 1",10));
		    Partners.Save(db);
			// A new instance rather than clear(), so any code still holding the old list keeps its
			// old contents.
			CurrentSubCategories = new DomainList();

			Orgasm.clear();
		    Orgasm.add(new DomainObject(context.getString(R.string.noOrgasm)));
		    Orgasm.add(new DomainObject(context.getString(R.string.default1)));
		    Orgasm.Save(db);

			// Anything queued before this call is dropped without being written.
			UnsavedObject = new DomainList();
			// Rebuilds the descriptors so none of the earlier renames or enable flags survive the
			// reset.
			CreatePropertyList();
		} catch (Exception ex) {
            // The original exception is kept as the cause, so callers need no throws clause and
            // still see the real error.
            throw new RuntimeException(ex);
		}
	}
	/**
	 * Same failure behaviour as CreateEmptyModel: errors are rethrown and lists saved before the
	 * failure remain written.
	 */
	public void CreateNewModel_v2(SQLiteDatabase db) {
		try {
			Categories.clear();
		    Category cat;
		    String catMsg = context.getString(R.string.category);
		    // Reads the same category string as catMsg, so with a label of "Category" the names
		    // come out "Category 1" and sub-labels "Category 1.1".
		    String subCatMsg = context.getString(R.string.category);
		    String optMsg = context.getString(R.string.option);
		    String typeMsg = context.getString(R.string.type);

		    cat = new Category(catMsg + " 1");
		    cat.IconId=10;
		    cat.OverlayId=1;
		    cat.AddSubCategory(subCatMsg + " 1.1");
		    Categories.add(cat);

		    cat = new Category(catMsg + " 2");
		    // Codes are chosen from the keys in the two maps: icon 1 is dot_black, then icon 40
		    // (dot_blue) for the third category, and overlays 2 and 3.
		    cat.IconId=1;
		    cat.OverlayId=2;
		    cat.AddSubCategory(subCatMsg + " 2.1");
		    cat.AddSubCategory(subCatMsg + " 2.2");
		    Categories.add(cat);

		    cat=new Category(catMsg + " 3");
		    cat.IconId=40;
		    cat.OverlayId=3;
		    Categories.add(cat);

		    Categories.Save(db);

		    Options.clear();
		    Options.add(new DomainObject(optMsg + " 1"));
		    Options.add(new DomainObject(optMsg + " 2"));
		    Options.Save(db);

			PartnerTypes.clear();
			PartnerTypes.add(new PartnerType(typeMsg + " 1"));
			PartnerTypes.Save(db);

			PartnerSex.clear();
			PartnerSex.add(new DomainObject(context.getString(R.string.female)));
			PartnerSex.add(new DomainObject(context.getString(R.string.male)));
			PartnerSex.Save(db);

			PartnerRace.clear();
			PartnerRace.add(new DomainObject(context.getString(R.string.default1)));
			PartnerRace.Save(db);

		    Partners.clear();
		    Partners.add(new Partner(context.getString(R.string.partner) + " 1",10));
		    Partners.Save(db);
			CurrentSubCategories = new DomainList();

			Orgasm.clear();
		    Orgasm.add(new DomainObject(context.getString(R.string.noOrgasm)));
		    Orgasm.add(new DomainObject(context.getString(R.string.default1)));
		    Orgasm.Save(db);

			Positions.clear();
			Positions.add(new DomainObject(context.getString(R.string.pos_missionary)));
			Positions.add(new DomainObject(context.getString(R.string.pos_doggy)));
			Positions.add(new DomainObject(context.getString(R.string.pos_side)));
			Positions.add(new DomainObject(context.getString(R.string.pos_cow)));
			Positions.add(new DomainObject(context.getString(R.string.pos_speedbump)));
			Positions.Save(db);

			Places.clear();
			// The second true argument is set only on the first place here and on the first
			// location below.
			Places.add(new DomainObject(context.getString(R.string.place_home),true));
			Places.add(new DomainObject(context.getString(R.string.place_hotel)));
			Places.add(new DomainObject(context.getString(R.string.place_car)));
			Places.add(new DomainObject(context.getString(R.string.place_outside)));
			Places.Save(db);

			LocationDetails.clear();
			LocationDetails.add(new DomainObject(context.getString(R.string.location_bed),true));
			LocationDetails.add(new DomainObject(context.getString(R.string.location_sofa)));
			LocationDetails.add(new DomainObject(context.getString(R.string.location_floor)));
			LocationDetails.Save(db);

			RoomList.clear();
			RoomList.add(new DomainObject(context.getString(R.string.room_bedroom)));
			RoomList.add(new DomainObject(context.getString(R.string.room_livingroom)));
			RoomList.add(new DomainObject(context.getString(R.string.room_kitchen)));
			RoomList.Save(db);

			// Clears the queue and rebuilds descriptors, as the empty model does.
			UnsavedObject = new DomainList();
			CreatePropertyList();

		} catch (Exception ex) {
            throw new RuntimeException(ex);
		}
	}
	/**
	 * Unlike the other two Create methods, there is no try/catch, so exceptions reach the caller
	 * unwrapped. Most names are literal strings rather than resources, and this method also writes
	 * rows to tblOrgasmDefault directly.
	 */
	public void CreateNewModel_Liza(SQLiteDatabase db) {
		Categories.clear();
		Category cat;

		{//Vaginal:
			cat = new Category("Vag","V.Dld");
			cat.IconId=10; //red
			cat.OverlayId=1; //Vag
			Categories.add(cat);
		}
		{//Anal:
			cat = new Category("Anl");
			cat.IconId=1; //black
			cat.OverlayId=2; //anl
		    cat.AddSubCategory("A.Dld");
		    cat.AddSubCategory("A.Plg");
		    Categories.add(cat);
		}
		{//Masturbation:
			// No IconId or OverlayId is set, so this category keeps whatever values Category gives
			// by default.
			cat = new Category("Mst");
			Categories.add(cat);
		}
		{//Oral:
			cat = new Category("Orl");
 		    cat.IconId=40; //blue
 		    cat.OverlayId=3; //oral
			cat.AddSubCategory("Lc");
			cat.AddSubCategory("Ff");
			Categories.add(cat);
		}
		{//Sm:
			cat = new Category("Sm");
			cat.IconId=70; //violet
			cat.OverlayId=4; //sm
			cat.AddSubCategory("Bnd");
			cat.AddSubCategory("Whp");
			cat.AddSubCategory("Hvx");
			cat.AddSubCategory("Chk");
			Categories.add(cat);
		}
		{//Ws:
			cat = new Category("Ws");
			cat.IconId=30; //Yellow
			cat.OverlayId=5; //Weather Sports
			Categories.add(cat);
		}

		Categories.Save(db);
		
		Options.clear();
		Options.add(new DomainObject("Option 1"));
		Options.add(new DomainObject("Option 2"));
		Options.Save(db);

		PartnerTypes.clear();
		PartnerTypes.add(new PartnerType("Wife"));
		// Kept in locals so the Partner constructors below can reference these same objects, along
		// with sexFemale, raceWhite and raceMix.
		PartnerType typePartner = new PartnerType("Partner");
		PartnerTypes.add(typePartner);
		PartnerType typeFriend = new PartnerType("Friend");
		PartnerTypes.add(typeFriend);
		PartnerTypes.add(new PartnerType("One Night"));
		PartnerTypes.Save(db);

		PartnerSex.clear();
		DomainObject sexFemale = new DomainObject("Female");
		PartnerSex.add(sexFemale);
		PartnerSex.add(new DomainObject("Male"));
		PartnerSex.add(new DomainObject("ShMa"));
		PartnerSex.Save(db);

		PartnerRace.clear();
		DomainObject raceWhite = new DomainObject("White");
		PartnerRace.add(raceWhite);
		PartnerRace.add(new DomainObject("Black"));
		PartnerRace.add(new DomainObject("Latino"));
		DomainObject raceMix = new DomainObject("Mix");
		PartnerRace.add(raceMix);
		PartnerRace.add(new DomainObject("Alien"));
		PartnerRace.Save(db);

		Partners.clear();
		Partner partner = new Partner("Mira",new WtsDate("1994-11-16"),typeFriend,sexFemale,raceWhite,70);
		Partners.add(partner);

		partner = new Partner("Dana",new WtsDate("1997-02-09"),typePartner,sexFemale,raceMix,20);
		Partners.add(partner);

		// Runs after the type, sex and race lists are saved, so each object a Partner references
		// has already been through Save.
		Partners.Save(db);

		Hardness.clear();
		Hardness.add(new DomainObject("Soft"));
		Hardness.add(new DomainObject("Normal"));
		Hardness.add(new DomainObject("Hard"));
		Hardness.Save(db);
		
		CurrentSubCategories = new DomainList();

		Orgasm.clear();
	    Orgasm.add(new DomainObject(context.getString(R.string.noOrgasm)));
	    Orgasm.add(new DomainObject("Vag"));
	    Orgasm.add(new DomainObject("Anl"));
	    Orgasm.add(new DomainObject("Mouth"));
	    Orgasm.add(new DomainObject("Face"));
	    Orgasm.add(new DomainObject("Not on partner"));
	    Orgasm.Save(db);

		Positions.clear();
		Positions.add(new DomainObject("Missionary"));
		Positions.add(new DomainObject("Doggy"));
		Positions.add(new DomainObject("Spoon"));
		Positions.add(new DomainObject("Sidewinder"));
		Positions.add(new DomainObject("Cowgirl"));
		Positions.add(new DomainObject("Reverse Cowgirl"));
		Positions.add(new DomainObject("Table"));
		Positions.add(new DomainObject("Speedbump"));
		Positions.add(new DomainObject("Lapdance"));
		Positions.Save(db);

		Places.clear();
		Places.add(new DomainObject("Home",true));
		Places.add(new DomainObject("Office"));
		Places.add(new DomainObject("Garden"));
		Places.add(new DomainObject("Outside"));
		Places.add(new DomainObject("Hotel"));
		Places.add(new DomainObject("Car"));
		Places.add(new DomainObject("Boat"));
		Places.Save(db);

		LocationDetails.clear();
		LocationDetails.add(new DomainObject("Bed",true));
		LocationDetails.add(new DomainObject("Floor"));
		LocationDetails.add(new DomainObject("Sofa"));
		LocationDetails.add(new DomainObject("Table"));
		LocationDetails.add(new DomainObject("Shower"));
		LocationDetails.Save(db);

		CustomList.clear();
		CustomList.add(new DomainObject("Partner sdc me"));
		CustomList.add(new DomainObject("I sdc partner"));
		CustomList.Save(db);

		CustomList2.clear();
		CustomList2.add(new DomainObject("Wonderful"));
		CustomList2.add(new DomainObject("Great",true));
		CustomList2.add(new DomainObject("Good"));
		CustomList2.add(new DomainObject("Ok"));
		CustomList2.add(new DomainObject("Bad"));
		CustomList2.Save(db);
		
		UnsavedObject = new DomainList();
		
		{
			// The ids are literal. LoadOrgasmDefault later reads them into OrgasmDefault, so
			// selecting category 1 yields default orgasm id 2, and category 2 yields 3.
			ContentValues values = new ContentValues();
			values.put("CategoryId",1);
			values.put("OrgasmId",2);
			db.insert("tblOrgasmDefault",null,values);
		}
		{
			ContentValues values = new ContentValues();
			values.put("CategoryId",2);
			values.put("OrgasmId",3);
			db.insert("tblOrgasmDefault",null,values);
		}
		
		// Must come before the renames below, because CreatePropertyList replaces both descriptor
		// lists and would discard them.
		CreatePropertyList();

		{//Special case: change descriptions:
			DataList dataList;
			
			// These keys must match the keys used in CreatePropertyList. Each change renames a
			// custom descriptor and turns it on.
			dataList = PropertyListPartner.get("Type");
			dataList.Name="Type";
			dataList.Enabled=true;
			
			dataList = PropertyListPartner.get("Race");
			dataList.Name="Race";
			dataList.Enabled=true;
			
			dataList = PropertyList.get("Custom1");
			dataList.Name="Hrdn";
			dataList.Enabled=true;
			
			dataList = PropertyList.get("Custom2");
			dataList.Name="Initiator";
			dataList.Enabled=true;
			
			dataList = PropertyList.get("Custom3");
			dataList.Name="Enjoyment";
			dataList.Enabled=true;
		}
	}
	/**
	 * Only queues the session; nothing reaches the database until Save.
	 */
	public void AddSexSession(SexSession ss){
		UnsavedObject.add(ss);
	}
	public void AddObjectToSave(DomainObject o){
		UnsavedObject.add(o);
	}
	/**
	 * Writes queued objects in insertion order with a size read once before the loop. If one Save
	 * throws, clear is never reached and the whole queue, including objects already written, stays
	 * queued.
	 */
	public void Save(SQLiteDatabase db){
		int size = UnsavedObject.size();
		for (int i = 0; i < size; i++) {
			UnsavedObject.get(i).Save(db);
		}
		UnsavedObject.clear();
	}
	/**
	 * Partner.LoadAll fills Partners and PartnersActive. The letter table is built only in
	 * CategoryWithPartner mode; otherwise any earlier table is left as it was.
	 */
	public void LoadPartners(SQLiteDatabase db){
		Partner.LoadAll(Partners, PartnersActive,db,this);
		if (Settings.DayIcon==EDayIcon.CategoryWithPartner){
			PartnerLetterHt = new HashMap<Long,String>();
			int size = Partners.size();
			for (int i = 0; i < size; i++) {
				Partner partner = (Partner)Partners.get(i);
				// The "" + partner.Id concatenation sits inside the else branch, so a partner with
				// id 7 and no Letter maps to "7".
				PartnerLetterHt.put(partner.Id,partner.Letter.HasValue()?partner.Letter.Value:"" + partner.Id);
			}
		}
	}
	/**
	 * Orgasm defaults load first. Most option lists use LoadWithDefaults, while Orgasm, the
	 * partner lookups and NoteFolders use plain Load. Partners, then categories, load last.
	 */
	public void Load(SQLiteDatabase db) {
	    LoadOrgasmDefault(db);
	    Options.LoadWithDefaults(db);
		Hardness.LoadWithDefaults(db);
		Orgasm.Load(db);
		Positions.LoadWithDefaults(db);
		Places.LoadWithDefaults(db);
		LocationDetails.LoadWithDefaults(db);
		CustomList.LoadWithDefaults(db);
		CustomList2.LoadWithDefaults(db);
		PartnerSex.Load(db);
		PartnerRace.Load(db);
		PartnerTypes.Load(db);
		RoomList.LoadWithDefaults(db);
		NoteFolders.Load(db);
		// Inserted at position 0 after NoteFolders.Load, so this id-0 default folder heads the
		// list. Its label comes from app rather than context.
		DomainObject folderNone = new DomainObject(0,app.getString(R.string.folder_none));
		folderNone.IsDefault=true;
		NoteFolders.add(0,folderNone);

		LoadPartners(db);
		Category.LoadAll(Categories,db,this);
	}
	public void LoadOrgasmDefault(SQLiteDatabase db){
		// Builds a fresh map on each call, so pairs removed from the table do not linger.
		OrgasmDefault = new HashMap<Long,Long>();

		String sql = "select CategoryId,OrgasmId from tblOrgasmDefault";
		Cursor c = db.rawQuery(sql, null);
		while (c.moveToNext()) {
			DefaultValue defaultValue = new DefaultValue();
			Long categoryId;
			Long orgasmId;
			// Columns are read by position, matching the select order CategoryId, OrgasmId.
			categoryId = c.getLong(0);
			orgasmId = c.getLong(1);
			OrgasmDefault.put(categoryId,orgasmId);
		}
		c.close();
	}
	/**
	 * Walks the list in order and returns the default for the first selected category that has
	 * one. For example, with category 1 unselected, category 2 selected and a map of {1:2, 2:3},
	 * the result is 3. It returns -1 when no selected category has a default.
	 */
	public long GetDefaultOrgasmId(SelectList Categories){
		for (int i = 0, size = Categories.size(); i < size; i++) {
			SelectObject so = Categories.get(i);
			if (so.Selected && OrgasmDefault.containsKey(so.domainObject.Id)){
				long orgasmId= OrgasmDefault.get((long)so.domainObject.Id);					
				return orgasmId;
			}
		}
		return -1;
	}
	/**
	 * Keys are grouped in tens by the drawable colours: 0–3 are white, black and greys, the 40s
	 * are blues and the 80s are browns. The 60s start at 61.
	 */
	private void InitIconMap() {
		IconMap = new WtsDoubleMap<Integer,Integer>(30);
		IconMap.put(0,R.drawable.dot_white);
		IconMap.put(1,R.drawable.dot_black);
		IconMap.put(2,R.drawable.dot_gray_dark);
		IconMap.put(3,R.drawable.dot_gray);

		IconMap.put(10,R.drawable.dot_red);
		IconMap.put(11,R.drawable.dot_orage);

		IconMap.put(20,R.drawable.dot_green_dark);
		IconMap.put(21,R.drawable.dot_green);
		IconMap.put(22,R.drawable.dot_green_light);

		IconMap.put(30,R.drawable.dot_yellow);
		IconMap.put(31,R.drawable.dot_yellow_dark);

		IconMap.put(40,R.drawable.dot_blue);
		IconMap.put(41,R.drawable.dot_blue_light);
		IconMap.put(42,R.drawable.dot_blue_dark);
		IconMap.put(43,R.drawable.dot_blue_light2);

		IconMap.put(50,R.drawable.dot_cyan);
		IconMap.put(51,R.drawable.dot_cyan_dark);
		
		IconMap.put(61,R.drawable.dot_magenta);
		IconMap.put(62,R.drawable.dot_pink);
		IconMap.put(63,R.drawable.dot_pink_dark);
		IconMap.put(64,R.drawable.dot_pink_light);


		IconMap.put(70,R.drawable.dot_violet);
		IconMap.put(71,R.drawable.dot_violet_light);
		IconMap.put(72,R.drawable.dot_purple);

		IconMap.put(80,R.drawable.dot_brown_light);
		IconMap.put(81,R.drawable.dot_brown);

	}
	/**
	 * Takes a drawable value, finds its icon code, then returns every partner id stored under that
	 * code. For example, dot_blue gives code 40 and then the partners with code 40.
	 */
	public ArrayList<Long> GetPartnersByIconResorceId(int icon){
		int id = IconMap.getByValue(icon);
		ArrayList<Long> partnerIds = PartnerIconMap.getByValue(id);
		return partnerIds;
	}
	/**
	 * Same two-step reverse lookup, returning category ids instead of partner ids.
	 */
	public ArrayList<Long> GetCategoriesByIconResorceId(int icon){
		int id = IconMap.getByValue(icon);
		ArrayList<Long> catIds = CategoryIconMap.getByValue(id);
		return catIds;
	}
	private void InitOverlayMap() {
		OverlayMap = new WtsDoubleMap<Integer,Integer>(12);
		// Code 0 stands for no overlay and maps to -1 instead of a drawable. Code 99 sits apart
		// from the 1–10 run.
		OverlayMap.put(0,-1); //empty
		OverlayMap.put(1,R.drawable.vaginal40);
		OverlayMap.put(2,R.drawable.anal40);
		OverlayMap.put(3,R.drawable.oral_nelly);
		OverlayMap.put(4,R.drawable.sm40);
		OverlayMap.put(5,R.drawable.cat_weatersports);
		OverlayMap.put(6,R.drawable.a2p);
		OverlayMap.put(7,R.drawable.star_pink);
		OverlayMap.put(8,R.drawable.star_blue);
		OverlayMap.put(9,R.drawable.star_green);
		OverlayMap.put(10,R.drawable.star_green2);
		OverlayMap.put(99,R.drawable.no_penetration);
	}
	/**
	 * Reverse lookup like the icon methods, but through OverlayMap and CategoryOverlayMap.
	 */
	public ArrayList<Long> GetOverlaysByIconResorceId(int overlay){
		int id = OverlayMap.getByValue(overlay);
		ArrayList<Long> catIds = CategoryOverlayMap.getByValue(id);
		return catIds;
	}
	/**
	 * Falls back to the id's decimal text, for example 12 gives "12", which is the same text
	 * LoadPartners stores for a partner without a letter.
	 */
	public String GetPartnerLetter(long partnerId){
		if (PartnerLetterHt!=null && PartnerLetterHt.containsKey(partnerId)){
			return PartnerLetterHt.get(partnerId);
		} else {
			return partnerId + "";
		}
	}
	/**
	 * Codes are case-sensitive, so "p" and "P" are different entries. Five codes (G, h, W, B, a)
	 * store a null message, so rewardMessage.get returns null both for them and for unknown codes;
	 * use containsKey to tell the two apart.
	 */
	private void InitRewardIconMap() {
		rewardIcons = new HashMap<String,Integer>(12);
		rewardIconsLarge = new HashMap<String,Integer>(12);
		rewardMessage = new HashMap<String,String>(12);
		rewardIcons.put("k",R.drawable.c_coffee);
		rewardIcons.put("C",R.drawable.c_cola);
		rewardIcons.put("h",R.drawable.c_heart);
		rewardIcons.put("N",R.drawable.c_nelly);
		rewardIcons.put("D",R.drawable.c_happydog);
		rewardIcons.put("f",R.drawable.c_cat);
		rewardIcons.put("P",R.drawable.c_poodle);
		rewardIcons.put("W",R.drawable.c_wolf);
		rewardIcons.put("G",R.drawable.c_gnodd);
		rewardIcons.put("B",R.drawable.c_bitch);
		rewardIcons.put("p",R.drawable.c_pussy);
		rewardIcons.put("a",R.drawable.c_ass);
		rewardIconsLarge.put("k",R.drawable.c_coffee_large);
		rewardIconsLarge.put("C",R.drawable.c_cola_large);
		rewardIconsLarge.put("h",R.drawable.c_heart_large);
		rewardIconsLarge.put("N",R.drawable.c_nelly_large);
		rewardIconsLarge.put("D",R.drawable.c_happydog_large);
		rewardIconsLarge.put("f",R.drawable.c_cat_large);
		rewardIconsLarge.put("P",R.drawable.c_poodle_large);
		rewardIconsLarge.put("W",R.drawable.c_wolf_large);
		rewardIconsLarge.put("G",R.drawable.c_gnodd_large);
		rewardIconsLarge.put("B",R.drawable.c_bitch_large);
		rewardIconsLarge.put("p",R.drawable.c_pussy_large);
		rewardIconsLarge.put("a",R.drawable.c_ass_large2);

		rewardMessage.put("G",null);
		rewardMessage.put("k","Watch out I'm hot!");
		rewardMessage.put("C","Real programmers drink Cola");
		rewardMessage.put("h",null);
		rewardMessage.put("N","This was supposed to show a pic of our friend Mira but she didn't agree on that, so instead you got a pic of a flower called Clematis 'Mira'. Pretty but not as pretty as the real Mira :)");
		rewardMessage.put("D","Woof woof!");
		rewardMessage.put("f","Miaow!");
		rewardMessage.put("P","Sure I look happy... but just wait until I figure out who dyed my fur pink! Grrr!");
		rewardMessage.put("W",null);
		rewardMessage.put("B",null);
		rewardMessage.put("p","Miaow!");
		rewardMessage.put("a",null);
	}
    /**
     * Both bounds are inclusive: GetRandom(1, 6) computes 1 + nextInt(6), giving 1 to 6. lastInt
     * must be at least firstInt, because Random.nextInt throws IllegalArgumentException for a
     * bound of zero or less.
     */
    public int GetRandom(int firstInt, int lastInt) {
		if (random == null) {
			random = new Random();
		}
		return firstInt + random.nextInt(lastInt - firstInt + 1);
    }
}
