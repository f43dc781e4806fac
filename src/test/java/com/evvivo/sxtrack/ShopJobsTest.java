/*
 * Robolectric tests for upgrades, tips and ads, driven through the main screen, the shop and the
 * screens the ads open. A product marked owned with TestStore.own before launch counts as a
 * restored purchase; starting a purchase from a shop row ends with the purchase-cancelled toast
 * and unlocks nothing; TestStore.buy completes a tip purchase. Static Settings fields such as
 * AdsLevel are set before launch to choose which banners and full-screen ads appear, and the tests
 * check which activities start as a result. The rows and row helpers read the shop's list by each
 * row's first TextView.
 */
package com.evvivo.sxtrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.billingclient.api.TestStore;
import com.evvivo.sxtrack.activity.CalendarActivity;
import com.evvivo.sxtrack.activity.Debug2Activity;
import com.evvivo.sxtrack.activity.Debug3Activity;
import com.evvivo.sxtrack.activity.Debug4Activity;
import com.evvivo.sxtrack.activity.MainActivity;
import com.evvivo.sxtrack.activity.MoreAppsActivity;
import com.evvivo.sxtrack.activity.SettingsSecurityActivity;
import com.evvivo.sxtrack.activity.ShopActivity;
import com.evvivo.sxtrack.dialogs.UpgradeDialog;
import com.evvivo.sxtrack.generic.enums.EAds;
import com.evvivo.sxtrack.generic.enums.ECola;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Shop and upgrades, tip rewards, in-house ad screens and more apps. */
public class ShopJobsTest extends AppTest {

    /** Statics that outlive the test: a new install writes Ads and AdsLevel into its preferences. */
    @After
    public void adsBack() {
        Settings.Ads = EAds.Enabled;
        Settings.AdsLevel = 0;
        // The tip test switches the cola visibility, so it is restored along with the ad fields.
        Settings.ColaVisibility = ECola.All;
    }

    @Test
    public void lockedFeatureLeadsToTheShopWhereAPurchaseEndsUnpaid() {
        MainActivity main = launch();
        // Logout needs the security upgrade, so with nothing owned it opens the upgrade dialog
        // rather than logging out.
        shadowOf(main).clickMenuItem(R.id.action_logout);
        UpgradeDialog upgrade = (UpgradeDialog) latestDialog();
        assertEquals(main.getString(R.string.upgradeNeeded_security), ((TextView) upgrade.findViewById(R.id.txtText)).getText().toString());
        upgrade.findViewById(R.id.txtLink).performClick();
        ShopActivity shop = follow(main, ShopActivity.class);
        // With nothing owned, all five upgrades are offered in this order.
        assertEquals(Arrays.asList("Premium", "No ads", "Multi partner", "Security", "Custom properties"), rows(shop));

        for (String title : new String[] {"Security", "No ads"}) {
            // Reset before each click so the toast checked belongs to this purchase attempt, not
            // the previous one.
            ShadowToast.reset();
            row(shop, title).performClick();
            idle();
            assertEquals(shop.getString(R.string.purchaseCancelld), ShadowToast.getTextOfLatestToast());
        }
        assertFalse(Settings.Feature_Security || Settings.Feature_NoAds);
        // The seed stays 0 while nothing is owned; the restore test expects it to become non-zero.
        assertEquals(0, prefs().getInt("Stats_LastRandomSeed", 0));
        assertEquals(View.GONE, shop.findViewById(R.id.divPurchasedUpgrades).getVisibility());

        tap(main, R.string.main_screen_shop);
        // Reopening the shop from the main screen lists the same rows, so the cancelled attempts
        // changed nothing.
        assertEquals(rows(shop), rows(follow(main, ShopActivity.class)));
        shadowOf(main).clickMenuItem(R.id.action_logout);
        assertTrue("still locked", latestDialog() instanceof UpgradeDialog);
    }

    @Test
    public void restoredPurchasesUnlockTheirFeatures() throws Exception {
        TestStore.own("security");
        TestStore.own("no_ads");
        // Level 3 would open a full-screen ad with the calendar; owning no_ads must suppress it.
        Settings.AdsLevel = 3;
        // Built through a controller, not launch, so the test can pause and resume the main screen
        // later.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class,
                app().getPackageManager().getLaunchIntentForPackage(app().getPackageName())).setup();
        MainActivity main = screen.get();
        idle();
        assertTrue(Settings.Feature_Security && Settings.Feature_NoAds && !Settings.Feature_MultiPartner);
        assertTrue(prefs().getInt("Stats_LastRandomSeed", 0) != 0);
        tap(main, R.string.calendar);
        CalendarActivity calendar = follow(main, CalendarActivity.class);
        assertNull("no full-screen ad", shadowOf(calendar).getNextStartedActivity());

        // The pause and resume cycle brings up a dialog naming every restored upgrade.
        screen.pause().resume();
        String ready = ((TextView) latestDialog().findViewById(R.id.txtOne)).getText().toString();
        assertTrue(ready, ready.contains("Security") && ready.contains("No ads"));
        assertFalse("no banner", main.findViewById(R.id.divAds).isShown());
        shadowOf(main).clickMenuItem(R.id.action_logout);
        // With security owned, logout goes straight to the security settings instead of the
        // upgrade dialog.
        assertEquals(SettingsSecurityActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        tap(main, R.string.main_screen_shop);
        ShopActivity shop = follow(main, ShopActivity.class);
        assertEquals(Arrays.asList("Premium", "Multi partner", "Custom properties"), rows(shop));
        // Owned upgrades are listed in the shop's order, not the order they were marked owned.
        assertEquals("No ads, Security", ((TextView) shop.findViewById(R.id.txtPurchasedUpgrades)).getText().toString());
    }

    @Test
    public void tipIsOfferedWithPremiumAndItsPurchaseEndsUnpaid() throws Exception {
        TestStore.own("premium");
        MainActivity main = launch();
        // Premium sets the all-features flag, so the shop offers only the tip rows.
        assertTrue(Settings.Feature_All);
        tap(main, R.string.main_screen_shop);
        ShopActivity shop = follow(main, ShopActivity.class);
        assertEquals(Arrays.asList("Developer", "Cola"), rows(shop));
        row(shop, "Cola").performClick();
        idle();
        assertEquals(shop.getString(R.string.purchaseCancelld), ShadowToast.getTextOfLatestToast());
        assertEquals(0, Settings.Cola);
        // A cancelled tip adds nothing to the reward row on the main screen.
        assertEquals(0, ((ViewGroup) main.findViewById(R.id.divNelly)).getChildCount());
    }

    @Test
    public void adsFromLevelThreeAndTheBannersOpenTheirScreens() {
        // Committed before launch so the main screen reads these values when it starts.
        prefs().edit().putInt("NextAdSm", 2).putInt("NextAdLg", 3).commit();
        Settings.AdsLevel = 3;
        MainActivity main = launch();
        View decor = main.getWindow().getDecorView();
        View add = find(decor, main.getString(R.string.main_screen_add_session));
        Rect shown = new Rect();
        // Checks that the add-session button is fully visible and the exit button is at least
        // partly visible with the banner shown.
        assertTrue("the image banner leaves the main buttons on screen", add.getGlobalVisibleRect(shown)
                && shown.height() == add.getHeight() && find(decor, main.getString(R.string.main_screen_exit)).getGlobalVisibleRect(shown));

        tap(main, R.string.main_screen_ad_5);
        Debug4Activity ad = follow(main, Debug4Activity.class);
        // The banner passes this id to the screen it opens.
        assertEquals(app().SillyAddId, ad.getIntent().getIntExtra("Id", -1));
        assertNotNull(((ImageView) ad.findViewById(R.id.theImage)).getDrawable());
        assertEquals(View.VISIBLE, ad.findViewById(R.id.btnClose).getVisibility());
        tap(ad, R.string.activity_debug4_image);
        // Tapping the image opens a store page link for an app.
        assertTrue(shadowOf(ad).getNextStartedActivity().getDataString().startsWith("https://play.google.com/store/apps/details?id="));

        tap(main, R.string.calendar);
        CalendarActivity calendar = follow(main, CalendarActivity.class);
        // At level 3, opening the calendar also starts this shop ad; its button finishes the ad
        // and opens the shop.
        Debug3Activity shopAd = follow(calendar, Debug3Activity.class);
        tap(shopAd, R.string.activity_debug3_open_shop);
        assertTrue(shopAd.isFinishing());
        follow(shopAd, ShopActivity.class);

        tap(main, R.string.main_screen_more_apps);
        MoreAppsActivity more = follow(main, MoreAppsActivity.class);
        tap(more, R.string.more_apps_get_game);
        assertEquals(Intent.ACTION_VIEW, shadowOf(more).getNextStartedActivity().getAction());
        tap(more, R.string.more_apps_more_info);
        Debug2Activity game = follow(more, Debug2Activity.class);
        assertNotNull(((ImageView) game.findViewById(R.id.theImage)).getDrawable());
        tap(game, R.string.activity_debug2_open);
        assertEquals("https://play.google.com/store/apps/details?id=com.example.tetris", shadowOf(game).getNextStartedActivity().getDataString());
        tap(game, R.string.activity_debug2_close);
        assertTrue(game.isFinishing());
    }

    @Test
    public void fullScreenAdsWaitForTheirLevel() {
        MainActivity main = launch();
        tap(main, R.string.calendar);
        assertNull("level 0: no ad", shadowOf(follow(main, CalendarActivity.class)).getNextStartedActivity());

        Settings.AdsLevel = 5;
        tap(main, R.string.calendar);
        // At level 5, the calendar starts this full-screen ad instead, and its close button starts
        // hidden.
        Debug2Activity ad = follow(follow(main, CalendarActivity.class), Debug2Activity.class);
        assertEquals(View.GONE, ad.findViewById(R.id.btnClose).getVisibility());
        ad.onBackPressed();
        assertFalse("back waits for the countdown", ad.isFinishing());
        // Advances the main looper's clock by seven seconds, enough for the countdown to reveal
        // the close button.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertEquals(View.VISIBLE, ad.findViewById(R.id.btnClose).getVisibility());
        ad.onBackPressed();
        assertTrue(ad.isFinishing());
    }

    /** Two tips bought in the shop, the store completing each purchase: ThanksDialog, then the reward row. */
    @Test
    public void rewardRowShowsTipsAndEditsThem() throws Exception {
        TestStore.own("premium");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                app().getPackageManager().getLaunchIntentForPackage(app().getPackageName())).setup();
        MainActivity main = controller.get();
        tap(main, R.string.main_screen_shop);
        ShopActivity shop = follow(main, ShopActivity.class);
        // Each pass completes one tip and answers its thanks dialog with a different reward:
        // coffee first, then cola.
        for (int reward : new int[] { R.id.cCoffee, R.id.cCola }) {
            TestStore.buy("co1");
            // Lets the completed purchase reach the app and show the thanks dialog before it is
            // read.
            idle();
            Dialog thanks = latestDialog();
            ((RadioButton) thanks.findViewById(reward)).setChecked(true);
            thanks.findViewById(R.id.btnOk).performClick();
        }
        assertEquals(2, Settings.Cola);
        shop.finish();
        // Closing the shop and resuming the main screen rebuilds the reward row, which then shows
        // both tips.
        controller.pause().resume();
        ViewGroup row = main.findViewById(R.id.divNelly);
        assertEquals(2, row.getChildCount());
        row.getChildAt(1).performClick();
        Dialog look = latestDialog();
        assertEquals(main.getString(R.string.colaSettingColaBought) + " 2", ((TextView) look.findViewById(R.id.lblColas)).getText().toString());
        look.findViewById(R.id.imgCola).performClick();
        assertEquals("Real programmers drink Cola", ((TextView) look.findViewById(R.id.lblMessage)).getText().toString());

        look.findViewById(R.id.btnEdit).performClick();
        Dialog edit = latestDialog();
        // Opening the editor dismisses the viewing dialog.
        assertFalse(look.isShowing());
        ((CheckBox) edit.findViewById(R.id.chkRemove)).setChecked(true);
        edit.findViewById(R.id.btnCancel).performClick();
        // Ticking remove and then cancelling must leave both tips in the row.
        assertEquals("cancel keeps the tip", 2, row.getChildCount());

        row.getChildAt(0).performClick();
        latestDialog().findViewById(R.id.btnEdit).performClick();
        edit = latestDialog();
        assertFalse("remove starts unticked", ((CheckBox) edit.findViewById(R.id.chkRemove)).isChecked());
        ((CheckBox) edit.findViewById(R.id.chkRemove)).setChecked(true);
        edit.findViewById(R.id.chkLatest).performClick();
        // Removing the first tip and ticking latest stores both changes and leaves one icon in the
        // row.
        edit.findViewById(R.id.btnOk).performClick();
        assertEquals("C", prefs().getString("ColaIcons", null));
        assertEquals("latest", prefs().getString("ColaVisibility", null));
        assertEquals(1, row.getChildCount());
    }

    /** Titles of the rows the shop lists. */
    private List<String> rows(Activity shop) {
        List<String> titles = new ArrayList<>();
        ViewGroup list = shop.findViewById(R.id.divUpgrades);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Assumes every row is a ViewGroup whose first child is the title TextView.
            titles.add(((TextView) ((ViewGroup) list.getChildAt(i)).getChildAt(0)).getText().toString());
        }
        return titles;
    }

    private View row(Activity shop, String title) {
        // An unknown title gives index -1, for which getChildAt returns null, so the caller's
        // click fails at once.
        return ((ViewGroup) shop.findViewById(R.id.divUpgrades)).getChildAt(rows(shop).indexOf(title));
    }

}
