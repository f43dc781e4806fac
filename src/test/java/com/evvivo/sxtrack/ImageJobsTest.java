package com.evvivo.sxtrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_POINTER_DOWN;
import static android.view.MotionEvent.ACTION_POINTER_INDEX_SHIFT;
import static android.view.MotionEvent.ACTION_POINTER_UP;
import static android.view.MotionEvent.ACTION_UP;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.OpenableColumns;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.android.billingclient.api.TestStore;
import com.evvivo.sxtrack.activity.CalendarActivity;
import com.evvivo.sxtrack.activity.EditActivity;
import com.evvivo.sxtrack.activity.ImageActivity;
import com.evvivo.sxtrack.activity.ImageListActivity;
import com.evvivo.sxtrack.activity.ImageViewActivity;
import com.evvivo.sxtrack.activity.MainActivity;
import com.evvivo.sxtrack.activity.NoteEditActivity;
import com.evvivo.sxtrack.activity.NoteListActivity;
import com.evvivo.sxtrack.activity.PartnerEditActivity;
import com.evvivo.sxtrack.activity.PartnerListActivity;
import com.evvivo.sxtrack.activity.ReceiveActivity;
import com.evvivo.sxtrack.activity.ReceiveActivity2;
import com.evvivo.sxtrack.gui.TouchImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

public class ImageJobsTest extends AppTest {

    /** The picker's provider: it names the JPEG files the test writes; their bytes are registered per Uri. */
    public static class Picker extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME});
            c.addRow(new Object[] {uri.getLastPathSegment() + ".jpg"});
            return c;
        }
        /**
         * Every Uri reports image/jpeg. Insert, delete and update do nothing because the tests
         * only read through this provider.
         */
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Null until the first photo of a test. JUnit makes a new test instance for each test method,
     * so the folder and provider are set up once per test.
     */
    private File pickerDir;

    /** Writes a small JPEG of w x h and returns the picker's content Uri for it (display name: name.jpg). */
    private Uri photo(String name, int w, int h) throws Exception {
        if (pickerDir == null) {
            pickerDir = new File(app().getCacheDir(), "picker");
            pickerDir.mkdirs();
            // Registers Picker under the authority picker, which matches the Uris built below.
            Robolectric.setupContentProvider(Picker.class, "picker");
        }
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        // Paints a quarter of the image so it is not blank. Width and height are kept exactly,
        // which the shape, rotation and size checks depend on.
        img.getGraphics().fillRect(0, 0, w / 2, h / 2);
        File f = new File(pickerDir, name);
        ImageIO.write(img, "jpg", f);
        // The bytes are read once, and the supplier builds a new stream over them on each call, so
        // the app can open the same Uri more than once.
        byte[] bytes = Files.readAllBytes(f.toPath());
        Uri uri = Uri.parse("content://picker/media/" + name);
        shadowOf(app().getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(bytes));
        return uri;
    }

    /** Plays the system picker: checks what the screen asked for and hands back these images. */
    private void pick(Activity screen, Uri... uris) {
        Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
        Intent asked = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, asked.getAction());
        assertEquals("image/*", asked.getType());
        assertTrue(asked.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        Intent data = new Intent();
        // One Uri comes back as the data Uri. Several come back as ClipData, where the first Uri
        // seeds the clip and the rest are appended in order. These are the two shapes a picker
        // result can take.
        if (uris.length == 1) data.setData(uris[0]);
        else {
            ClipData clip = ClipData.newRawUri("", uris[0]);
            for (int i = 1; i < uris.length; i++) clip.addItem(new ClipData.Item(uris[i]));
            data.setClipData(clip);
        }
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, data);
        idle();
    }

    /** Clicks the view whose text or description is this string. */
    private void clickText(Activity activity, int stringId) {
        ArrayList<View> found = new ArrayList<>();
        // Both text and content description are searched, because some targets are icons. The
        // first match is clicked, and no match fails with an IndexOutOfBoundsException.
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(stringId),
                View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.get(0).performClick();
        idle();
    }

    private String str(int id, Object... args) {
        return app().getString(id, args);
    }

    /** The screen comes back to the front after the one it started has finished. */
    private void resume(Activity a) {
        // Calls onResume directly to play the return to the front. Counts and labels a screen
        // shows after coming back are checked only after this.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
        idle();
    }

    private void chooseFromList(int listId, int position) {
        ((ListView) latestDialog().findViewById(listId)).performItemClick(null, position, position);
        idle();
    }

    /** Add session, choose "Partner 1" in the partner dialog; the editor then shows its images row. */
    private EditActivity newSessionWithPartner(MainActivity main) {
        clickText(main, R.string.main_screen_add_session);
        EditActivity edit = follow(main, EditActivity.class);
        ((View) edit.findViewById(R.id.add_txtPartner).getParent()).performClick();
        idle();
        // In the multi-select list, position 1 is Partner 1. OK then closes the dialog and sets
        // the session's partner.
        chooseFromList(R.id.selectMulti_listView, 1);
        latestDialog().findViewById(R.id.selectMulti_btnOk).performClick();
        idle();
        // The images row must be visible before the caller clicks it.
        assertTrue(edit.findViewById(R.id.lblImages).isShown());
        return edit;
    }

    /** From `from`, the image screen opens its picker; these images are picked and saved. */
    private ImageActivity attach(Activity from, Uri... uris) {
        // follow is given the screen that started ImageActivity. Saving must end the image screen,
        // which is checked as finishing.
        ImageActivity images = follow(from, ImageActivity.class);
        pick(images, uris);
        clickText(images, R.string.image_screen_save);
        assertTrue(images.isFinishing());
        return images;
    }

    private String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private int grid(Activity a) {
        return ((GridView) a.findViewById(R.id.theGrid)).getAdapter().getCount();
    }

    private void menu(Activity a, int item) {
        shadowOf(a).clickMenuItem(item);
        idle();
    }

    private boolean stored(long imageId) {
        // An image counts as stored only when both its full file and its thumbnail exist, each
        // named by the image row's id.
        return new File(app().getFilesDir(), "images/" + imageId + ".jpg").isFile()
                && new File(app().getFilesDir(), "thumbs/" + imageId + ".jpg").isFile();
    }

    @Test
    public void attachImagesToASessionADiaryEntryAndANote() throws Exception {
        MainActivity main = launch();
        EditActivity edit = newSessionWithPartner(main);
        click(edit, R.id.lblImages);
        // One pick of three shapes: landscape, portrait and square.
        attach(edit, photo("beach", 64, 48), photo("room", 48, 64), photo("late", 40, 40));
        // The toast begins with the number of images saved.
        assertTrue(toast().startsWith("3 " + str(R.string.imagesSavedMessage)));

        // The new session is the only row, so the query returns its id, which is then used as the
        // owner in the image counts.
        int session = count("select Id from tblSession");
        assertEquals(3, count("select count(*) from tblImage where SessionId = ?", "" + session));
        assertEquals(1, count("select count(*) from tblImage where SessionId = ? and Name = 'room.jpg'", "" + session));
        // Image ids start at 1 here, so the three saves are rows 1 to 3.
        for (long i = 1; i <= 3; i++) assertTrue(stored(i));
        resume(edit);
        assertEquals(str(R.string.numImages, 3), text(edit, R.id.lblImages));
        click(edit, R.id.lblImages);  // with images: the session's own list
        ImageListActivity own = follow(edit, ImageListActivity.class);
        assertEquals(3, grid(own));
        menu(own, R.id.action_add);
        ShadowBitmapFactory.setAllowInvalidImageData(false);  // a file that is no picture is left out, the other is saved
        // With invalid image data no longer allowed, the shadow decoder fails on these bytes. Of
        // the two picked, only more is saved, so 3 + 1 = 4 rows.
        Uri broken = Uri.parse("content://picker/media/broken");
        shadowOf(app().getContentResolver()).registerInputStreamSupplier(broken, () -> new ByteArrayInputStream("no picture".getBytes()));
        attach(own, photo("more", 20, 20), broken);
        resume(own);
        assertEquals(4, grid(own));
        assertEquals(4, count("select count(*) from tblImage where SessionId = ?", "" + session));

        // a diary entry: Add session, Diary, choose a partner, then images
        clickText(main, R.string.main_screen_add_session);
        edit = follow(main, EditActivity.class);
        click(edit, R.id.btnDiary);
        ((View) edit.findViewById(R.id.add_txtPartnerDiary).getParent()).performClick();
        idle();
        chooseFromList(R.id.selectSingle_listView, 1);
        click(edit, R.id.lblImages);
        attach(edit, photo("diary", 30, 20));
        int diary = count("select Id from tblDiary");
        // The diary image holds the diary id and no session id.
        assertEquals(1, count("select count(*) from tblImage where DiaryId = ? and SessionId is null", "" + diary));

        // a note: Notes, add, then images
        clickText(main, R.string.notes);
        NoteListActivity notes = follow(main, NoteListActivity.class);
        menu(notes, R.id.action_add);
        NoteEditActivity note = follow(notes, NoteEditActivity.class);
        click(note, R.id.lblImages);
        attach(note, photo("n1", 20, 30), photo("n2", 30, 30));
        int noteId = count("select Id from tblNote");
        // Both pictures picked for the note belong to it.
        assertEquals(2, count("select count(*) from tblImage where NoteId = ?", "" + noteId));
        // Ids run on across owners: four session images, one diary image and two note images make
        // 7, the second note picture.
        assertTrue(stored(7));
    }

    @Test
    public void attachingNeedsAPartnerStopsAtTenAndFitsTheScreen() throws Exception {
        MainActivity main = launch();
        clickText(main, R.string.main_screen_add_session);
        EditActivity edit = follow(main, EditActivity.class);
        clickText(edit, R.string.score);  // a star shows the images row
        assertTrue(edit.findViewById(R.id.lblImages).isShown());
        // With no partner chosen, clicking images saves no session, starts no screen and shows the
        // noPartnerSelected2 message.
        click(edit, R.id.lblImages);
        assertEquals(0, count("select count(*) from tblSession"));
        assertNull(shadowOf(edit).getNextStartedActivity());
        assertEquals(str(R.string.noPartnerSelected2),
                shadowOf((AlertDialog) latestDialog()).getMessage().toString());

        clickText(main, R.string.main_media);
        ImageListActivity gallery = follow(main, ImageListActivity.class);
        menu(gallery, R.id.action_add);
        ImageActivity images = follow(gallery, ImageActivity.class);
        Uri[] eight = new Uri[8], four = new Uri[4];
        for (int i = 0; i < 8; i++) eight[i] = photo("a" + i, 20, 20);
        // The last of the eight is replaced by a 1200 x 900 photo, larger than the screen.
        eight[7] = photo("big", 1200, 900);  // larger than the screen
        for (int i = 0; i < 4; i++) four[i] = photo("b" + i, 20, 20);
        pick(images, eight);
        click(images, R.id.btnAdd);
        pick(images, four);
        ViewGroup shown = images.findViewById(R.id.divImages);
        // Twelve are picked in two rounds, but the screen holds at most 10. A toast names the
        // limit, the info line asks to save before adding more, and the add button goes away.
        assertEquals(10, shown.getChildCount());
        assertEquals("You can only select 10 images at a time", toast());
        assertTrue(text(images, R.id.lblInfo1).endsWith(str(R.string.saveToAddMore)));
        assertEquals(View.GONE, images.findViewById(R.id.btnAdd).getVisibility());

        ((ViewGroup) shown.getChildAt(0)).getChildAt(1).performClick();  // remove the first
        assertEquals(str(R.string.imagesSelected, 9), text(images, R.id.lblInfo1));
        assertEquals(View.VISIBLE, images.findViewById(R.id.btnAdd).getVisibility());

        click(images, R.id.btnAdd);  // picker cancelled
        Intent chooser = shadowOf(images).getNextStartedActivityForResult().intent;
        // A cancelled result adds nothing, so 9 stay shown and 9 rows are saved.
        shadowOf(images).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertEquals(9, shown.getChildCount());
        clickText(images, R.string.image_screen_save);
        assertEquals(9, count("select count(*) from tblImage"));
        // The big photo's row id names its two files, which are decoded back to check how they
        // were resized.
        int big = count("select Id from tblImage where Name = 'big.jpg'");
        Bitmap full = BitmapFactory.decodeFile(app().getFilesDir() + "/images/" + big + ".jpg");
        Bitmap thumb = BitmapFactory.decodeFile(app().getFilesDir() + "/thumbs/" + big + ".jpg");
        int screen = Resources.getSystem().getDisplayMetrics().heightPixels;
        // The full picture's width must be positive and no more than the display's height in
        // pixels.
        assertTrue(full.getWidth() + "x" + full.getHeight(), full.getWidth() <= screen && full.getWidth() > 0);
        // 1200 / 900 is about 1.333. The saved picture must keep that ratio within 0.02, while the
        // thumbnail is square.
        assertEquals(4 / 3f, full.getWidth() / (float) full.getHeight(), 0.02f);  // kept its shape
        assertEquals(thumb.getWidth(), thumb.getHeight());

        menu(gallery, R.id.action_add);  // picked, then cancelled: nothing saved
        images = follow(gallery, ImageActivity.class);
        pick(images, photo("no", 20, 20));
        // Cancel closes the screen, and the table stays at 9 rows.
        clickText(images, R.string.image_screen_cancel);
        assertTrue(images.isFinishing());
        assertEquals(9, count("select count(*) from tblImage"));
    }

    @Test
    public void mediaGalleryFiltersHelpAndAdd() throws Exception {
        MainActivity main = launch();
        EditActivity edit = newSessionWithPartner(main);
        click(edit, R.id.lblImages);
        // Two session images, then one added from the gallery with no owner, make three in all.
        attach(edit, photo("s1", 40, 30), photo("s2", 30, 40));

        clickText(main, R.string.main_media);
        ImageListActivity gallery = follow(main, ImageListActivity.class);
        assertEquals(2, grid(gallery));
        menu(gallery, R.id.action_add);
        attach(gallery, photo("free", 50, 50));
        resume(gallery);
        assertEquals(3, grid(gallery));

        // Filters over the three images: sessions gives 2, diary 0, and other gives 1, the image
        // with no owner.
        menu(gallery, R.id.menuFilterSessions);
        assertEquals(2, grid(gallery));
        menu(gallery, R.id.menuFilterDiary);
        assertEquals(0, grid(gallery));
        menu(gallery, R.id.menuFilterOther);
        assertEquals(1, grid(gallery));
        menu(gallery, R.id.menuFilterPartner);
        // The partner filter sets the title to the partner's name and shows that partner's two
        // session images. All brings back 3.
        chooseFromList(R.id.selectSingle_listView, 1);  // Partner 1's sessions
        assertEquals("Partner 1", gallery.getTitle().toString());
        assertEquals(2, grid(gallery));
        menu(gallery, R.id.menuFilterAll);
        assertEquals(3, grid(gallery));

        menu(gallery, R.id.action_Help);
        String help = ((TextView) latestDialog().findViewById(R.id.txtOne)).getText().toString();
        // The help text includes the image count as images: 3.
        assertTrue(help, help.contains(str(R.string.images) + ": 3"));
    }

    /**
     * Event clock for touch(). Each event moves it 20 ms forward, so events in a test arrive in
     * time order, across gestures too.
     */
    private long when;

    /** One touch event of these pointers (x, y pairs, in the view), dispatched through the screen's window. */
    private void touch(View v, int action, float... xy) {
        // Coordinates come as x, y pairs, so four floats make two pointers. Each pointer's id is
        // its index.
        int n = xy.length / 2;
        PointerProperties[] props = new PointerProperties[n];
        PointerCoords[] coords = new PointerCoords[n];
        int[] at = new int[2];
        // Event positions are in window coordinates, so the view's place in the window is added to
        // each pair.
        v.getLocationInWindow(at);
        for (int i = 0; i < n; i++) {
            props[i] = new PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new PointerCoords();
            coords[i].x = at[0] + xy[2 * i];
            coords[i].y = at[1] + xy[2 * i + 1];
            coords[i].pressure = coords[i].size = 1;
        }
        // Down time 0, no meta or button state, precision 1 and a touchscreen source. The event is
        // dispatched through the activity so it reaches the view through the hierarchy.
        MotionEvent e = MotionEvent.obtain(0, when += 20, action, n, props, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
        ((Activity) v.getContext()).dispatchTouchEvent(e);
        // The event comes from MotionEvent's shared pool, so it is returned once dispatched.
        e.recycle();
        idle();
    }

    private void swipe(View v, float fromX, float toX) {
        // A three-event horizontal drag at y = 150 through the midpoint. From 250 to 50 is a 200
        // px move to the left.
        touch(v, ACTION_DOWN, fromX, 150);
        touch(v, ACTION_MOVE, (fromX + toX) / 2, 150);
        touch(v, ACTION_UP, toX, 150);
    }

    private float[] matrix(TouchImageView v) {
        // The nine values of the image matrix, read here for the x scale and x translation.
        float[] m = new float[9];
        v.getImageMatrix().getValues(m);
        return m;
    }

    @Test
    public void viewSwipeZoomRotateLinkAndDelete() throws Exception {
        MainActivity main = launch();
        EditActivity edit = newSessionWithPartner(main);
        click(edit, R.id.lblImages);
        attach(edit, photo("first", 64, 48), photo("second", 48, 64));
        clickText(main, R.string.main_media);
        ImageListActivity gallery = follow(main, ImageListActivity.class);
        ((GridView) gallery.findViewById(R.id.theGrid)).performItemClick(null, 0, 0);
        ImageViewActivity view = follow(gallery, ImageViewActivity.class);
        TouchImageView image = view.findViewById(R.id.full_image_view);
        assertEquals("first.jpg", text(view, R.id.txtFileName));
        // The link names a session because both pictures belong to one.
        assertEquals("View Session", text(view, R.id.txtLink));
        assertTrue(text(view, R.id.txtPartner).endsWith("Partner 1"));

        swipe(image, 250, 50);  // left: the next image
        assertEquals("second.jpg", text(view, R.id.txtFileName));
        swipe(image, 50, 250);  // right: back
        assertEquals("first.jpg", text(view, R.id.txtFileName));

        // The scale of the fitted picture, kept to compare with after the pinch.
        float fitted = matrix(image)[Matrix.MSCALE_X];
        touch(image, ACTION_DOWN, 80, 80);  // two fingers spread apart
        // Pointer index 1 shifted into the action marks the second finger going down. The fingers
        // start 160 px apart on each axis.
        touch(image, ACTION_POINTER_DOWN | (1 << ACTION_POINTER_INDEX_SHIFT), 80, 80, 240, 240);
        // Six moves spread each finger outward by 10 px per step, ending at 20 and 300. The gap
        // grows from 160 to 280, a factor of 1.75, and the check asks only for more than 1.2.
        for (int k = 1; k <= 6; k++)
            touch(image, ACTION_MOVE, 80 - 10 * k, 80 - 10 * k, 240 + 10 * k, 240 + 10 * k);
        // The second finger lifts first, then the first finger, which ends the gesture.
        touch(image, ACTION_POINTER_UP | (1 << ACTION_POINTER_INDEX_SHIFT), 20, 20, 300, 300);
        touch(image, ACTION_UP, 20, 20);
        assertTrue(image.isZoomed());
        float[] zoomed = matrix(image);
        assertTrue(zoomed[Matrix.MSCALE_X] > fitted * 1.2f);
        swipe(image, 250, 50);  // zoomed: one finger pans, no next image
        assertEquals("first.jpg", text(view, R.id.txtFileName));
        // While zoomed, a left drag moves the picture, lowering its x translation, and the file
        // name stays the same.
        assertTrue(matrix(image)[Matrix.MTRANS_X] < zoomed[Matrix.MTRANS_X]);

        menu(view, R.id.action_rotate);  // turned a quarter, fitted again
        assertFalse(image.isZoomed());
        // The 64 x 48 picture now reports 48 x 64.
        assertEquals(48, image.getDrawable().getIntrinsicWidth());
        assertEquals(64, image.getDrawable().getIntrinsicHeight());

        menu(view, R.id.action_autoRotate);  // auto-rotate off: held upright, kept
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, view.getRequestedOrientation());
        // The choice is kept in the autoRotateImageScreen preference, now false.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app()).getBoolean("autoRotateImageScreen", true));

        click(view, R.id.txtLink);  // the session it belongs to
        // The link opens a popup window, not a new screen.
        assertTrue(shadowOf(app()).getLatestPopupWindow().isShowing());

        menu(view, R.id.action_delete);
        ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(2, count("select count(*) from tblImage"));
        menu(view, R.id.action_delete);
        ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(view.isFinishing());
        assertEquals(0, count("select count(*) from tblImage where Id = 1"));
        assertFalse(new File(app().getFilesDir(), "images/1.jpg").exists());
        assertFalse(new File(app().getFilesDir(), "thumbs/1.jpg").exists());
        resume(gallery);
        assertEquals(1, grid(gallery));
    }

    @Test
    public void partnerPictureFromTheGalleryAndItsSize() throws Exception {
        MainActivity main = launch();
        clickText(main, R.string.partners);
        PartnerListActivity partners = follow(main, PartnerListActivity.class);
        ((ListView) partners.findViewById(R.id.partner_list_listView)).performItemClick(null, 1, 1);
        PartnerEditActivity partner = follow(partners, PartnerEditActivity.class);
        // A partner with no picture has its picture row hidden.
        assertEquals(View.GONE, partner.findViewById(R.id.rowImage).getVisibility());

        menu(partner, R.id.action_gallery);  // no picture yet: straight to the picker
        // The request is peeked, not taken, so attach can still follow to ImageActivity. The image
        // screen's result is then handed back to the partner screen by hand.
        Intent asked = shadowOf(partner).peekNextStartedActivityForResult().intent;
        ImageActivity images = attach(partner, photo("wide", 90, 30));
        shadowOf(partner).receiveResult(asked, shadowOf(images).getResultCode(), shadowOf(images).getResultIntent());
        idle();
        // The partner now points at image 1, and image 1 names partner 1 as its owner.
        assertEquals(1, count("select ImageId from tblPartner where Id = 1"));
        assertEquals(1, count("select PartnerId from tblImage where Id = 1"));
        assertEquals(View.VISIBLE, partner.findViewById(R.id.rowImage).getVisibility());
        View picture = partner.findViewById(R.id.theImage);

        menu(partner, R.id.menuSizeLarge);  // a wide picture cannot fill it: a tip
        assertEquals("Tip: Use a taller image to fill out more of the screen", toast());
        // The size choice is stored as Large in PartnerEdit_ImageHeight.
        assertEquals("Large", PreferenceManager.getDefaultSharedPreferences(app()).getString("PartnerEdit_ImageHeight", ""));
        // None hides the picture row, and Small shows it again.
        menu(partner, R.id.menuNone);
        assertEquals(View.GONE, partner.findViewById(R.id.rowImage).getVisibility());
        menu(partner, R.id.menuSizeSmall);
        assertEquals(View.VISIBLE, partner.findViewById(R.id.rowImage).getVisibility());

        click(partner, R.id.pe_txtLetter);  // an edit not yet saved outlives the gallery
        ((TextView) latestDialog().findViewById(R.id.letter_dialog_txt)).setText("B");
        latestDialog().findViewById(R.id.letter_dialog_btnEdit).performClick();
        menu(partner, R.id.action_gallery);  // with a picture: the partner's gallery
        ImageListActivity gallery = follow(partner, ImageListActivity.class);
        menu(gallery, R.id.action_add);
        // The second picture is tall, 30 x 90.
        attach(gallery, photo("tall", 30, 90));
        resume(gallery);
        assertEquals(2, grid(gallery));
        ((GridView) gallery.findViewById(R.id.theGrid)).performItemClick(null, 1, 1);
        ImageViewActivity view = follow(gallery, ImageViewActivity.class);
        assertEquals("tall.jpg", text(view, R.id.txtFileName));
        assertEquals("Partner 1", text(view, R.id.txtPartner));
        // Love makes the shown image the partner's picture, so ImageId becomes 2. A second press
        // only reports that it is already set.
        menu(view, R.id.action_love);
        assertEquals(str(R.string.partnerPicture_Set), toast());
        assertEquals(2, count("select ImageId from tblPartner where Id = 1"));
        menu(view, R.id.action_love);  // twice: already the picture
        assertEquals(str(R.string.partnerPicture_AlreadySet), toast());

        resume(partner);
        assertEquals(View.VISIBLE, partner.findViewById(R.id.rowImage).getVisibility());
        assertEquals(90, ((ImageView) picture).getDrawable().getIntrinsicHeight());  // the tall picture now
        click(partner, R.id.theImage);  // opens it in the viewer
        assertEquals("tall.jpg", text(follow(partner, ImageViewActivity.class), R.id.txtFileName));
        // OnSave with a null view saves the screen. One row must hold both the letter B and
        // picture 2.
        partner.OnSave(null);
        assertEquals(1, count("select count(*) from tblPartner where Id = 1 and Letter = 'B' and ImageId = 2"));
    }

    /** Another app shares these images; the user picks this app's `receiver` among the share targets. */
    private <T extends Activity> T share(Class<T> receiver, Uri... uris) {
        // One image goes as ACTION_SEND with a single stream extra, several as
        // ACTION_SEND_MULTIPLE with a list of them.
        Intent share = new Intent(uris.length == 1 ? Intent.ACTION_SEND : Intent.ACTION_SEND_MULTIPLE).setType("image/jpeg");
        if (uris.length == 1) share.putExtra(Intent.EXTRA_STREAM, uris[0]);
        else share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(Arrays.asList(uris)));
        List<String> targets = new ArrayList<>();
        // Asks the package manager which activities accept this share. The receiver must be among
        // them before it is started explicitly with the same Intent.
        for (ResolveInfo r : app().getPackageManager().queryIntentActivities(share, 0))
            targets.add(r.activityInfo.name);
        assertTrue(targets.toString(), targets.contains(receiver.getName()));
        return Robolectric.buildActivity(receiver, share.setClassName(app(), receiver.getName())).setup().get();
    }

    @Test
    public void receiveSharedImagesToNewAndExistingEntries() throws Exception {
        TestStore.own("developer");  // the note choices come with it
        launch();
        ReceiveActivity2 in = share(ReceiveActivity2.class, photo("sh1", 30, 40), photo("sh2", 40, 30));
        // Both shared images are listed in the receiver's grid.
        assertEquals(2, grid(in));
        idle();
        assertEquals("two images, two columns", 2, ((GridView) in.findViewById(R.id.theGrid)).getNumColumns());
        click(in, R.id.radioNewSession);
        clickText(in, R.string.receive_screen2_save);
        // The new session's id must match the DATA extra of the editor the receiver opens.
        int session = count("select Id from tblSession");
        assertEquals(2, count("select count(*) from tblImage where SessionId = ?", "" + session));
        Intent edit = shadowOf(in).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(session, edit.getLongExtra("DATA", -1));

        in = share(ReceiveActivity2.class, photo("sh3", 20, 20));  // to that session, chosen in the calendar
        click(in, R.id.radioUpdateSession);
        clickText(in, R.string.receive_screen2_save);
        // The request is peeked so follow can still find CalendarActivity. It must carry
        // SelectSession.
        Intent asked = shadowOf(in).peekNextStartedActivityForResult().intent;
        assertTrue(asked.getBooleanExtra("SelectSession", false));
        CalendarActivity calendar = follow(in, CalendarActivity.class);
        shadowOf(in).receiveResult(asked, Activity.RESULT_CANCELED, null);  // back without a choice
        // With no session chosen, nothing is saved and the receiver stays open for another try.
        assertEquals(2, count("select count(*) from tblImage"));
        assertFalse(in.isFinishing());
        clickText(in, R.string.receive_screen2_save);
        asked = shadowOf(in).peekNextStartedActivityForResult().intent;
        calendar = follow(in, CalendarActivity.class);
        calendar.SpecialAction_SessionSelected(session);  // what a tap on the session does
        // The calendar's own result is forwarded by hand. The shared image joins the chosen
        // session, so 2 + 1 = 3.
        shadowOf(in).receiveResult(asked, shadowOf(calendar).getResultCode(), shadowOf(calendar).getResultIntent());
        idle();
        assertEquals(3, count("select count(*) from tblImage where SessionId = ?", "" + session));

        in = share(ReceiveActivity2.class, photo("sh4", 20, 20));
        // The note option is visible only with the purchase set up at the start of the test.
        assertTrue(in.findViewById(R.id.radioNewNote).isShown());
        click(in, R.id.radioNewDiary);
        clickText(in, R.string.receive_screen2_save);
        assertEquals(1, count("select count(*) from tblImage where DiaryId = (select Id from tblDiary)"));
        // A diary share saves into a new diary and opens the editor with IsDiary set.
        assertTrue(shadowOf(in).getNextStartedActivity().getBooleanExtra("IsDiary", false));
        in = share(ReceiveActivity2.class, photo("sh5", 20, 20));
        click(in, R.id.radioNewNote);
        clickText(in, R.string.receive_screen2_save);
        assertEquals(1, count("select count(*) from tblImage where NoteId = (select Id from tblNote)"));
        // A note share saves into a new note and opens NoteEditActivity.
        assertEquals(NoteEditActivity.class.getName(), shadowOf(in).getNextStartedActivity().getComponent().getClassName());

        // the other receiver: one shared image, one more from the picker, saved with no owner
        ReceiveActivity other = share(ReceiveActivity.class, photo("sh6", 20, 20));
        click(other, R.id.btnAdd);
        pick(other, photo("sh7", 20, 20));
        // One shared image plus one picked gives a count of 2 on the info line.
        assertEquals(str(R.string.imagesSelected, 2), text(other, R.id.lblInfo1));
        clickText(other, R.string.receive_screen_save);
        // No owner means all four owner columns are null. The two saves get ids 6 and 7, after the
        // five images shared earlier.
        assertEquals(2, count("select count(*) from tblImage where coalesce(SessionId, DiaryId, NoteId, PartnerId) is null"));
        assertTrue(stored(6) && stored(7));

        Intent note = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "a shared line");
        other = Robolectric.buildActivity(ReceiveActivity.class, note.setClassName(app(), ReceiveActivity.class.getName())).setup().get();
        // A plain text share goes to the same receiver, and the shared text ends its debug line.
        assertTrue(text(other, R.id.txtDebug).endsWith("a shared line"));
    }
}
