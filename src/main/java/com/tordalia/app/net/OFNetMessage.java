/*
 * Mutable public-field holder pairing an error id and text with raw and parsed results.
 */
package com.tordalia.app.net;

public class OFNetMessage {
	public int errorsId;
	public String errors;
	public String results;
	public Class<?> beanType;
	public Object object;
	public String threadName;
	public OFBaseBean responsebean;
	public ResultJson rjson;
}
