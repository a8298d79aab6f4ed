package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * Stand-in for the zxing Barcode Scanner screen: the real one reads QR codes from the camera (a
 * device). This one reads the picture file named by the system property "capture.image" and
 * decodes its QR code with zxing core. It finishes at once: RESULT_OK with the text in the
 * "SCAN_RESULT" extra, or RESULT_CANCELED when no picture is set, the file cannot be read or it
 * holds no code.
 */
public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String text = decode(System.getProperty("capture.image"));
		if (text != null) {
			Intent data = new Intent();
			// Only SCAN_RESULT is returned, without the real scanner's SCAN_RESULT_FORMAT extra.
			data.putExtra("SCAN_RESULT", text);
			setResult(RESULT_OK, data);
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}

	private static String decode(String path) {
		if (path == null) {
			return null;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
		try {
			// Only QR codes are tried; the real scanner also reads other formats.
			return new QRCodeReader().decode(image).getText();
		} catch (ReaderException e) {
			return null;
		}
	}
}
