/*
 * Keeps app-wide settings as public static fields and moves them to and from the default
 * SharedPreferences. Update reads stored values into the fields, and its Full flag adds a further
 * group. The SaveSettings_ and Write methods each write one group of fields back under fixed keys.
 * Every writer except CheckForUpdate uses commit, so values are on storage when the call returns.
 * Several values are stored in a different form than the one held in memory (lowercase words,
 * single letters, AdsLevel as text, delimited lists), so a writer and the matching branch of
 * Update must change together. ResetToDefault chains a clear, the defaults and a full Update.
 */
package com.evvivo.sxtrack;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.evvivo.sxtrack.domain.IdName;
import com.evvivo.sxtrack.domain.IdNameList;
import com.evvivo.sxtrack.domain.Note_Sorter;
import com.evvivo.sxtrack.domain.Partner_Sorter;
import com.evvivo.sxtrack.domain.enums.EDayIcon;
import com.evvivo.sxtrack.domain.enums.EDeveloper;
import com.evvivo.sxtrack.generic.Evvivo;
import com.evvivo.sxtrack.generic.WtsDate;
import com.evvivo.sxtrack.generic.WtsLocale;
import com.evvivo.sxtrack.generic.enums.EAds;
import com.evvivo.sxtrack.generic.enums.ECola;
import com.evvivo.sxtrack.generic.enums.EDateFormat;
import com.evvivo.sxtrack.generic.enums.EDay;
import com.evvivo.sxtrack.generic.enums.ETimeFormat;

import java.util.ArrayList;
import java.util.HashMap;

//
//  All global settings are saved or loaded here.
//

public class Settings
{
	// Enums --------------------------------------------------------------------------------

	public enum EQsCount { None, Sessions, PartnerVsSelf, PartnerExclNoOrgVsSelf };
	/**
	 * Update reads it with valueOf; a stored name that matches no constant falls back to None
	 * there.
	 */
	public enum EQsCategories { None, Count, PercentTotal, PercentPartner };
	/**
	 * Stored by constant name in SaveSettings_Security and read back with valueOf in every Update.
	 */
	public enum ESecurityStealth { None, SxTrack, SxT, WtsEdit, GpsBookmarks };
	public enum EPartnerFilter { None, Active, Inactive };
	public enum EMenuPartnerIcon { ManWoman, Woman, Man, Couple, Lovers, Sick };
	/**
	 * Stored by constant name in SaveSettings_Partner and read back only on a full Update.
	 */
	public enum EPartnerImageHeigt { Small, Normal, Large };

	/**
	 * Loaded in every Update from the "VirginityLost" key. ResetToDefault writes this in-memory
	 * date back after clearing storage, so it has to be loaded before a reset.
	 */
	public static WtsDate       VirginityLost;
	/**
	 * Each Update sets it to the ISO text of a fixed WtsDate; nothing here stores or reads it from
	 * preferences.
	 */
	public static String disaClwCt;
	
	// Crape Settings --------------------------------------------------------------------------

	public static ETimeFormat 	TimeFormat 		    	= ETimeFormat.T24;		// 24 or 12h time format.
	public static EDateFormat 	DateFormat 		    	= EDateFormat.ISO;		// Date format
	public static String 		DateSeparator 		 	= "-";				// Date separator "-", "/" or "."
	public static EDay 			FirstDayOfWeek 			= EDay.Monday; 		// First day of week
	public static boolean 		Zeta 			   		= true;
	/**
	 * Cola and ColaIcons are written by SaveCola and read back in every Update.
	 */
	public static int 			Cola 					= 0;
	public static String 		ColaIcons 				= ""; 
	/**
	 * Stored as "all", "latest" or "none"; when Update finds a stored value different from the
	 * current one, it raises MainMenuNeedRedraw.
	 */
	public static ECola 		ColaVisibility 			= ECola.All; 
	/**
	 * Sort state kept only in memory; nothing here persists it.
	 */
	public static Partner_Sorter currentPartnerSortInfo = new Partner_Sorter();
	public static Note_Sorter   currentNoteSortInfo     = new Note_Sorter();
	public static EPartnerFilter PartnerFilter 		    = EPartnerFilter.None; 	// Filter by partner status.
	/**
	 * Replaced in every Update: the plain icon when Ads is Disabled, otherwise this one.
	 */
	public static int 			PartnerIconR 			= R.drawable.ios_partner_180;
	/**
	 * Loaded in every Update; a "Bak=<name>;" part inside it replaces BACKUP_FILE_NAME.
	 */
	public static String 		DebugString  			= "";
		
	// Static Settings ----------------------------------------------------------------------------
	
	private static boolean 		initialized  			= false;			// Settings initialized.
	
	/**
	 * Set by Update when the stored ColaVisibility differs from the value held before the read.
	 */
	public static boolean 		MainMenuNeedRedraw      = false;	        // Main menu will be redrawn.
	public static boolean 		DbReloadNeeded 			= false;		    // Main will trigger Data reload.
	
	public static int 			EasterEggTrigger        = 0;
	public static EDeveloper 	DeveloperOptions 		= EDeveloper.Hidden;
	public static EDayIcon 		DayIcon 				= EDayIcon.Session; 
	/**
	 * Overwritten in every Update by parsing the "DefaultBirthDate" string.
	 */
	public static WtsDate 	    PartnerDefaultBirthDate = new WtsDate(2001,1,1); 
	public static boolean		ShowContactFields		= true;
	public static int 			NoOrgasmId      		= 1; 
	
	/**
	 * The QuickStats group is written by SaveSettings_QuickStats and loaded only by a full Update;
	 * CreateDefaultSettings resets part of it.
	 */
	public static EQsCount 		    QuickStats_Count 			= EQsCount.PartnerVsSelf; 
	public static boolean 		    QuickStats_DaysSince_Session = true; 
	public static boolean 		    QuickStats_DaysSince_Partner = false; 
	public static boolean 		    QuickStats_DaysSince_Self 	 = false; 
	public static EQsCategories     QuickStats_Categories_  = EQsCategories.PercentPartner; 
	/**
	 * Partner category ids. The stored custom texts are matched to these ids by position when
	 * loaded, so this list needs at least as many entries as there are texts.
	 */
	public static ArrayList<Integer>QuickStats_PartnerCategories = new ArrayList<>(5);
	
	// Quick Stats Texts -----------------------------------------------------------------------------------------
	
	public static String[]     QuickStats_DaysSince_CustomTexts = new String[4];
	/**
	 * Refilled on a full Update as IdName pairs, each built from an id in
	 * QuickStats_PartnerCategories and the text at the same position.
	 */
	public static IdNameList QuickStats_PartnerCategories_CustomTexts = new IdNameList(5);
	public static String[]     QuickStats_Count_CustomTexts = new String[4];

	// ------------------------------------------------------------------------------------------------------------
	
	public static boolean 		Security_EnablePassword  	 = false; 
	public static boolean 		Security_BadGirl  			 = false;
	/**
	 * Null when nothing is stored. Android's putString with null removes the key, and Update then
	 * reads the null default again.
	 */
	public static String 		Security_Grrr  				 = null;
	public static String 		Security_Password     		 = null;

	public static boolean 		Security_AutoLock_PowerOff   = true; // Power off.
	public static boolean 		Security_AutoLock_Pause   	 = false; // Going to background.
	public static boolean 		Security_AutoLock_ScreenLock = false; // Android screen lock.
	public static boolean 		Security_AutoLock_ScreenOff  = false; // Turning off the screen.
	public static boolean 		Security_Encryption         = false; // Encrypting database file

	/**
	 * Written as the constant name; Update passes the stored string straight to valueOf.
	 */
	public static ESecurityStealth Security_Stealth  	 = ESecurityStealth.None; 
	public static boolean       Stats_ShowInactivePartners = false; 
	public static boolean       Stats_EnableDevStats      = false; 
	public static boolean 		Stats_EnableGestures	 = true; 
	
	/**
	 * Starts at class load time. A full Update replaces it with the stored value, or 0 if none is
	 * stored, and GetNextAd_large sets it to the current time.
	 */
	public static long 			LastFullscreenAd  		= WtsDate.GetCurrentTimeMs();		// Last displayed fullscreen ad.
		
	/**
	 * The a2p ids default to -1. SaveSettings writes them and a full Update reads them back, where
	 * a missing text becomes "none" and a missing short name becomes null.
	 */
	public static int 			SubCategory_a2p1 		= -1;
	public static int 			Category_a2p1 			= -1;
	public static int 			SubCategory_a2p2 		= -1;
	public static int 			Category_a2p2 			= -1;
	public static String 		SubCategory_a2pText		= "";
	public static String        SubCategory_a2pShortName = "";
	
	/**
	 * Held at 0 here; nothing shown loads or stores it.
	 */
	public static int 		    Partner_Myself  		= 0;                // Partner Id for Myself.

	public static boolean		Dev_ShowIds 			= false;			
	public static boolean		Dev_ShowDebug 			= false;			
	public static boolean		Dev_KeepClearTextDbAtLogout = false; 
	public static boolean   	Dev_ShowLoginDbInfo    	= false; 
	public static boolean		Dev_CompactMode			= false;
	public static boolean   	Dev_RemoveUpgrades   	= false; 
	public static boolean   	Dev_HideBoringStuff   	= false; 

	/**
	 * Read in every Update through Evvivo.ParseEnum, with Enabled for a missing or unparsable
	 * value.
	 */
	public static EAds 		    Ads 					= EAds.Enabled; 
	/**
	 * WriteAdsSetting stores it as text, not as an int, and Update parses that text back.
	 */
	public static int 			AdsLevel 				= 0;
	public static boolean 		AdsLevelLock 			= false;
	
	public static boolean 		AskedForRating 			= false;		// Asked for rating.
	public static boolean 		AskForRatingNow			= false;		// Ask for rating now.
	/**
	 * Stays -1 until a value is stored through WriteRatingSetting and read back by Update.
	 */
	public static int 			Rating 					= -1;			
	
	/**
	 * Not persisted here. Each Update copies these flags from the matching Nelly flags set just
	 * before them.
	 */
	public static boolean 		Feature_MultiPartner 	= false; 
	public static boolean 		Feature_Security 		= false; 
	public static boolean 		Feature_NoAds 			= false; 
	public static boolean 		Feature_CustomAttributes = false; 
	public static boolean 		Feature_All 			= false; 
	public static boolean 		Feature_SQL   			= false; 
	
	/**
	 * Each Update sets these from Main.DebugCheck on the matching Main field and mirrors each one
	 * into one Feature_ flag.
	 */
	public static boolean   	NellyDoublePenetration  = false;
	public static boolean   	NellyEyeCum  			= false;
	public static boolean   	NellyAnalPain  			= false;
	public static boolean   	NellyPiercedCunt  		= false;
	public static boolean   	NellyA2P  				= false;
	public static boolean   	NellyWhippedSubb  		= false;
	/**
	 * Persisted under the Stats_LastRandomSeed and Stats_LastRandomSeed2 keys by
	 * SaveSettings_Normal and ResetToDefault, and read back in every Update with 0 as the default.
	 */
	public static int           MemoryReadBytes    		= 0; 
	public static int           MemoryReadBytesUncommitted = 0; 

	public static int 			SinglePartnerId 		= 1;
	/**
	 * Stays -1 when no default partner id is stored.
	 */
	public static long  	 	DefaultPartnerId = -1;
	/**
	 * On each Update, a Bak= entry in DebugString can replace this name.
	 */
	public static String	    BACKUP_FILE_NAME = "SxTrack.bak";
	public static boolean		upgMP = false;                         // multi Partner
	/**
	 * Set only by CheckForUpdate: true on the call that raises the stored version.
	 */
	public static boolean		ApplicationUpdated = false;
		
	public static boolean		VirginRun = false;

	/**
	 * 3,600,000 ms, which is one hour.
	 */
	public static long 			SnfMinTime      = 3600000l; 
	public static boolean       AutoRotateImageScreen = false;        // Image screen auto-rotates/flips.
	public static boolean       EnableDiary         = true;
	public static boolean       EnableNotes         = true;
	public static boolean       UseNewDayRender     = true;
	public static boolean       EnableAllPropertisOnSelfSessions = false;
	public static boolean       AutosaveWhenLeavingScreen = false;
	public static boolean       Notes_ShowOnlyRootNotesAtStart = false;
	public static boolean       EnableGangbangs             = true;           
	
	public static boolean         PartnerEdit_ShowImage = true;
	/**
	 * Defaults to Normal; a full Update restores it from the stored constant name.
	 */
	public static EPartnerImageHeigt PartnerEdit_ImageHeight = EPartnerImageHeigt.Normal;
	public static boolean         PartnerList_ShowImage = false;
	
	private static HashMap<String, Integer> PartnerIcon2ResourceId = null; 

	public static boolean JennyAnlPlg      = false;

	/**
	 * Compares the stored "CurrentVersion" with 35. A lower value, including 0 on a fresh install,
	 * is replaced by 35, and ApplicationUpdated is set to true. So only the call that raises the
	 * value reports an update, and later calls see 35 and clear the flag. If reading preferences
	 * throws, the exception is swallowed and the flag ends false.
	 */
	public static void CheckForUpdate(Nelly activity)
	{
		int CurrentVersionVal;

		try {

			SharedPreferences SharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());

			// Read current version.

			CurrentVersionVal = SharedPreferences.getInt("CurrentVersion", 0);

			// if older, store the new version:

			if (CurrentVersionVal < 35) {
				SharedPreferences.Editor prefEditor = SharedPreferences.edit();
				prefEditor.putInt("CurrentVersion", 35);
				// apply returns before the write reaches storage, unlike the commit used
				// everywhere else here. The in-memory preferences show 35 at once.
				prefEditor.apply();  // commit ASYNC write.
				ApplicationUpdated = true;
				return;
			}
		}
		catch(Exception ignored)
		{

		}

		// Reached when the stored version is already 35 or higher, or when an exception was
		// swallowed.
		ApplicationUpdated = false;
	}


	/**
	 * Takes the first day of week, date format and separator from the device country and persists
	 * them, with the ads settings, through SaveSettings_Initial. It then resets the main
	 * quick-stats choices and both custom text arrays and persists the whole quick-stats group.
	 * Fields it does not assign, such as QuickStats_DaysSince_Partner or the partner categories,
	 * are saved with whatever they already hold.
	 */
	public static void CreateDefaultSettings(Nelly Main)
	{
		String CountryIso = "";
		CountryIso = WtsLocale.GetCountryIso(Main);

		FirstDayOfWeek   = WtsLocale.Country2FirstDayOfWeek(CountryIso);
		DateFormat       = WtsLocale.Country2DateFormat(CountryIso);
		DateSeparator   = WtsLocale.Country2Separator(CountryIso);

		// Runs after the three locale assignments because it writes the current field values.
		SaveSettings_Initial(Main);

		QuickStats_Count = EQsCount.PartnerVsSelf;
		QuickStats_DaysSince_Session = true;
		QuickStats_Categories_       = EQsCategories.PercentPartner;

		// Array clone gives Settings its own arrays, so later edits to the custom texts leave the
		// Language default arrays unchanged; the strings themselves are shared.
		QuickStats_DaysSince_CustomTexts = Language.QuickStats_DaysSince_DefaultTexts.clone();
		QuickStats_Count_CustomTexts = Language.QuickStats_Count_DefaultTexts.clone();
		SaveSettings_QuickStats (Main);
	}


	/**
	 * Cycles the stored "NextAdSm" counter through 1 to 8. A stored 0 (never set) gives 1, and a
	 * stored 8 becomes 9 and wraps to 1. The new value is committed before returning, so the next
	 * call continues the cycle.
	 */
	public static int  GetNextAd_small (Nelly Main)
	{
		SharedPreferences SharedPreferences = PreferenceManager.getDefaultSharedPreferences(Main.getApplicationContext());
		int ad = SharedPreferences.getInt("NextAdSm", 0);
		ad++;

		if(ad > 8)
			ad = 1;

		// Write

		SharedPreferences.Editor prefEditor = SharedPreferences.edit();
		prefEditor.putInt("NextAdSm", ad);
		prefEditor.commit();  // commit immediate write.

		// done

		return ad;
	}


	/**
	 * Same rotation over 1 to 10: a stored 10 becomes 11 and wraps to 1. In the same commit it
	 * also stamps LastFullscreenAd with the current time, in memory and in storage.
	 */
	public static int  GetNextAd_large (Nelly Main)
	{
		SharedPreferences SharedPreferences = PreferenceManager.getDefaultSharedPreferences(Main.getApplicationContext());
		int ad = SharedPreferences.getInt("NextAdLg", 0);
		ad++;

		if(ad >= 11)
			ad = 1;

		// Write

		LastFullscreenAd = WtsDate.GetCurrentTimeMs();

		SharedPreferences.Editor prefEditor = SharedPreferences.edit();
		prefEditor.putInt( "NextAdLg", ad);
		prefEditor.putLong("LastFullscreenAd", LastFullscreenAd);
		prefEditor.commit();  // commit immediate write.

		// done

		return ad;
	}


	/**
	 * Clears every stored key and then rebuilds them: locale and quick-stats defaults, the
	 * first-use date, the ads settings and the two MemoryReadBytes values. A full Update then
	 * reloads every field from the new store. The values rewritten from memory are the ones loaded
	 * before the clear, which is how they survive the reset.
	 */
	public static void ResetToDefault(Nelly Main)
	{
		// Clear all Settings

		SharedPreferences SharedPreferences = PreferenceManager.getDefaultSharedPreferences(Main.getApplicationContext());
		SharedPreferences.Editor prefEditorClear = SharedPreferences.edit();
		prefEditorClear.clear();
		prefEditorClear.commit();  // commit immediate write.

		// Reload Settings

		CreateDefaultSettings(Main);
		// Writes back the first-use date loaded by the last Update. The clear removed that key,
		// and without it IsVirginRun would report a first run.
		SetVirginRunDebug(Main, Settings.VirginityLost.ToIsoDate());

		// Write Ad/Rating Settings.

		WriteAdsSetting(Main);

		// Write random seed.

		SharedPreferences = PreferenceManager.getDefaultSharedPreferences(Main.getApplicationContext());
		SharedPreferences.Editor prefEditor = SharedPreferences.edit();

		// These keys were also removed by the clear; rewriting them from the fields keeps their
		// values across the reset.
		prefEditor.putInt("Stats_LastRandomSeed",  MemoryReadBytes);
		prefEditor.putInt("Stats_LastRandomSeed2", MemoryReadBytesUncommitted);
		prefEditor.commit();  // Commit to storage using a synchronous call

		// Update Properties --------------------------------------------------------------------------

		Update (Main, true);
	}


	public static void Save_BookmarkSettings (Nelly Main)
	{
		Initialize();
	}


	/**
	 * Only sets the initialized flag, and repeated calls return at once. Most savers and Update
	 * call it before touching preferences.
	 */
	public static void  Initialize ()
	{
		if(initialized)
			return;

		initialized   = true;
	}


	/**
	 * Writes the day icon and developer options as constant names, plus the a2p ids and texts and
	 * two flags. Only a full Update reads these keys back.
	 */
	public static void SaveSettings (Nelly Main)
	{
		// Get the default shared preferences.

		Initialize();
		SharedPreferences SharedPreferences = PreferenceManager.getDefaultSharedPreferences(Main.getApplicationContext());
		
		SharedPreferences.Editor prefEditor = SharedPreferences.edit();

		prefEditor.putString ("day_icon", DayIcon.toString());
		prefEditor.putString("developer_options", DeveloperOptions.toString());

		prefEditor.putInt    ("subcategory_a2p_1",     Settings.SubCategory_a2p1);
		prefEditor.putInt    ("subcategory_a2p_2",     Settings.SubCategory_a2p2);
		prefEditor.putInt    ("category_a2p_1",        Settings.Category_a2p1);
		prefEditor.putInt    ("category_a2p_2",        Settings.Category_a2p2);
		prefEditor.putString ("subcategory_a2p_text",  Settings.SubCategory_a2pText);
		prefEditor.putString ("subcategory_a2p_shortName", Settings.SubCategory_a2pShortName);
		prefEditor.putBoolean("EnableAllPropertisOnSelfSessions", Settings.EnableAllPropertisOnSelfSessions);
		prefEditor.putBoolean("Notes_ShowOnlyRootNotesAtStart", Settings.Notes_ShowOnlyRootNotesAtStart);

		// Commit all preferences

		prefEditor.commit();  // Commit to storage using a synchronous call.
	}


	/**
	 * Stores Cola, ColaIcons and ColaVisibility as a lowercase word. Any value other than All or
	 * Latest is saved as "none", which Update reads back as None.
	 */
	public static void  SaveCola (Nelly Main)
	{
		// Save Settings

		Initialize();


		SharedPreferences SharedPreferences = PreferenceManager.getDefaultSharedPreferences(Main.getApplicationContext());
		SharedPreferences.Editor prefEditor = SharedPreferences.edit();
		
		// Setting

		prefEditor.putInt("Cola", Cola);
		prefEditor.putString("ColaIcons", ColaIcons);

		if(ColaVisibility == ECola.All)
			prefEditor.putString("ColaVisibility", "all");
		else
		if(ColaVisibility == ECola.Latest)
			prefEditor.putString("ColaVisibility", "latest");
		else
			prefEditor.putString("ColaVisibility", "none");

		// Commit immediate write.

		prefEditor.commit();
	}


	/**
	 * Writes the partner image flags and the height as a constant name, all read back only on a
	 * full Update. Unlike most savers it does not call Initialize first.
	 */
	public static void SaveSettings_Partner (Nelly Main)
	{
		SharedPreferences SharedPreferences = PreferenceManager.getDefaultSharedPreferences(Main.getApplicationContext());
		SharedPreferences.Editor prefEditor = SharedPreferences.edit();

		prefEditor.putBoolean("PartnerList_ShowImage", PartnerList_ShowImage);
		prefEditor.putBoolean("PartnerEdit_ShowImage", PartnerEdit_ShowImage);
		prefEditor.putString("PartnerEdit_ImageHeight", PartnerEdit_ImageHeight.toString());

		// Commit all preferences.

		prefEditor.commit();  // Commit to storage using a synchronous call.
	}


	/**
	 * Writes the statistics options, both MemoryReadBytes values, DefaultPartnerId and
	 * AutoRotateImageScreen. Update reads autoRotateImageScreen with a default of true, so until
	 * this has run once the loaded value is true even though the field starts false.
	 */
	public static void  SaveSettings_Normal (Nelly Main)
	{
		// Get the default shared preferences.

		Initialize();	
		SharedPreferences SharedPreferences = PreferenceManager.getDefaultSharedPreferences(Main.getApplicationContext());
		SharedPreferences.Editor prefEditor = SharedPreferences.edit();

		// Save Setting

		prefEditor.putBoolean("Stats_ShowInactivePartners", Stats_ShowInactivePartners);
		prefEditor.putBoolean("Stats_EnableGestures",       Stats_EnableGestures);
		prefEditor.putInt    ("Stats_LastRandomSeed",       MemoryReadBytes);
		prefEditor.putInt    ("Stats_LastRandomSeed2",      MemoryReadBytesUncommitted);
		prefEditor.putLong   ("DefaultPartnerId",           DefaultPartnerId);
		prefEditor.putBoolean("autoRotateImageScreen",      AutoRotateImageScreen);


		// Commit all preferences.

		prefEditor.commit();  // Commit to storage using a synchronous call.
	}


	/**
	 * Enums are written with toString and read back with valueOf. The id list and text arrays are
	 * serialized through Evvivo.ToString. Update reverses them with StringToIntList and
	 * StringToStringArray, and splits the partner category texts on commas.
	 */
	public static void  SaveSettings_QuickStats (Nelly Main)
	{
		// Get the default shared preferences.

		Initialize();
		SharedPreferences SharedPreferences = PreferenceManager.getDefaultSharedPreferences(Main.getApplicationContext());
		SharedPreferences.Editor prefEditor = SharedPreferences.edit();

		prefEditor.putString ("QuickStats_Count",            QuickStats_Count.toString());
		prefEditor.putBoolean("QuickStats_DaysSince_Session", QuickStats_DaysSince_Session);
		prefEditor.putBoolean("QuickStats_DaysSince_Partner", QuickStats_DaysSince_Partner);
		prefEditor.putBoolean("QuickStats_DaysSince_Self",   QuickStats_DaysSince_Self);
		prefEditor.putString ("QuickStats_Categories_Percent", QuickStats_Categories_.toString());
		prefEditor.putString ("QuickStats_PartnerCategories",     Evvivo.ToString(QuickStats_PartnerCategories));
		prefEditor.putString ("QuickStats_DaysSince_CustomTexts", Evvivo.ToString(QuickStats_DaysSince_CustomTexts));
		prefEditor.putString ("QuickStats_PartnerCategories_CustomTexts", Evvivo.ToString(QuickStats_PartnerCategories_CustomTexts));
		prefEditor.putString ("QuickStats_Count_CustomTexts",     Evvivo.ToString(QuickStats_Count_CustomTexts));

		// Commit all preferences

		prefEditor.commit();  // Commit to storage using a synchronous call.
	}


	/**
	 * Writes the password switch, BadGirl, Grrr, the four auto-lock triggers, encryption and
	 * stealth mode. Update reads most of these every time, but BadGirl and Grrr only on a full
	 * update.
	 */
	public static void SaveSettings_Security (Nelly Main)
	{		
		// Get the default shared preferences.

		Initialize();
		SharedPreferences SharedPreferences = PreferenceManager.getDefaultSharedPreferences(Main.getApplicationContext());
		SharedPreferences.Editor prefEditor = SharedPreferences.edit();

		prefEditor.putBoolean("Security_EnablePassword",    Security_EnablePassword);
		prefEditor.putBoolean("Security_BadGirl",           Security_BadGirl);
		prefEditor.putString ("Security_Grrr",              Security_Grrr);

		prefEditor.putBoolean("Security_AutoLock_PowerOff", Security_AutoLock_PowerOff);
		prefEditor.putBoolean("Security_AutoLock_Pause",    Security_AutoLock_Pause);
		prefEditor.putBoolean("Security_AutoLock_ScreenLock", Security_AutoLock_ScreenLock);
		prefEditor.putBoolean("Security_AutoLock_ScreenOff",    Security_AutoLock_ScreenOff);
		prefEditor.putBoolean("Security_Encryption",          Security_Encryption);

		prefEditor.putString ("Security_Stealth",           Security_Stealth.toString());

		// Commit all preferences

		prefEditor.commit();  // Commit to storage using a synchronous call.
	}
	

	/**
	 * Encodes the separator as "dash", "slash" or "dot"; any text other than "-" or "/" becomes
	 * "dot". The first day becomes "M", "S" or "F"; any day other than Monday or Sunday becomes
	 * "F", which Update reads as Saturday. The ads settings then follow in a separate commit.
	 */
	public static void SaveSettings_Initial(Nelly Main)
	{
		// Get the default shared preferences.

		Initialize();
		SharedPreferences SharedPreferences = PreferenceManager.getDefaultSharedPreferences(Main.getApplicationContext());
		SharedPreferences.Editor prefEditor = SharedPreferences.edit();

		// Save Settings

		prefEditor.putString ("date_format",          DateFormat.toString());
		// Example: "/" is saved as "slash"; Update has no "slash" branch, but its final else
		// yields "/" again.
		prefEditor.putString ("date_separator",       (Evvivo.Equals(DateSeparator, "-") ) ? "dash" : (Evvivo.Equals(DateSeparator,"/") ? "slash" : "dot"));    // "-", "/" or "."
		prefEditor.putString ("first_day_of_week",    (FirstDayOfWeek == EDay.Monday) ? "M" : ((FirstDayOfWeek == EDay.Sunday) ? "S" : "F"));     // "M", "F" or "S"

		// commit synchronously.

		prefEditor.commit();

		// Save Ads and Rating

		WriteAdsSetting(Main);
	}

		
	/**
	 * AdsLevel is concatenated into text, for example 2 becomes "2", which is why Update reads
	 * that key with getString.
	 */
	public static void WriteAdsSetting(Nelly Main)
	{
		// Open Preferences

		SharedPreferences SharedPreferences = PreferenceManager.getDefaultSharedPreferences(Main.getApplicationContext());
		SharedPreferences.Editor prefEditor = SharedPreferences.edit();

		// Save Settings

		prefEditor.putString ("Ads",                  Ads.toString());
		prefEditor.putString ("AdsLevel",			 ""+Settings.AdsLevel);
		prefEditor.putBoolean("AskedForRating",       AskedForRating);

		// commit synchronously.

		prefEditor.commit();
	}


	/**
	 * Stores only the rating pair. Update reads Rating as an int with -1 for a missing value.
	 */
	public static void WriteRatingSetting(Nelly Main)
	{
		SharedPreferences SharedPreferences = PreferenceManager.getDefaultSharedPreferences(Main.getApplicationContext());
		SharedPreferences.Editor prefEditor = SharedPreferences.edit();

		// Save Settings

		prefEditor.putBoolean("AskedForRating",       AskedForRating);
		prefEditor.putInt    ("Rating",               Rating);

		// commit synchronously.

		prefEditor.commit();
	}

	
	/**
	 * Stores one string under any key with an immediate commit. A null value removes the key.
	 */
	public static void WriteSettingNow(Nelly Main, String key, String value)
	{
		// Get the default shared preferences.

		SharedPreferences SharedPreferences = PreferenceManager.getDefaultSharedPreferences(Main.getApplicationContext());
		SharedPreferences.Editor prefEditor = SharedPreferences.edit();
		
		// Save Setting

		prefEditor.putString(key, value);

		// Commit all preferences

		prefEditor.commit();  // Commit to storage using a synchronous call.
	}

	
	/**
	 * Returns null when the key is absent. Android's getString throws ClassCastException if the
	 * key holds a non-string value.
	 */
	public static String GetSetting(Nelly Main, String key)
	{
		// Get the default shared preferences.

		SharedPreferences 			SharedPreferences = null;

		SharedPreferences = PreferenceManager.getDefaultSharedPreferences( Main.getApplicationContext() );							   

		return SharedPreferences.getString( key, null );
	}

	
	/**
	 * Same lookup, but a missing key yields the caller's default.
	 */
	public static String GetSetting(Nelly Main, String key, String defValue)
	{
		SharedPreferences SharedPreferences = null;
		SharedPreferences = PreferenceManager.getDefaultSharedPreferences(Main.getApplicationContext());
		return SharedPreferences.getString(key, defValue);
	}

	
	/**
	 * A first run means the "VirginityLost" key is absent. SetVirginRun and SetVirginRunDebug both
	 * write it, after which this returns false.
	 */
	public static boolean IsVirginRun(Nelly Main)
	{
		// open a sharedpreference

		SharedPreferences SharedPreferences = PreferenceManager.getDefaultSharedPreferences(Main.getApplicationContext());
		
		// look for VirginityLost value, else null

		String VirginityLost = SharedPreferences.getString("VirginityLost", null);

		// return true on first use

		return (VirginityLost == null);
	}

	
	/**
	 * Stores the ToDateString text of a WtsDate built with true, in the same form that Update
	 * later parses back.
	 */
	public static void SetVirginRun(Nelly Main)
	{
		// open a sharedpreference

		SharedPreferences SharedPreferences = PreferenceManager.getDefaultSharedPreferences(Main.getApplicationContext());
		SharedPreferences.Editor prefEditor = SharedPreferences.edit();
		
		String VirginityLost = (new WtsDate(true)).ToDateString();			
		
		prefEditor.putString("VirginityLost", VirginityLost);
		prefEditor.commit();
	}

	
/**
 * Parses the caller's text into a WtsDate and stores its ToDateString, so the stored form matches
 * SetVirginRun whatever form the input had. ResetToDefault passes ISO text here.
 */
public static void SetVirginRunDebug(Nelly Main, String VirginityLost20370119)
	{
		// open a sharedpreference

		SharedPreferences SharedPreferences = PreferenceManager.getDefaultSharedPreferences(Main.getApplicationContext());
		SharedPreferences.Editor prefEditor = SharedPreferences.edit();

		WtsDate VirginBase = new WtsDate(VirginityLost20370119);
		String VirginityLost = VirginBase.ToDateString();

		prefEditor.putString("VirginityLost", VirginityLost);
		prefEditor.commit(); 
	}

	
	/**
	 * 0 means never set, or switched off through SetNextWtsCheck with 0.
	 */
	public static long GetNextWtsCheck(Nelly Main)
	{
		// open a sharedpreference

		SharedPreferences SharedPreferences = PreferenceManager.getDefaultSharedPreferences(Main.getApplicationContext());

		// return; 0 if never set

		return SharedPreferences.getLong("NextWtsChk", 0);
	}

	
	/**
	 * Converts CheckAhead days into an absolute time in ms; 0 stores 0. Example: 3 gives now + 3 ×
	 * 86,400,000 = now + 259,200,000. The 24L makes the product long; in int arithmetic, 25 days
	 * (2,160,000,000) would already exceed the int maximum of 2,147,483,647.
	 */
	public static void SetNextWtsCheck( Nelly Main, int CheckAhead)
	{
		// open a sharedpreference

		SharedPreferences SharedPreferences = PreferenceManager.getDefaultSharedPreferences(Main.getApplicationContext());
		SharedPreferences.Editor prefEditor = SharedPreferences.edit();
	
			
		// set; CheckAhead in days.	
		
		long NextWtsChk;
								
		if(CheckAhead == 0) 
			NextWtsChk = 0;
		else
			NextWtsChk = System.currentTimeMillis() + CheckAhead * 24L * 60 * 60 * 1000;
			
		prefEditor.putLong("NextWtsChk", NextWtsChk);
		prefEditor.commit();
	}


	/**
	 * Loads stored preferences into the static fields. Every call reloads the seeds, feature
	 * flags, Cola, DebugString, formats, developer flags, security, statistics, first-use date and
	 * ads. Full adds the day icon, partner image options, last ad time, developer options, a2p
	 * values, BadGirl, Grrr and quick stats. Missing keys fall back to literals here, several of
	 * which differ from the field initializers.
	 */
	public static void  Update (Nelly Main, boolean Full)
	{
		// Initialize

		Initialize();

		// Get the default shared preferences.
		
		SharedPreferences SharedPreferences = PreferenceManager.getDefaultSharedPreferences(Main.getApplicationContext());
								
		// Reading technical data
		
		MemoryReadBytes              = SharedPreferences.getInt("Stats_LastRandomSeed",  0);
		MemoryReadBytesUncommitted   = SharedPreferences.getInt("Stats_LastRandomSeed2", 0);
		
		// Feature flags come from Main.DebugCheck, not from preferences, so they are recomputed on
		// every call.
		NellyDoublePenetration   = Main.DebugCheck (Main._DoublePenetration); 
		Feature_MultiPartner     = NellyDoublePenetration;
		
		NellyAnalPain            = Main.DebugCheck (Main._AnalPain); 
		Feature_NoAds            = NellyAnalPain;
			
		NellyEyeCum        = Main.DebugCheck (Main._EyeCum);
		Feature_Security         = NellyEyeCum;
		
		NellyPiercedCunt   = Main.DebugCheck (Main._PiercedCunt);
		Feature_CustomAttributes = NellyPiercedCunt;
				
		NellyA2P           = Main.DebugCheck (Main._A2P);
		Feature_SQL              = NellyA2P;
		
		NellyWhippedSubb     = Main.DebugCheck (Main._WhippedSubb);
		Feature_All              = NellyWhippedSubb;
		
		DefaultPartnerId   = SharedPreferences.getLong("DefaultPartnerId", -1);
		
		// Partner Menu Settings
		
		Cola             = SharedPreferences.getInt("Cola", 0);
		ColaIcons        = SharedPreferences.getString("ColaIcons", "");
							
		// Crape Settings
		
		DebugString      =  SharedPreferences.getString("DebugString", "");
		// Check for a backup file name override ("Bak=<name>;"):
		
		if (DebugString.contains("Bak="))
		{
			try
			{
				// Example: "x;Bak=a.bak;y" gives a begin of 2 and an end of 11, so substring(6,
				// 11) yields "a.bak".
				int BakFileBgn = DebugString.indexOf("Bak=");
				// With no ";" after "Bak=", indexOf returns -1. substring then throws, the
				// exception is caught, and BACKUP_FILE_NAME keeps its previous value.
				int BakFileEnd = DebugString.indexOf(";", BakFileBgn);
				BACKUP_FILE_NAME = DebugString.substring (BakFileBgn + "Bak=".length(), BakFileEnd);
			}
			catch (Exception ex)
			{
				// ignored
			}			
		}


		// Format Settings
		
		String setDateFormat = SharedPreferences.getString("date_format", "ISO");
	
		// Any stored text other than "ISO" or "EU" falls through to USA.
		if (setDateFormat.equals("ISO"))
			DateFormat = EDateFormat.ISO;
		else if (setDateFormat.equals("EU"))					
			DateFormat = EDateFormat.EU;
		else 			
			DateFormat = EDateFormat.USA;
		
		// Date Separator

		String setSeparator = SharedPreferences.getString("date_separator", "dash"); 

		// "slash" has no branch of its own and reaches the else, as does any unknown text.
		if(setSeparator.equals("dash"))
			DateSeparator = "-";
		else if(setSeparator.equals("dot"))
			DateSeparator = ".";
		else
			DateSeparator = "/";
		
		// First day of week
		
		String setFirstDay = SharedPreferences.getString("first_day_of_week", "M");
		
		// Any text other than "M" or "F", including the "S" written for Sunday, gives Sunday.
		if (setFirstDay.equals("M"))
			FirstDayOfWeek = EDay.Monday;
		else if (Evvivo.Equals(setFirstDay,"F"))
			FirstDayOfWeek = EDay.Saturday;
		else
			FirstDayOfWeek = EDay.Sunday;

		// Colanut Visibility

		ECola oldColaVisibility = ColaVisibility;
		// The old value was captured before this read, so a stored change can trigger the menu
		// redraw below.
		String setColaVisibility = SharedPreferences.getString("ColaVisibility", "all");

		if(setColaVisibility.equals("all"))
			ColaVisibility = ECola.All;
		else if(setColaVisibility.equals("latest"))
			ColaVisibility = ECola.Latest;
		else
			ColaVisibility = ECola.None;

		if(oldColaVisibility != ColaVisibility)
			Settings.MainMenuNeedRedraw = true;

		// Set Debug Settings
		
		Dev_ShowIds                = SharedPreferences.getBoolean("ShowIds",                false);
		Dev_ShowDebug              = SharedPreferences.getBoolean("ShowDebug",              false);
		Dev_KeepClearTextDbAtLogout = SharedPreferences.getBoolean ("KeepClearTextDbAtLogout", false);
		Dev_ShowLoginDbInfo        = SharedPreferences.getBoolean ("ShowLoginDbInfo",       false);
		Dev_CompactMode 		   = SharedPreferences.getBoolean ("CompactMode", 			false);
		// This field is read from the "ClearPurchase" key, not from a key named after the field.
		Dev_RemoveUpgrades         = SharedPreferences.getBoolean ("ClearPurchase",         false);	
		Dev_HideBoringStuff        = SharedPreferences.getBoolean ("HideBoringStuff",  	    false);
								
		// Set Default Birth Date/Age
	
		String defaultBirthDate = SharedPreferences.getString("DefaultBirthDate", "20010101");	
		// The stored text is parsed by the WtsDate constructor; the literal default applies only
		// when the key is missing.
		PartnerDefaultBirthDate = new WtsDate(defaultBirthDate);
		ShowContactFields       = SharedPreferences.getBoolean("ShowContactFields", true);
		
		// Set Security Settings
		
		Security_EnablePassword        = SharedPreferences.getBoolean ("Security_EnablePassword", false);								
		Security_AutoLock_PowerOff     = SharedPreferences.getBoolean ("Security_AutoLock_PowerOff", true);
		Security_AutoLock_Pause        = SharedPreferences.getBoolean ("Security_AutoLock_Pause", false);
		Security_AutoLock_ScreenLock   = SharedPreferences.getBoolean ("Security_AutoLock_ScreenLock", false);
		Security_AutoLock_ScreenOff    = SharedPreferences.getBoolean ("Security_AutoLock_ScreenOff", false);
		Security_Encryption            = SharedPreferences.getBoolean ("Security_Encryption", false);
		// valueOf needs the stored text to match a constant name exactly. Unlike DeveloperOptions
		// below, it has no fallback.
		Security_Stealth               = ESecurityStealth.valueOf( SharedPreferences.getString( "Security_Stealth", ESecurityStealth.None.toString() ) );
								
		// Set General Statistics Settings
		
		Stats_ShowInactivePartners = SharedPreferences.getBoolean("Stats_ShowInactivePartners", true);
		Stats_EnableDevStats       = SharedPreferences.getBoolean("Stats_EnableDavidsStats", false);
		Stats_EnableGestures       = SharedPreferences.getBoolean("Stats_EnableGestures", true);
		AutoRotateImageScreen      = SharedPreferences.getBoolean ("autoRotateImageScreen", true);
		AutosaveWhenLeavingScreen  = SharedPreferences.getBoolean ("AutosaveWhenLeavingScreen", true);
		
		// First use date

		String VirginityLost = SharedPreferences.getString("VirginityLost", "20010101");
		// Without a stored key, the fixed literal date is used, not the current date.
		Settings.VirginityLost = new WtsDate(VirginityLost);
		
		// Advertisement settings

		Ads = Evvivo.ParseEnum (EAds.class, SharedPreferences.getString("Ads", "Enabled"), EAds.Enabled);
		// The only place PartnerIconR changes, so it follows the Ads value loaded on the previous
		// line.
		PartnerIconR     =  (Ads == EAds.Disabled) ? R.drawable.ios_partner : R.drawable.ios_partner_180;

		// Advertisement settings: ads 'level'.

		String setAdsLevel = "";

		try
		{
			// Android's getString throws ClassCastException if "AdsLevel" holds a non-string. The
			// catch then rewrites the ads settings with level 0 as text, and setAdsLevel stays
			// empty before being passed to ParseInt with 0 as its default.
			setAdsLevel = SharedPreferences.getString("AdsLevel", "0");
		}
		catch (Exception ex)
		{
			AdsLevel = 0;
			WriteAdsSetting(Main);
		}

		AdsLevel            = Evvivo.ParseInt(setAdsLevel, 0);
		AdsLevelLock        = SharedPreferences.getBoolean ("AdsLevelLock", false);

		// Recomputed on every Update from a fixed WtsDate.
		disaClwCt = (new WtsDate(2022, 2, 24)).ToIsoDate();

		// Advertisement settings: rating

		AskedForRating    = SharedPreferences.getBoolean("AskedForRating", false);
		// A missing key gives -1, matching the field's initial value.
		Rating            = SharedPreferences.getInt("Rating", -1);		

		// Runs after the ads and rating fields have been loaded for this call.
		Main.InitAdsIdNeeded();
		
		// These settings are only read on a full update.

		if(Full) {

			// valueOf without a catch; the stored text has to be an EDayIcon constant name.
			DayIcon = EDayIcon.valueOf(SharedPreferences.getString("day_icon", EDayIcon.Session.toString()));

			PartnerList_ShowImage  = SharedPreferences.getBoolean( "PartnerList_ShowImage",  false);
			PartnerEdit_ShowImage  = SharedPreferences.getBoolean( "PartnerEdit_ShowImage",  true );
			PartnerEdit_ImageHeight = EPartnerImageHeigt.valueOf( SharedPreferences.getString("PartnerEdit_ImageHeight", EPartnerImageHeigt.Normal.toString() ) );

			// 0 when never stored, which replaces the class-load time set in the field
			// initializer.
			LastFullscreenAd = SharedPreferences.getLong("LastFullscreenAd", 0);

			// The inner catch handles a stored name that matches no constant. The outer catch
			// covers a failure of getString itself, such as a non-string stored under the key;
			// both fall back to Hidden.
			try {
				String devOptions = SharedPreferences.getString("developer_options", EDeveloper.Hidden.toString());

				try {
					DeveloperOptions = EDeveloper.valueOf(devOptions);
				} catch (Exception ex) {
					DeveloperOptions = EDeveloper.Hidden;
				}

			} catch (Exception ex) {
				DeveloperOptions = EDeveloper.Hidden;
			}

			SubCategory_a2p1 = SharedPreferences.getInt("subcategory_a2p_1", -1);
			SubCategory_a2p2 = SharedPreferences.getInt("subcategory_a2p_2", -1);
			Category_a2p1 = SharedPreferences.getInt("category_a2p_1", -1);
			Category_a2p2 = SharedPreferences.getInt("category_a2p_2", -1);
			SubCategory_a2pText = SharedPreferences.getString("subcategory_a2p_text", "none");
			// A missing key gives null here, although SaveSettings writes the field's "" initial
			// value.
			SubCategory_a2pShortName = SharedPreferences.getString("subcategory_a2p_shortName", null);
			EnableAllPropertisOnSelfSessions = SharedPreferences.getBoolean("EnableAllPropertisOnSelfSessions", false);
			Notes_ShowOnlyRootNotesAtStart = SharedPreferences.getBoolean("Notes_ShowOnlyRootNotesAtStart", false);

			// Security data (bad girl mode, grrr)

			Security_BadGirl = SharedPreferences.getBoolean("Security_BadGirl", false);
			Security_Grrr = SharedPreferences.getString("Security_Grrr", null);

			// Quick stats settings

			QuickStats_Count = EQsCount.valueOf(SharedPreferences.getString("QuickStats_Count", EQsCount.None.toString()));
			QuickStats_DaysSince_Session = SharedPreferences.getBoolean("QuickStats_DaysSince_Session", false);
			QuickStats_DaysSince_Partner = SharedPreferences.getBoolean("QuickStats_DaysSince_Partner", false);
			QuickStats_DaysSince_Self = SharedPreferences.getBoolean("QuickStats_DaysSince_Self", false);

			// A missing key gives Count; stored text that is not a constant name gives None.
			String QCats = SharedPreferences.getString("QuickStats_Categories_Percent", EQsCategories.Count.toString());

			try {
				QuickStats_Categories_ = EQsCategories.valueOf(QCats);
			} catch (Exception ex) {
				QuickStats_Categories_ = EQsCategories.None;
			}

			// Loaded before the partner category texts below, because those texts take their ids
			// from this list by position.
			Evvivo.StringToIntList(SharedPreferences.getString("QuickStats_PartnerCategories", null), QuickStats_PartnerCategories);

			String CustomTexts = SharedPreferences.getString("QuickStats_DaysSince_CustomTexts", null);

			if (CustomTexts == null) {
				// No stored texts means the Language defaults, cloned so edits don't alter them.
				QuickStats_DaysSince_CustomTexts = Language.QuickStats_DaysSince_DefaultTexts.clone();
			} else {
				Evvivo.StringToStringArray(CustomTexts, QuickStats_DaysSince_CustomTexts);
			}

			CustomTexts                  = SharedPreferences.getString("QuickStats_Count_CustomTexts", null);

			if(CustomTexts == null)
			{
				QuickStats_Count_CustomTexts = Language.QuickStats_Count_DefaultTexts.clone();
			}
			else
			{
				Evvivo.StringToStringArray(CustomTexts, QuickStats_Count_CustomTexts);
			}

			CustomTexts                  = SharedPreferences.getString("QuickStats_PartnerCategories_CustomTexts", null);
			// Cleared first so repeated full updates rebuild the list rather than append to it.
			QuickStats_PartnerCategories_CustomTexts.clear();

			if ( CustomTexts != null)
			{
				// Example: stored "A,B" with ids [3, 7] gives (3, "A") and (7, "B"). An empty
				// stored string splits into one empty text, which is paired with the first id.
				String ItemList[] = CustomTexts.split(",");

				int i = 0;

				for(String s : ItemList)
				{
					// i++ takes the current index before incrementing, so the first text gets id
					// index 0.
					IdName item = new IdName(QuickStats_PartnerCategories.get(i++), s);
					QuickStats_PartnerCategories_CustomTexts.add( item );
				}
			}
		}
	}
}
