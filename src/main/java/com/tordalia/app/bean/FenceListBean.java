/*
 * Holds a list of electronic fence entries, each with only an id and a name.
 */
package com.tordalia.app.bean;

import com.tordalia.app.net.OFBaseBean;

import java.util.ArrayList;

public class FenceListBean extends OFBaseBean {
	public FenceListDetail detail;

	/**
	 * These are inner, non-static classes, so creating one needs an enclosing FenceListBean
	 * instance.
	 */
	public class FenceListDetail {
		public ArrayList<FenceListItem> efenceList;
	}

	public class FenceListItem {
		public String efenceId;
		public String efenceName;
	}
}
