/*
 * Holds a message list where each item has text, a time, an _id, an objId and an integer msgType.
 */
package com.tordalia.app.bean;

import com.tordalia.app.net.OFBaseBean;

import java.util.ArrayList;

public class MessageListInfo extends OFBaseBean{
	public MessageListDetail detail;
	
	public static class MessageListDetail{
		public ArrayList<MsgItem>  msgList;
	}
	
	public static class MsgItem{
		public String msg;// 消息内容
		public String objId;// 预警类型 为1时候 没有参数也可以
		/**
		 * An int here, so compare with 1, 2 or 3 directly.
		 */
		public int msgType;// 1-预约  2-电子围栏 3-预警类型
		public String _id;
		public String time;
	}
}
