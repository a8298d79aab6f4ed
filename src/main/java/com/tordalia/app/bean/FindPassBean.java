/*
 * Holds a response detail with a message text and a user id.
 */
package com.tordalia.app.bean;

import com.tordalia.app.net.OFBaseBean;

public class FindPassBean extends OFBaseBean {
	public Detail detail;

	public static class Detail {
		public String msg;
		public String userId;
	}

}
