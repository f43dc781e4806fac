/*
 * Drives the app as a user would with Robolectric, using the AppTest helpers: launch the main
 * screen, tap controls by their string resource, and follow each started intent to the next
 * screen. It covers the contact screen's email, the about screen's links and icon taps, and the
 * rating dialog. Results are checked on started intents, toasts, shown dialogs, default
 * preferences and static Settings fields.
 */
package com.evvivo.sxtrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RatingBar;
import android.widget.TextView;

import com.evvivo.sxtrack.activity.AboutActivity;
import com.evvivo.sxtrack.activity.ContactActivity;
import com.evvivo.sxtrack.activity.MainActivity;
import com.evvivo.sxtrack.dialogs.RateUsMaybeDialog;
import com.evvivo.sxtrack.domain.enums.EDeveloper;
import com.evvivo.sxtrack.generic.WtsDate;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;


/** Rate the app, contact, about, terms, privacy and developer options. */
public class AboutJobsTest extends AppTest {

    /**
     * The icon-tap and rating tests change these static Settings fields, so they are put back
     * after each test and the next test does not start with them set.
     */
    @After
    public void eggsBack() {
        // Each group of icon taps in the developer test raises this counter by one.
        Settings.EasterEggTrigger = 0;
        Settings.AskedForRating = false;
    }

    @Test
    public void contactWritesAnEmailOnTheSubjectPicked() {
        // Registers an activity for ACTION_SENDTO with the mailto scheme in the shadow package
        // manager, so an email app appears to be installed when the contact screen builds its
        // intent.
        ComponentName mailer = new ComponentName("org.example.mail", "org.example.mail.Compose");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(mailer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SENDTO);
        filter.addDataScheme("mailto");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(mailer, filter);

        MainActivity main = launch();
        tap(main, R.string.main_screen_contact);
        ContactActivity contact = follow(main, ContactActivity.class);

        // Creating the email before any subject is chosen only shows the missing-subject toast and
        // starts nothing.
        tap(contact, R.string.contact_screen_create_email);
        assertEquals(contact.getString(R.string.contact_subjectMissing), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(contact).getNextStartedActivity());

        // Row 0 of the single-choice list sets the bug-report subject. idle() runs the posted work
        // before the field is read.
        tap(contact, R.string.contact_screen_select_subject);
        ListView subjects = latestDialog().findViewById(R.id.selectSingle_listView);
        shadowOf(subjects).performItemClick(0);
        idle();
        assertEquals(contact.getString(R.string.contact_reportBug), ((TextView) contact.findViewById(R.id.txtSubject)).getText().toString());
        // The bug subject sends device details in the body, checked here by the "API: " text.
        tap(contact, R.string.contact_screen_create_email);
        Intent sent = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sent.getAction());
        assertEquals("mailto:", sent.getDataString());
        assertEquals("feedback@appmail.example", sent.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("SxTrack Bug", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("API: "));

        // Tapping the subject field reopens the list. Row 2 gives the help subject, whose email
        // carries no body text.
        contact.findViewById(R.id.txtSubject).performClick();
        shadowOf((ListView) latestDialog().findViewById(R.id.selectSingle_listView)).performItemClick(2);
        idle();
        tap(contact, R.string.contact_screen_create_email);
        sent = shadowOf(contact).getNextStartedActivity();
        assertEquals("SxTrack Help", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertNull("device details go with bug reports only", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aboutShowsLinksAndIconTapsUnlockDeveloperOptions() {
        // The privacy item in the main screen's menu opens the page directly, without going
        // through the about screen.
        MainActivity main = launch();
        shadowOf(main).clickMenuItem(R.id.action_privacy);
        assertEquals("http://appmaker.example/tracker/privacy.html", shadowOf(main).getNextStartedActivity().getDataString());
        tap(main, R.string.about);
        AboutActivity about = follow(main, AboutActivity.class);
        // Before the unlock the info text contains "Cola: 0". After it, the text contains "AdL: ".
        assertTrue(((TextView) about.findViewById(R.id.txtInfo)).getText().toString().contains("Cola: 0"));
        tap(about, R.string.about_screen_terms);
        assertEquals("http://www.appmaker.example/tracker/terms.html", shadowOf(about).getNextStartedActivity().getDataString());
        tap(about, R.string.about_screen_privacy);
        assertEquals("http://www.appmaker.example/tracker/privacy.html", shadowOf(about).getNextStartedActivity().getDataString());
        // While developer options are locked, the about screen's menu has no developer item.
        assertNull(menu(about).findItem(R.id.action_developer));

        // On each of three visits, 41 icon taps close the about screen and raise EasterEggTrigger
        // to the visit number, and About is then reopened from the main screen. For example, after
        // the second visit the trigger reads 2.
        for (int visit = 1; visit <= 3; visit++) {
            for (int i = 0; i < 41; i++) { tap(about, R.string.about_screen_icon); }
            assertTrue(about.isFinishing());
            assertEquals(visit, Settings.EasterEggTrigger);
            tap(main, R.string.about);
            about = follow(main, AboutActivity.class);
        }
        // On the fourth visit, 12 taps are enough to unlock: a toast appears and the preference is
        // saved as "On".
        for (int i = 0; i < 12; i++) { tap(about, R.string.about_screen_icon); }
        assertEquals(">>> Developer options have been unlocked <<<", ShadowToast.getTextOfLatestToast());
        assertEquals("On", prefs().getString("developer_options", null));

        // The about screen reopened after unlocking shows txtEgg1, the longer info and a checked
        // developer item. Choosing that item writes "Off" to the preference and to
        // Settings.DeveloperOptions.
        tap(main, R.string.about);
        about = follow(main, AboutActivity.class);
        assertEquals(View.VISIBLE, about.findViewById(R.id.txtEgg1).getVisibility());
        assertTrue(((TextView) about.findViewById(R.id.txtInfo)).getText().toString().contains("AdL: "));
        assertTrue(menu(about).findItem(R.id.action_developer).isChecked());
        shadowOf(about).clickMenuItem(R.id.action_developer);
        assertEquals("Off", prefs().getString("developer_options", null));
        assertEquals(EDeveloper.Off, Settings.DeveloperOptions);
    }

    @Test
    public void rateTheAppAsksForStarsAndOpensTheStoreAtFour() {
        // Without usedForAWeek the rate item stays hidden, as the next test shows.
        usedForAWeek();
        MainActivity main = launch();
        assertTrue(menu(main).findItem(R.id.action_rate).isVisible());
        shadowOf(main).clickMenuItem(R.id.action_rate);
        RateUsMaybeDialog rate = (RateUsMaybeDialog) latestDialog();
        // OK with no stars set only shows a toast and keeps the dialog open. The rating preference
        // stays absent, so the -1 default is returned.
        rate.findViewById(R.id.btnOk).performClick();
        assertEquals(main.getString(R.string.ClickToRate), ShadowToast.getTextOfLatestToast());
        assertTrue(rate.isShowing());
        assertEquals(-1, prefs().getInt("Rating", -1));

        ((RatingBar) rate.findViewById(R.id.starsRating)).setRating(4);
        // Four stars set the Rating4 label. OK then saves 4 and asks whether to rate in the store.
        assertEquals(main.getString(R.string.Rating4), ((TextView) rate.findViewById(R.id.txtRating)).getText().toString());
        rate.findViewById(R.id.btnOk).performClick();
        assertEquals(4, prefs().getInt("Rating", -1));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.DoYouWantToRateUsOnGoogle), shadowOf(ask).getMessage().toString());
        // The positive answer starts ACTION_VIEW on the store's market details URI for the app's
        // package.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.evvivo.sxtrack", store.getDataString());
    }

    @Test
    public void lowRatingIsKeptWithoutStoreAndHidesTheMenuItem() {
        // A fresh start has no sessions, so the rate item is hidden.
        MainActivity fresh = launch();
        assertFalse("not offered before a week of use", menu(fresh).findItem(R.id.action_rate).isVisible());
        usedForAWeek();
        MainActivity main = launch();
        shadowOf(main).clickMenuItem(R.id.action_rate);
        RateUsMaybeDialog rate = (RateUsMaybeDialog) latestDialog();
        ((RatingBar) rate.findViewById(R.id.starsRating)).setRating(3);
        // Three stars close the dialog without the store question. They save the rating and
        // AskedForRating, and a newly launched main screen hides the item.
        rate.findViewById(R.id.btnOk).performClick();
        assertFalse(rate.isShowing());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(3, prefs().getInt("Rating", -1));
        assertTrue(prefs().getBoolean("AskedForRating", false));
        assertFalse(menu(launch()).findItem(R.id.action_rate).isVisible());
    }

    /** Ten sessions over six days, as the rating offer wants. */
    private void usedForAWeek() {
        // Offsets come from (-i) % 6, which gives 0, -1, -2, -3, -4, -5, 0, -1, -2, -3 for i =
        // 0..9. So ten sessions for partner 1 fall on the six days since VirginityLost.
        Settings.VirginityLost = new WtsDate(true).CopyAndAddDays(-6);
        SQLiteDatabase db = app().OpenDatabase();
        for (int i = 0; i < 10; i++) {
            db.execSQL("insert into tblSession(Date, PartnerId, IsDeleted) values (?, ?, 0)",
                    new Object[] {new WtsDate(true).CopyAndAddDays(-i % 6).ToIsoDate(), 1});
        }
        db.close();
    }

    /** The options menu as the screen builds it when its overflow opens. */
    private Menu menu(Activity activity) {
        // The PopupMenu supplies a real Menu. onCreateOptionsMenu fills it and sets visibility and
        // check marks as the activity does, so items can be inspected without opening an overflow.
        Menu menu = new PopupMenu(activity, activity.getWindow().getDecorView()).getMenu();
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

}
