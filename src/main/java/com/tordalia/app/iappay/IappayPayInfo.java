/*
 * Plain holder for one purchase; Payment.startPay reads only its transid and acid fields.
 */
package com.tordalia.app.iappay;

public class IappayPayInfo {
	public String transid;
	public String appuserid;
	public String cporderid;
	public String waresname;
	public Float price;
	public Integer waresid;
	public String cpprivateinfo;
	public String notifyurl;
	public String acid;
}
