/*
 * Fixed list of message categories. Each pairs a type code and service id with a title string and
 * an icon, and carries a mutable unread count and switch flag. As these are enum constants, that
 * mutable state is shared by every user in the process.
 */
package com.tordalia.app.message;

import com.tordalia.findta.R;

public enum DNAMessageType {
	
	PENGZHANG(-1, -1, R.string.notice, R.drawable.icon_infonotice),
	DIANHUO(20, 20, R.string.low_voltage_msg, R.drawable.cxz_info_icon_low_voltage) ,
	GUZHANG(21, 21, R.string.offline_msg, R.drawable.cxz_info_icon_offline) ;
	
	
	private int type ;
	private int serviceId ;
	private int stringId ;
	private int drawId;
	private int unread;
	/**
	 * MessageTypeAdapter treats "1" as on and any other value as off.
	 */
	private String switchflag = "0";
	
	/**
	 * Returns the type codes in declaration order, here [-1, 20, 21].
	 */
	public static Integer[] getTypes(){
		DNAMessageType[] msgs = values();
		Integer[] types = new Integer[msgs.length];
		for(int i = 0 ; i< msgs.length ; i++){
			DNAMessageType msg = msgs[i];
			types[i] = Integer.valueOf(msg.type);
		}
		return types ;
	}
	
	/**
	 * The first constant whose type matches wins; if none matches, the result is
	 * R.string.messagealert.
	 */
	public static int getTypeString(int _type){
		int stringid = R.string.messagealert ;
		DNAMessageType[] msgs = values();
		for(DNAMessageType msg : msgs){
			if(msg.type == _type){
				stringid = msg.stringId ;
				break ;
			}
		}
		return stringid ;
	}
	
	private DNAMessageType(int _type, int _serviceId, int _stringID, int _drawID){
		this.type = _type;
		this.serviceId = _serviceId ;
		this.stringId = _stringID ;
		this.drawId = _drawID ;
	}

	public int getType() {
		return type;
	}


	public int getServiceId() {
		return serviceId;
	}


	public int getStringId() {
		return stringId;
	}

	public int getDrawId(){
		return drawId ;
	}

	public int getUnread() {
		return unread;
	}

	public void setUnread(int unread) {
		this.unread = unread;
	}

	public String getSwitchflag() {
		return switchflag;
	}

	public void setSwitchflag(String switchflag) {
		this.switchflag = switchflag;
	}
}
