/*
 * Starts an IAppPay SDK payment and routes the SDK's answer to an IapppayCallBack. startPay builds
 * the transaction string from the order's transid and the configured app id, and picks an acid. It
 * hands both to IAppPay.startPay, and the result code the SDK reports then decides which callback
 * method runs. The signvalue the SDK returns is not used here.
 */
package com.tordalia.app.iappay;

import android.app.Activity;
import android.text.TextUtils;

import com.iapppay.interfaces.callback.IPayResultCallback;
import com.iapppay.sdk.main.IAppPay;

public class Payment {

	public static String getTransdata(String transid) {
		// For transid T and app id A this yields "transid=T&appid=A"; neither value is
		// URL-encoded.
		String transdata = "transid="+transid+"&appid="+PartnerConfig.APPID;
		return transdata;
	}

	public static void startPay(Activity activity,IappayPayInfo info,final IapppayCallBack callback){

		String transdata = getTransdata(info.transid);
		String acid = info.acid;
		// A null or empty acid on the order falls back to the value the SDK supplies.
		if (TextUtils.isEmpty(acid)) {
			acid = IAppPay.getAcid();
		}
		IAppPay.startPay(activity, transdata, acid, new IPayResultCallback() {

			@Override
			public void onPayResult(int resultCode, String signvalue, String resultInfo) {
				// Only result code 0 counts as success; every other code goes to the failure
				// callback with the SDK's resultInfo, so iapppayPayCancel is never called from
				// here.
				switch (resultCode) {
				case 0:
					callback.iapppayPaySuccess(resultInfo);
					break;
				default:
					callback.iapppayPayFailture(resultInfo);
					break;
				}
			}
		});
	}
}
