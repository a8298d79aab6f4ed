/*
 * Crops a picture to a centred square for a caller that uses startActivityForResult. onCreate
 * decodes the file and cuts out the square, and save later writes that square to the cache
 * directory. The square bitmap is the only state shared between the two steps.
 */
package com.tordalia.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.tordalia.findta.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows the largest centred square of the picture in the "path" extra. "确定" saves that square
 * as a new PNG and returns its path in the "path" extra with RESULT_OK. A picture that cannot be
 * read, or a failed save, returns RESULT_CANCELED.
 */
public class CropImageActivity extends Activity {
	private Bitmap square;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String path = getIntent().getStringExtra("path");
		// decodeFile gives null for an unreadable or non-image file, which ends the screen before
		// any layout is set.
		Bitmap source = path == null ? null : BitmapFactory.decodeFile(path);
		if (source == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		int side = Math.min(source.getWidth(), source.getHeight());
		// The offsets centre the square: a 1200x800 picture gives side 800, x offset (1200-800)/2
		// = 200 and y offset 0, which keeps columns 200 to 999.
		square = Bitmap.createBitmap(source, (source.getWidth() - side) / 2, (source.getHeight() - side) / 2, side, side);

		setContentView(R.layout.crop_image);
		((ImageView) findViewById(R.id.crop_image)).setImageBitmap(square);
		findViewById(R.id.crop_ok).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	private void save() {
		// A time-stamped name gives each save its own file in the app's cache directory.
		File file = new File(getCacheDir(), "crop_" + System.currentTimeMillis() + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			square.compress(Bitmap.CompressFormat.PNG, 100, out);
			Intent data = new Intent();
			data.putExtra("path", file.getAbsolutePath());
			setResult(RESULT_OK, data);
		} catch (IOException e) {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
