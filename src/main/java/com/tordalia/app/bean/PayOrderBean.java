/*
 * Holds a payment result detail with an order id, a payment system id and a result note.
 */
package com.tordalia.app.bean;

import com.tordalia.app.net.OFBaseBean;

public class PayOrderBean extends OFBaseBean {
	public Detail detail;

	public static class Detail {
		public String orderId;
		public String paymentSystemId;
		public String resultNote;
	}

}
