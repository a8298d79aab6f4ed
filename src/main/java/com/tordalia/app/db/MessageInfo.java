/*
 * Plain holder whose public fields mirror the columns of one stored message.
 */
package com.tordalia.app.db;

/**
 * One row of the message table.
 */
public class MessageInfo {
	public String _id;
	public String user;
	public String msgbody;
	public int msgtype;
	public int isread;
	public String localtime;
}
