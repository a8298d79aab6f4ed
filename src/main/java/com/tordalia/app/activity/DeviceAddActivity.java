/*
 * Collects a new device's model, serial number, SIM, name and icon, and registers the device for
 * the current user. init shows a notice dialog, builds a model dropdown from
 * MyApplication.equipmentList and preselects the first entry. The icon grid popup reports back
 * through GridBackListener. Image results with request codes 5 or 6 go to CropImageActivity under
 * code 7, whose output becomes a Base64 icon. onClickSure validates the input and posts
 * "addDevice2User". On success the activity finishes, or, when opened from the map, first
 * refreshes MyApplication.deviceList through "queryUserBindDeviceList".
 */
package com.tordalia.app.activity;

import android.app.AlertDialog;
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
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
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

public class DeviceAddActivity extends BaseActivtiy implements GridBackListener {

	private TextView devNumEdit;
	private EditText IMEINumEdit;
	private EditText simEdit;
	private EditText devName;
	private ImageView devIcon;
	SelectPicPopupWindow menuWindow;
	private PopupWindow popupList;
	private ListView popListView;

	ArrayList<String> iconList;
	
	/**
	 * Decides which icon addDevice sends: iconBase64 is passed only while this is true, and null
	 * is passed otherwise.
	 */
	boolean isPrivate = false;
	private String devTypeId;
	private String devTypeName;
	private boolean isFromMap; // 标识是否从地图页面进入
	private ArrayList<DeviceInfo> deviceList;
	/**
	 * Starts at -1, which addDevice sends as "0".
	 */
	private int imageId = -1;
	/**
	 * Holds the URL-encoded Base64 form of the cropped bitmap, set in onActivityResult.
	 */
	String iconBase64;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_dev);
		setTitles("添加设备");
		init();
	}
	
	private void init(){
		noticeShow();
		this.devNumEdit = (TextView) findViewById(R.id.ADevNum);
		this.IMEINumEdit = (EditText) findViewById(R.id.AIMEINum);
		this.simEdit = (EditText) findViewById(R.id.deviceSim);
		this.devName = (EditText) findViewById(R.id.name);
		this.devIcon = (ImageView) findViewById(R.id.iconImage);
		isFromMap = getIntent().getBooleanExtra("isFromMap", false);

		// The dropdown is inflated once and reused. Positions index straight into
		// MyApplication.equipmentList, where each entry holds the model id at index 0 and the name
		// at index 1.
		View poupContent = LayoutInflater.from(this).inflate(R.layout.dropdown_list, null);
		popListView = (ListView) poupContent.findViewById(R.id.dropListView);
		DeviceListAdapter popListadapter = new DeviceListAdapter(this);
		popListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// This guard matters because the click position is read from equipmentList, not
				// from the adapter.
				if (MyApplication.equipmentList != null && MyApplication.equipmentList.size() > 0) {
					devTypeId = MyApplication.equipmentList.get(position).get(0);
					devTypeName = MyApplication.equipmentList.get(position).get(1);
					devNumEdit.setText(devTypeName);
					popupList.dismiss();
				}
			}
		});
		popListView.setAdapter(popListadapter);

		// The popup is 200x300dp. The background drawable, together with outside-touchable, lets a
		// touch outside the popup dismiss it.
		popupList = new PopupWindow(poupContent, AndroidUtils.dip2px(this, 200), AndroidUtils.dip2px(this, 300));
		popupList.setTouchable(true);
		popupList.setBackgroundDrawable(new BitmapDrawable());
		popupList.setOutsideTouchable(true);
		popupList.setFocusable(true);
		popupList.update();
		
		popListadapter.setItem(MyApplication.equipmentList);
		// Preselecting the first model leaves devTypeId empty only when the list is null or empty,
		// and in that case addDevice asks the user to choose a model.
		if (MyApplication.equipmentList != null && MyApplication.equipmentList.size() > 0) {
			devTypeId = MyApplication.equipmentList.get(0).get(0);
			devTypeName = MyApplication.equipmentList.get(0).get(1);
			devNumEdit.setText(devTypeName);
		}
	}
	
	/**
	 * The custom layout is set after show(), because showing the dialog first runs its own content
	 * setup, which would replace any earlier layout.
	 */
	public void noticeShow() {
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.custom_notice_dialog);
		Button ok = (Button) window.findViewById(R.id.btn_ok);
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.cancel();
			}
		});
	}

	// 选择设备型号的点击
	public void onClickAddDev(View v) {
		popupList.showAsDropDown(devNumEdit);
	}

	// 快速扫描
	public void onClickQuickMark(View v) {
		Intent intent = new Intent(this, CaptureActivity.class);
		startActivityForResult(intent, 200);
	}

	/**
	 * Builds the icon names from index 1 of each headFaceList entry and appends an "ADD" entry. If
	 * headFaceList is null or empty, the popup is not shown.
	 */
	public void onClickIcon(View v) {
		GridPopupWindow pop = new GridPopupWindow(this);
		iconList = new ArrayList<String>();
		if (MyApplication.headFaceList != null && MyApplication.headFaceList.size() > 0) {
			for (int i = 0; i < MyApplication.headFaceList.size(); i++) {
				iconList.add(MyApplication.headFaceList.get(i).get(1));
			}
			iconList.add("ADD");
			pop.setDataSource(iconList, devIcon);
			pop.showAtLocation(v, Gravity.CENTER, 0, 0);
			pop.setDataListener(this);
		}

	}

	public void onClickSure(View v) {
		// One fixed username is refused with a toast; every other account goes on to addDevice.
		if ("12345678901".equals(MyApplication.getPref().username)) {
			showToast("演示账号不允许添加设备");
		} else {
			addDevice();
		}
	}

	/**
	 * Checks run in the order model, serial, name, and the first missing value stops with its own
	 * toast. The SIM field may be empty.
	 */
	private void addDevice() {
		if (AndroidUtils.isStringEmpty(devTypeId)) {
			Toast.makeText(this, "请选择设备型号", Toast.LENGTH_SHORT).show();
		} else {
			String IMEINum = IMEINumEdit.getText().toString().trim();
			if (IMEINum.equals("")) {
				Toast.makeText(this, "请输入设备序列号", Toast.LENGTH_SHORT).show();
			} else {
				String SIM = simEdit.getText().toString().trim();
				String name = devName.getText().toString().trim();
				devName.setSelection(name.length());
				if (name.equals("")) {
					Toast.makeText(this, "请输入设备名称", Toast.LENGTH_SHORT).show();
				} else {
					// imageId + 1 is evaluated as an integer before the string concatenation, so
					// -1 becomes "0" and 3 becomes "4".
					String params = PackagePostData.addDevice2User(devTypeId, IMEINum, SIM, name, imageId + 1 + "", MyApplication.getPref().userId, isPrivate ? iconBase64 : null, "2");
					netPost("addDevice2User", params, null);
					// The reply to this post arrives in uiSuccess under the thread name
					// "addDevice2User".
					showProgressBar();
				}
			}
		}
	}

	// 再次查询一下 用户绑定的设备
	@Override
	public void uiSuccess(OFNetMessage msg) {
		super.uiSuccess(msg);
		// The thread name tells the add reply apart from the follow-up device-list query.
		if ("addDevice2User".equals(msg.threadName)) {

			showToast("添加设备成功！");
			if (isFromMap) {
				String params = PackagePostData.queryUserBindDeviceList(MyApplication.getPref().userId);
				netPost("queryUserBindDeviceList", params, DeviceListBean.class);
			} else {
				setResult(RESULT_OK);
				this.finish();
			}
		} else if ("queryUserBindDeviceList".equals(msg.threadName)) {
			// Wraps each returned entry in a DeviceInfo, publishes the result as
			// MyApplication.deviceList, then finishes with RESULT_OK.
			deviceList = new ArrayList<DeviceInfo>();
			DeviceListBean obj = (DeviceListBean) msg.responsebean;
			for (int i = 0; i < obj.detail.deviceList.data.size(); i++) {
				DeviceInfo deviceinfo = new DeviceInfo(obj.detail.deviceList.data.get(i));
				deviceList.add(deviceinfo);
			}
			MyApplication.deviceList = new ArrayList<DeviceInfo>();
			MyApplication.deviceList = deviceList;
			setResult(RESULT_OK);
			this.finish();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request codes: 200 is the scanner, 5 a chosen image, 6 a captured temp file and 7 the
		// crop result.
		if (requestCode == 200) {
			if (resultCode == RESULT_OK) {
				// The scanner returns its text under "SCAN_RESULT", and that text becomes the
				// serial number.
				String contents = data.getStringExtra("SCAN_RESULT");
				IMEINumEdit.setText(contents);
			}
		} else if (requestCode == 5 && resultCode == RESULT_OK) {
			if (data != null) {
				Uri uri = data.getData();
				// A Uri with an authority is resolved to a file path through the MediaStore DATA
				// column. A Uri without one is passed on as a plain file path.
				if (!TextUtils.isEmpty(uri.getAuthority())) {
					// 查询选择图片
					Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
					// 返回 没找到选择图片
					if (null == cursor) {
						showToast("图片没找到");
						return;
					}
					// 光标移动至开头 获取图片路径
					if (!cursor.moveToFirst() || cursor.getColumnIndex(MediaStore.Images.Media.DATA) < 0) {
						cursor.close();
						showToast("图片没找到");
						return;
					}
					String pathString = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));

					cursor.close();
					Log.i(TAG, "path="+pathString);
					Intent intent = new Intent(this, CropImageActivity.class);
					intent.putExtra("path", pathString);
					startActivityForResult(intent, 7);
				} else {
					Log.i(TAG, "path="+uri.getPath());
					Intent intent = new Intent(this, CropImageActivity.class);
					intent.putExtra("path", uri.getPath());
					startActivityForResult(intent, 7);
				}
			}
		} else if (requestCode == 6 && resultCode == RESULT_OK) {
			// Code 6 reads the fixed temp file named by SelectPicPopupWindow and ignores the
			// intent data.
			File f = new File(SelectPicPopupWindow.FILE_PIC_SCREENSHOT, SelectPicPopupWindow.localTempImageFileName);
			// 截图
			Intent intent = new Intent(this, CropImageActivity.class);
			intent.putExtra("path", f.getAbsolutePath());
			startActivityForResult(intent, 7);
		} else if (requestCode == 7 && resultCode == RESULT_OK) {
			if (data != null) {
				String path = data.getStringExtra("path");
				Log.i(TAG, "截取到的图片路径是 = " + path);
				Bitmap b = BitmapFactory.decodeFile(path);
				// A null bitmap means the cropped file could not be decoded, and the current icon
				// is left unchanged.
				if (b == null) {
					showToast("无法保存图片");
				} else {
					this.devIcon.setImageBitmap(b);
					iconBase64 = URLEncoder.encode(Base64.encodeToString(AndroidUtils.Bitmap2Bytes(b), 0));
					// Marks the custom icon as chosen, so addDevice sends iconBase64.
					isPrivate = true;
				}
			}
		}
	}

	@Override
	public void getImageId(int id, boolean isfinish) {
		// A call with isfinish false leaves imageId unchanged.
		if (isfinish) {
			imageId = id;
		}
	}

	@Override
	public void getPrivate(boolean isPrivate) {
		this.isPrivate = isPrivate;
	}

}
