/*
 * Holds track history as point rows with metadata column names, plus a lineSupport code kept as a
 * String.
 */
package com.tordalia.app.bean;

import com.tordalia.app.net.OFBaseBean;

import java.util.List;

public class HistoryBean extends OFBaseBean
{
	public Detail detail;

	public static class Detail
	{
		public List<String> metadata;
		public List<List<String>> pointdata;
		public String lineSupport;// android:  0-不支持  1-mapuni  2-高德
	}
}
