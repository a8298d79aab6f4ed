package com.iapppay.interfaces.callback;

/**
 * Stand-in for the iapppay billing SDK's result callback (the billing service cannot be had here).
 * resultCode 0 means paid.
 */
public interface IPayResultCallback {

	void onPayResult(int resultCode, String signvalue, String resultInfo);
}
