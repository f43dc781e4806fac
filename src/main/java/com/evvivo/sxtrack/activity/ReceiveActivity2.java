/*
 * Receives one or more images shared from another app, shows them as a thumbnail grid and copies
 * them into app storage linked to a session, diary entry or note. onCreate reads the share intent,
 * measures each image's bounds and EXIF rotation into the images list, then Render decodes
 * down-sampled thumbs for the grid. OnSave either creates a new parent record and saves at once,
 * or opens a picker whose result in onActivityResult sets one of the three parent ids and then
 * calls Save. Save writes a full-size and a square thumbnail JPEG for each image, inserts a
 * tblImage row per image and then finishes the activity.
 */
package com.evvivo.sxtrack.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.evvivo.sxtrack.Model;
import com.evvivo.sxtrack.R;
import com.evvivo.sxtrack.Settings;
import com.evvivo.sxtrack.dialogs.WtsAlert;
import com.evvivo.sxtrack.domain.Diary;
import com.evvivo.sxtrack.domain.ImageInfo;
import com.evvivo.sxtrack.domain.NellyImage;
import com.evvivo.sxtrack.domain.Note;
import com.evvivo.sxtrack.domain.SexSession;
import com.evvivo.sxtrack.domain.enums.EFileType;
import com.evvivo.sxtrack.domain.enums.EImageSize;
import com.evvivo.sxtrack.generic.WtsActivity;
import com.evvivo.sxtrack.generic.WtsGuiHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ReceiveActivity2 extends WtsActivity {
    Model model;
    final Context _context = this;
    final ReceiveActivity2 _this = this;
    private int screenHeight;
    private int screenWidth;
    private float screenAspect;
    private float screenAspectP;
    private int screenWidth_d3;

    /**
     * Holds only images whose bounds could be read. The list index is the position used for the
     * thumbs list, the grid cells and the temporary file names in Save.
     */
    private ArrayList<NellyImage> images = new ArrayList();
    /**
     * Filled by Render in the same order as images; the grid adapter reads cells from it by
     * position, so it must be filled before the adapter is set.
     */
    private ArrayList<Bitmap> thumbs = new ArrayList();

    /**
     * Set by CreateOrGetImageParent when it creates a new parent; Save then opens that parent's
     * editor before finishing.
     */
    private boolean editAfterSave;
    /**
     * Gap in pixels subtracted twice from a third of the screen width to size saved thumbnails.
     */
    private int gridSpace = 10;
    private EImageSize imageSize = EImageSize.Small;

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.receive_screen2);

            application = WtsApplication();
            model = application.model;

            // The two note options are only visible when the SQL feature flag is on; otherwise
            // only session and diary choices are offered.
            if(Settings.Feature_SQL) {
                RadioButton(R.id.radioNewNote).setVisibility(View.VISIBLE);
                RadioButton(R.id.radioUpdateNote).setVisibility(View.VISIBLE);
            }

            Intent intent = getIntent();
            String action = intent.getAction();
            String type = intent.getType();

            // Window size feeds the grid column width in Render; if the display cannot be queried,
            // a fixed 1000 x 1800 portrait size is used instead.
            try {
                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);

                height = metrics.heightPixels;
                width = metrics.widthPixels;
            } catch (Exception e) {
                height = 1800;
                width = 1000;
            }

            // Example: a 1080 px wide display gives screenWidth 1060 and screenWidth_d3 = 1060 / 3
            // - 20 = 333, the edge length of saved thumbnails.
            screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels - 20;
            screenWidth_d3 = (int)((float)screenWidth / 3.0 - gridSpace * 2);
            screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
            // Both aspect ratios are compared against an image's width/height ratio in Save to
            // choose which side is fitted to the screen.
            screenAspect = (float)screenWidth / (float)screenHeight;
            screenAspectP = (float)screenHeight / (float)screenWidth;

            // Only image MIME types are handled; any other action or type leaves images empty and
            // Render shows an empty grid.
            if (Intent.ACTION_SEND.equals(action) && type != null) {
                //for large image -> Intent.EXTRA_STREAM
                //for string text -> Intent.EXTRA_TEXT
                if (type.startsWith("image/")) {
                    handleSendImage(intent); // Handle single image being sent
                }
            } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
                if (type.startsWith("image/")) {
                    handleSendMultipleImages(intent); // Handle multiple images being sent
                }
            }

            // Runs even when nothing was received, so totalImages of zero gives an empty grid with
            // two columns.
            Render();
        } catch (Exception e) {
            // Any failure during setup is reported in an alert and leaves the activity open.
            WtsAlert.Show("Error: " + e.toString(), _context);
        }
    }

    /**
     * Count of valid images shown in the grid; Render copies it into num_images.
     */
    int totalImages = 0;
    int totalKBytes = 0;
    int width, height;
    private int num_images;

    /**
     * Reads the single stream URI, measures it and keeps it only if a positive width was found, so
     * an unreadable image leaves the list empty and the count at zero.
     */
    void handleSendImage(Intent intent) {
        Uri imageUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (imageUri != null) {
            NellyImage img = new NellyImage(imageUri
                    ,getImageInfo(imageUri)
                    ,getFileName(imageUri));

            if (img.Width <= 0) return;
            images.add(img);

            totalImages = 1;
        }
    }

    /**
     * Same as the single case for each URI in the stream list; failed images are skipped and do
     * not count, so totalImages can be smaller than the number sent.
     */
    void handleSendMultipleImages(Intent intent) {
        ArrayList<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        if (imageUris != null) {
            totalImages = 0;
            for (int i = 0; i < imageUris.size(); i++) {
                Uri imageUri = imageUris.get(i);

                NellyImage img = new NellyImage(imageUri
                        ,getImageInfo(imageUri)
                        ,getFileName(imageUri));

                if (img.Width <= 0) continue;
                images.add(img);

                totalImages++;
            }
        }
    }

    private void Render(){
        num_images = totalImages;
        GridView grid = (GridView)findViewById(R.id.theGrid);

        int numColumns = 3;
        // One or two images use two columns so each cell is larger; the value only enters the
        // width formula because AUTO_FIT lets the grid pick the actual column count.
        if(num_images <= 2) numColumns = 2;

        int padding = grid.getPaddingLeft();
        int space = grid.getVerticalSpacing();
        // A missing vertical spacing in the layout falls back to 5 px for both directions.
        if(space <= 0){
            space = 5;
        }

        // Example: width 1080, padding 10, spacing 5, three columns gives (1080 - 20 - 10) / 3 =
        // 350 px per cell.
        int colWidth = (width - padding * 2 - (numColumns - 1) * space) / numColumns;

        grid.setNumColumns(GridView.AUTO_FIT);
        grid.setColumnWidth(colWidth);
        grid.setHorizontalSpacing(space);
        grid.setVerticalSpacing(space);
        grid.setStretchMode(GridView.NO_STRETCH);

        thumbs = new ArrayList();
        // Each thumb is decoded at roughly the cell width; a failed decode adds null, which leaves
        // that cell without a bitmap.
        for (int i = 0; i < num_images; i++) {
            Bitmap b = getThumbnail(images.get(i), colWidth);
            thumbs.add(b);
        }

        grid.setAdapter(new ImageAdapter2(this, colWidth, num_images, images));
    }

    /**
     * Prefers the provider's display name for content URIs and otherwise takes the last path
     * segment; any exception, such as a URI without a scheme, yields null, and Save then stores no
     * name.
     */
    public String getFileName(Uri uri){
        try {
            String result = null;

            if (uri.getScheme().equals("content")) {
                Cursor cursor = getContentResolver().query(uri, null, null, null, null);
                try {
                    // The cursor is closed in the finally block even when reading the column
                    // throws.
                    if (cursor != null && cursor.moveToFirst()) {
                        result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }

            if (result == null) {
                result = uri.getPath();
                // Example: a path ending in /DCIM/photo.jpg gives photo.jpg; a path without a
                // slash is used whole.
                int cut = result.lastIndexOf('/');
                if (cut != -1) {
                    result = result.substring(cut + 1);
                }
            }
            return result;
        }
        catch (Exception e){
            return null;
        }
    }

    FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
    FrameLayout.LayoutParams lparams2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
    FrameLayout.LayoutParams lparams3 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.RIGHT);

    ImageView lastImageView;
    private long sessionId, diaryId, noteId;
    private void AddImage(final NellyImage img){
        try {
            Bitmap bitmap = getThumbnail(img, screenWidth);
            int x = bitmap.getWidth();
            int y = bitmap.getHeight();
            int mem = bitmap.getAllocationByteCount();
            int mem2 = bitmap.getByteCount();

            float aspect = (float) y / (float) x;
            int y2 = (int) (aspect * (float) screenWidth);

            Bitmap bScaled = Bitmap.createScaledBitmap(bitmap, screenWidth, y2, false);

            if (img.Orientation > 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(img.Orientation);

                bScaled = Bitmap.createBitmap(bScaled, 0, 0, bScaled.getWidth(), bScaled.getHeight(), matrix, true);
            }

            final FrameLayout layout = new FrameLayout(this);
            layout.setLayoutParams(lparams);

            ImageView iv = new ImageView(this);
            iv.setLayoutParams(lparams2);
            iv.setImageBitmap(bScaled);
            layout.addView(iv);

            img.Size = bScaled.getByteCount() / 1000;
            totalKBytes += img.Size;

            ImageButton btnRemove = new ImageButton(this);
            btnRemove.setLayoutParams(lparams3);

            int id = R.drawable.ic_delete;
            btnRemove.setImageResource(id);

            btnRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    LinearLayout(R.id.divImages).removeView(layout);

                    totalImages--;
                    totalKBytes -= img.Size;
                    images.remove(img);
                }
            });

            layout.addView(btnRemove);

            LinearLayout(R.id.divImages).addView(layout);

            lastImageView = iv;
        }
        catch (Exception e){
        }
    }

    /**
     * Decodes the image down-sampled by the integer ratio of its stored width to the requested
     * size, e.g. 4000 / 350 = 11, while images no wider than the request decode at full size.
     * Returns null on any failure.
     */
    private Bitmap getThumbnail(NellyImage image, int thumbSize){
        try {
            InputStream is = getContentResolver().openInputStream(image.Uri);
            int originalWidth = image.Width;
            int originalHeight = image.Height;

            // Both operands are ints, so the division truncates before conversion to double; 700 /
            // 350 gives 2 and 699 / 350 gives 1.
            double ratio = (originalWidth > thumbSize) ? (originalWidth / thumbSize) : 1.0;

            BitmapFactory.Options options = new BitmapFactory.Options();

            //here's the magic which allows you to get a shrunk-down version of the bitmap
            options.inSampleSize = (int)ratio;

            //now that the options have been changed, the bitmap can be decoded
            is.close();
            is = getContentResolver().openInputStream(image.Uri);
            // A freshly opened stream is handed to the decoder for the actual decode.
            Bitmap thumbnail = BitmapFactory.decodeStream(is,null, options);

            is.close();

            return thumbnail;
        }
        catch (Exception e){
            return null;
        }
    }

    /**
     * Reads only the header via inJustDecodeBounds, so no pixel memory is allocated and the
     * returned bitmap is null; width, height and MIME type come from the options, and rotation is
     * read separately. Returns null if the stream cannot be opened.
     */
    private ImageInfo getImageInfo(Uri uri){
        try {
            InputStream is = getContentResolver().openInputStream(uri);

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            Bitmap thumbnail = BitmapFactory.decodeStream(is, null, options);

            is.close();

            ImageInfo info = new ImageInfo(options.outWidth, options.outHeight, options.outMimeType);
            info.Orientation = getOrientation(uri, info.FileType);

            return info;
        }
        catch (Exception e){
            return null;
        }
    }

    /**
     * Maps the EXIF orientation of JPEG files to clockwise degrees; mirrored orientations, missing
     * tags and every non-JPEG type give 0.
     */
    public int getOrientation(Uri photoUri, EFileType fileType) {
        int result = 0;
        try {
            if (fileType == EFileType.jpg) {
                InputStream is = getContentResolver().openInputStream(photoUri);
                // The InputStream constructor of the platform ExifInterface is absent on older
                // Android releases, which raises NoSuchMethodError rather than an Exception, hence
                // the second catch that keeps the result at 0.
                ExifInterface exif = new ExifInterface(is);
                is.close();
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        result = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        result = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        result = 270;
                        break;
                    default:
                        break;
                }
            }
        }
        catch (Exception e){
        }
        catch (java.lang.NoSuchMethodError e){
        }
        return result;
    }

    /**
     * Decodes the whole image, down-sampled by the integer ratio of its longer side to thumbSize
     * when autoRescale is set. Example: 4000 x 3000 with thumbSize 2340 gives 4000 / 2340 = 1, a
     * full-size decode; with thumbSize 1800 it gives 2. Returns null on failure.
     */
    private Bitmap getBitmapFromUri(NellyImage image, int thumbSize, boolean autoRescale) {
        try {
            InputStream is = getContentResolver().openInputStream(image.Uri);

            double rescaleRatio = 1.0;

            if (autoRescale) {
                int rescaleCriterium = image.Height > image.Width ? image.Height : image.Width;
                rescaleRatio = (rescaleCriterium > thumbSize)
                        ? (rescaleCriterium / thumbSize)
                        : 1.0;
            }

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = (int)rescaleRatio;
            is.close();
            is = getContentResolver().openInputStream(image.Uri);
            Bitmap imgBitmap = BitmapFactory.decodeStream(is,null, options);

            is.close();

            return imgBitmap;
        }
        catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns true when the caller may save now: a new parent was created and stored, or no option
     * was checked. Returns false after launching a picker, in which case Save runs later from
     * onActivityResult. Request codes 2022, 2023 and 2024 identify session, diary and note
     * pickers.
     */
    private boolean CreateOrGetImageParent(){
        editAfterSave = false;
        if(RadioButton(R.id.radioNewSession).isChecked()){
            SexSession session = new SexSession(model, true);
            application.model.AddObjectToSave(session);
            // Saving before reading the id lets the new object's Id be used as the foreign key in
            // Save.
            application.Save();
            editAfterSave = true;
            sessionId = session.Id;
        }
        else if(RadioButton(R.id.radioNewDiary).isChecked()){
            Diary diary = new Diary(model, true);
            application.model.AddObjectToSave(diary);
            application.Save();
            editAfterSave = true;
            diaryId = diary.Id;
        }
        else if(RadioButton(R.id.radioNewNote).isChecked()) {
            Note n = new Note(model, true);
            application.model.AddObjectToSave(n);
            application.Save();
            editAfterSave = true;
            noteId = n.Id;
        }
        else if(RadioButton(R.id.radioUpdateSession).isChecked()){
            Intent myIntent = new Intent(this, CalendarActivity.class);
            myIntent.putExtra("SelectSession", true);
            startActivityForResult(myIntent, 2022);
            return false;
        }
        else if(RadioButton(R.id.radioUpdateDiary).isChecked()){
            Intent myIntent = new Intent(this, CalendarActivity.class);
            myIntent.putExtra("SelectDiary", true);
            startActivityForResult(myIntent, 2023);
            return false;
        }
        else if(RadioButton(R.id.radioUpdateNote).isChecked()){
            Intent myIntent = new Intent(this, NoteListActivity.class);
            myIntent.putExtra("SelectNote", true);
            startActivityForResult(myIntent, 2024);
            return false;
        }

        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled pickers, or results without a positive id extra, do nothing, so the activity
        // stays open and the user can choose again.
        if (resultCode == Activity.RESULT_OK)
        {
            // The id travels as an int extra and is widened to long; -1 marks a missing extra.
            int extraValue = data.getIntExtra("id", -1);
            if(extraValue > 0) {
                if (requestCode == 2022){
                    sessionId = (long) extraValue;
                }
                else if(requestCode == 2023){
                    diaryId = (long) extraValue;
                }
                else if(requestCode == 2024){
                    noteId = (long) extraValue;
                }

                Save();
            }
        }
    }

    public void OnSave(View v){
        if(CreateOrGetImageParent()){
            Save();
        }
    }

    /**
     * For each image: decode, shrink to screen size if too large, apply EXIF rotation, write a
     * JPEG at quality 94 into files/images and a square quality-80 crop into files/thumbs, insert
     * a tblImage row and pass the index and new row-id name to app.RenameTempImage. Images are
     * processed in list order and the index in each temporary file name is what links the file to
     * its rename call.
     */
    public void Save(){
        SQLiteDatabase db_writer = null;
        try {
            File dir = new File(getFilesDir(), "images");
            if (!dir.exists()) {
                dir.mkdir();
            }
            dir = new File(getFilesDir(), "thumbs");
            if (!dir.exists()) {
                dir.mkdir();
            }

            db_writer = app.OpenDatabase();

            int n = images.size();

            long totalKb = 0;
            for (int i = 0; i < n; i++) {
                NellyImage image = images.get(i);

                // Both dimensions are compared with screenHeight, the longer screen side in
                // portrait, so an image larger than that in either direction is resized.
                boolean resize = image.Height > screenHeight || image.Width > screenHeight;
                Bitmap imgBitmap = getBitmapFromUri(image, screenHeight, resize);

                String imageFileName = "newfile_" + i + ".jpg";
                String thumbFileName = "vlpcnt_" + i + ".jpg";

                if(resize) {
                    int mBmpWidth = imgBitmap.getWidth();
                    int mBmpHeight = imgBitmap.getHeight();

                    float ratioDestWH = (float) mBmpWidth / (float) mBmpHeight;
                    float ratioDestHW = (float) mBmpHeight / (float) mBmpWidth;
                    int width_new;
                    int height_new;

                    // Example, screen 1060 x 2340: screenAspect 0.453. A 1500 x 2000 image has
                    // ratio 0.75 > 0.453, so it becomes 1060 x 1413. A 2000 x 1500 landscape image
                    // has ratio 1.333 < screenAspectP 2.21, so it becomes 1413 x 1060.
                    if (ratioDestWH < 1) {
                        //vertical picture
                        if (ratioDestWH > screenAspect) {
                            //left and right cut off
                            width_new = screenWidth;
                            height_new = (int) (screenWidth * ratioDestHW);
                        } else {
                            //top and bottom cut off
                            height_new = screenHeight;
                            width_new = (int) (screenHeight * ratioDestWH);
                        }
                    } else {
                        //horizontal picture
                        if (ratioDestWH < screenAspectP) {
                            //top and bottom cut off
                            height_new = screenWidth;
                            width_new = (int) (screenWidth * ratioDestWH);
                        } else {
                            //left and right cut off
                            width_new = screenHeight;
                            height_new = (int) (screenHeight * ratioDestHW);
                        }
                    }

                    imgBitmap = Bitmap.createScaledBitmap(imgBitmap, width_new, height_new, false);
                    image.Resized = true;
                }

                // Rotation happens after resizing, so the size choice above uses the stored,
                // unrotated dimensions while the saved file is upright.
                if(image.Orientation > 0) {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(image.Orientation);

                    imgBitmap = Bitmap.createBitmap(imgBitmap, 0, 0, imgBitmap.getWidth(), imgBitmap.getHeight(), matrix, true);
                    image.Rotaded = true;
                }

                dir = new File(getFilesDir(), "images");
                File newimg = new File(dir, imageFileName);

                FileOutputStream out = new FileOutputStream(newimg);
                try {
                    imgBitmap.compress(Bitmap.CompressFormat.JPEG, 94, out);

                    // Kilobytes are counted as 1000 bytes, and the file length is read after
                    // compressing to the stream; the same unit drives the summary message.
                    long kb = newimg.length() / 1000;
                    totalKb += kb;
                    image.SizeOnDiskKb = (int)kb;
                } finally {
                    out.close();
                }

                dir = new File(getFilesDir(), "thumbs");

                //make thumbnail of image
                Bitmap thumb = scaleCenterCrop(imgBitmap, screenWidth_d3, screenWidth_d3);
                File newthumb = new File(dir, thumbFileName);
                FileOutputStream outthumb = new FileOutputStream(newthumb);
                thumb.compress(Bitmap.CompressFormat.JPEG, 80, outthumb);
                outthumb.close();

                ContentValues vals = new ContentValues();

                // Only one parent column is set, chosen in the order session, diary, note; with
                // all three ids at zero the row is inserted without a parent.
                if(sessionId > 0){
                    vals.put("SessionId", sessionId);
                }
                else if(diaryId > 0){
                    vals.put("DiaryId", diaryId);
                }
                else if(noteId > 0){
                    vals.put("NoteId", noteId);
                }

                vals.put("Size", image.SizeOnDiskKb);

                if(image.Name != null){
                    vals.put("Name", image.Name);
                }

                // The returned row id, or -1 if the insert failed, becomes the final file name,
                // e.g. row 57 gives 57.jpg.
                long id = db_writer.insert("tblImage", null, vals);

                String realName = id + ".jpg";
                app.RenameTempImage(i, realName);
            }

            db_writer.close();

            String msg = n + " " + getString(R.string.imagesSavedMessage) + " ";
            // Example: 840 KB total is shown as 840 KB; 2500 KB is shown as 2.50 MB with two
            // decimals in the default locale.
            if(totalKb < 1000)
                msg += totalKb + " KB";
            else
                msg += String.format("%.2f", totalKb / 1000.0f) + " MB";

            WtsGuiHelper.ShowToastLong(msg, this);

            // Flags the model so image id lists are reloaded after these inserts.
            app.model.imageIds_needRefresh = true;

            // Only a newly created parent opens its editor; the extras mark it as new, and diaries
            // reuse the session editor with IsDiary set.
            if(editAfterSave){
                if(sessionId > 0) {
                    Intent myIntent = new Intent(this, EditActivity.class);
                    myIntent.putExtra("DATA", sessionId);
                    myIntent.putExtra("UpdateNew", true);

                    startActivity(myIntent);
                }
                else if(diaryId > 0) {
                    Intent myIntent = new Intent(this, EditActivity.class);
                    myIntent.putExtra("DATA", diaryId);
                    myIntent.putExtra("UpdateNew", true);
                    myIntent.putExtra("IsDiary", true);
                    startActivity(myIntent);
                }
                else if(noteId > 0) {
                    Intent myIntent = new Intent(this, NoteEditActivity.class);
                    myIntent.putExtra("Id", noteId);
                    startActivity(myIntent);
                }
            }

            finish();
        }
        catch (Exception e) {
            if (db_writer != null && db_writer.isOpen()) {
                db_writer.close();
            }
            WtsAlert.Show("Save faild with error:\n" + e.toString(),_context);
        }
    }

    /**
     * Scales the source so it covers the whole target and centers it, cropping whatever overhangs.
     * Example: 1060 x 1413 into 333 x 333 gives scale max(0.314, 0.236) = 0.314, a 333 x 444 image
     * drawn with top -55.5, so 55 px are lost at top and bottom. Callers here pass equal sizes, so
     * the height-then-width parameter order has no effect.
     */
    public Bitmap scaleCenterCrop(Bitmap source, int newHeight, int newWidth) {
        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();

        // Compute the scaling factors to fit the new height and width, respectively.
        // To cover the final image, the final scaling will be the bigger
        // of these two.
        float xScale = (float) newWidth / sourceWidth;
        float yScale = (float) newHeight / sourceHeight;
        float scale = Math.max(xScale, yScale);

        // Now get the size of the source bitmap when scaled
        float scaledWidth = scale * sourceWidth;
        float scaledHeight = scale * sourceHeight;

        // Let's find out the upper left coordinates if the scaled bitmap
        // should be centered in the new size give by the parameters
        float left = (newWidth - scaledWidth) / 2;
        float top = (newHeight - scaledHeight) / 2;

        // The target rectangle for the new, scaled version of the source bitmap will now
        // be
        RectF targetRect = new RectF(left, top, left + scaledWidth, top + scaledHeight);

        // Finally, we create a new bitmap of the specified size and draw our new,
        // scaled bitmap onto it.
        Bitmap dest = Bitmap.createBitmap(newWidth, newHeight, source.getConfig());
        // Drawing with a null source rectangle uses the whole source bitmap, stretched into
        // targetRect on the new canvas.
        Canvas canvas = new Canvas(dest);
        canvas.drawBitmap(source, null, targetRect, null);


        return dest;
    }

    public void OnCancel(View v){
        finish();
    }

    /**
     * Grid adapter whose cell count is fixed at construction and whose bitmaps come from the outer
     * thumbs list by position; item lookups and ids are not used, hence null and 0.
     */
    private class ImageAdapter2 extends BaseAdapter {
        private Context mContext;
        public int Width;
        private Paint bgPaint;
        private Paint textPaint;
        private Paint borderPaint;
        private int textSize;
        private int txt_y0;
        private int len;

        public ImageAdapter2(Context c, int w, int n, List<NellyImage> mThums) {
            mContext = c;
            Width = w;

            // Example: a 350 px cell gives text size 140 and baseline (350 - 140) / 2 + 140 = 245,
            // which centres a line of text vertically in the cell.
            textSize = (int)((double)Width * 0.4);
            txt_y0 = ((Width-textSize)/2)+textSize;

            len = n;

            bgPaint = new Paint();
            bgPaint.setARGB(100, 100, 100, 100);

            borderPaint = new Paint();
            borderPaint.setARGB(255, 102, 122, 255);
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setStrokeWidth(2f);

            textPaint = new Paint();
            textPaint.setARGB(255, 255, 255, 255);
            textPaint.setTextSize(textSize);
        }

        public int getCount() {
            return len;
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        // create a new ImageView for each item referenced by the Adapter
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Relies on thumbs having at least len entries, which Render guarantees by filling it
            // up to num_images before creating the adapter.
            Bitmap imgOrig = thumbs.get(position);

            ImageView imageView;
            // Recycled views already have the square size and center-crop scale, so only the
            // bitmap is replaced.
            if (convertView == null) { // if it's not recycled, initialize some attributes
                imageView = new ImageView(mContext);
                imageView.setLayoutParams(new AbsListView.LayoutParams(Width, Width));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            } else {
                imageView = (ImageView) convertView;
            }

            try {
                imageView.setImageBitmap(imgOrig);
            }
            catch(Exception e){
            }

            return imageView;
        }
    }

    private void ScrollToLastImage(){
        final ScrollView scrollView = ScrollView(R.id.add_scroll);

        scrollView.post(new Runnable() {
            @Override
            public void run() {
                ScrollView(R.id.add_scroll).fullScroll(View.FOCUS_DOWN);
            }
        });
    }
}
