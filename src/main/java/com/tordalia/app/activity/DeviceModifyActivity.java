/*
 * Shows and edits one device, found in MyApplication.deviceList by the "deviceId" intent extra.
 * onCreate fills the views and derives a zero-based icon index. The grid popup and the pick, photo
 * and crop flow then change that index or supply a custom bitmap, and onClickSure posts the result
 * through netPost. The state they share is imageId, isPrivate and iconBase64: the crop result sets
 * iconBase64 and isPrivate, and modifyDeviceInfo reads them when saving, so a custom image is sent
 * only while isPrivate is still true. Replies come back to uiSuccess keyed by the thread name that
 * was given to netPost.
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

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * 描述:修改设备信息
 */
public class DeviceModifyActivity extends BaseActivtiy implements GridBackListener {

    private TextView deviceType, deviceXulie, deviceSim, endTime, deviceCharge;
    private EditText name;
    private ImageView iconImage;
    String deviceName, iconBase64;
    ArrayList<String> iconList;
    int deviceImageId;
    boolean isPrivate = false;
    private int imageId;
    private DeviceInfo deviceInfo;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_device_modify);
        setTitles(R.string.device_information);
        String deviceId = getIntent().getStringExtra("deviceId");
        // The scan does not stop at a match, so if two entries share the id, the last one is kept.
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
        // headId is stored one-based and an empty headId counts as 1, so "" gives 0 and "4" gives
        // 3; modifyDeviceInfo adds the 1 back when saving.
        imageId = Integer.parseInt(deviceInfo.headId.equals("") ? "1" : deviceInfo.headId) - 1;

        name = (EditText) findViewById(R.id.name);

        deviceType = (TextView) findViewById(R.id.deviceType);
        deviceXulie = (TextView) findViewById(R.id.deviceXulie);
        deviceSim = (TextView) findViewById(R.id.deviceSim);
        deviceCharge = (TextView) findViewById(R.id.deviceCharge);

        endTime = (TextView) findViewById(R.id.endTime);
        iconImage = (ImageView) findViewById(R.id.iconImage);

        if (deviceInfo != null) {
            // A custom image URL takes precedence over the built-in head faces, and the launcher
            // icon is used only when neither is available.
            if (deviceInfo.customImageUrl != null && !deviceInfo.customImageUrl.equals("")) {
                imageLoader.displayImage(deviceInfo.customImageUrl, iconImage, MyApplication.circleOptions);
            } else if (MyApplication.headFaceList != null) {
                int headId = deviceInfo.headId.equals("") ? 1 : Integer.parseInt(deviceInfo.headId);
                // A headId of 0 stays 0 instead of becoming -1, so it maps to the first face, the
                // same as "1".
                if (headId > 0) {
                    headId = headId - 1;
                }
                // Each headFaceList entry carries its image URL at position 1; an index past the
                // end of the list yields an empty URL.
                String s = MyApplication.headFaceList.size() > headId ? MyApplication.headFaceList.get(headId).get(1) : "";
                imageLoader.displayImage(s, iconImage, MyApplication.circleOptions);
            } else {
                iconImage.setBackgroundResource(R.drawable.ic_launcher);
            }
            deviceType.setText(deviceInfo.deviceType);
            name.setText(deviceInfo.deviceName);
            // Places the cursor after the existing name so typing appends to it.
            name.setSelection(name.getText().length());
            deviceXulie.setText(deviceInfo.deviceId);
            deviceCharge.setText(deviceInfo.liftPower);
            endTime.setText(deviceInfo.expireTimeTitle);
        }
    }

    public void onClickIcon(View v) {
        GridPopupWindow gridPop = new GridPopupWindow(mActivity);
        // Rebuilt on every click from position 1 of each head-face entry, in list order, and
        // always ends with the literal "ADD" entry.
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
        // The popup reports back through getImageId and getPrivate below.
        gridPop.setDataListener(this);
    }

    public void onClickSure(View v) {
        // This fixed username is refused with a toast, and no request is sent.
        if ("12345678901".equals(MyApplication.getPref().username)) {
            showToast("演示账号不允许修改设备");
        } else {
            modifyDeviceInfo();
        }
    }

    private void modifyDeviceInfo() {
        deviceName = name.getText().toString().trim();
        // The name is trimmed first, so a name made only of spaces counts as empty.
        if (deviceName.equals("")) {
            showToast("请输入设备名称");
        } else {
            // imageId + 1 turns the zero-based index back into a one-based headId string (index 2
            // sends "3"); the Base64 icon goes only when isPrivate is true, otherwise null is
            // passed.
            String params = PackagePostData.modifyDeviceInfo(deviceInfo.deviceId, deviceName, imageId + 1 + "", isPrivate ? iconBase64 : null);
            netPost("modifyDeviceInfo", params, null);
            showProgressBar();
        }
    }

    /** 删除设备 */
    private void deleteDevice2User() {
        String params = PackagePostData.deleteDevice2User(deviceInfo.deviceId, MyApplication.getPref().userId);
        netPost("deleteDevice2User", params, null);
        showProgressBar();
    }

    @Override
    public void uiSuccess(OFNetMessage msg) {
        super.uiSuccess(msg);
        // The first argument given to netPost comes back as msg.threadName and picks the branch
        // here.
        if ("modifyDeviceInfo".equals(msg.threadName)) {
            showToast("修改设备信息成功！");
            // RESULT_OK lets the activity that started this one know that a change was made.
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

    /**
     * 处理选图(5)、拍照(6)、裁剪(7)的返回结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 5 && resultCode == RESULT_OK) {
            if (data != null) {
                Uri uri = data.getData();
                // A URI with an authority is resolved to a file path through the MediaStore DATA
                // column, while one without an authority already carries the path itself.
                if (!TextUtils.isEmpty(uri.getAuthority())) {
                    // 查询选择图片
                    Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                    // 返回 没找到选择图片
                    if (null == cursor) {
                        showToast("图片没找到");
                    } else if (!cursor.moveToFirst() || cursor.getColumnIndex(MediaStore.Images.Media.DATA) < 0) {
                        // 没有这张图片的记录或路径
                        cursor.close();
                        showToast("图片没找到");
                    } else {
                        // 获取图片路径
                        String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                        cursor.close();

                        Intent intent = new Intent(this, CropImageActivity.class);
                        intent.putExtra("path", path);
                        startActivityForResult(intent, 7);
                    }
                } else {
                    Intent intent = new Intent(this, CropImageActivity.class);
                    intent.putExtra("path", uri.getPath());
                    startActivityForResult(intent, 7);
                }
            }
        } else if (requestCode == 6 && resultCode == RESULT_OK) {
            // Uses the same directory and file name as SelectPicPopupWindow, where the camera shot
            // is expected.
            File f = new File(SelectPicPopupWindow.FILE_PIC_SCREENSHOT, SelectPicPopupWindow.localTempImageFileName);
            Intent intent = new Intent(this, CropImageActivity.class);
            intent.putExtra("path", f.getAbsolutePath());
            startActivityForResult(intent, 7);
        } else if (requestCode == 7 && resultCode == RESULT_OK && data != null) {
            String path = data.getStringExtra("path");
            Bitmap b = BitmapFactory.decodeFile(path);
            if (b == null) {
                showToast("无法保存图片");
            } else {
                iconImage.setImageBitmap(b);
                // The bitmap bytes are Base64-encoded with flags 0 and then URL-encoded before
                // they go into the request parameters.
                iconBase64 = URLEncoder.encode(Base64.encodeToString(AndroidUtils.Bitmap2Bytes(b), 0));

                Log.e("iconBase64", iconBase64);
                // Marks the custom image for upload; a later getPrivate(false) from the grid
                // clears the mark again.
                isPrivate = true;
            }
        }
    }

    @Override
    public void getImageId(int imageId, boolean isClick) {
        // Only a real click in the grid changes the selection; calls with isClick false are
        // ignored.
        if (isClick) {
            this.imageId = imageId;
        }
    }

    @Override
    public void getPrivate(boolean isPrivate) {
        this.isPrivate = isPrivate;
    }

    private void closeCurDevice() {
        showProgressDialog();
        String params = PackagePostData.shutdownByRemote(deviceInfo.deviceId, deviceInfo.deviceType, "0");
        netPost("shutdownByRemote", params, ShutdownByRemoteBean.class);
    }

    @Override
    public void uiFinish(OFNetMessage msg) {
        // Hides the dialog opened by closeCurDevice whenever the base class reports that a request
        // has finished.
        super.uiFinish(msg);
        hideProgressDialog();
    }
}
