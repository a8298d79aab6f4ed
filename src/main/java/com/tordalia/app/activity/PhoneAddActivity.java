/*
 * Collects a new device's serial number, name and icon, and registers the device to the logged-in
 * user. The serial can be typed or filled in from a barcode scan. The model is picked from a
 * dropdown fed by MyApplication.equipmentList. The icon is either a preset chosen in a grid, with
 * its index kept in imageId, or a picture that goes through the crop screen and is kept as encoded
 * text in iconBase64. Confirming posts addDevice2User; on success the screen finishes with
 * RESULT_OK, and when it was opened with isFromMap it first reloads the shared device list.
 */
package com.tordalia.app.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.tordalia.app.MyApplication;
import com.tordalia.app.adapter.DeviceListAdapter;
import com.tordalia.app.base.BaseActivtiy;
import com.tordalia.app.bean.DeviceListBean;
import com.tordalia.app.listener.GridBackListener;
import com.tordalia.app.model.DeviceInfo;
import com.tordalia.app.net.OFNetMessage;
import com.tordalia.app.net.PackagePostData;
import com.tordalia.app.utils.AndroidUtils;
import com.tordalia.app.utils.Base64;
import com.tordalia.app.widget.GridPopupWindow;
import com.tordalia.app.widget.SelectPicPopupWindow;
import com.tordalia.findta.R;
import com.google.zxing.client.android.CaptureActivity;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;

public class PhoneAddActivity extends BaseActivtiy implements GridBackListener {

	private EditText simEdit;
	private TextView devNumEdit;
	private EditText IMEINumEdit;
	private ImageView devIcon;
	private PopupWindow popupList;
	/**
	 * Filled only from the bound-device list reply in uiSuccess, then handed over as
	 * MyApplication.deviceList.
	 */
	private ArrayList<DeviceInfo> deviceList;

	private ListView popListView;
	private String devTypeName;
	/**
	 * Cropped picture bytes, Base64-encoded and then URL-encoded; sent only while isPrivate is
	 * true.
	 */
	String iconBase64;
	SelectPicPopupWindow menuWindow;
	private EditText devName;
	/**
	 * Set to true once a cropped picture is loaded; the grid listener can set it back to false,
	 * and then the preset index alone decides the icon.
	 */
	boolean isPrivate = false;
	private boolean isFromMap;
	/**
	 * Zero-based grid index that starts at 0; it is sent plus one, so grid index 2 goes out as
	 * "3".
	 */
	private int imageId;
	ArrayList<String> iconList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_phone);
		
		setTitles("添加设备");
		init();
	}

	private void init() {
		devNumEdit = (TextView) findViewById(R.id.ADevNum);
		IMEINumEdit = (EditText) findViewById(R.id.AIMEINum);
		simEdit = (EditText) findViewById(R.id.deviceSim);
		devName = (EditText) findViewById(R.id.name);
		devIcon = (ImageView) findViewById(R.id.iconImage);
		// Read in uiSuccess to decide whether the device list is fetched again before finishing.
		isFromMap = getIntent().getBooleanExtra("isFromMap", false);

		// 添加设备,设备型号选择框
		View poupContent = LayoutInflater.from(this).inflate(R.layout.dropdown_list, null);
		popListView = (ListView) poupContent.findViewById(R.id.dropListView);
		DeviceListAdapter listAdapter = new DeviceListAdapter(this);

		popListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The click position indexes equipmentList directly because the adapter was given
				// the same list; column 1 of that row is the model name shown in the field.
				if (MyApplication.equipmentList != null && MyApplication.equipmentList.size() > 0) {
					devTypeName = MyApplication.equipmentList.get(position).get(1);
					devNumEdit.setText(devTypeName);
					popupList.dismiss();
				}
			}
		});
		popListView.setAdapter(listAdapter);
		popupList = new PopupWindow(poupContent, AndroidUtils.dip2px(this, 200), AndroidUtils.dip2px(this, 300));

		popupList.setTouchable(true);
		// A background is set so that the outside-touchable setting takes effect and a tap outside
		// the list closes it.
		popupList.setBackgroundDrawable(new BitmapDrawable());
		popupList.setOutsideTouchable(true);
		popupList.setFocusable(true);
		popupList.update();
		listAdapter.setItem(MyApplication.equipmentList);
	}

	public void onClickAddDev(View v) {// 点击选择设备类型
		popupList.showAsDropDown(devNumEdit);
	}

	public void onClickQuickMark(View v) {// 点击扫描获取ＩＭＥＩ等信息
		Intent intent = new Intent(this, CaptureActivity.class);
		// Request code 200 is how onActivityResult routes the scanned text into the serial field.
		startActivityForResult(intent, 200);
	}

	public void onClickIcon(View v) {
		GridPopupWindow gridPop = new GridPopupWindow(this);
		iconList = new ArrayList<String>();
		// With no head-face list the grid is never shown; otherwise column 1 of each row becomes a
		// cell, and "ADD" is appended as the last cell.
		if (MyApplication.headFaceList != null && MyApplication.headFaceList.size() > 0) {
			for (int i = 0; i < MyApplication.headFaceList.size(); i++) {
				iconList.add(MyApplication.headFaceList.get(i).get(1));
			}
			iconList.add("ADD");
			gridPop.setDataSource(iconList,devIcon);
			gridPop.showAtLocation(v, Gravity.CENTER, 0, 0);
			gridPop.setDataListener(this);
		}
	}

	public void onClickSure(View v) {
		// When the stored username equals this literal, adding is refused with a toast and no
		// request is sent.
		if ("12345678901".equals(MyApplication.getPref().username)) {
			showToast("演示账号不允许添加设备");
			return;
		}
		addDevice();
	}

	private void addDevice() {
		String devIMEI = IMEINumEdit.getText().toString().trim();
		if (devIMEI.equals("")) {
			Toast.makeText(this, "请输入设备序列号", Toast.LENGTH_SHORT).show();
			return;
		}
		
		String devNam = devName.getText().toString().trim();
		devName.setSelection(devNam.length());
		if (devNam.equals("")) {
			Toast.makeText(this, "请输入设备名称", Toast.LENGTH_SHORT).show();
			return;
		}
		
		// The empty strings fill the unused slots; the preset index goes out one-based, and the
		// encoded picture goes out only when isPrivate is set, otherwise null.
		String params = PackagePostData.addDevice2User("", devIMEI, "",	devNam,
				imageId + 1 + "",MyApplication.getPref().userId,
				isPrivate ? iconBase64:null,"3");
		// No response class is given, so success is recognized only by the thread name in
		// uiSuccess.
		netPost("addDevice2User", params, null);
		showProgressBar();
	}

	@Override
	public void uiSuccess(OFNetMessage msg) {
		super.uiSuccess(msg);
		if ("addDevice2User".equals(msg.threadName)) {

			showToast("添加设备成功！");
			if (isFromMap) {
				String params = PackagePostData.queryUserBindDeviceList(MyApplication.getPref().userId);
				netPost("queryUserBindDeviceList", params, DeviceListBean.class);
			} else {
				setResult(RESULT_OK);
				finish();
			}

		} else if ("queryUserBindDeviceList".equals(msg.threadName)) {
			// A fresh list is built so that the shared MyApplication.deviceList is replaced, not
			// appended to.
			deviceList = new ArrayList<DeviceInfo>();
			DeviceListBean bean = (DeviceListBean) msg.responsebean;
			for (int i = 0; i < bean.detail.deviceList.data.size(); i++) {
				DeviceInfo device = new DeviceInfo(bean.detail.deviceList.data.get(i));
				deviceList.add(device);
			}
			MyApplication.deviceList = new ArrayList<DeviceInfo>();
			MyApplication.deviceList = deviceList;
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 200) {// 添加设备,扫描二维码
			if (resultCode == RESULT_OK) {
				// Only a RESULT_OK scan writes the field; a cancelled scan leaves whatever was
				// typed.
				String contents = data.getStringExtra("SCAN_RESULT");

				IMEINumEdit.setText(contents);

			}
		} else if (requestCode == 5 && resultCode == RESULT_OK) {// 从本地选择头像
			if (data != null) {
				Uri uri = data.getData();
				// A URI with an authority is resolved through the media store DATA column to a
				// file path; a URI without one is passed on as a plain file path.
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
					Log.i(TAG, "path=" + path);

					Intent intent = new Intent(this, CropImageActivity.class);
					intent.putExtra("path", path);
					startActivityForResult(intent, 7);
				} else {
					Log.i(TAG, "path=" + uri.getPath());

					Intent intent = new Intent(this, CropImageActivity.class);
					intent.putExtra("path", uri.getPath());
					startActivityForResult(intent, 7);
				}

			}
		} else if (requestCode == 6 && resultCode == RESULT_OK) {// 拍照后
			// 拍照保存的临时文件交给裁剪页面处理
			File f = new File(SelectPicPopupWindow.FILE_PIC_SCREENSHOT, SelectPicPopupWindow.localTempImageFileName);
			Intent intent = new Intent(this, CropImageActivity.class);
			intent.putExtra("path", f.getAbsolutePath());
			startActivityForResult(intent, 7);
		} else if (requestCode == 7 && resultCode == RESULT_OK) {
			if (data != null) {
				String path = data.getStringExtra("path");
				Log.i(TAG, "截取到的图片路径是 = " + path);
				// A null decode means the crop output could not be read, so the icon, iconBase64
				// and isPrivate keep their earlier values.
				Bitmap b = BitmapFactory.decodeFile(path);
				if (b == null) {
					showToast("无法保存图片");
					return;
				}
				devIcon.setImageBitmap(b);
				// The bitmap bytes are Base64-encoded with flag 0 and then URL-encoded, and the
				// result is stored for the next addDevice post.
				iconBase64 = URLEncoder.encode(Base64.encodeToString(
						AndroidUtils.Bitmap2Bytes(b), 0));
				isPrivate = true;
			}

		}
	}

	@Override
	public void getImageId(int imageId, boolean isClick) {
		// Only a real click changes the chosen preset; other calls leave imageId as it was.
		if(isClick)
			this.imageId = imageId;		
	}

	@Override
	public void getPrivate(boolean isPrivate) {
		this.isPrivate = isPrivate;
	}
}
