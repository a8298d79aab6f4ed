/*
 * Groups three results in one detail: weather and wash index for three days, a vehicle rest entry,
 * and the latest vehicle exam with score, time and result type.
 */
package com.tordalia.app.bean;

import com.tordalia.app.net.OFBaseBean;

public class FirstPageDataBean extends OFBaseBean {
	public Detail detail;

	public static class Detail {
		public GetWeatherAndWashIndex getWeatherAndWashIndex;
		public GetVehicleRest getVehicleRest;
		public GetLastVehicleExamV1 getLastVehicleExamV1;
	}
	
	public static class GetLastVehicleExamV1 {
		public String tCodeNum;
		public String examScore;// 体检分数
		public String maintain;// 保养字段：根据后台判断1和0  暂无保养信息 
		public String note;// 评语 
		public String examTime;// 体检时间
		public String examResultType;//体检标记   当examResultType=3时，则不需要提示双击评分指引，如当前是点亮的='0' 表示的是未体检
	}

	public static class GetVehicleRest {
		public String restLicense;
		public String restNote;// 评语 
	}

	public static class GetWeatherAndWashIndex {
		public String city;
		public Weather today;
		public Weather tomorrow;
		public Weather afterTomorrow;
	}

	/**
	 * Shared shape for today, tomorrow and afterTomorrow in GetWeatherAndWashIndex.
	 */
	public static class Weather {
		public String temp;
		public String washIndex;
		public String weather;
		public String wind;
		public String img;
	}

}
