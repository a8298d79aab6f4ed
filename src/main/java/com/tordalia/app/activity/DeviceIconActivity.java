/*
 * Shows this phone's serial, MyApplication.imei, as text and as a 700x700 QR code. A checkbox
 * mirrors the needGIDPost preference: checking it stores true and starts the application's GID
 * post service, while unchecking only stores false.
 */
package com.tordalia.app.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordalia.app.MyApplication;
import com.tordalia.app.base.BaseActivtiy;
import com.tordalia.app.pref.UserPrefenrence;
import com.tordalia.findta.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

public class DeviceIconActivity extends BaseActivtiy {

	private ImageView iconImage;
	private CheckBox mCheckBox;
	private TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_icon);
		setTitles("手机二维码");
		iconImage = (ImageView) findViewById(R.id.iconImage);
		title = (TextView) findViewById(R.id.title);
		title.setText("序列号：" + MyApplication.imei);
		createImage();
		mCheckBox = (CheckBox) findViewById(R.id.checkbox);
		mCheckBox.setChecked(MyApplication.getPref().needGIDPost);
		mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					UserPrefenrence.setGIDPostValue(DeviceIconActivity.this, true);
					MyApplication app = (MyApplication) getApplication();
					app.startGIDPostService();
				} else {
					UserPrefenrence.setGIDPostValue(DeviceIconActivity.this, false);
				}
			}
		});

	}

	private void createImage() {
		try {
			QRCodeWriter writer = new QRCodeWriter();
			String text = MyApplication.imei;
			Log.i(TAG, "生成的文本：" + text);
			// With no serial the method returns early and the ImageView stays empty.
			if (text == null || "".equals(text) || text.length() < 1) {
				return;
			}
			// 把输入的文本转为二维码
			BitMatrix matrix = writer.encode(text, BarcodeFormat.QR_CODE, 700, 700);

			// Only this first matrix's size is printed; the bitmap is drawn from the UTF-8-hinted
			// encode below.
			System.out.println("w:" + matrix.getWidth() + "h:" + matrix.getHeight());

			Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
			BitMatrix bitMatrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 700, 700, hints);
			int[] pixels = new int[700 * 700];
			// Row-major fill where module (x, y) lands at y*700+x, so x=3, y=2 goes to 1403; set
			// modules become opaque black and the rest opaque white.
			for (int y = 0; y < 700; y++) {
				for (int x = 0; x < 700; x++) {
					if (bitMatrix.get(x, y)) {
						pixels[y * 700 + x] = 0xff000000;
					}

					else {
						pixels[y * 700 + x] = 0xffffffff;
					}

				}

			}

			Bitmap bitmap = Bitmap.createBitmap(700, 700, Bitmap.Config.ARGB_8888);

			bitmap.setPixels(pixels, 0, 700, 0, 0, 700, 700);

			iconImage.setImageBitmap(bitmap);
		} catch (WriterException e) {
			// An encode failure is only printed, leaving the image empty.
			e.printStackTrace();
		}

	}
}
