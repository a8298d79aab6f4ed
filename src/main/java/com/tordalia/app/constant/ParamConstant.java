/*
 * Holds the string keys used to pass object, string and int parameters.
 */
package com.tordalia.app.constant;

public class ParamConstant {

	public static final String OBJ_PARAM="objParam";
	
	public static final String STRING_PARAM="stringParam";
	
	public static final String INT_PARAM="intParam";
}
