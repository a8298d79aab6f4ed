/*
 * Shows one device from MyApplication.deviceList, found by the deviceId extra, and lets the user
 * rename it, change its icon, open its fee details or shut it down remotely. Icon choice works
 * through a preset index in imageId or a cropped picture kept in iconBase64 with isPrivate set.
 * Each action posts a request whose thread name uiSuccess matches in order to show a toast; for
 * save and delete it also finishes with RESULT_OK. The remote shutdown opens a progress dialog
 * that uiFinish hides.
 */
package com.tordalia.app.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordalia.app.MyApplication;
import com.tordalia.app.base.BaseActivtiy;
import com.tordalia.app.bean.ShutdownByRemoteBean;
import com.tordalia.app.listener.GridBackListener;
import com.tordalia.app.model.DeviceInfo;
import com.tordalia.app.net.OFBaseBean;
import com.tordalia.app.net.OFNetMessage;
import com.tordalia.app.net.PackagePostData;
import com.tordalia.app.utils.AndroidUtils;
import com.tordalia.app.utils.Base64;
import com.tordalia.app.widget.GridPopupWindow;
import com.tordalia.app.widget.SelectPicPopupWindow;
import com.tordalia.findta.R;
import com.tordalia.oxygen.widget.OFAlertDialog;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;

public class PhoneDetialActivity extends BaseActivtiy implements GridBackListener {
	private DeviceInfo deviceInfo;

	private ImageView iconImage;// 图片显示
	private EditText name;
	private TextView deviceXulie;
	String deviceName;
	String iconBase64;
	boolean isPrivate = false;

	private int imageId;
	ArrayList<String> iconList;
	int deviceImageId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone_detial);
		setTitles(R.string.device_information);
		// The action-bar save button runs the same path as onClickSure, including the username
		// check.
		mActionBar.setRightBtn("保存", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onClickSure(v);
			}
		});

		String deviceId = getIntent().getStringExtra("deviceId");
		// The loop does not stop at the first hit, so if an id appears twice the last match is
		// used.
		for (int i = 0; i < MyApplication.deviceList.size(); i++) {
			if (deviceId.equals(MyApplication.deviceList.get(i).deviceId)) {
				deviceInfo = MyApplication.deviceList.get(i);
			}
		}
		// A device no longer in the list has nothing to show or save here.
		if (deviceInfo == null) {
			finish();
			return;
		}

		// headId is one-based text in which empty counts as 1; "4" gives index 3, and saving sends
		// index plus one, so an unchanged icon goes back as "4".
		imageId = Integer.parseInt(deviceInfo.headId.equals("") ? "1"
				: deviceInfo.headId) - 1;
		name = (EditText) findViewById(R.id.name);
		deviceXulie = (TextView) findViewById(R.id.deviceXulie);
		iconImage = (ImageView) findViewById(R.id.iconImage);
		if (deviceInfo != null) {
			// A non-empty custom picture URL takes priority over the preset faces.
			if (null != deviceInfo.customImageUrl
					&& !deviceInfo.customImageUrl.equals("")) {
				imageLoader.displayImage(deviceInfo.customImageUrl, iconImage,
						MyApplication.circleOptions);
			} else {
				if (null != MyApplication.headFaceList) {

					// The same one-based to zero-based step, kept from going below zero; an index
					// past the end of headFaceList loads the empty string instead.
					int headId = deviceInfo.headId.equals("") ? 1 : Integer
							.parseInt(deviceInfo.headId);
					if (headId > 0) {
						headId--;
					}
					String s = null;
					if (MyApplication.headFaceList.size() > headId) {
						s = MyApplication.headFaceList.get(headId).get(1);
					} else {
						s = "";
					}
					imageLoader.displayImage(s, iconImage,
							MyApplication.circleOptions);
				} else {
					iconImage.setBackgroundResource(R.drawable.ic_launcher);
				}
			}

			name.setText(deviceInfo.deviceName);
			// Puts the cursor after the existing name so that typing appends to it.
			name.setSelection(name.getText().length());
			deviceXulie.setText(deviceInfo.deviceId);
		}
	}

	public void onClickIcon(View v) {
		GridPopupWindow gridPop = new GridPopupWindow(this);
		iconList = new ArrayList<String>();
		// Without the head-face list the grid offers "ADD" alone.
		if (MyApplication.headFaceList != null) {
			for (int i = 0; i < MyApplication.headFaceList.size(); i++) {
				iconList.add(MyApplication.headFaceList.get(i).get(1));
			}
		}
		iconList.add("ADD");
		gridPop.setDataSource(iconList, iconImage);
		gridPop.showAtLocation(v, Gravity.CENTER, 0, 0);
		gridPop.setDataListener(this);
	}

	public void onClickSure(View v) {
		// When the stored username equals this literal, saving is refused with a toast and no
		// request is sent.
		if ("12345678901".equals(MyApplication.getPref().username)) {
			showToast("演示账号不允许修改设备");
			return;
		}
		modifyDeviceInfo();
	}

	private void modifyDeviceInfo() {
		deviceName = name.getText().toString().trim();
		if (deviceName.equals("")) {
			showToast("请输入设备名称");
			return;
		}
		// Sends the device id, the trimmed name, the one-based preset id, and the encoded picture
		// only while isPrivate is true.
		String params = PackagePostData.modifyDeviceInfo(deviceInfo.deviceId,
				deviceName, "" + (imageId + 1), isPrivate ? iconBase64 : null);
		netPost("modifyDeviceInfo", params, null);
		showProgressBar();
	}

	/**
	 * Posts the unbind request for this device and the current user; on success uiSuccess shows a
	 * toast and finishes with RESULT_OK.
	 */
	private void deleteDevice2User() {
		String params = PackagePostData.deleteDevice2User(deviceInfo.deviceId,
				MyApplication.getPref().userId);
		netPost("deleteDevice2User", params, null);
		showProgressBar();
	}

	@Override
	public void uiSuccess(OFNetMessage msg) {
		super.uiSuccess(msg);
		if ("modifyDeviceInfo".equals(msg.threadName)) {

			showToast("修改设备信息成功！");
			setResult(RESULT_OK);
			finish();

		} else if ("deleteDevice2User".equals(msg.threadName)) {
			showToast("删除设备信息成功！");

			setResult(RESULT_OK);
			finish();
		} else if ("devicePrevention".equals(msg.threadName)) {
			setResult(RESULT_OK);
			dismssProgressBar();
			OFBaseBean bean = msg.responsebean;
			showToast(bean.resultNote);
		} else if ("shutdownByRemote".equals(msg.threadName)) {
			// The screen stays open after a remote shutdown.
			showToast(getString(R.string.close_device_success));
		}
	}

	@Override
	public void uiFinish(OFNetMessage msg) {
		super.uiFinish(msg);
		// Hides the progress dialog that closeCurDevice opens before posting.
		hideProgressDialog();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results for codes 5 and 6 both start the crop screen under code 7; only a code-7 result
		// changes the icon.
		if (requestCode == 5 && resultCode == RESULT_OK) {
			if (data != null) {
				Uri uri = data.getData();
				// A URI with an authority is looked up in the media store for its file path; a URI
				// without one is used as a file path directly.
				if (!TextUtils.isEmpty(uri.getAuthority())) {
					// 查询选择图片
					Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
					if (null == cursor) {
						showToast("图片没找到");
						return;
					}
					// A result without the row or the path column has no picture to crop.
					if (!cursor.moveToFirst() || cursor.getColumnIndex(MediaStore.Images.Media.DATA) < 0) {
						cursor.close();
						showToast("图片没找到");
						return;
					}
					String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
					cursor.close();

					Intent intent = new Intent(this, CropImageActivity.class);
					intent.putExtra("path", path);
					startActivityForResult(intent, 7);
				} else {

					Intent intent = new Intent(this, CropImageActivity.class);
					intent.putExtra("path", uri.getPath());
					startActivityForResult(intent, 7);
				}

			}
		} else if (requestCode == 6 && resultCode == RESULT_OK) {
			// 拍照保存的临时文件交给裁剪页面处理
			File f = new File(SelectPicPopupWindow.FILE_PIC_SCREENSHOT, SelectPicPopupWindow.localTempImageFileName);
			Intent intent = new Intent(this, CropImageActivity.class);
			intent.putExtra("path", f.getAbsolutePath());
			startActivityForResult(intent, 7);
		} else if (requestCode == 7 && resultCode == RESULT_OK) {
			if (data != null) {
				String path = data.getStringExtra("path");
				// A null decode leaves the icon, iconBase64 and isPrivate unchanged.
				Bitmap b = BitmapFactory.decodeFile(path);
				if (b == null) {
					showToast("无法保存图片");
					return;
				}

				iconImage.setImageBitmap(b);
				// The encoded text is what modifyDeviceInfo sends while isPrivate stays true.
				iconBase64 = URLEncoder.encode(Base64.encodeToString(AndroidUtils.Bitmap2Bytes(b), 0));
				Log.e("iconBase64", iconBase64);
				isPrivate = true;
			}

		}
	}

	@Override
	public void getImageId(int imageId, boolean isClick) {
		// Only a real click changes the chosen preset index.
		if (isClick)
			this.imageId = imageId;

	}

	@Override
	public void getPrivate(boolean isPrivate) {
		this.isPrivate = isPrivate;
	}

	public void servicePay(View view) {// 费用明细
		Intent intent = new Intent(mActivity, ServicePayActivity.class);
		// The fee screen receives this device's id under the "stringParam" extra.
		intent.putExtra("stringParam", deviceInfo.deviceId);
		startActivity(intent);
	}

	public void deviceClose(View view) {// 设备远程关闭
		OFAlertDialog dialog = new OFAlertDialog(mActivity);
		dialog.setTitles(R.string.warn);
		dialog.setMessage("您确定要关闭当前设备？");
		// The cancel handler does nothing itself; only the positive button calls closeCurDevice.
		dialog.setNegativeButton(R.string.cancel, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		dialog.setPositiveButton(R.string.make_sure, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closeCurDevice();
			}
		});
		dialog.show();
	}

	/** 远程关闭当前设备 */
	private void closeCurDevice() {
		showProgressDialog();
		// Sends the device id and type with the fixed "10" argument, and the reply is parsed as
		// ShutdownByRemoteBean.
		String params = PackagePostData.shutdownByRemote(deviceInfo.deviceId,
				deviceInfo.deviceType, "10");
		netPost("shutdownByRemote", params, ShutdownByRemoteBean.class);
	}
}
