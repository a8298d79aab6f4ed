package com.tordalia.app.bean;

import com.tordalia.app.net.OFBaseBean;

import java.util.ArrayList;

public class EfenceInfoBean extends OFBaseBean {
	public EfenceDetail detail;

	/**
	 * Nested types here are inner, not static: creating one needs an enclosing EfenceInfoBean
	 * instance.
	 */
	public class EfenceDetail {
		public Basic basic;
		public Area area;
		public Prop prop;
		public Time time;
		public Object object;
	}

	public class Basic {
		public String cfgUserId;// 修改人ID
		public String efenceId;// 电子围栏ID
		public String efenceName;// 电子围栏名称
		/**
		 * Mode and factor flags are strings; compare codes as text.
		 */
		public String efenceMode;// 电子围栏方式 1:进入区域报警  2:离开区域报警  3:进入和离开区域报警 4:周期统计
		public String hasAreaFactor;// 是否启用位置(空间要素) 1：启用  0：不启用
		public String hasTimeFactor;// 是否启用时间(时间要素) 1：启用  0：不启用
		public String hasPropFactor;// 是否启用属性(属性要素) 1：启用  0：不启用
		public String receiverEmail;// 接收邮箱
		public String receiverMobile;// 短信接收手机号，多个手机号以英文逗号分隔(,)
		public String efenceFamilyId;// 电子围栏家族ID
		public String notifyUrl;// 通知Url
		public String status;// 1 或者0 
	}

	public class Area {
		public String areaType;// 区域类型  1-普通区域  2-固定终端
		public String triggerMode;// 端停留触发   1:到达   2:离开
		public String zoomLevel;// 放大比例
		public Point startPoint;
		public Point endPoint;
		public ArrayList<AreaItem> areas;
	}

	public class AreaItem {
		public String areaId;// 区域id
		public String areaName;// 区域名称
		public String areaNote;// 区域备注
	}

	public class Point {
		public String lat;
		public String lng;
	}

	public class Prop {
		
	}

	public class Time {
		
	}

	/**
	 * Inside this file the simple name Object means this class, so the root type must be written
	 * java.lang.Object.
	 */
	public class Object {
		ArrayList<DeviceId> target;
	}
	public class DeviceId{
		public String deviceId;
	}
}
