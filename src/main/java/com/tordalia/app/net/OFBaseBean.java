/*
 * Base class that the JSON reply beans extend, carrying the result code, its note and the paging
 * numbers.
 */
package com.tordalia.app.net;

import java.io.Serializable;

/**
 * The envelope fields every reply carries; each bean adds its own detail.
 */
@SuppressWarnings("serial")
public class OFBaseBean implements Serializable {
	/** 0 means success. */
	public int result;
	public String resultNote;
	public int pages;
	public int pageNo;
}
