/*
 * Receives payment outcomes; Payment.startPay calls success for code 0, failure otherwise.
 */
package com.tordalia.app.iappay;

public interface IapppayCallBack {
    
	public void iapppayPaySuccess(String transdata);
	public void iapppayPayFailture(String transdata);
	public void iapppayPayCancel();
	
}
