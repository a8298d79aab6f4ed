/*
 * Lists the devices bound to the current user, fetched by queryUserBindDeviceList. The result goes
 * both to the adapter and to MyApplication.deviceList, where the detail screens look devices up by
 * id. A tap opens a detail screen chosen by device type, a long press deletes after confirmation,
 * and the action-bar button opens one of two add screens. Each child is started with request 100,
 * and a RESULT_OK from it triggers a fresh query, as does a successful delete.
 */
package com.tordalia.app.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.tordalia.app.MyApplication;
import com.tordalia.app.adapter.ManagerDeviceAdapter;
import com.tordalia.app.base.BaseActivtiy;
import com.tordalia.app.bean.DeviceListBean;
import com.tordalia.app.model.DeviceInfo;
import com.tordalia.app.net.OFNetMessage;
import com.tordalia.app.net.PackagePostData;
import com.tordalia.app.widget.MyFootView;
import com.tordalia.findta.R;
import com.tordalia.oxygen.widget.OFAlertDialog;

import java.util.ArrayList;

public class DeviceManagerActivity extends BaseActivtiy implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	private ListView listView;
	private ManagerDeviceAdapter listAdapter;
	private MyFootView footView = null;
	private ArrayList<DeviceInfo> deviceList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_deal_device_list);
		setTitles("设备管理");
		mActionBar.setRightImageBtn(R.drawable.icon_adddev, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder malertdialog = new AlertDialog.Builder(DeviceManagerActivity.this);
				malertdialog.setTitle("选择定位设备类型");
				malertdialog.setSingleChoiceItems(R.array.dialog_types, 0, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Choice 0 adds a device and choice 1 adds a phone; any other choice
						// leaves the dialog open.
						if (which == 0) {
							Intent intent = new Intent(DeviceManagerActivity.this, DeviceAddActivity.class);
							startActivityForResult(intent, 100);
							dialog.dismiss();
						} else if (which == 1) {
							Intent intent = new Intent(DeviceManagerActivity.this, PhoneAddActivity.class);
							startActivityForResult(intent, 100);
							dialog.dismiss();
						}
					}
				});
				malertdialog.show();
			}
		});

		listView = (ListView) findViewById(R.id.dev_manage_listview);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		footView = new MyFootView(this);
		// The footer is added as not selectable, so it raises no item clicks.
		listView.addFooterView(footView, null, false);
		footView.hideFootView();
		listAdapter = new ManagerDeviceAdapter(this, footView, false);
		queryUserBindDeviceList();
	}

	public void queryUserBindDeviceList() {
		String body = PackagePostData.queryUserBindDeviceList(MyApplication.getPref().userId);
		netPost("queryUserBindDeviceList", body, DeviceListBean.class);
		showProgressBar();
	}

	@Override
	public void uiSuccess(OFNetMessage msg) {
		super.uiSuccess(msg);
		// A fresh list is built on every reply, including the delete reply, where it stays empty
		// until the follow-up query refills it.
		deviceList = new ArrayList<>();
		if ("queryUserBindDeviceList".equals(msg.threadName)) {
			DeviceListBean bean = (DeviceListBean) msg.responsebean;
			for (int i = 0; i < bean.detail.deviceList.data.size(); i++) {
				DeviceInfo device = new DeviceInfo(bean.detail.deviceList.data.get(i));
				deviceList.add(device);
			}
			listAdapter.setItem(deviceList);
			listView.setAdapter(listAdapter);
			listAdapter.notifyDataSetChanged();
			// The global list now is the adapter's list, so list positions in the click handlers
			// index the rows shown.
			MyApplication.deviceList = new ArrayList<>();
			MyApplication.deviceList = deviceList;
		} else if ("deleteDevice2User".equals(msg.threadName)) {
			showToast("删除设备信息成功！");
			dismssProgressBar();
			// Reloads the list, which also shows the progress bar again.
			queryUserBindDeviceList();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// deviceTypeMo "2" opens DeviceDetialActivity and "3" opens PhoneDetialActivity; any other
		// type does nothing.
		if (MyApplication.deviceList.get(position).deviceTypeMo.equals("2")) {
			Intent intent = new Intent(this, DeviceDetialActivity.class);
			intent.putExtra("deviceId", MyApplication.deviceList.get(position).deviceId);
			startActivityForResult(intent, 100);
		} else if (MyApplication.deviceList.get(position).deviceTypeMo.equals("3")) {
			Intent intent = new Intent(this, PhoneDetialActivity.class);
			intent.putExtra("deviceId", MyApplication.deviceList.get(position).deviceId);
			startActivityForResult(intent, 100);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 100 && resultCode == RESULT_OK) {
			queryUserBindDeviceList();
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
		// The same literal demo username as in DeviceDetialActivity is refused here.
		if ("12345678901".equals(MyApplication.getPref().username)) {
			showToast("演示账号不允许删除设备");
		} else {
			OFAlertDialog dialog = new OFAlertDialog(this);
			dialog.setTitles(R.string.warn);
			dialog.setMessage("您确定要删除当前设备？");
			dialog.setNegativeButton(R.string.cancel, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});
			dialog.setPositiveButton(R.string.make_sure, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The row is read from the global list only when the user confirms.
					deleteDevice2User(MyApplication.deviceList.get(position));
				}
			});
			dialog.show();
		}
		// Returning true consumes the long press, so no item click follows it.
		return true;
	}

	private void deleteDevice2User(DeviceInfo deviceInfo) {
		String body = PackagePostData.deleteDevice2User(deviceInfo.deviceId, MyApplication.getPref().userId);
		netPost("deleteDevice2User", body, null);
		showProgressBar();
	}
}
