/*
 * Supplies square ImageView cells, one per position up to the length given at construction. Each
 * cell shows the JPEG thumbnail named after model.imageIds at that position, loaded from the app's
 * thumbs directory. A convertView passed in by Android is reused instead of creating a new view.
 */
package com.evvivo.sxtrack.gui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evvivo.sxtrack.Model;

import java.io.File;

public class ImageAdapter extends BaseAdapter {

	public int Width;
	private Context mContext;
	private String dir;
	private int len;
	private Model model;

	private Paint bgPaint;
	private Paint borderPaint;
	private Paint textPaint;
	private int textSize;
	private int txt_y0;

	public ImageAdapter(Context c, int itemWidth, int length, Model model) {
		this.mContext = c;
		this.Width = itemWidth;
		// Text size is 40% of the cell width, and txt_y0 centres that text vertically: for a width
		// of 100, the size is 40 and the baseline is 30 + 40 = 70.
		this.textSize = (int)(itemWidth * 0.4);
		this.txt_y0 = (itemWidth - textSize) / 2 + textSize;
		this.len = length;
		this.model = model;

		this.bgPaint = new Paint();
		bgPaint.setARGB(100, 100, 100, 100);
		this.borderPaint = new Paint();
		borderPaint.setARGB(255, 102, 122, 255);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(2);

		this.textPaint = new Paint();
		textPaint.setARGB(255, 255, 255, 255);
		textPaint.setTextSize(textSize);

		dir = mContext.getFilesDir() + File.separator + "thumbs" + File.separator;
	}

	/**
	 * The count comes from the constructor length, not from the size of imageIds, so every
	 * position must also be a valid index into imageIds.
	 */
	public int getCount() {
		return len;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		long imageId = model.imageIds.get(position);
		String resourcePath = dir + imageId + ".jpg";
		// The bitmap is decoded from disk on every call, even for recycled views. decodeFile
		// returns null when the file is missing, which leaves the cell without an image.
		Bitmap bm = BitmapFactory.decodeFile(resourcePath);

		ImageView imageView;

		if (convertView == null) {
			imageView = new ImageView(mContext);
			imageView.setLayoutParams(new AbsListView.LayoutParams(Width, Width));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		} else {
			imageView = (ImageView)convertView;
		}

		try {
			imageView.setImageBitmap(bm);
		} catch (Exception e) {
			String s = e.toString();
			s = e.getMessage();
		}

		return imageView;
	}
}
