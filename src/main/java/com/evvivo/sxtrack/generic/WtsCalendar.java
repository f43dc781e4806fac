/*
 * Draws a month calendar as a custom view and turns touches on it into navigation, day selection
 * and session or diary actions. Initialize builds paints, dot bitmaps and stats tables, then loads
 * the active month through UpdateDate. onSizeChanged derives all geometry from a seventh of the
 * width, and the first onDraw places the buttons. Below the six-row grid, onDraw shows either
 * month statistics or the selected day's entries, each drawn offscreen and copied through a scroll
 * window. onTouchEvent maps each touch to a numeric code that HandleAction or HandleAction_Diary
 * dispatches, and all steps share activeDate, currentSessions and days.
 */
package com.evvivo.sxtrack.generic;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.evvivo.sxtrack.Language;
import com.evvivo.sxtrack.Nelly;
import com.evvivo.sxtrack.R;
import com.evvivo.sxtrack.Settings;
import com.evvivo.sxtrack.Stats;
import com.evvivo.sxtrack.activity.CalendarActivity;
import com.evvivo.sxtrack.activity.EditActivity;
import com.evvivo.sxtrack.dialogs.DateDialog;
import com.evvivo.sxtrack.dialogs.DateDialog_OkClicked;
import com.evvivo.sxtrack.dialogs.ViewDialog2;
import com.evvivo.sxtrack.dialogs.ViewDialogDiary;
import com.evvivo.sxtrack.dialogs.WtsAlert;
import com.evvivo.sxtrack.domain.Category;
import com.evvivo.sxtrack.domain.Day;
import com.evvivo.sxtrack.domain.DiaryM;
import com.evvivo.sxtrack.domain.DiarySM;
import com.evvivo.sxtrack.domain.DomainObject;
import com.evvivo.sxtrack.domain.IdName;
import com.evvivo.sxtrack.domain.Partner;
import com.evvivo.sxtrack.domain.PartnerStats;
import com.evvivo.sxtrack.domain.SessionCache;
import com.evvivo.sxtrack.domain.SexSessionM;
import com.evvivo.sxtrack.domain.SexSessionSM;
import com.evvivo.sxtrack.domain.TwoIds;
import com.evvivo.sxtrack.domain.Xy;
import com.evvivo.sxtrack.domain.enums.EDayIcon;
import com.evvivo.sxtrack.generic.enums.EAlignment;
import com.evvivo.sxtrack.generic.enums.EDay;
import com.evvivo.sxtrack.generic.enums.ELongestCell;
import com.evvivo.sxtrack.gui.DiaryRenderer;
import com.evvivo.sxtrack.gui.GuiCollection;
import com.evvivo.sxtrack.gui.IGuiObject;
import com.evvivo.sxtrack.gui.SexSessionRenderer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Holds its own touch state across events (clicked, down, fingerIsDown and the scroll offsets), so
 * a gesture is only understood across the DOWN, MOVE and UP calls together.
 */
public class WtsCalendar extends View {

	public Paint paintBorder, paintCurrentDay, paintGrid, paintNormalText, paintNormalText2, 
	paintSmallText, paintDebug1,paintDebug2, paintBackground, paintDayText, weekdayHeaderText,
	paintAnd,paintDayIcon, paintDayIconBlackText, paintDayIconSmBlackText,
	paintDayIconSm, paintTableHeaderText, paintRed, paintRedText, paintSelectedDay, paintSelectedSession, paintButton,
	paintDayWithDiaryText, paintDiaryText;
	
	/**
	 * paintGrayOut is a translucent black fill laid over the whole view while a dialog is open,
	 * and paintInvisibleDay fills grid slots that belong to no day of the month.
	 */
	private Paint paintGrayOut, paintInvisibleDay;

	
	private WtsButton btnStatistics, btnPageNext, btnPagePrev;
	
	/**
	 * W7 is one grid cell's side (a seventh of the width), and W14 and W28 are a half and a
	 * quarter of it; most layout values in onSizeChanged and onDraw are multiples of these.
	 */
	public int width, height, width2, height2, WeekdayHeight, weekdayTextHeight, dialogmargins, W7, W14, W28;
	private int paintNormalText2_textHeight;
	/**
	 * y_scroll_current is the committed offset of the month stats window and y_scroll the live
	 * offset of the current drag; the fields ending in 2 do the same for the day entry list.
	 */
	private float y_scroll, y_scroll_max, y_scroll_max2, y_scroll_current,y_scroll_current2,y_scroll2;
	private int scrollerHight = 300;
	int lastDay = 0;
	/**
	 * clicked is the code under the finger for the current event, down the code under it at
	 * ACTION_DOWN, and clickedSession the session or diary code (id + 200) from the last hit test
	 * in the day list.
	 */
	private int clicked, down, clickedSession;
	public CalendarActivity activity;
	/**
	 * The dot margins are fractions of the red dot's width in sixtieths, set in Initialize; dot_ws
	 * is the small dot's side, set while the dot bitmaps are filled.
	 */
	private int dot_w, dot_h, dot_ws, dot_w2, dot_ws2, dot_margin22, dot_margin18, dot_margin16, dot_margin14, dot_margin8, dot_margin4, m50, m30, arrow_h, arrow_w;

	public Nelly application;
	Stats.MonthOverview monthOverview;
	private WtsDate currentDate;
	private WtsDate activeDate;

	private ViewDialog2 dialog2;
	private ViewDialogDiary dialogDiary;
	private SessionCache currentSessions;
	/**
	 * Keyed by partner or category id: parterDotHt and categoryDotHt hold full-size dots, the Sm
	 * maps hold 60% copies, and overlayDotHt holds overlay bitmaps used when day icons show
	 * sessions.
	 */
	private HashMap<Long, Bitmap> parterDotHt, parterDotHtSm, categoryDotHt, categoryDotHtSm, overlayDotHt;
	private HashMap<Integer, Boolean> ht = new HashMap<Integer, Boolean>();
	private WtsPaintString wpsHeader;
	private WtsRect rectPrevMonth = new WtsRect(), rectNextMonth = new WtsRect(), rectMenu = new WtsRect(),
			rectDays = new WtsRect(), rectSessions = new WtsRect();
	private Bitmap bufferBitmap, buffer2Bitmap, bmpScollCache;
	private Canvas bufferCanvas, buffer2Canvas;
	private float uiScale = 1.0f;
	/**
	 * Stays -1 until the first onDraw, which sets it to the top of the area under the grid and
	 * then calls InitializeStep2 once.
	 */
	private int dayOverviewTop = -1;
	private int statsTop = -1;

	private int calenderHeight = -1;
	

	private DateDialog dateDialog;
	private WtsTable tblStats, tblStatsPartner, tblStatsCategories;
	private WtsCalendar _this;
	Bitmap arrowLeft, arrowRight, dotRed, menuIcon;

	public Bitmap dotVaginal,dotAnal,dotOral,dotSM, dotNoOrgasm, catWatersports, a2p;
	/**
	 * While 1, onTouchEvent swallows every touch and onDraw dims the view; the ViewDialog2 close
	 * callback sets it back to 0.
	 */
	private int dialogVisible = 0;
	/**
	 * A session id to mark as selected when the day list is rebuilt; -1 means none. Update sets it
	 * from the last hit and clears it again afterwards.
	 */
	private int sessionToSelect = -1;
	private int diaryToSelect = -1;
	
	private float x_down;
	private float y_down;
	private String headerStr;
	private boolean fingerIsDown, fingerIsDownSwipe = false;

	private String activeDateStr;
	private String debug = "", debug2 = "", debug3 = "";
	private Context context;

	/**
	 * Slots 1 to 42 map onto the six-by-seven grid in reading order; slot 0 is never filled, and
	 * Initialize also creates slot 43.
	 */
	private Day[] days = new Day[44];
	private int num_days = -1;
	private int first_weekday_of_month = -1;
	private boolean sizeInitialized = false;
	
	/**
	 * Touch codes: 0 to 8 are the named areas below, 99 is the statistics button, 100 to 199 are
	 * grid days (100 for an empty slot, 100 + day number otherwise), and 200 and up are a session
	 * or diary id plus 200.
	 */
	private int BUTTON_NONE = 0;
	private int BUTTON_MONTH_PREV = 1;
	private int BUTTON_MONTH_NEXT = 2;
	private int BUTTON_MENU = 3;
	private int BUTTON_TXT_HEADER = 4;
	private int BUTTON_PAGE_PREV = 5;
	private int BUTTON_PAGE_NEXT = 6;
	private int QUICKSTATS = 7;
	private int BUTTON_SESSION = 8;
	/**
	 * -1 while the day list is being scrolled, which blocks hit tests; after the finger lifts it
	 * becomes 2, and each following touch event in the session area counts it down before hit
	 * testing resumes at 0.
	 */
	private int mustReleaseFingerBeforeSessionHit = 0;
	
	private GuiCollection currentDayOverview;

	/**
	 * daySessionPage is 1-based, and daySessionPageLast is the page count; both are used only by
	 * the older paged day list.
	 */
	private int daySessionPage = 0;

	private int daySessionPageLast = 0;

	SexSessionRenderer lastSessionHit = null;

	DiaryRenderer lastDiaryHit = null;
	
	public boolean showMonthOverview = false;
	
	/**
	 * Outside None, onDraw shows only sessions or only diaries, hides the statistics button and
	 * prints a prompt, and a tap on an entry reports its id to the activity instead of opening it.
	 */
	public enum ESpecialAction{ None, SelectSession, SelectDiary }
	
	/** A special Mode (the calendar is not called as decoration, but needs to return something to one of its observers */
	public ESpecialAction SpecialAction = ESpecialAction.None;
	
	/**
	 * Both constructors run Initialize, which casts the context to WtsActivity, so the view can
	 * only be created inside such an activity.
	 */
	public WtsCalendar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		Initialize();
	}
	
	public WtsCalendar(Context context) {
		super(context);
		this.context = context;
		Initialize();
	}

	public void Initialize() {
		_this = this;
		Context context = this.getContext();
		
		// The application object supplies the model, the statistics and the month's sessions used
		// everywhere below.
		application = ((WtsActivity)context).WtsApplication();

		this.paintSmallText = new Paint(Paint.ANTI_ALIAS_FLAG);
		paintSmallText.setColor(Color.BLACK);
		paintSmallText.setTextSize(25);
		
		this.paintDiaryText = new Paint(Paint.ANTI_ALIAS_FLAG);
		paintDiaryText.setColor(Color.BLACK);
		
		this.paintNormalText = new Paint(Paint.ANTI_ALIAS_FLAG);
		paintNormalText.setColor(Color.BLACK);
		paintNormalText.setTextSize(35);

		paintTableHeaderText = new Paint(Paint.ANTI_ALIAS_FLAG);		
		paintTableHeaderText.setColor(Color.BLACK);
		paintTableHeaderText.setARGB(255, 41, 66, 255);
		paintTableHeaderText.setTextSize(30);
		
		this.paintNormalText2 = new Paint(Paint.ANTI_ALIAS_FLAG);
		paintNormalText2.setColor(Color.BLACK);
		paintNormalText2.setTextSize(40);

		this.paintDayText = new Paint(Paint.ANTI_ALIAS_FLAG);
		paintDayText.setColor(Color.BLACK);
		
		this.paintDayWithDiaryText = new Paint(Paint.ANTI_ALIAS_FLAG);
		paintDayWithDiaryText.setColor(Color.rgb(41, 66, 255));
		paintDayWithDiaryText.setFakeBoldText(true);
		
		this.paintRedText = new Paint(Paint.ANTI_ALIAS_FLAG);
		paintRedText.setColor(Color.RED);

		this.wpsHeader = new WtsPaintString(Color.WHITE);
		
		this.weekdayHeaderText = new Paint(Paint.ANTI_ALIAS_FLAG);
		weekdayHeaderText.setColor(Color.WHITE);
		
		paintBorder = new Paint();
		paintBorder.setARGB(255, 255, 0, 0);
		paintBorder.setStrokeWidth(5);
		paintBorder.setStyle(Style.STROKE);
		
		paintCurrentDay = new Paint();
		paintCurrentDay.setARGB(255, 217, 135, 255);
		paintCurrentDay.setStrokeWidth(5);
		paintCurrentDay.setStyle(Style.STROKE);
		
		paintSelectedDay = new Paint();
		paintSelectedDay.setARGB(255, 0, 0, 255);
		paintSelectedDay.setStrokeWidth(7);
		paintSelectedDay.setStyle(Style.STROKE);

		paintDebug1 = new Paint();
		paintDebug1.setARGB(255, 0, 255, 0);
		paintDebug1.setStrokeWidth(5);
		paintDebug1.setStyle(Style.STROKE);
		
		paintDebug2 = new Paint();
		paintDebug2.setARGB(255, 0, 0, 255);
		paintDebug2.setStrokeWidth(5);
		paintDebug2.setStyle(Style.STROKE);

		paintGrid = new Paint();
		paintGrid.setARGB(255, 100, 100, 100);
		paintGrid.setStyle(Style.STROKE);

		paintButton = new Paint();
		paintButton.setARGB(255, 100, 100, 100);
		paintButton.setStyle(Style.FILL);

		paintRed = new Paint();
		paintRed.setARGB(255, 255, 100, 100);
		paintRed.setStyle(Style.FILL);
		
		paintSelectedSession = new Paint();
		paintSelectedSession.setARGB(255, 150, 159, 255);
		paintSelectedSession.setStyle(Style.FILL);
		
		paintBackground = new Paint();
		paintBackground.setColor(Color.BLACK);
		paintBackground.setStyle(Style.FILL);
		
		paintGrayOut = new Paint();
		paintGrayOut.setARGB(120, 0, 0, 00);

		paintInvisibleDay = new Paint();
		paintInvisibleDay.setARGB(255, 204, 204, 204);
		paintInvisibleDay.setStyle(Style.FILL);
		

		

		
		currentDate = new WtsDate(true);
		activeDate = new WtsDate(true);

		// Day objects are created once and reused; UpdateDate only rewrites their Visible, Id,
		// Sessions and Diaries fields when the month changes.
		for (int i = 1; i < 44; i++)
			days[i] = new Day(i);
		
		Resources res = getResources();
		
		// The partner dots are always built because both day icon modes and the partner-as-myself
		// case read them.
		int numCats = application.model.PartnerIconMap.getValues().size();
		parterDotHt = new HashMap<Long, Bitmap>(numCats);
		parterDotHtSm = new HashMap<Long, Bitmap>(numCats);
		fillDotBitmaps(res, parterDotHt, parterDotHtSm, application.model.PartnerIconMap);
		
		dotRed = BitmapFactory.decodeResource(getResources(), R.drawable.dot_red);
		// Only one set is built: overlays when day icons show sessions, category dots otherwise.
		// onDraw picks the matching renderer with the same test, so the other maps stay null.
		if (Settings.DayIcon == EDayIcon.Session) {
			numCats = application.model.CategoryOverlayMap.getValues().size();
			overlayDotHt = new HashMap<Long, Bitmap>(numCats);
			fillOverlayBitmaps(res, overlayDotHt, application.model.CategoryOverlayMap);
		}
		else {
			numCats = application.model.CategoryIconMap.getValues().size();
			categoryDotHt = new HashMap<Long, Bitmap>(numCats);
			categoryDotHtSm = new HashMap<Long, Bitmap>(numCats);
			fillDotBitmaps(res, categoryDotHt, categoryDotHtSm, application.model.CategoryIconMap);
		}
		
		dotVaginal = BitmapFactory.decodeResource(getResources(), R.drawable.vaginal40);
		dotAnal = BitmapFactory.decodeResource(getResources(), R.drawable.anal40);
		dotOral = BitmapFactory.decodeResource(getResources(), R.drawable.oral_nelly);
		dotSM = BitmapFactory.decodeResource(getResources(), R.drawable.sm40);
		dotNoOrgasm = BitmapFactory.decodeResource(getResources(), R.drawable.no_penetration);
		catWatersports = BitmapFactory.decodeResource(getResources(), R.drawable.cat_weatersports);
		a2p = BitmapFactory.decodeResource(getResources(), R.drawable.a2p);
		
		// The red dot's size sets the scale for all dot offsets; for a 60-pixel dot the margins
		// come out equal to their names, e.g. dot_margin22 is 22 and m50 is 50.
		dot_w = dotRed.getWidth();
		dot_h = dotRed.getHeight();
		
		dot_margin22 = (int)(dot_w * 22d / 60d);
		dot_margin14 = (int)(dot_w * 14d / 60d);
		dot_margin8 = (int)(dot_w * 8d / 60d);
		dot_margin4 = (int)(dot_w * 4d / 60d);
		
		dot_margin16 = (int)(dot_w * 16d / 60d);
		dot_margin18 = (int)(dot_w * 18d / 60d);
		m30 = (int)(dot_w * 30d / 60d);
		m50 = (int)(dot_w * 50d / 60d);
		
		arrowRight = BitmapFactory.decodeResource(getResources(), R.drawable.chevron_right_80);
		arrowLeft = BitmapFactory.decodeResource(getResources(), R.drawable.chevron_left_80);
		menuIcon = BitmapFactory.decodeResource(getResources(), R.drawable.home_48);
		
		arrow_h = arrowRight.getHeight();
		arrow_w = arrowRight.getWidth();
		
		tblStats = new WtsTable();
		tblStats.BorderInner = new Paint();
		tblStats.BorderInner.setARGB(255, 255, 0, 0);
		tblStats.BorderInner.setStrokeWidth(5);
		tblStats.BorderInner.setStyle(Style.STROKE);
		
		tblStats.BodyText = paintNormalText;
		tblStats.ShowHeader = false;
		tblStats.DefaultColumnMargin = 20;
		tblStats.Columns.add(new WtsTable_Column("desc", EAlignment.Left, ELongestCell.FirstRow));
		tblStats.Columns.add(new WtsTable_Column("count", EAlignment.Right, ELongestCell.FirstRow));
		tblStats.Columns.add(new WtsTable_Column("percent", EAlignment.Right, ELongestCell.FirstRow));
		tblStats.Columns.add(new WtsTable_Column("week", EAlignment.Right, ELongestCell.FirstRow));
		
		// The count column label is the longest of the custom texts that the chosen count mode can
		// show, and the first row pairs it with wide sample values, since every column here takes
		// its width from the first row.
		String str;
		if (Settings.QuickStats_Count == Settings.EQsCount.PartnerExclNoOrgVsSelf)
			str = Evvivo.GetLongestString(Settings.QuickStats_Count_CustomTexts[2], Settings.QuickStats_Count_CustomTexts[3]);
		else if (Settings.QuickStats_Count == Settings.EQsCount.PartnerVsSelf)
			str = Evvivo.GetLongestString(Settings.QuickStats_Count_CustomTexts[1], Settings.QuickStats_Count_CustomTexts[3]);
		else
			str = Settings.QuickStats_Count_CustomTexts[0];
		
		
		tblStats.Rows.add(new String[]{str, "88", "100.0%", "9.00/Woche"});
		// Two empty rows reserve the table's remaining lines.
		tblStats.Rows.add(new String[]{"", "", "", ""});
		tblStats.Rows.add(new String[]{"", "", "", ""});

		tblStatsPartner = new WtsTable();
		tblStatsPartner.BodyText = paintNormalText;
		tblStatsPartner.HeaderText = paintTableHeaderText;
		tblStatsPartner.ShowHeader = true;
		tblStatsPartner.DefaultColumnMargin = 30;
		tblStatsPartner.RowPadding = 1.1f;
		tblStatsPartner.Columns.add(new WtsTable_Column(context.getString(R.string.partner), EAlignment.Left, ELongestCell.Auto));
		tblStatsPartner.Columns.add(new WtsTable_Column("#", EAlignment.Right, ELongestCell.Header));

		// One column per partner category chosen for quick stats, headed by that category's custom
		// text looked up by id.
		for (int i = 0, len = Settings.QuickStats_PartnerCategories.size(); i < len; i++) {
			int catId = Settings.QuickStats_PartnerCategories.get(i);
			IdName idName = Settings.QuickStats_PartnerCategories_CustomTexts.GetById(catId);
			tblStatsPartner.Columns.add(new WtsTable_Column(idName.Name, EAlignment.Right, ELongestCell.Header));
		}

		tblStatsCategories = new WtsTable();
		tblStatsCategories.BodyText = paintNormalText;
		tblStatsCategories.HeaderText = paintTableHeaderText;
		tblStatsCategories.ShowHeader = true;
		tblStatsCategories.DefaultColumnMargin = 30;
		tblStatsCategories.RowPadding = 1.1f;
		tblStatsCategories.Columns.add(new WtsTable_Column(context.getString(R.string.category), EAlignment.Left, ELongestCell.Auto));
		tblStatsCategories.Columns.add(new WtsTable_Column("#", EAlignment.Right, ELongestCell.Header));
		// A third, unnamed column is added only when the categories mode is not plain counting.
		if (Settings.QuickStats_Categories_ != Settings.EQsCategories.Count)
			tblStatsCategories.Columns.add(new WtsTable_Column("", EAlignment.Right, ELongestCell.Auto));

		
		// The month must be loaded before ShowStatistics, and the calendar opens in month overview
		// mode.
		UpdateDate();

		ShowStatistics();
		
		paintAnd = new Paint();
		paintAnd.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));

		paintDayIcon = new Paint();
		paintDayIcon.setColor(Color.WHITE);
		// dot_w2 and dot_ws2 are half the dot sizes, used to centre the partner letter; dot_ws is
		// only known here because fillDotBitmaps has already run.
		dot_w2 = dot_w / 2;
		paintDayIcon.setTextSize((float)(dot_w * 0.6));
		paintDayIcon.setAntiAlias(true);
		paintDayIcon.setStyle(Paint.Style.FILL);
		paintDayIcon.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));

		// Copies of the icon paints with black text, used for letters on the white "no category"
		// icon.
		paintDayIconBlackText = new Paint(paintDayIcon);
		paintDayIconBlackText.setColor(Color.BLACK);
		
		paintDayIconSm = new Paint();
		paintDayIconSm.setColor(Color.WHITE);
		dot_ws2 = dot_ws / 2;
		paintDayIconSm.setTextSize((float)(dot_ws * 0.6));
		paintDayIconSm.setAntiAlias(true);
		paintDayIconSm.setStyle(Paint.Style.FILL);
		paintDayIconSm.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
		
		paintDayIconSmBlackText = new Paint(paintDayIconSm);
		paintDayIconSmBlackText.setColor(Color.BLACK);
	}

	/**
	 * Decodes each distinct icon only once: keys that map to the same icon id share one bitmap and
	 * one scaled copy. dot_ws takes 60% of each newly decoded icon's width, so it ends up sized
	 * from the last icon decoded, and stays 0 if the map is empty.
	 */
	private void fillDotBitmaps(Resources res, HashMap<Long, Bitmap> htBig, 
			HashMap<Long, Bitmap> htSm, WtsDoubleMultiMap<Long, Integer> map) {
		
		HashMap<Integer, Bitmap> tmpHt = new HashMap<Integer, Bitmap>();
		HashMap<Integer, Bitmap> tmpHtSm = new HashMap<Integer, Bitmap>();
		Bitmap bmp, bmpSm;
		
		for (Long key : map.getKeys())
		{
			int id = map.get(key);
			int resId = application.model.IconMap.get(id);
			
			if (tmpHt.containsKey(id)) {
				bmp = tmpHt.get(id);
				bmpSm = tmpHtSm.get(id);
			}
			else {
				bmp = BitmapFactory.decodeResource(res, resId);
				tmpHt.put(id, bmp);
				dot_ws = (int)(bmp.getWidth() * 0.6);
				bmpSm = Bitmap.createScaledBitmap(bmp, dot_ws, dot_ws, false);
				tmpHtSm.put(id, bmpSm);
			}

			htBig.put(key, bmp);
			htSm.put(key, bmpSm);
		}
	}

	/**
	 * Unlike fillDotBitmaps, this decodes one bitmap per key with no sharing and makes no small
	 * copies.
	 */
	private void fillOverlayBitmaps(Resources res, HashMap<Long, Bitmap> htBig,
			WtsDoubleMultiMap<Long, Integer> map) {
		HashMap<Integer, Bitmap> tmpHt = new HashMap<Integer, Bitmap>();
		Bitmap bmp;

		for (Long key : map.getKeys())
		{
			int id = map.get(key);
			id = application.model.OverlayMap.get(id);

			bmp = BitmapFactory.decodeResource(res, id);
			htBig.put(key, bmp);
		}
	}

	/**
	 * Runs from the first onDraw, since it needs calenderHeight, which is known only after the
	 * grid is laid out, and the scale that onSizeChanged stores in application.Mx. The statistics
	 * button sits right-aligned just under the grid, and the page buttons sit in the bottom right
	 * corner, previous to the left of next.
	 */
	private void InitializeStep2() {
		float s = application.Mx;
		btnStatistics = new WtsButton(this, R.drawable.statistics2);
		btnStatistics.SetPosition(width - btnStatistics.GetWidth() - s * 8, calenderHeight + s*5);

		btnPageNext = new WtsButton(this, R.drawable.page_next);
		btnPageNext.SetPosition(width - btnPageNext.width - s * 10, height - btnPageNext.height - s * 10);

		btnPagePrev = new WtsButton(this, R.drawable.page_prev);
		btnPagePrev.SetPosition(width - btnPageNext.width * 2 - s * 30, height - btnPageNext.height - s * 10);
	}
	
	@SuppressWarnings("unused")
	private Paint CreatePaint(int alpha, int r, int g, int b) {
		Paint p = new Paint();
		p.setARGB(alpha, r, g, b);
		return p;
	}
	
	private Paint CreatePaintAlpha(int alpha) {
		Paint p = new Paint();
		p.setARGB(alpha, 0, 0, 0);
		return p;
	}

	/**
	 * Reloads everything that depends on the active month and resets the month stats scroll to the
	 * top.
	 */
	private void UpdateDate() {
		y_scroll_current = 0;
		y_scroll = 0;
		activeDateStr = activeDate.ToDate();
		
		headerStr = activeDate.GetMonthName() + " " + activeDate.Year;
		wpsHeader.SetText(headerStr);
		
		
		// LastDayOfMonth is the day count and FirstWeekdayOfMonth is the 1-based grid slot that
		// holds day 1.
		WtsDate.DateInfo dateInfo = activeDate.GetDateInfo();
		num_days = dateInfo.LastDayOfMonth;
		first_weekday_of_month = dateInfo.FirstWeekdayOfMonth;


		if (application != null)
		{
			try {
				currentSessions = application.GetSessionsForMonth(activeDate);
			} catch(SQLiteException e) {
				currentSessions = new SessionCache();
				String msg ="Error W14. Please send a screenshot to Acme Apps of this screen!\n";
				msg+= e.getMessage();
				WtsAlert.Show(msg, context);
			}

			// Create the partner stats, if they will be shown!
			if (Settings.QuickStats_PartnerCategories.size() > 0) {
				currentSessions.CreatePartnerStats(application.model, context);
				int count = currentSessions.partnerStats.size();
				tblStatsPartner.Rows.clear();

				for (int i = 0; i < count; i++) {
					PartnerStats ps = currentSessions.partnerStats.get(i);
					tblStatsPartner.Rows.add(ps.GetValues());
				}

				// Before the view has a size the table cannot be laid out; onSizeChanged lays it
				// out later.
				if (width > 0)
					tblStatsPartner.Intitialize_2(width);
			}
		}
		
		Day day;
		int dayNum = 1;
		
		for (int i = 1; i < 43; i++) {
			day = days[i];
			
			// Slot i is shown only if FirstWeekday ≤ i ≤ LastDay + FirstWeekday − 1. With day 1 in
			// slot 3 and 30 days, slots 3 to 32 get ids 1 to 30 and all others get id -1.
			if (i < dateInfo.FirstWeekdayOfMonth ||
				i > dateInfo.LastDayOfMonth + dateInfo.FirstWeekdayOfMonth - 1) {
				
				day.Visible = false;
				day.Id = -1;
				continue;
			}
			
			day.Visible = true;
			day.Id = dayNum;
			dayNum++;
			
			
			if (currentSessions != null)
			{
				// Sessions and diaries are stored per day number; a day without entries gets
				// whatever the cache returns, which onDraw treats as absent when null.
				day.Sessions = currentSessions.get(day.Id);
				if (Settings.EnableDiary)
					day.Diaries = currentSessions.getDiaries(day.Id);
			}
		}
	}

	/**
	 * Sizes derive from the width. For w = 1080: W7 = 154, WeekdayHeight = 80, weekdayTextHeight =
	 * 46 and the days area runs from y 234 to 1158.
	 */
	@Override
	protected void onSizeChanged(int w,int h,int oldw,int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		width = w;
		height = h;
		width2 = w / 2;
		height2 = h / 2;
		
		W7 = w / 7;
		W14 = w / 14;
		W28 = w / 28;

		WeekdayHeight = (int)(W7 * 0.52);
		dialogmargins = (int)(w * 0.07);
		bufferBitmap = null;
		// The three offscreen bitmaps match the view size and are recreated on every size change,
		// together with the canvases drawing into them.
		bufferBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

		buffer2Bitmap = null;
		buffer2Bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		
		bmpScollCache = null;
		bmpScollCache = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

		bufferCanvas = null;
		bufferCanvas = new Canvas(bufferBitmap);

		buffer2Canvas = null;
		buffer2Canvas = new Canvas(buffer2Bitmap);

		weekdayHeaderText.setTextSize((int)(W7 * 0.6) * 0.5f);
		wpsHeader.SetTextHeight(W7 * 0.5f);

		// The month arrows are the two rightmost cells of the top row; the menu area takes the
		// first cell and a half on the left.
		rectPrevMonth.SetValues(width - W7 * 2 - 0, 0, width - W7 - 0, W7);
		
		rectNextMonth.SetValues(width - W7, 0, width, W7);
		
		rectDays.SetValues(0, W7 + WeekdayHeight, width, WeekdayHeight + W7 + W7*6);
		
		// The session area is everything below the grid to the bottom of the view.
		rectSessions.SetValues(0, rectDays.Bottom, width, height);
		
		rectMenu.SetValues(0, 0, W14 + W28, W7);
		
		weekdayTextHeight = (int)(W7 * 0.3f);
		
		paintDayText.setTextSize(weekdayTextHeight);
		paintDayWithDiaryText.setTextSize(weekdayTextHeight);
		paintNormalText.setTextSize(weekdayTextHeight);
		paintNormalText2_textHeight = (int) (weekdayTextHeight * 1.2f);
		paintNormalText2.setTextSize(weekdayTextHeight * 1.2f);
		paintRedText.setTextSize(weekdayTextHeight * 1.2f);
		paintSmallText.setTextSize(weekdayTextHeight * 0.7f);
		paintDiaryText.setTextSize(weekdayTextHeight * 0.9f);
		
		paintTableHeaderText.setTextSize(weekdayTextHeight * 0.9f);
		
		// Text 30 pixels high counts as scale 1, so a 46-pixel weekday text gives about 1.53; the
		// value is shared through the application with InitializeStep2 and the renderers.
		application.Mx = (float)weekdayTextHeight / 30f;
		uiScale = application.Mx;
		
		// Tables must be laid out again after the paints change size, since their column widths
		// come from measured text.
		tblStats.Intitialize_1(uiScale);
		tblStats.Intitialize_2(width);
		
		tblStatsPartner.Intitialize_1(uiScale);
		tblStatsPartner.Intitialize_2(width);
		
		tblStatsCategories.Intitialize_1(uiScale);
		tblStatsCategories.Intitialize_2(width);
	}
	
	private int calHeight;

	@Override
	protected void onDraw(Canvas canvas) {
		
		try {
		// Everything is redrawn from scratch each frame; the whole body is wrapped so an exception
		// only prints a stack trace.
		canvas.drawColor(Color.argb(255, 224, 224, 224));
		if (Settings.Dev_ShowDebug)
			canvas.drawRect(0,0,width,height, paintBorder);
		
		
		rectPrevMonth.Draw(canvas, paintBackground);
		rectNextMonth.Draw(canvas, paintBackground);
		canvas.drawBitmap(arrowLeft, rectPrevMonth.Left + 14,  rectPrevMonth.Top + 16, null);
		canvas.drawBitmap(arrowRight, rectNextMonth.Left + 14,  rectNextMonth.Top + 16, null);
		// Fills the header band left of the arrow cells, where the menu icon and the month title
		// go.
		canvas.drawRect(0, 0, width - W7 * 2 - 0, W7, paintBackground);
		
		rectMenu.Draw(canvas, paintBackground);
		canvas.drawBitmap(menuIcon, m30, m50, null);
		wpsHeader.onDrawLeft(canvas, rectMenu.Right + W28,W14);
		
		canvas.drawRect(0, W7, width, W7 + WeekdayHeight, paintButton);
		
		
		int dayX = (int)(W7*0.2);
		int dayY = (int)(W7 + WeekdayHeight * 0.8);

		// The weekday header follows the configured first day of the week; any value other than
		// Monday or Sunday starts the row on Saturday, and the day grid reads the first slot from
		// the same setting through WtsDate.
		if (Settings.FirstDayOfWeek == EDay.Monday) {
			canvas.drawText(Language.day_m, dayX, dayY, weekdayHeaderText);
			dayX += W7;
			canvas.drawText(Language.day_ti, dayX,dayY, weekdayHeaderText);
			dayX += W7;
			canvas.drawText(Language.day_o, dayX,dayY, weekdayHeaderText);
			dayX += W7;
			canvas.drawText(Language.day_to, dayX,dayY, weekdayHeaderText);
			dayX += W7;
			canvas.drawText(Language.day_f, dayX,dayY, weekdayHeaderText);
			dayX += W7;
			canvas.drawText(Language.day_l, dayX,dayY, weekdayHeaderText);
			dayX += W7;
			canvas.drawText(Language.day_s, dayX,dayY, weekdayHeaderText);
		} else if (Settings.FirstDayOfWeek == EDay.Sunday) {
			canvas.drawText(Language.day_s, dayX,dayY, weekdayHeaderText);
			dayX += W7;
			canvas.drawText(Language.day_m, dayX, dayY, weekdayHeaderText);
			dayX += W7;
			canvas.drawText(Language.day_ti, dayX,dayY, weekdayHeaderText);
			dayX += W7;
			canvas.drawText(Language.day_o, dayX,dayY, weekdayHeaderText);
			dayX += W7;
			canvas.drawText(Language.day_to, dayX,dayY, weekdayHeaderText);
			dayX += W7;
			canvas.drawText(Language.day_f, dayX,dayY, weekdayHeaderText);
			dayX += W7;
			canvas.drawText(Language.day_l, dayX,dayY, weekdayHeaderText);
		} else {
			// Week starts on Saturday
			canvas.drawText(Language.day_l, dayX, dayY, weekdayHeaderText);
			dayX += W7;
			canvas.drawText(Language.day_s, dayX, dayY, weekdayHeaderText);
			dayX += W7;
			canvas.drawText(Language.day_m, dayX, dayY, weekdayHeaderText);
			dayX += W7;
			canvas.drawText(Language.day_ti, dayX,dayY, weekdayHeaderText);
			dayX += W7;
			canvas.drawText(Language.day_o, dayX,dayY, weekdayHeaderText);
			dayX += W7;
			canvas.drawText(Language.day_to, dayX,dayY, weekdayHeaderText);
			dayX += W7;
			canvas.drawText(Language.day_f, dayX,dayY, weekdayHeaderText);
		}
		
		if (Settings.Dev_ShowDebug)
		{
			rectDays.Draw(canvas, paintDebug1);
			rectSessions.Draw(canvas, paintDebug2);
		}
		
		// t is the grid top, just under the weekday bar; calHeight is its bottom after six rows.
		int t = W7 + WeekdayHeight;
		calHeight = t + W7*6;
		
		// Horizontal lines start one row down, because the weekday bar already marks the grid's
		// top edge.
		for (int i = t + W7; i <= calHeight; i+= W7)
			canvas.drawLine(0, i, width, i, paintGrid);

		for (int i = W7; i <= W7 * 7; i+= W7)
			canvas.drawLine(i, t, i, calHeight, paintGrid);
		
		
		// Runs only on the first frame, because the grid bottom is known only here.
		if (dayOverviewTop < 0) {
			calenderHeight = calHeight;
			dayOverviewTop = (int) (calHeight + uiScale*45 + paintNormalText2_textHeight);
			InitializeStep2();
		}

		// Visible height of the scrolled area: from dayOverviewTop to the bottom, plus 20 scaled
		// pixels.
		scrollerHight = height - dayOverviewTop + (int)(uiScale * 20);
		int odh_top = (int)(8 * uiScale);
		int odh_left = (int)(8 * uiScale);

		int od_top = (int) (calHeight + 45 * uiScale);
		
		
		if (showMonthOverview)
		{
			
			if (SpecialAction == ESpecialAction.None) {
				canvas.drawText(Language.stats_this_month, 8 * uiScale, calHeight + 45 * uiScale, paintNormalText2);
				
				// UpdateTable reports how many lines the quick stats table used; the next table
				// starts one line height per line further down plus a gap, and the last table's
				// bottom becomes the scroll limit.
				int lineCount = monthOverview.UpdateTable(tblStats);
				lineCount++;
				// The tables are drawn into bufferBitmap at y from 0, not onto the screen, so only
				// the window chosen by the scroll offset is copied out.
				bufferBitmap.eraseColor(0);
				tblStats.Draw(bufferCanvas, 0, paintNormalText2_textHeight);
				
				float ht = (lineCount - 1) * paintNormalText2_textHeight + 20 * uiScale;
				if (Settings.QuickStats_PartnerCategories.size() > 0) {
					tblStatsPartner.Draw(bufferCanvas, 0, ht);
					ht = tblStatsPartner.lastY + 20 * uiScale;
				}
				
				if (Settings.QuickStats_Categories_ != Settings.EQsCategories.None) {
					tblStatsCategories.Draw(bufferCanvas, 0, ht);
					ht = tblStatsCategories.lastY;
				}
				
				y_scroll_max = ht;
				
				odh_top = (int) (calHeight + 45 * uiScale + 8 * uiScale);
				
				// The source window starts at the committed offset plus the live drag offset. With
				// y_scroll_current 100 and y_scroll 50, rows 150 to 150 + scrollerHight of the
				// buffer appear under the title.
				Rect src = new Rect(0, (int)(y_scroll_current + y_scroll), width, (int)(y_scroll_current + y_scroll + scrollerHight));
				Rect dest = new Rect((int)odh_left, (int)(odh_top), width + odh_left, (int)(odh_top + scrollerHight));
				canvas.drawBitmap(bufferBitmap, src, dest, null);
			}
		
		} // end if (showMonthOverview)
		else {
			if (Settings.UseNewDayRender) {
				
				canvas.drawText(activeDateStr, odh_left, od_top, paintNormalText2);
				if (SpecialAction == ESpecialAction.None)
					btnStatistics.Draw(canvas, 0, 0);

				
				buffer2Bitmap.eraseColor(0);
				float y_content_height = (float)paintNormalText2_textHeight;
				// Draw2 returns the height of what it drew, which caps the day list scroll; with
				// nothing to show the cap is one text line.
				if (currentDayOverview != null)
					y_scroll_max2 = currentDayOverview.Draw2(
							buffer2Canvas, 0, (int)(y_content_height));
				else
					y_scroll_max2 = y_content_height;


				odh_top = (int) (calHeight + 60 * uiScale);
				odh_left = (int) (15 * uiScale);

				// Same windowing as the month tables, using the day list offsets; the destination
				// left and top must match the offsets subtracted in the session hit test in
				// onTouchEvent.
				Rect src = new Rect(0, (int)(y_scroll_current2 + y_scroll2), width, (int)(y_scroll_current2 + y_scroll2 + scrollerHight));
				Rect dest = new Rect((int)odh_left, (int)(odh_top), width + odh_left, (int)(odh_top + scrollerHight));
				canvas.drawBitmap(buffer2Bitmap, src ,dest, null);
			}
			else {

				// The older renderer draws directly onto the screen with no scrolling and uses the
				// page buttons instead.
				canvas.drawText(activeDateStr, 8 * uiScale, calHeight + 45 * uiScale, paintNormalText2);

				if (currentDayOverview != null)
					currentDayOverview.Draw(canvas, (int)(15 * uiScale), calHeight + (int)(100 * uiScale));

				btnStatistics.Draw(canvas, 0, 0);

				// Page buttons appear only when there is more than one page, and each only when
				// there is a page in its direction.
				if (daySessionPageLast > 1) {
					if (daySessionPage < daySessionPageLast)
						btnPageNext.Draw(canvas, 0, 0);

					if (daySessionPage > 1)
						btnPagePrev.Draw(canvas, 0, 0);
				}
			}
		}
		
		
		// In a selection mode a red prompt is drawn in the middle of the area under the grid.
		if (SpecialAction != ESpecialAction.None) {
			
			String str = 
				(SpecialAction == ESpecialAction.SelectSession)
				? Language.select_session
				: Language.select_diary;

			float strWidth = paintNormalText2.measureText(str);
			float x = 8 * uiScale + (width - strWidth) / 2;
			float y = calHeight + (height - calHeight) / 2;
			canvas.drawText(str, x, y, paintRedText);
		}
		
		// col and row walk the grid in slot order while intDay counts only visible slots, so
		// intDay matches each visible day's Id.
		int dayMarginLeft = (int)(W7 * 0.1);
		int dayMarginTop = (int)(W7 + WeekdayHeight + weekdayTextHeight * 1.2);
		int col = 0, row = 0, intDay = 1;
		
		Day day;

		Xy xy;

		for (int i = 1; i < 43; i++)
		{
			day = days[i];

			if (!day.Visible)
			{
				canvas.drawRect(1 + W7 * col, 1 + t + W7 * row, W7 + W7 * col, t + W7 * row + W7, paintInvisibleDay);
				col++;
			}
			else
			{
				
				int x = (W7*col) + dayMarginLeft;
				int y = (W7 * row) + dayMarginTop;
				
				// Days with diaries get bold blue numbers unless only sessions are being selected.
				if (day.Diaries == null || SpecialAction == ESpecialAction.SelectSession)
					canvas.drawText(intDay + "", x, y, paintDayText);
				else
					canvas.drawText(intDay + "", x, y, paintDayWithDiaryText);

				xy = new Xy(0, 10);

				// today
				if (activeDate.Year  == currentDate.Year &&
						activeDate.Month == currentDate.Month &&
						intDay         == currentDate.Day) {

					// Today gets an outline inset by 1 pixel and the selected day one inset by 2,
					// so both show when they are the same cell.
					canvas.drawRect(W7 * col + 1, W7 * row + t + 1, W7 * col + W7 - 1, W7 * row + t + W7 - 1, paintCurrentDay);
				}
				
				// selected day
				if (activeDate.Day == intDay)
					canvas.drawRect(W7 * col + 2, W7 * row + t + 2, W7 * col + W7 - 2, W7 * row + t + W7 - 2, paintSelectedDay);

				if (day.Sessions != null && SpecialAction != ESpecialAction.SelectDiary)
				{
					if (Settings.DayIcon == EDayIcon.Session) {
						int sessionCount = day.Sessions.size();

						// Up to three sessions get full-size dots; more switch every dot of that
						// day to the small grid.
						if (sessionCount <= 3)
							for (int j = 0; j < sessionCount; j++) {
								GetDotOffset(j, xy);
								RenderSessionBlopp(day.Sessions.get(j), canvas, (x + xy.X), y + xy.Y);
							}
						else
							for (int j = 0; j < sessionCount; j++) {
								GetDotOffsetSm(j, xy);
								RenderSessionBloppSm(day.Sessions.get(j), canvas, (x + xy.X), y + xy.Y);
							}
					} // end session icon

					// Category or category with partner !
					// Key: category id, or partner id and category id; value: both ids
					else {
						// One dot per distinct key: the category alone in Category mode, partner
						// and category in the other modes. A missing category becomes -2 and one
						// without an icon -1, so each group shares a single dot.
						HashMap<String, TwoIds> htDots = new HashMap<String, TwoIds>();
						int sessionCount = day.Sessions.size();
						SexSessionSM session;
						long catId;
						for (int j = 0; j < sessionCount; j++) {
							session = day.Sessions.get(j);

							
							if (session.CategoryIds != null) {
								int len = session.CategoryIds.size();
								
								for (int c = 0; c < len; c++) {
									catId = session.CategoryIds.get(c);
									Category category_ = (Category) application.model.
											Categories.GetById(catId);
									
									if (category_ == null) {
										catId = -2L;
									}
									else if (category_.IconId == 0) {
										catId = -1L;
									}

									String key;
									if (Settings.DayIcon == EDayIcon.Category)
										key = "" + catId;
									else
										key = session.ParterId + "_" + catId;

									if (!htDots.containsKey(key))
										htDots.put(key, new TwoIds(catId, session.ParterId));
								}
							}
						}// foreach session
					
						Iterator<Map.Entry<String, TwoIds>> it = htDots.entrySet().iterator();
						TwoIds twoIds;
						String key;
						int dotCount = htDots.size();
						int dotNum = 0;
						// Dot positions follow the HashMap's iteration order, not the order of the
						// sessions.
						while (it.hasNext()) {
							Map.Entry pairs = (Map.Entry)it.next();
							key = (String) pairs.getKey();

							twoIds = (TwoIds) pairs.getValue();

							if (dotCount <= 3) {
								GetDotOffset(dotNum, xy);
								RenderCategoryBlopp(twoIds.Id, twoIds.Id2, canvas, (x + xy.X), y + xy.Y);
							}
							else {
								GetDotOffsetSm(dotNum, xy);
								RenderCategoryBloppSm(twoIds.Id, twoIds.Id2, canvas, (x + xy.X), y + xy.Y, true);
							}

							dotNum++;
						}
					} // must be category (dot ot blopp)
				} // end sessions

				col++;
				intDay++;
			} // Is visible

			// After the seventh column the walk wraps to the next row.
			if (col > 6) {
				row++;
				col = 0;
			}
		}  // end days
		
		
		if (Settings.Dev_ShowDebug)
		{
			String info = "WTS Calendar w=" + width + " h=" + height;
			int strLen = (int)(paintSmallText.measureText(info) / 2);
			canvas.drawText(info, width2 - strLen, height - 20, paintSmallText);
			
			canvas.drawText(debug, 10, 260, paintSmallText);
			canvas.drawText(debug2, 10, 285, paintSmallText);
			canvas.drawText(debug3, 10, 310, paintSmallText);
		}
		
		// Drawn last so the dimming covers everything, grid included.
		if (dialogVisible == 1)
			canvas.drawRect(0, 0, width, height, paintGrayOut);
		
		} catch(Exception e) {
			e.getMessage();
			e.printStackTrace();
			e.getStackTrace();
		}
		
	}
	
	/**
	 * Offsets relative to the day number: dot 0 sits below-left, dot 1 one dot width plus a margin
	 * to its right, and dot 2 keeps that x and moves up, above dot 1. The same Xy is reused across
	 * calls, so the indices must be passed in order from 0.
	 */
	private void GetDotOffset(int index, Xy xy) {		
		if (index == 0) {
			xy.X = 0;
			xy.Y = dot_margin22;
		}
		if (index == 1) {
			xy.X = (dot_w) + dot_margin8;
			xy.Y = dot_margin22;
		} else if (index == 2) {
			xy.Y = -dot_h + dot_margin14;
		}
	}

	/**
	 * A three-column small-dot grid: indices 0 to 2 fill the first row left to right, 3 to 5 a row
	 * below, and 6 goes to the third column above the first row. Each step adds to the previous
	 * xy, so calls must run in order from 0; only indices 0 to 6 move the position.
	 */
	private void GetDotOffsetSm(int index, Xy xy) {
		if (index == 0) {
			xy.X = 0;
			xy.Y = dot_margin16;
		} else if (index < 3) {
			xy.X += dot_ws + dot_margin4;
		}
		else if (index== 3) {
			xy.X = 0;
			xy.Y += dot_ws + dot_margin4;
		}
		else if (index < 6) {
			xy.X += dot_ws + dot_margin4;
		}
		else if (index== 6) {
			xy.X = (dot_ws + dot_margin4) * 2;
			xy.Y = dot_margin18 - dot_ws - dot_margin8;
		}
	}
	
	/**
	 * Layers one session's dot: the partner dot, then the no-orgasm mark, each category overlay
	 * found in overlayDotHt, and the a2p mark, all at the same spot. Sessions with a negative
	 * partner id draw nothing.
	 */
	public void RenderSessionBlopp(SexSessionSM s, Canvas canvas, float x, float y)
	{
		try {
			Bitmap bmp;

			if (s.ParterId < 0) return;

			bmp = parterDotHt.get(s.ParterId);
			canvas.drawBitmap(bmp, x, y, null);

			if (s.NoOrgasm)
				canvas.drawBitmap(dotNoOrgasm, x, y, paintAnd);

			int overLen = s.CategoryIds.size();
			for (int o = 0; o < overLen; o++) {
				long catId = s.CategoryIds.get(o);
				bmp = overlayDotHt.get(catId);
				if (bmp != null)
					canvas.drawBitmap(bmp, x, y, paintAnd);
			}

			if (s.a2p)
				canvas.drawBitmap(a2p, x, y, paintAnd);
		} catch(Exception e) {
			e.toString();
		}
	}
	
	/**
	 * Draws only the partner dot, with no overlays.
	 */
	public void RenderSessionBlopp_SelfSession(SexSessionSM s, Canvas canvas, float x, float y)
	{
		Bitmap bmp = parterDotHt.get(s.ParterId);
		canvas.drawBitmap(bmp, x, y, null);
	}
	
	/**
	 * Small variant: only the partner dot, skipped when the partner has no bitmap.
	 */
	public void RenderSessionBloppSm(SexSessionSM s, Canvas canvas, float x, float y)
	{
		Bitmap bmp = parterDotHtSm.get(s.ParterId);
		if (bmp != null)
			canvas.drawBitmap(bmp, x, y, null);
	}

	/**
	 * Sessions of the configured self partner use the partner dot; all others use the category
	 * dot. In CategoryWithPartner mode the partner letter is centred on the dot: x + half the dot
	 * width − half the text width, and baseline at y + half the dot + half the text height.
	 */
	public void RenderCategoryBlopp(long categoryId, long partnerId, Canvas canvas, float x, float y)
	{
		Bitmap bmp;
		
		if (partnerId == Settings.Partner_Myself)
			bmp = parterDotHt.get(partnerId);
		else
			bmp = categoryDotHt.get(categoryId);
		
		// If the id does not exist, the above call will return null
		try {
			canvas.drawBitmap(bmp, x, y, paintDayIcon);
		} catch(Exception e) {
			e.getMessage();
		}
		
		if (Settings.DayIcon == EDayIcon.CategoryWithPartner) {
			String letter = application.model.GetPartnerLetter(partnerId);
			float tWidth = paintDayIcon.measureText(letter) / 2;
			Rect bounds = new Rect();
			paintDayIcon.getTextBounds(letter, 0, letter.length(), bounds);
			float height2 = bounds.height() / 2f;

			// The icon "no category was selected" is white
			// The letter must be black there then
			if (categoryId == -1)
				canvas.drawText(letter, (x + dot_w2 - tWidth), (y + dot_w2 + height2), paintDayIconBlackText);
			else
				canvas.drawText(letter, (x + dot_w2 - tWidth), (y + dot_w2 + height2), paintDayIcon);
		}
	}
	
	/**
	 * Same as RenderCategoryBlopp with small bitmaps, but returns before drawing anything if the
	 * bitmap is missing, and the letter can be turned off by the last argument.
	 */
	public void RenderCategoryBloppSm(long categoryId, long partnerId, Canvas canvas, float x, float y, boolean withPartnerLetter)
	{
		Bitmap bmp;
		
		if (partnerId == Settings.Partner_Myself)
		{
			bmp = parterDotHtSm.get(partnerId);
		}
		else
		{
			bmp = categoryDotHtSm.get(categoryId);
		}

		if (bmp == null)
			return;

		canvas.drawBitmap(bmp, x, y, paintDayIconSm);

		if (Settings.DayIcon == EDayIcon.CategoryWithPartner && withPartnerLetter) {
			String letter = application.model.GetPartnerLetter(partnerId);
			float textWidth = paintDayIconSm.measureText(letter) / 2;
			Rect bounds = new Rect();
			paintDayIconSm.getTextBounds(letter, 0, letter.length(), bounds);
			float height2 = bounds.height() / 2f;

			// The icon "no category was selected" is white
			// The letter must be black there then
			if (categoryId == -1)
				canvas.drawText(letter, (x + dot_ws2 - textWidth), (y + dot_ws2 + height2), paintDayIconSmBlackText);
			else
				canvas.drawText(letter, (x + dot_ws2 - textWidth), (y + dot_ws2 + height2), paintDayIconSm);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While a dialog is open all touches are consumed without effect.
		if (dialogVisible > 0)
		{
			return true;
		}
		
		int action = event.getActionMasked();
		float x = event.getX();
		float y = event.getY();

		int x_int = (int)x, y_int = (int)y;
		
		debug = "x: " + x_int;
		debug2 = "y: " + y_int;
		
		// The order of these tests decides which area wins where they overlap: month arrows, day
		// grid, page buttons, statistics button, session area, quick stats area, menu and header
		// text.
		if (rectPrevMonth.IsHit(x, y))
			clicked = BUTTON_MONTH_PREV;
		else if (rectNextMonth.IsHit(x, y))
			clicked = BUTTON_MONTH_NEXT;
		else if (rectDays.IsHit(x, y))
			clicked = GetDayButton(x_int, y_int - rectDays.Top);
		else if (daySessionPageLast > 1 && btnPageNext.IsHit(x_int, y_int))
			clicked = BUTTON_PAGE_NEXT;
		else if (daySessionPageLast > 1 && btnPagePrev.IsHit(x_int, y_int))
			clicked = BUTTON_PAGE_PREV;
		else if (btnStatistics != null && SpecialAction == ESpecialAction.None && btnStatistics.IsHit(x_int, y_int))
			clicked = 99;
		else if (rectSessions.IsHit(x, y) && showMonthOverview == false) {
			// The hit test runs on every touch event in the area, not just on DOWN, and it changes
			// the selection; a miss clears it.
			if (mustReleaseFingerBeforeSessionHit != -1) {
				if (mustReleaseFingerBeforeSessionHit > 0)
					mustReleaseFingerBeforeSessionHit--;
				else {
					// Touch coordinates are turned into day list coordinates: minus the list's
					// left inset, and minus its top on screen plus the committed scroll offset.
					clickedSession = GetSessionButton(
							(int)(x - 15f * uiScale),
							(int)(y - (calHeight + 60 * uiScale - y_scroll_current2)));
					
					clicked = BUTTON_SESSION;
				}
			}
		}
		else if (y > dayOverviewTop && showMonthOverview == true)
			clicked = QUICKSTATS;
		else if (rectMenu.IsHit(x, y))
			clicked = BUTTON_MENU;
		else if (wpsHeader.IsHit(x, y))
			clicked = BUTTON_TXT_HEADER;
		else
			clicked = BUTTON_NONE;
		
		// A gesture starts only on DOWN over an active area; its start point is kept for swipe
		// detection, and any pending drag offset is committed so the new drag starts from zero.
		if (action == MotionEvent.ACTION_DOWN && clicked != BUTTON_NONE && fingerIsDown == false)
		{
			fingerIsDown = true;
			down = clicked;
			x_down = x;
			y_down = y;

			if (clicked == QUICKSTATS) {
				y_scroll_current += y_scroll;
				y_scroll = 0;
			}

			// this is for the new day renderer
			if (clicked == BUTTON_SESSION) {
				y_scroll_current2 += y_scroll2;
				y_scroll2 = 0;
			}
		}
		else if (action == MotionEvent.ACTION_MOVE && fingerIsDown == true)
		{
			// Moving onto a different area turns the gesture into a swipe: the press is dropped,
			// but UP will still be handled.
			if (clicked != BUTTON_NONE && clicked != down)
			{
				// The finger left the pressed element: treat it as a swipe
				fingerIsDown = false;
				fingerIsDownSwipe = true;
				down = BUTTON_NONE;
			}
			else if (clicked > 100 && clicked < 200) {
				long time = event.getDownTime();

				if (event.getEventTime() - time > 300 && SpecialAction == ESpecialAction.None) {

					Vibrator v = (Vibrator) context
							.getSystemService(Context.VIBRATOR_SERVICE);
					v.vibrate(50);

					Intent intent = new Intent(activity, EditActivity.class);
					activeDate.Day = clicked - 100;
					intent.putExtra("NewDate", activeDate.ToIsoDate());
					activity.startActivity(intent);

					down = BUTTON_NONE;
					fingerIsDown = false;
					showMonthOverview = false;
				}
			}
			else if (y > dayOverviewTop && showMonthOverview == true)
			{
				// Dragging scrolls only when the content is taller than the window. Movement is
				// scaled by 1.5 and clamped so the total offset stays between 0 and max − window.
				// Dragging up 100 pixels gives y_scroll 150.
				if (y_scroll_max > scrollerHight)
				{
					float y_scroll_new = (y_down - y) * 1.5f;
					
					String direction = "";
					if (y_scroll_new > 0)
						direction = "U ";
					else if (y_scroll_new < 0f)
						direction = "D ";
					
					String cat = "M ";
					y_scroll = y_scroll_new;
					
					if (y_scroll_current + y_scroll < 0)
					{
						y_scroll = -y_scroll_current;
						cat = "R ";
					}
					else if (y_scroll_current + y_scroll > (y_scroll_max - scrollerHight))
					{
						y_scroll = (y_scroll_max - scrollerHight) - y_scroll_current; 
						cat = "J ";
					}
					
					if (Settings.Dev_ShowDebug)
					debug3 = direction + cat + "tot:" + (int)(y_scroll_current + y_scroll) + " y_scroll_current:" + 
							(int)(y_scroll_current) + " y_scroll: " + (int)(y_scroll) + " y_scroll_new: " + (int)y_scroll_new;
				}
				else
				{
					debug3 = "Noting to scroll!";
				}
			} // end if clicked stats
			else if (y > dayOverviewTop)
			{
				// this is for the new day view cell 
				if (y_scroll_max2 > scrollerHight)
				{
					float y_scroll_new = (y_down - y) * 1.5f;
					
					String direction = "";
					if (y_scroll_new > 0)
						direction = "U ";
					else if (y_scroll_new < 0f)
						direction = "D ";
					
					// A dead zone of 30 pixels, after scaling, keeps small jitters from scrolling.
					// Beyond it 30 is taken off, so the list starts moving from zero instead of
					// jumping; scrolling clears the selection and blocks session hits.
					if (Math.abs(y_scroll_new) > 30) {
						String cat = "M ";
						if (y_scroll_new > 30) y_scroll_new = y_scroll_new - 30;
						else y_scroll_new += 30;
						
						DeselectSession();
						this.mustReleaseFingerBeforeSessionHit = -1;
						
						y_scroll2 = y_scroll_new;
						
						if (y_scroll_current2 + y_scroll2 < 0)
						{
							y_scroll2 = -y_scroll_current2;
							cat = "R ";
						}
						else if (y_scroll_current2 + y_scroll2 > (y_scroll_max2 - scrollerHight))
						{
							y_scroll2 = (y_scroll_max2 - scrollerHight) - y_scroll_current2; 
							cat = "J ";
						}
						
						if (Settings.Dev_ShowDebug)
							debug3 = direction + cat + "tot:" + (int)(y_scroll_current2 + y_scroll2) + " y_scroll_current:" + 
								(int)(y_scroll_current2) + " y_scroll: " + (int)(y_scroll2) + " y_scroll_new: " + (int)y_scroll_new;
					}
				}
				else
				{
					debug3 = "Noting to scroll!";
				}
			} // end if clicked stats 2
				
		}
		else if ((action == MotionEvent.ACTION_UP && fingerIsDown == true) ||
				(action == MotionEvent.ACTION_UP && fingerIsDownSwipe == true)) 
		{
						
			// A horizontal swipe of more than 50 pixels over the grid or the statistics button
			// turns UP into a month change: right-to-left gives the next month, left-to-right the
			// previous one.
			if (clicked > 90 && clicked < 200)
			{
				float swipe = x_down - x;

				if (swipe > 50)
				{
					clicked = BUTTON_MONTH_NEXT;
					fingerIsDownSwipe = false;
				}
				else if (swipe < -50)
				{
					clicked = BUTTON_MONTH_PREV;
					fingerIsDownSwipe = false;
				}
			}

			// After scrolling the day view, ignore the following session hits
			if(this.mustReleaseFingerBeforeSessionHit == -1)
			{
				this.mustReleaseFingerBeforeSessionHit = 2; // value 2 means: ignore the next 2 touch events on the session area
				this.DeselectSession();
			} 
			
			if (clicked != BUTTON_NONE)
			{
				// A session area tap only acts if the hit test left a session or diary selected; a
				// miss clears both, so neither branch fires.
				if (clicked == BUTTON_SESSION)
				{
					if (lastSessionHit != null && lastSessionHit.IsSelected())
						HandleAction(clickedSession);
					else if (lastDiaryHit != null && lastDiaryHit.Selected)
						HandleAction_Diary(clickedSession);
				}
				else
					HandleAction(clicked);
			}

			// Every UP that got here ends the gesture, whether or not it triggered an action.
			fingerIsDown = false;
			fingerIsDownSwipe = false;
			down = BUTTON_NONE;
		}
		else if (action == MotionEvent.ACTION_UP && fingerIsDown == true) 
		{
			// handled above
		}
		else if (action == MotionEvent.ACTION_CANCEL && fingerIsDown == true) 
		{
			// A cancelled gesture triggers nothing but, like UP, releases the scroll block.
			fingerIsDown = false;
			down = BUTTON_NONE;
			
			if(this.mustReleaseFingerBeforeSessionHit == -1)
			{
				this.mustReleaseFingerBeforeSessionHit = 2; // value 2 means: ignore the next 2 touch events on the session area
				this.DeselectSession();
			}
		}
		else
		{
			debug3 = "clicked: " + clicked + " action: " + action;
		}
		
		invalidate(); // will trigger an onDraw call
		
		return true;
	}
	
	/**
	 * Maps a point in the days area to a code. col = x / W7 + 1 and row = y / W7 give slot row × 7
	 * + col; with W7 = 100, (250, 150) is slot 10, and if day 1 is in slot 3 the code is 108. An
	 * index that throws yields BUTTON_NONE.
	 */
	private int GetDayButton(int x_, int y_)
	{
		int result;
		try {
			int col	= x_ / W7 + 1;
			int row = y_ / W7;
			int i = row * 7 + col;

			result = days[i].Id;	
		} catch(Exception e) {
			return BUTTON_NONE;
		}

		// Hidden slots carry id -1. Code 100 keeps them in the swipe range, while the tap and
		// long-press actions (101 and up) ignore it.
		if (result < 1)
			return 100;

		return result + 100;
	}
	
	private void DeselectSession() {
		if (lastSessionHit != null)
			lastSessionHit.SetSelected(false);
		
		if (lastDiaryHit != null)
			lastDiaryHit.Selected = false;
	}
	
	/**
	 * Hit-tests the day list in its own coordinates and marks the hit renderer as selected. The
	 * code is its session or diary id plus 200, and on a miss it is BUTTON_NONE with nothing
	 * selected.
	 */
	private int GetSessionButton(int x_, int y_)
	{
		DeselectSession();
		
		if (currentDayOverview != null) {
			IGuiObject obj = currentDayOverview.GetHit(x_, y_);

			if (obj instanceof SexSessionRenderer)
			{
				SexSessionRenderer r = (SexSessionRenderer) obj;
				r.SetSelected(true);
				lastSessionHit = r;
				lastDiaryHit = null;
				return r.SessionId + 200;
			}
			else if (obj instanceof DiaryRenderer)
			{
				DiaryRenderer r = (DiaryRenderer) obj;
				r.Selected = true;
				lastSessionHit = null;
				lastDiaryHit = r;
				return r.DiaryId + 200;
			}	
		}
		
		return BUTTON_NONE;
	}
	
	private void HandleAction(int clicked)
	{
		// A month change reloads the month, returns to the statistics view and redraws.
		if (clicked == BUTTON_MONTH_PREV)
		{
			activeDate.MonthDecreaseOne();
			UpdateDate();
			ShowStatistics();
			
			debug3 = "PrevMonth!";
			invalidate(); // will trigger an onDraw call
		}
		else if (clicked == BUTTON_MONTH_NEXT)
		{
			activeDate.MonthAddOne();
			UpdateDate();
			ShowStatistics();
			
			debug3 = "NextMonth!";
			invalidate(); // will trigger an onDraw call
		}
		else if (clicked == BUTTON_MENU)
		{
			activity.finish();
		}
		else if (clicked == BUTTON_TXT_HEADER)
		{
			ShowDateDialog();
		}
		else if (clicked == 99) // statistics
		{
			ShowStatistics();
		}
		else if (clicked == BUTTON_PAGE_NEXT)
		{
			// Paging keeps within 1 to daySessionPageLast and rebuilds the list for the last
			// selected day.
			if (daySessionPage < daySessionPageLast)
			{
				daySessionPage++;
				ShowDaySessions(lastDay, daySessionPage);
			}
		}
		else if (clicked == BUTTON_PAGE_PREV)
		{
			if (daySessionPage > 1)
			{
				daySessionPage--;
				ShowDaySessions(lastDay, daySessionPage);
			}
		}
		else if (clicked > 100 && clicked < 200)
		{
			SelectDay(clicked - 100);
		}
		else if (clicked >= 200)
		{
			int sessionId = clicked - 200;
			debug3 = "Session = " + sessionId;
			
			// In session selection mode the id goes back to the activity. Otherwise the session
			// opens in a dialog sized to the width minus margins, and touches stay blocked until
			// its close callback runs.
			if (SpecialAction == ESpecialAction.SelectSession) {
				
				activity.SpecialAction_SessionSelected(sessionId);
			} else {
				
				SexSessionM session = application.GetSessionM(sessionId);

				Context context = this.getContext();

				dialog2 = new ViewDialog2(context, session, application, activity, false, new WtsCallbackInterface() {
					@Override
					public void Close() {
						dialogVisible = 0;
						invalidate();
					}
				});
	
				dialog2.Show(_this, width - this.dialogmargins);
				dialogVisible = 1;
			}
		}
	}
	
	/**
	 * In diary selection mode the id goes to the same activity callback used for sessions;
	 * otherwise the diary opens in the edit screen.
	 */
	private void HandleAction_Diary(int clicked) {
		int diaryId = clicked - 200;
		
		if (SpecialAction == ESpecialAction.SelectDiary) {

			activity.SpecialAction_SessionSelected(diaryId);
		} else {
		
			debug3 = "Diary = " + diaryId;
			DiaryM session = application.GetDiaryM(diaryId);
	
			Context context = this.getContext();
	
			Intent intent = new Intent(context, EditActivity.class);
			intent.putExtra("DATA", session.Id);
			intent.putExtra("IsDiary", true);
			context.startActivity(intent);
		}
	}

	/**
	 * Selecting a day leaves the statistics view, resets the day list scroll to the top and clears
	 * any pending touch block.
	 */
	private void SelectDay(int day)
	{
		lastDay = day;
		showMonthOverview = false;
			
		activeDate.Day = day;
		activeDateStr = activeDate.ToDate();

		y_scroll_current2 = 0;
		y_scroll2 = 0;
		
		mustReleaseFingerBeforeSessionHit = 0;
		
		ShowDaySessions(lastDay, 0);
		
		// will trigger an onDraw call
		invalidate(); 
	}

	/**
	 * The dialog is created once and reused. Its OK callback ignores its date argument and reloads
	 * from activeDate, with the day set to 1.
	 */
	private void ShowDateDialog() {
		
		if (dateDialog == null) {
			dateDialog = new DateDialog(context, context.getString(R.string.selectYearAndMonth), activeDate, false,
					new DateDialog_OkClicked() {
						public void OkClicked(WtsDate date) {
							activeDate.Day = 1;
							UpdateDate();
							ShowStatistics();
							invalidate(); // will trigger an onDraw call
						}
					});
			
			dateDialog.SetSpinnerVisibility(true, true, false);
		}
		
		dateDialog.show();
	}

	
	/**
	 * Rebuilds the month and the active day's list. The selected session is remembered by id and
	 * marked again, since all renderers are recreated.
	 */
	public void Update() {

		UpdateDate();

		if (activeDate != null) {
			if (lastSessionHit != null)
				sessionToSelect = lastSessionHit.SessionId;
				
			ShowDaySessions(activeDate.Day, 0);
			sessionToSelect = -1;
		}

	}

	/**
	 * The older renderer builds only the requested page. Page 0 means a new day: the page count is
	 * recomputed and page 1 is shown.
	 */
	private void ShowDaySessions(int day, int page)
	{
		if (Settings.UseNewDayRender) {
			ShowDaySessions_2021(day);
			return;
		}
		
		if (currentSessions == null) {
			currentDayOverview = null;
			return;
		}
		
		ArrayList<SexSessionSM> sessions = currentSessions.get(day);

		if (sessions == null) {
			currentDayOverview = null;
			return;
		}

		currentDayOverview = new GuiCollection();
		int len = sessions.size();
		
        // Page size is the number of lines that fit between dayOverviewTop and 10 × the truncated
        // scale above the bottom, minus one. With 600 pixels and 100-pixel lines that is 5, so 12
        // sessions give 3 pages and page 2 holds indices 5 to 9.
        int lineHeight = SexSessionRenderer.GetHeight(application.Mx);
        int dayOverviewBottom = height - (int)application.Mx * 10;
        int maxSessionDayRendererCount = (int)((float)(dayOverviewBottom - dayOverviewTop) / lineHeight);

        maxSessionDayRendererCount -= 1;
        
        if (page == 0) {
            daySessionPageLast = (int) Math.ceil((double) len / maxSessionDayRendererCount);

            daySessionPage = 1;
        }

        int startIndex = (daySessionPage - 1) * maxSessionDayRendererCount;
        int endIndex = Math.min(startIndex + maxSessionDayRendererCount, len);
        
		for (int i = startIndex; i < endIndex; i++) {

			SexSessionSM session = sessions.get(i);
			
			
			DomainObject result = application
					.model
					.Partners
					.GetById((int)session.ParterId);
			
			// Sessions whose partner is not found are left out of this list.
			if (result == null)
				continue;
			
			SexSessionRenderer renderer = new SexSessionRenderer(this, session);
			
			renderer.PartnerName = result.Name;
			renderer.Categories = CategoryIdsToNames(session.CategoryIds);
			
			if (renderer.SessionId == sessionToSelect)	{
				renderer.SetSelected(true);
				this.lastSessionHit = renderer;
			}
			
			currentDayOverview.Add(renderer);
		}
	}
	
	/**
	 * Will show the sex sessions AND the daily diary
	 * @param day Month day
	 */
	private void ShowDaySessions_2021(int day)
	{
		if (currentSessions == null) {
			currentDayOverview = null;
			return;
		}
		
		ArrayList<SexSessionSM> sessions = currentSessions.get(day);
        ArrayList<DiarySM> diaries = null;
        
        if (Settings.EnableDiary)
			diaries = currentSessions.getDiaries(day);
        
		if (sessions == null && diaries == null) {
			currentDayOverview = null;
			return;
		}
		
		currentDayOverview = new GuiCollection();
		int len;
		
		if (sessions != null && SpecialAction != ESpecialAction.SelectDiary) {
			len = sessions.size();
			
			HashMap<Long, SexSessionRenderer> ht = new HashMap<Long, SexSessionRenderer>(len);

			for (int i = 0; i < len; i++) {

				SexSessionSM session = sessions.get(i);


				DomainObject result = application
						.model
						.Partners
						.GetById((int) session.ParterId);

				// Unlike the older renderer, sessions with an unknown partner are still listed,
				// under a placeholder name.
				if (result == null) {
					// Partner not found: show a placeholder partner
					result = new Partner("Unknown partner", 1);
				}

				SexSessionRenderer renderer = new SexSessionRenderer(this, session);

				renderer.PartnerName = result.Name;
				renderer.Categories = CategoryIdsToNames(session.CategoryIds);

				// A session is linked to its parent only if the parent appeared earlier in the
				// list; the child is still added to the collection on its own as well.
				ht.put(session.Id, renderer);

				if (session.ParentSessionId > 0 && ht.containsKey(session.ParentSessionId)) {
					SexSessionRenderer parentR = ht.get(session.ParentSessionId);
					if (parentR.GroupSexCollection == null)
						parentR.GroupSexCollection = new ArrayList<SexSessionRenderer>();

					parentR.GroupSexCollection.add(renderer);
					renderer.ParentRenderer = parentR;
				}

				if (renderer.SessionId == sessionToSelect) {
					renderer.SetSelected(true);
					this.lastSessionHit = renderer;
				}

				currentDayOverview.Add(renderer);
			}
		}
		
		if (diaries != null && SpecialAction != ESpecialAction.SelectSession) {
			len = diaries.size();	

			for (int i = 0; i < len; i++) {
				DiarySM diary = diaries.get(i);

				DomainObject result = application
						.model
						.Partners
						.GetById((int)diary.ParterId);

				DiaryRenderer renderer = new DiaryRenderer(this, diary);

				// Diaries whose partner is not found are still listed, just with no partner name
				// set.
				if (result != null)
					renderer.PartnerName = result.Name;

				renderer.DiaryId = (int) diary.Id;

				
				if (renderer.DiaryId == diaryToSelect)	{
					renderer.Selected = true;
					this.lastDiaryHit = renderer;
				}

				currentDayOverview.Add(renderer);
			}
		}
	}

	/**
	 * Joins the category names with ", ", e.g. two ids named A and B give "A, B". An empty list
	 * gives "", and so does the whole call as soon as any id is not found.
	 */
	private String CategoryIdsToNames(ArrayList<Long> catIds)
	{
		int len = catIds.size();
		String result = "";
		DomainObject cat;
		long catId;
		
		for (int i = 0; i < len; i++) {
			catId = catIds.get(i);
			cat = application.model.Categories.GetById(catId);
			
			if (cat == null) {
				
				return "";
			}
			
			result += cat.Name + ", ";
		}
		
		if (result.length() == 0)
			return "";
		
		return result.substring(0, result.length() - 2);
	}
	
	private void ShowStatistics()
	{
		// For the current month the overview counts only up to today; any other month uses the
		// whole month. Both fill tblStatsCategories, which is then laid out again, and the view
		// switches to the statistics display.
		if (activeDate.Year == currentDate.Year && activeDate.Month == currentDate.Month)
			monthOverview = application.stats.GetMonthOverview(currentDate, currentDate.Day, true, tblStatsCategories);
		else
			monthOverview = application.stats.GetMonthOverview(activeDate, tblStatsCategories);
		
		showMonthOverview = true;
		tblStatsCategories.Intitialize_2(width);
	}
}
