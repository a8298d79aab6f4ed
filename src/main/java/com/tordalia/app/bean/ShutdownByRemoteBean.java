/*
 * Adds no fields; its explicit no-argument constructor only runs the superclass constructor.
 */
package com.tordalia.app.bean;

import com.tordalia.app.net.OFBaseBean;

public class ShutdownByRemoteBean extends OFBaseBean {
	
	public ShutdownByRemoteBean(){}

}
