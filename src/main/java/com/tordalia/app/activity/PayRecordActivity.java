/*
 * Pages through a device's payment records in a pull-to-refresh list and lets the user delete one
 * after a confirm dialog. The pull container asks for a page number; page 0 empties the list, and
 * every reply appends its rows. A delete sends the chosen record along with the request, and the
 * success reply removes that same object from the list. Every request shows the progress dialog,
 * and uiFinish hides it, whichever outcome arrives.
 */
package com.tordalia.app.activity;

import android.view.View;
import android.widget.AdapterView;

import com.tordalia.app.MyApplication;
import com.tordalia.app.base.BaseActivtiy;
import com.tordalia.app.bean.DelServiceConsumptionBean;
import com.tordalia.app.bean.GetServiceConsumptionBean;
import com.tordalia.app.net.OFNetMessage;
import com.tordalia.app.net.PackagePostData;
import com.tordalia.app.ui.base.adapter.abslistview.CommonAdapter;
import com.tordalia.app.ui.base.adapter.abslistview.ViewHolder;
import com.tordalia.app.widget.PullListVeiwContainer;
import com.tordalia.findta.R;
import com.tordalia.oxygen.widget.OFAlertDialog;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.act_pay_record)
public class PayRecordActivity extends BaseActivtiy implements AdapterView.OnItemLongClickListener {
	
	@ViewInject(R.id.plvc)
	private PullListVeiwContainer plvc;
	
	private List<GetServiceConsumptionBean.DeviceFeeLog> payRecordList = new ArrayList<GetServiceConsumptionBean.DeviceFeeLog>();
	private CommonAdapter<GetServiceConsumptionBean.DeviceFeeLog> adapter;
	
	private String deviceId;
	/**
	 * Rows asked per page; page 2 with this size requests rows 20 to 29 if the server counts from
	 * zero.
	 */
	private int pageSize = 10;
	
	@Override
	protected void initTitle() {
		super.initTitle();
		setTitles(R.string.jiaofeijilu);
	}

	@Override
	protected void initViews() {
		super.initViews();

		adapter = new CommonAdapter<GetServiceConsumptionBean.DeviceFeeLog>(mActivity,
				R.layout.item_pay_record, payRecordList) {
			
			@Override
			protected void convert(ViewHolder viewHolder, GetServiceConsumptionBean.DeviceFeeLog item, int position) {
				viewHolder.setText(R.id.tv_start_time, item.operDate);
				viewHolder.setText(R.id.tv_combo, item.packageName);
				viewHolder.setText(R.id.tv_price, item.packagePrice + "元");
			}
		};
		plvc.getListView().setAdapter(adapter);
	}

	@Override
	protected void initDatas() {
		super.initDatas();
		// The device whose records are listed comes from the launching intent's string extra.
		deviceId = getIntent().getStringExtra("stringParam");
		// The first load asks for page 0, the container's first page.
		loadPayRecord(0);
	}
	
	private void loadPayRecord(int pageNo) {
		showProgressDialog();
		String params = PackagePostData.getServiceConsumption(deviceId, pageNo, pageSize);
		netPost("getServiceConsumption", params, GetServiceConsumptionBean.class);
	}

	@Override
	protected void initEvents() {
		super.initEvents();
		plvc.getListView().setOnItemLongClickListener(this);
		plvc.setRefreshDataListener(new PullListVeiwContainer.RefreshDataListener() {
			
			@Override
			public void getCurrentPageData(int pageNo) {
				// A refresh to page 0 clears the old rows first, so the appended reply does not
				// duplicate them.
				if (pageNo == 0) {
					payRecordList.clear();
					adapter.notifyDataSetChanged();
				}
				loadPayRecord(pageNo);
			}
		});
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
		OFAlertDialog dialog = new OFAlertDialog(mActivity);
		dialog.setTitles(R.string.warn);
		dialog.setMessage("您确定要删除当前记录？");
		dialog.setNegativeButton(R.string.cancel, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		dialog.setPositiveButton(R.string.make_sure, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The position counts the pull list's header row.
				deletePayRecord(payRecordList.get(position - plvc.getListView().getHeaderViewsCount()));
			}
		});
		dialog.show();
		return true;
	}
	
	private void deletePayRecord(GetServiceConsumptionBean.DeviceFeeLog deviceFeeLog) {
		showProgressDialog();
		String params = PackagePostData.delServiceConsumption(deviceFeeLog.recUid);
		// The record rides along with the request, so the reply can take it off the list.
		netPost("delServiceConsumption", MyApplication.APP_URL, params, DelServiceConsumptionBean.class, deviceFeeLog);
	}
	
	@Override
	public void uiSuccess(OFNetMessage msg) {
		super.uiSuccess(msg);
		if ("getServiceConsumption".equals(msg.threadName)) {
			GetServiceConsumptionBean ret = (GetServiceConsumptionBean) msg.responsebean;
			// The container learns the page total from each reply, so it can tell when more pages
			// remain.
			plvc.setPages(ret.pages);
			if (ret.detail.deviceFeeLogList != null && ret.detail.deviceFeeLogList.size() > 0) {
				payRecordList.addAll(ret.detail.deviceFeeLogList);
				adapter.notifyDataSetChanged();
			} else {
				// The empty message only shows for the first page; an empty later page just ends
				// the refresh.
				if (plvc.getPageNo() == 0)
				plvc.showEmpty(getString(R.string.not_data));
			}
			plvc.onRefreshComplete();
		} else if ("delServiceConsumption".equals(msg.threadName)) {
			// List.remove(Object) finds the record by equals; if a page-0 refresh has already
			// replaced the list, it may find nothing and leave the list as it is.
			payRecordList.remove(msg.object);
			adapter.notifyDataSetChanged();
			showToast(getString(R.string.delete_success));
		}
	}
	
	@Override
	public void uiFinish(OFNetMessage msg) {
		super.uiFinish(msg);
		// Runs after each request ends, so the dialog shown for loading or deleting is always
		// hidden here.
		hideProgressDialog();
	}
	
}
