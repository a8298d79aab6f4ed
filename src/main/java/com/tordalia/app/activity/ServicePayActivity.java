/*
 * Shows the current service package of one device and lets the user renew it. The device id
 * arrives through the "stringParam" extra. Each time the screen resumes it fetches the current fee
 * details, and the renew button fetches the package list. When that list arrives, a dialog shows
 * the packages as radio rows that share curPackageId, and confirm passes the device id and the
 * chosen package id to SureOrderActivity. Both requests share the progress dialog, which uiFinish
 * hides.
 */
package com.tordalia.app.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.tordalia.app.base.BaseActivtiy;
import com.tordalia.app.bean.GetCurDeviceFeeBean;
import com.tordalia.app.bean.ServicePackageListBean;
import com.tordalia.app.bean.ServicePackageListBean.Package;
import com.tordalia.app.net.OFNetMessage;
import com.tordalia.app.net.PackagePostData;
import com.tordalia.app.ui.base.adapter.abslistview.CommonAdapter;
import com.tordalia.app.ui.base.adapter.abslistview.ViewHolder;
import com.tordalia.app.utils.dialog.DialogHelper;
import com.tordalia.findta.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;

@ContentView(R.layout.act_service_pay)
public class ServicePayActivity extends BaseActivtiy implements OnClickListener {
    @ViewInject(R.id.tv_combo_type)
    private TextView tv_combo_type;
    @ViewInject(R.id.tv_service_start_time)
    private TextView tv_service_start_time;
    @ViewInject(R.id.tv_service_end_time)
    private TextView tv_service_end_time;
    @ViewInject(R.id.btn_xufei)
    private Button btn_xufei;

    private String deviceId;

    private GetCurDeviceFeeBean curCombo;
    private List<Package> comboList;

    /**
     * Package chosen in the renew dialog; set to the first package when the adapter is built,
     * changed by the radio buttons, and read by sureOrder.
     */
    public int curPackageId;

    @Override
    protected void initTitle() {
        setTitles(R.string.service_pay);
        // The right action-bar button opens the payment records of the same device.
        mActionBar.setRightBtn(R.string.jiaofeijilu, new OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, PayRecordActivity.class);
                intent.putExtra("stringParam", deviceId);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initDatas() {
        deviceId = getIntent().getStringExtra("stringParam");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetching on every resume refreshes the labels whenever this screen comes back to the
        // front, for example after returning from SureOrderActivity.
        getCurCombo();
    }

    private void getCurCombo() {
        showProgressDialog();
        String params = PackagePostData.getCurDeviceFee(deviceId);
        netPost("getCurDeviceFee", params, GetCurDeviceFeeBean.class);
    }

    @OnClick({ R.id.btn_xufei })
    public void onClick(View v) {
        // Only btn_xufei is handled; any other id falls through and nothing happens.
        switch (v.getId()) {
        case R.id.btn_xufei:
            xufei();
            break;
        }
    }

    private void xufei() {
        showProgressDialog();
        String params = PackagePostData.servicePackageList();
        netPost("servicePackageList", params, ServicePackageListBean.class);
    }

    private void sureOrder() {
        Intent intent = new Intent(mActivity, SureOrderActivity.class);
        intent.putExtra("stringParam", deviceId);
        intent.putExtra("intParam", curPackageId);
        startActivity(intent);
    }

    @Override
    public void uiSuccess(OFNetMessage msg) {
        super.uiSuccess(msg);
        if ("getCurDeviceFee".equals(msg.threadName)) {
            curCombo = (GetCurDeviceFeeBean) msg.responsebean;
            // sumPackageMonth gets the months suffix, so 12 displays as "12个月"; the start and end
            // times are shown as the server sent them.
            tv_combo_type.setText(curCombo.detail.sumPackageMonth+"个月");
            tv_service_start_time.setText(curCombo.detail.applyTime);
            tv_service_end_time.setText(curCombo.detail.expireTime);
        } else if ("servicePackageList".equals(msg.threadName)) {
            ServicePackageListBean ret = (ServicePackageListBean) msg.responsebean;
            comboList = ret.detail.packageList;
            // A new dialog is built for each list response and kept in mDialog, which both dialog
            // buttons close through hideDialog.
            mDialog = DialogHelper.showCustomDialog(mActivity, R.layout.dialog_xufei);
            mDialog.findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    hideDialog();
                }
            });
            ListView lv_combo = (ListView) mDialog.findViewById(R.id.lv_combo);
            // Building the adapter resets curPackageId to the first package when the list is
            // non-empty; with an empty list it keeps its earlier value.
            lv_combo.setAdapter(new ComboListAdapter(mActivity, R.layout.item_xufei, comboList));

            mDialog.findViewById(R.id.btn_confirm).setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // The dialog closes before SureOrderActivity opens, and whatever curPackageId
                    // holds at that moment is sent.
                    hideDialog();
                    sureOrder();
                }
            });
        }
    }

    @Override
    public void uiFinish(OFNetMessage msg) {
        super.uiFinish(msg);
        // uiFinish runs for both requests here, so this one hide covers the fee fetch and the list
        // fetch.
        hideProgressDialog();
    }

    /**
     * A non-static inner class, so the rows read and write the activity's curPackageId.
     */
    private class ComboListAdapter extends CommonAdapter<Package> {

        public ComboListAdapter(Context context, int layoutId, List<Package> datas) {
            super(context, layoutId, datas);
            // Each dialog starts on the first package until another is picked.
            if (datas != null && datas.size() > 0) {
                curPackageId = datas.get(0).packageId;
            }
        }

        @Override
        protected void convert(ViewHolder viewHolder, final Package item, int position) {
            viewHolder.setText(R.id.tv_combo_name, item.packageName);
            // The price is turned into text by concatenating it with an empty string.
            viewHolder.setText(R.id.tv_combo_price, item.packagePrice + "");

            final RadioButton rbtn_choose_combo = viewHolder.getView(R.id.rbtn_choose_combo);
            rbtn_choose_combo.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    curPackageId = item.packageId;
                    // Rebinds the rows so only the picked one stays checked.
                    notifyDataSetChanged();
                }
            });
            // Set on every bind, so a recycled row shows the check state of its current package,
            // not of the one it showed before.
            rbtn_choose_combo.setChecked(item.packageId == curPackageId);
        }
    }
}
