/*
 * Shows and edits one bound device, found by the "deviceId" extra in MyApplication.deviceList,
 * which DeviceManagerActivity fills. The save button sends the trimmed name and the head choice
 * through modifyDeviceInfo. That choice comes from the preset grid, through the getImageId and
 * getPrivate callbacks, or from a picked or captured photo that onActivityResult runs through
 * CropImageActivity, setting iconBase64 and isPrivate. Replies reach uiSuccess keyed by the thread
 * name given to netPost, and a successful save finishes with RESULT_OK. A confirmed close request
 * posts a remote shutdown.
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

public class DeviceDetialActivity extends BaseActivtiy implements GridBackListener{
	
	private EditText name;
	String deviceName;
	private TextView deviceType;
	private TextView deviceXulie;
	private TextView deviceSim;
	private TextView deviceCharge;
	private TextView endTime;
	/**
	 * Zero-based index into the head-face list, sent back as imageId + 1: headId "3" gives 2 here
	 * and "3" again on save.
	 */
	private int imageId;
	private DeviceInfo deviceInfo;
	private ImageView iconImage;
	/**
	 * URL-encoded Base64 of the cropped bitmap; it goes into the save request only while isPrivate
	 * is true.
	 */
	String iconBase64;
	int deviceImageId;
	/**
	 * Set by a cropped photo or by the grid's getPrivate callback; decides whether iconBase64 is
	 * sent.
	 */
	boolean isPrivate= false;
	ArrayList<String> iconList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_deal_device);
		setTitles(R.string.device_information);
		mActionBar.setRightBtn("保存", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onClickSure(v);
			}
		});
		String deviceId=getIntent().getStringExtra("deviceId");
		// Linear search; if ids repeat, the last match wins.
		for (int i = 0; i < MyApplication.deviceList.size(); i++) {
			if (deviceId.equals(MyApplication.deviceList.get(i).deviceId)) {
				deviceInfo=MyApplication.deviceList.get(i);
			}
		}
		// A device no longer in the list has nothing to show or save here.
		if (deviceInfo == null) {
			finish();
			return;
		}
		// An empty headId counts as "1", so imageId becomes 0; headId "0" gives -1, which saves as
		// "0" again.
		imageId=Integer.parseInt(deviceInfo.headId.equals("")?"1":deviceInfo.headId)-1;
		
		name = (EditText) findViewById(R.id.name);
		deviceType = (TextView) findViewById(R.id.deviceType);
		deviceXulie = (TextView) findViewById(R.id.deviceXulie);
		deviceSim = (TextView) findViewById(R.id.deviceSim);
		deviceCharge = (TextView) findViewById(R.id.deviceCharge);
		endTime = (TextView) findViewById(R.id.endTime);
		iconImage = (ImageView) findViewById(R.id.iconImage);

		if (deviceInfo!=null) {
			// Order of choice: custom image URL, then headId "0" as the default user icon, then a
			// preset face URL, then the default icon when headFaceList is absent.
			if(deviceInfo.customImageUrl!=null&&!deviceInfo.customImageUrl.equals("")){
				imageLoader.displayImage(deviceInfo.customImageUrl, iconImage, MyApplication.circleOptions);
			}else if(deviceInfo.headId.equals("0")){
				iconImage.setBackgroundResource(R.drawable.icon_user);
			}else if(MyApplication.headFaceList!=null){
			// Same mapping as imageId but never below 0; an index past the list end yields an
			// empty URL.
			int headId=deviceInfo.headId.equals("")?1:Integer.parseInt(deviceInfo.headId);
			if(headId>0)headId--;
			String headUrl=MyApplication.headFaceList.size()>headId?MyApplication.headFaceList.get(headId).get(1):"";
			imageLoader.displayImage(headUrl, iconImage, MyApplication.circleOptions);
			}else {
				iconImage.setBackgroundResource(R.drawable.icon_user);
			}
			deviceType.setText(deviceInfo.deviceName);
			name.setText(deviceInfo.deviceName);
			// Puts the caret after the pre-filled name.
			name.setSelection(name.getText().length());
			deviceXulie.setText(deviceInfo.deviceId);
			deviceCharge.setText(deviceInfo.liftPower);
			endTime.setText(deviceInfo.expireTimeTitle);
		}
		 
		
		
	}
	
	public void onClickIcon(View v){
		// Grid entries are column 1 of each head-face row plus a trailing "ADD"; picks come back
		// through getImageId and getPrivate on this activity.
		GridPopupWindow gridPop = new GridPopupWindow(this);
		iconList = new ArrayList<>();
		// Without the head-face list the grid offers "ADD" alone.
		if (MyApplication.headFaceList != null) {
			for (int i = 0; i < MyApplication.headFaceList.size(); i++) {
				iconList.add(MyApplication.headFaceList.get(i).get(1));
			}
		}
		iconList.add("ADD");
		gridPop.setDataSource(iconList,iconImage);
		gridPop.showAtLocation(v, Gravity.CENTER, 0, 0);
		gridPop.setDataListener(this);
	}
	
	public void onClickSure(View v) {
		// The account with this literal username gets a refusal toast instead of a save request.
		if ("12345678901".equals(MyApplication.getPref().username)) {
			showToast("演示账号不允许修改设备");
		}else {
			modifyDeviceInfo();
		}
	}

	
	private void modifyDeviceInfo() {
		deviceName = name.getText().toString().trim();
		// The name is trimmed first, so a whitespace-only name also stops at the toast.
		if(deviceName.equals("")){
			showToast("请输入设备名称");
		}else{
			// The head id goes out one-based; the image payload is null unless a private picture
			// is in use.
			String body=PackagePostData.modifyDeviceInfo(deviceInfo.deviceId, deviceName, "" + (imageId + 1),isPrivate?iconBase64:null);
			netPost("modifyDeviceInfo", body, null);
			showProgressBar();
		}
		

	}

	private void deleteDevice2User() {
		String body = PackagePostData.deleteDevice2User(deviceInfo.deviceId, MyApplication.getPref().userId);
		netPost("deleteDevice2User", body, null);
		showProgressBar();

	}
	
	@Override
	public void uiSuccess(OFNetMessage msg) {
		super.uiSuccess(msg);
		if("modifyDeviceInfo".equals(msg.threadName)){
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
			showToast(getString(R.string.close_device_success));
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 5 brings a picked image URI, and request 6 means the photo sits in the fixed
		// temp file under SelectPicPopupWindow's folder. Both hand a file path to
		// CropImageActivity as request 7, whose result sets the icon.
		if(requestCode==5&&resultCode==RESULT_OK){
			if( data != null ) {
				Uri uri = data.getData();
				// A URI with an authority is resolved to a file path through the media store's
				// DATA column; one without an authority uses its own path.
				if ( !TextUtils.isEmpty(uri.getAuthority())) {

					Cursor cursor = getContentResolver().query( uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null );
					if ( null == cursor ) {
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
					Intent intent= new Intent(this,CropImageActivity.class);
					intent.putExtra("path", path);
					startActivityForResult(intent, 7);
				}else {
				  Intent intent= new Intent(this,CropImageActivity.class);
					intent.putExtra("path", uri.getPath());
					startActivityForResult(intent, 7);
				}
				
			}
		}else if(requestCode==6&&resultCode==RESULT_OK){
			File f = new File(SelectPicPopupWindow.FILE_PIC_SCREENSHOT, SelectPicPopupWindow.localTempImageFileName);
			Intent intent= new Intent(this,CropImageActivity.class);
			intent.putExtra("path", f.getAbsolutePath());
			startActivityForResult(intent, 7);
			
		}else if(requestCode==7&&resultCode==RESULT_OK){
			// The crop result carries a path; a file that fails to decode leaves the icon and
			// isPrivate unchanged.
			if( data != null ) {
				String path = data.getStringExtra("path");
				Bitmap b=BitmapFactory.decodeFile(path);
				if(b==null){
					showToast("无法保存图片");
				}else{
					iconImage.setImageBitmap(b);
					// Bitmap bytes become Base64 with flag 0, then are URL-encoded for the post
					// body.
					iconBase64=URLEncoder.encode(Base64.encodeToString(AndroidUtils.Bitmap2Bytes(b), 0));
					Log.e("iconBase64", iconBase64);
					isPrivate=true;
				}
			}
		}
		
	}

	@Override
	public void getImageId(int imageId, boolean isClick) {
		// Only clicked selections change the head; other calls leave imageId as it was.
		if(isClick){
			this.imageId=imageId;
		}
	}

	@Override
	public void getPrivate(boolean isPrivate) {
		this.isPrivate=isPrivate;
	}
	
	public void servicePay(View view){
		Intent intent =new Intent(this, ServicePayActivity.class);
		intent.putExtra("stringParam", deviceInfo.deviceId);
		startActivity(intent);
	}
	
	public void deviceClose(View view){
		OFAlertDialog dialog = new OFAlertDialog(this);
		dialog.setTitles(R.string.warn);
		dialog.setMessage("您确定要关闭当前设备？");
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
	
	private void closeCurDevice() {
		// The progress dialog shown here is hidden in uiFinish after the reply.
		showProgressDialog();
		String body = PackagePostData.shutdownByRemote(deviceInfo.deviceId, deviceInfo.deviceType,"10");// 关闭设备
		netPost("shutdownByRemote", body, ShutdownByRemoteBean.class);
	}

	@Override
	public void uiFinish(OFNetMessage msg) {
		super.uiFinish(msg);
		hideProgressDialog();
	}

}
