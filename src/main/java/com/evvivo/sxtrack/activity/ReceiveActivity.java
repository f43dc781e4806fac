/*
 * Collects images that are shared into the app or picked from a chooser, shows them in a scrolling
 * preview list, and on save writes a resized JPEG, a square thumbnail and a tblImage row for each
 * one. onCreate sends each incoming intent to a handler by action and MIME type. Each accepted URI
 * is read for its size, MIME type and EXIF rotation, wrapped in a NellyImage, added to the images
 * list and rendered by AddImage. Adding, deleting and UpdateImageInfo keep the images list,
 * totalImages and totalKBytes in step, and the Add button is hidden once ten images are counted.
 * OnSave then walks the list in order and decodes every image again from its URI.
 */
package com.evvivo.sxtrack.activity;

import android.content.ClipData;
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
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.evvivo.sxtrack.Model;
import com.evvivo.sxtrack.R;
import com.evvivo.sxtrack.dialogs.WtsAlert;
import com.evvivo.sxtrack.domain.ImageInfo;
import com.evvivo.sxtrack.domain.NellyImage;
import com.evvivo.sxtrack.domain.enums.EFileType;
import com.evvivo.sxtrack.domain.enums.EImageSize;
import com.evvivo.sxtrack.generic.WtsActivity;
import com.evvivo.sxtrack.generic.WtsGuiHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

public class ReceiveActivity extends WtsActivity {

    @Override protected void onStart() {
        super.onStart();
    }

    final Context _context = this;
    final ReceiveActivity _this = this;

    Model model;
    /**
     * Each preview row fills the list width, the image inside it keeps its own size, and the
     * delete button sits at the top right through Gravity.RIGHT.
     */
    FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    FrameLayout.LayoutParams lparams2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    FrameLayout.LayoutParams lparams3 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT);

    private ArrayList<NellyImage> images = new ArrayList<>();
    /**
     * Request code passed to startActivityForResult, so onActivityResult can tell the picker's
     * answer apart from other results.
     */
    int NEWIMAGE = 666;
    int totalImages = 0;
    /**
     * Sum of the in-memory preview sizes in units of 1000 bytes, taken from each rendered bitmap
     * rather than from the files.
     */
    int totalKBytes = 0;
    private int gridSpace = 10;
    private String strSelect;
    ImageView lastImageView;

    private EImageSize imageSize = EImageSize.Small;
    private int screenWidth, screenHeight, screenWidth_d3;
    private float screenAspect;
    private float screenAspectP;
    /**
     * Only the first positive id among these three is written to each saved record, in the order
     * session, diary, note.
     */
    private long sessionId, diaryId, noteId;

    // IMAGE RECEIVING
    @Override protected void onCreate(Bundle savedInstanceState) {
        String action;
        Intent intent;
        try{
            super.onCreate(savedInstanceState);
            setContentView(R.layout.receive_screen);
            application = WtsApplication();
            model = application.model;

            intent = getIntent();
            action = intent.getAction();
            String type = intent.getType();

            // Layout sizes are taken from the device display, with 20 pixels trimmed from the
            // width. For a 1080-pixel-wide screen, screenWidth is 1060 and screenWidth_d3 is
            // 1060/3 - 20 = 333, the edge of the square saved thumbnails.
            screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels - 20;
            screenWidth_d3 = (int)((float)screenWidth / 3.0 - (gridSpace *2));
            screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
            // screenAspect is width over height and screenAspectP is its inverse. OnSave uses both
            // to fit portrait and landscape images into the screen box.
            screenAspect = (float)screenWidth/screenHeight;
            screenAspectP = (float)screenHeight/screenWidth;

            // Only single or multiple sends with a MIME type are handled. Any other action leaves
            // the screen empty, and plain text is only echoed to the debug label.
            if (Intent.ACTION_SEND.equals(action) && type != null) {
                if ("text/plain".equals(type)) {
                    handleSendText(intent);
                } else if (type.startsWith("image/")) {
                    handleSendImage(intent);
                }
            }
            else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
                if (type.startsWith("image/")) {
                    handleSendMultipleImages(intent);
                }
            }

        } catch(Exception ex) {
            // Any failure while setting up or loading the shared content is shown to the user as
            // an alert, and the activity stays open.
            WtsAlert.Show("Error: " + ex.toString(), _context);
        }
    }

    void handleSendText(Intent intent) {
        String dataType = "Data type: Text";
        String data = "\nContent:\n";
        String sharedText  = intent.getStringExtra(Intent.EXTRA_TEXT);
        if (sharedText != null) {
            data += sharedText;
        }
        TextView(R.id.txtDebug).setText(dataType + data);
    }

    void handleSendImage(Intent intent) {
        String dataType = "Data type: Image";
        String data = "\nUri: ";
        Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        // With no EXTRA_STREAM URI, only the debug label is updated and nothing is added to the
        // list.
        if (imageUri != null) {
            NellyImage nimg;
            data += imageUri.toString();

            // Add to list
            nimg = new NellyImage(imageUri, getImageInfo(imageUri), getFileName(imageUri));
            images.add(nimg);

            // Render this list item
            AddImage(nimg);
            totalImages++;
            UpdateImageInfo();
        }
        TextView(R.id.txtDebug).setText(dataType + data);
    }

    void handleSendMultipleImages(Intent intent) {
        String dataType = "Data type: Image (multiple)";
        String data = "\n Uris:";
        NellyImage nimg;
        Uri imageUri;
        ArrayList<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        if (imageUris != null) {
            // The count restarts at zero before the loop. No ten-image cap is applied on this
            // path, so a large share can go over the limit that the picker path enforces.
            totalImages = 0;
            for(int i=0;i<imageUris.size();i++){
                imageUri = imageUris.get(i);
                data += "\n" + imageUri.toString();

                nimg = new NellyImage(imageUri, getImageInfo(imageUri), getFileName(imageUri));
                images.add(nimg);

                AddImage(nimg);

                totalImages++;
            }
            UpdateImageInfo();
        }
        TextView(R.id.txtDebug).setText(dataType + data);
    }

    public void OnAddImage(View v) {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        startActivityForResult(Intent.createChooser(intent,"Select Picture"), NEWIMAGE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            // The picker can return either a ClipData holding several items or a single data URI,
            // so both forms are handled, with ClipData checked first.
            if (resultCode == RESULT_OK && requestCode == NEWIMAGE) {
                Uri imageUri = data.getData();
                NellyImage nimg;

                ClipData clpData = data.getClipData();
                if (clpData != null) {
                    int itemCount = clpData.getItemCount();
                    for (int i = 0; i < itemCount; i++) {
                        // The cap counts images that are already in the list, so with 7 present
                        // only the first 3 picked items are added before the toast appears.
                        if (totalImages >= 10) {
                            WtsGuiHelper.ShowToastLong("You can only select 10 images at a time", this);
                            break;
                        }

                        Uri uri = clpData.getItemAt(i).getUri();
                        nimg = new NellyImage(uri, getImageInfo(uri), getFileName(uri));
                        images.add(nimg);

                        AddImage(nimg);

                        totalImages++;

                    }
                } else if (imageUri != null) {
                    totalImages++;
                    nimg = new NellyImage(imageUri, getImageInfo(imageUri), getFileName(imageUri));
                    images.add(nimg);

                    AddImage(nimg);
                }
                // The counters are refreshed and the view scrolls to the end even when nothing was
                // added.
                UpdateImageInfo();
                ScrollToLastImage();
            }
        } catch(Exception ex) {
            WtsAlert.Show("Error: " + ex.toString(), _context);
        }
    }

    public String getFileName(Uri uri){
        try {
            String result = null;
            // For content URIs the provider's DISPLAY_NAME is preferred. A URI with no scheme
            // throws here and the method returns null.
            if (uri.getScheme().equals("content")) {
                Cursor cursor = getContentResolver().query(uri, null, null, null, null);
                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst()) {
                            result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                        }
                    } finally {
                        cursor.close();
                    }
                }
            }
            // Falls back to the last path segment, so a path of /storage/x/pic.jpg gives pic.jpg.
            if (result == null) {
                result = uri.getPath();
                int cut = result.lastIndexOf('/');
                if (cut != -1) {
                    result = result.substring(cut + 1);
                }
            }
            return result;

        } catch(Exception ex) {
            return null;
        }

    }

    private void UpdateImageInfo(){
        String temp = getString(R.string.imagesSelected,totalImages);
        if(totalImages >= 10){
            temp += " " + getString(R.string.saveToAddMore);
        }
        TextView(R.id.lblInfo1).setText(temp);
        // Integer division drops the remainder, so 5991 KB is shown as 5.
        temp = "MBytes used: " + (totalKBytes / 1000);
        TextView(R.id.lblInfo2).setText(temp);

        // At ten or more images the Add button is hidden. Deleting a row calls this method again,
        // which shows the button once the count drops back under ten.
        if(totalImages >= 10) {
            Button(R.id.btnAdd).setVisibility(View.GONE);
        }
        else {
            Button(R.id.btnAdd).setVisibility(View.VISIBLE);
        }

    }

    private void AddImage(final NellyImage img){
        int tw, th;
        FrameLayout layout;

        try {

            // Scale down image before rendering
            Bitmap thumbnail = getThumbnail(img, screenWidth);
            int w, h;
            w = thumbnail.getWidth();
            h = thumbnail.getHeight();
            thumbnail.getAllocationByteCount();
            thumbnail.getByteCount();
            // The height is scaled to keep the aspect ratio at the full preview width. A 1500x2000
            // decode at width 1060 becomes 1060x1413.
            th = (int) ((float)h / w * screenWidth);
            tw = screenWidth;
            thumbnail = Bitmap.createScaledBitmap(thumbnail, tw, th, false);

            // The EXIF rotation is applied after scaling, so a 90 or 270 degree image ends up with
            // its width and height swapped.
            if (img.Orientation > 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(img.Orientation);
                thumbnail = Bitmap.createBitmap(thumbnail, 0, 0, thumbnail.getWidth(), thumbnail.getHeight(), matrix, true);
            }

            layout = new FrameLayout(this);
            layout.setLayoutParams(lparams);

            final ImageView imgView = new ImageView(this);
            imgView.setLayoutParams(lparams2);
            imgView.setImageBitmap(thumbnail);
            layout.addView(imgView);
            // The preview's in-memory size is recorded on the image, so the delete handler can
            // subtract exactly what was added to totalKBytes.
            img.Size = thumbnail.getByteCount() / 1000;
            totalKBytes += img.Size;

            ImageButton imgDelete = new ImageButton(this);
            imgDelete.setLayoutParams(lparams3);
            imgDelete.setImageResource(R.drawable.ic_delete);
            imgDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The delete handler removes the row's view, takes the image out of the list
                    // and the counters, and refreshes the labels and the Add button.
                    LinearLayout(R.id.divImages).removeView(layout);
                    totalImages--;
                    totalKBytes -= img.Size;
                    images.remove(img);
                    UpdateImageInfo();
                }
            });
            layout.addView(imgDelete);

            LinearLayout(R.id.divImages).addView(layout);
            lastImageView = imgView;
        }
        catch(Exception ex){
            ex.getMessage();
            images.remove(img);
            totalImages--;
            WtsAlert.Show("Error: " + ex.toString(), _context);
        }
    }

    private Bitmap getThumbnail(NellyImage image, int screenWidth){
        Bitmap result;
        double ratio;

        try {
            InputStream input = this.getContentResolver().openInputStream(image.Uri);
            // The sample factor is the width ratio truncated to an int, and BitmapFactory rounds
            // it down to a power of two. A 3000-pixel width against 1060 gives 2.83, then 2, which
            // decodes at half size.
            int wdt=image.Width, hgt=image.Height;
            if(wdt>screenWidth){
                ratio=(double)wdt/screenWidth;
            }
            else{
                ratio=1;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = (int)ratio;
            input.close();
            input = this.getContentResolver().openInputStream(image.Uri);
            result = BitmapFactory.decodeStream(input, null, options);
            input.close();

        } catch (Exception e) {
            e.getMessage();
            result = null;
        }
        return result;
    }

    private ImageInfo getImageInfo(Uri uri) {
        ImageInfo info;
        try {
            InputStream input = this.getContentResolver().openInputStream(uri);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds set, only the dimensions and MIME type are read and no
            // pixels are allocated. The stream is used up by this, so later decodes open a new
            // one.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(input, null, options);
            input.close();

            info = new ImageInfo(options.outWidth, options.outHeight, options.outMimeType);
            info.Orientation = getOrientation(uri, info.FileType);

            return info;
        } catch (Exception ex) {
            ex.getMessage();
            return null;
        }
    }

    public int getOrientation(Uri uri, EFileType fileType){
        int result = 0;
        try {
            // EXIF rotation is read only for images whose file type is jpg. All others keep 0.
            if (fileType == EFileType.jpg) {
                InputStream input = this.getContentResolver().openInputStream(uri);
                ExifInterface ei = new ExifInterface(input);
                input.close();
                int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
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

                    case ExifInterface.ORIENTATION_NORMAL:
                    // Flipped and transposed EXIF orientations also map to 0, so those images are
                    // not rotated.
                    default:
                        result = 0;
                }
            }
        }catch(Exception ex) {
            ex.getMessage();
        } catch (NoSuchMethodError ex) {
            // ExifInterface(InputStream) is not available on older platforms
        }
        return result;
    }

    private Bitmap getBitmapFromUri(NellyImage image, int screenWidth, boolean resizeDown){
        Bitmap result;
        double ratio;

        try {
            InputStream input = this.getContentResolver().openInputStream(image.Uri);
            int maxSide;
            // When resizing, the longer side decides the sample factor, so a 3000x4000 image
            // against a limit of 2340 gives 1.71, then 1, which decodes at full size. The exact
            // fit to the screen happens later in OnSave.
            if(resizeDown) {
                if (image.Height > image.Width)
                    maxSide = image.Height;
                else
                    maxSide = image.Width;
                if (maxSide > screenWidth) {
                    ratio = (double)maxSide / screenWidth;
                } else {
                    ratio = 1;
                }
            }
            else
            {
                ratio=1;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = (int)ratio;
            input.close();
            input = this.getContentResolver().openInputStream(image.Uri);
            result = BitmapFactory.decodeStream(input, null, options);
            input.close();
        } catch (Exception e) {
            e.getMessage();
            result = null;
        }
        return result;
    }

    public void OnSave(View v) {
        // SAVE TO APP, AND GENERATE THUMBNAILS
        int w, h;
        float f1, f2;
        String s, s2;
        Bitmap image, thumbnail;
        boolean resize=false;
        SQLiteDatabase db = null;

        try {
            // Full images go to files/images and thumbnails to files/thumbs. Each folder is
            // created on first use.
            File path = new File(getFilesDir(), "images");
            if(!path.exists()){
                path.mkdir();
            }
            File path2 = new File(getFilesDir(), "thumbs");
            if(!path2.exists()){
                path2.mkdir();
            }
            db = app.OpenDatabase();

            int n=images.size();
            NellyImage image2;
            long idx;
            long tSize=0, lSize;
            for(int i=0;i<n;i++){

                image2 = images.get(i);

                resize=false;
                // Both sides are compared with the screen height, the longest dimension the screen
                // allows. So only images larger than that in either direction are resized.
                if(image2.Height>screenHeight || image2.Width > screenHeight)
                {
                    resize = true;
                }

                image = getBitmapFromUri(image2,screenHeight, resize);

                s = "newfile_" + i + ".jpg";
                s2 = "vlpcnt_" + i + ".jpg";

                if(resize) {
                    w = image.getWidth();
                    h = image.getHeight();
                    f1 = (float) w / h;
                    f2 = (float) h / w;
                    // A portrait image is fitted inside the screen, and a landscape one inside the
                    // screen turned sideways. On a 1060x2340 screen, 3000x4000 gives f1 = 0.75,
                    // above screenAspect 0.45, so it becomes 1060x1413. 4000x3000 gives f1 = 1.33,
                    // below screenAspectP 2.21, so it becomes 1413x1060.
                    if (f1 < 1) {
                        // HEIGHT BIGGER THAN WIDTH
                        if (f1 > screenAspect) {
                            w = screenWidth;
                            h = (int) (w * f2);
                        } else {
                            h = screenHeight;
                            w = (int) (h * f1);
                        }
                    } else {
                        // WIDTH BIGGER THAN HEIGHT
                        if (f1 < screenAspectP) {
                            h = screenWidth;
                            w = (int) (h * f1);
                        } else {
                            w = screenHeight;
                            h = (int) (w * f2);
                        }
                    }
                    image = Bitmap.createScaledBitmap(image, w, h, false);
                    image2.Resized = true;
                }
                if(image2.Orientation > 0){
                    Matrix matrix = new Matrix();
                    matrix.postRotate(image2.Orientation);
                    image = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);
                    image2.Rotaded = true;
                }

                File f = new File(path, s);

                FileOutputStream fs = new FileOutputStream(f);
                image.compress(Bitmap.CompressFormat.JPEG, 94, fs);
                // The on-disk size is read from the file after compression and counted in units of
                // 1000 bytes. This is the value stored in the Size column.
                lSize = f.length() / 1000;
                tSize += lSize;
                image2.SizeOnDiskKb = (int)lSize;
                fs.close();

                // Save thumbnail
                // We can work directly from original picture
                thumbnail = scaleCenterCrop(image, screenWidth_d3,screenWidth_d3);
                f = new File(path2, s2);
                fs = new FileOutputStream(f);
                thumbnail.compress(Bitmap.CompressFormat.JPEG, 80, fs);
                fs.close();

                // Add database record
                ContentValues cv = new ContentValues();
                // At most one owner id is written per row, with session taking priority over diary
                // and diary over note. If none is positive, the row has no owner column.
                if(sessionId>0){
                    cv.put("SessionId", sessionId);
                }
                else {
                    if (diaryId > 0) {
                       cv.put("DiaryId", diaryId);
                    }
                    else {
                        if (noteId > 0) {
                            cv.put("NoteId", noteId);
                        }
                    }
                }

                cv.put("Size", image2.SizeOnDiskKb);
                if(image2.Name != null)
                    cv.put("Name", image2.Name);
                idx = db.insert("tblImage", null, cv);

                // The id of the newly inserted row becomes the name passed for the file saved at
                // this loop index.
                app.RenameTempImage(i, idx + ".jpg");
            }
            db.close();

            // Totals under 1000 KB are shown in KB. Otherwise they are shown in MB with two
            // decimals, so 2350 KB becomes 2.35 MB.
            if(tSize < 1000){
                s = tSize + " KB";
            }
            else {
                f1 = tSize;
                f2 = f1/1000;
                s = String.format("%.2f",f2) + " MB";
            }
            s = n  + " " + getString(R.string.imagesSavedMessage) + " " + s;

            WtsGuiHelper.ShowToastLong(s, this);
            // Marks the model's image id list as needing a refresh, so the screen that reads it
            // can reload before this activity finishes.
            app.model.imageIds_needRefresh=true;
            finish();
        } catch(Exception ex){
            // The database is closed on failure as well. Files already written for earlier images
            // stay on disk.
            if(db != null && db.isOpen()){
                db.close();
            }
            s="Save faild with error:\n" + ex.toString();
            WtsAlert.Show(s ,_context);
        }
    }

    public Bitmap scaleCenterCrop(Bitmap source, int newHeight, int newWidth) {
        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();

        // Compute the scaling factors to fit the new height and width, respectively.
        // To cover the final image, the final scaling will be the bigger
        // of these two.
        float xScale = (float) newWidth / sourceWidth;
        float yScale = (float) newHeight / sourceHeight;
        // The larger factor makes the source cover the whole target. Fitting 1060x1413 into
        // 333x333 uses 0.314, giving 333x444, and the top is set to -55 so the extra height is cut
        // equally from top and bottom.
        float scale = Math.max(xScale, yScale);

        // Now get the size of the source bitmap when scaled
        float scaledWidth = scale * sourceWidth;
        float scaledHeight = scale * sourceHeight;

        // Let's find out the upper left coordinates if the scaled bitmap
        // should be centered in the new size give by the parameters
        float left = (newWidth - scaledWidth) / 2;
        float top = (newHeight - scaledHeight) / 2;

        // The target rectangle for the new, scaled version of the source bitmap
        RectF targetRect = new RectF(left, top, left + scaledWidth, top + scaledHeight);

        // Finally, we create a new bitmap of the specified size and draw our new,
        // scaled bitmap onto it.
        Bitmap dest = Bitmap.createBitmap(newWidth, newHeight, source.getConfig());
        Canvas canvas = new Canvas(dest);
        canvas.drawBitmap(source, null, targetRect, null);

        return dest;
    }

    public void OnCancel(View v) {
        finish();
    }

    private void Render() {

    }

    private void ScrollToLastImage() {
        final ScrollView scrollview = ScrollView(R.id.add_scroll);
        // The scroll is posted so it runs after the newly added rows are laid out. Otherwise the
        // scroll range would not yet include them.
        scrollview.post(new Runnable() {
            @Override
            public void run() {
                scrollview.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }

}
