/*
 * A bottom popup that offers camera, gallery or cancel, and every button dismisses it first. For
 * the camera choice it creates the picture directory, picks a time-based file name and stores it
 * in the static localTempImageFileName. The activity learns where the photo is only from these
 * static fields. The fields are shared by all instances, so each camera choice replaces the
 * previous name.
 */
package com.tordalia.app.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.tordalia.findta.R;

import java.io.File;

/**
 * Bottom popup to pick a device picture: "拍照" starts the camera for request code 6 with the
 * picture written to FILE_PIC_SCREENSHOT/localTempImageFileName, "从相册选择" picks one from the
 * gallery for request code 5 (its Uri comes back in the result's data), "取消" only closes.
 * Results go to the activity given to the constructor.
 */
@SuppressLint("ViewConstructor")
public class SelectPicPopupWindow extends PopupWindow {
	/**
	 * Directory of the camera picture.
	 */
	public static String FILE_PIC_SCREENSHOT = Environment.getExternalStorageDirectory() + "/findta/pic";
	/**
	 * File name of the last camera picture, set when "拍照" is chosen.
	 */
	public static String localTempImageFileName = "";

	public SelectPicPopupWindow(final Activity context) {
		super(context);
		View popView = LayoutInflater.from(context).inflate(R.layout.select_pic_popup_window, null);
		popView.findViewById(R.id.btn_take_photo).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				File dir = new File(FILE_PIC_SCREENSHOT);
				// mkdirs also creates missing parent directories and does nothing when the
				// directory already exists.
				dir.mkdirs();
				// Millisecond time gives a new name on each tap, so earlier pictures in the
				// directory are kept.
				localTempImageFileName = System.currentTimeMillis() + ".jpg";
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// EXTRA_OUTPUT asks the camera app to write the full picture to this file.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(dir, localTempImageFileName)));
				context.startActivityForResult(intent, 6);
			}
		});
		popView.findViewById(R.id.btn_pick_photo).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				Intent intent = new Intent(Intent.ACTION_PICK);
				// The data Uri and the type limit the picker to images in shared external storage.
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				context.startActivityForResult(intent, 5);
			}
		});
		popView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		this.setContentView(popView);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// A focusable popup takes key events such as Back while it shows.
		this.setFocusable(true);
		this.setAnimationStyle(R.style.AnimBottom);
		// With a background drawable set, the popup can be closed by Back or a touch outside it.
		this.setBackgroundDrawable(new ColorDrawable(0xb0000000));
	}
}
