/*
 * Holds one device's state as strings and works out which image to display for it. The list
 * constructor reads 15 positional values and converts the coordinates with
 * LocationConvert.wgs84ToGcj02 before storing them as text. imageUrl prefers the custom image URL.
 * Otherwise it looks up a head face entry in MyApplication.headFaceList by the 1-based headId.
 */
package com.tordalia.app.model;

import com.tordalia.app.MyApplication;
import com.tordalia.oxygen.util.LocationConvert;

import java.util.List;

public class DeviceInfo {
	// 设备ID
	public String deviceId;
	// 设备名称
	public String deviceName;
	// 头像编号
	public String headId;
	// 设备SIM卡号
	public String deviceSIM;
	// 设备类型Id
	public String deviceType;
	// 自定义图片路径
	public String customImageUrl;
	// 设备到期时间显示标题
	public String expireTimeTitle;
	// 最后纬度
	public String lastLatitude;
	// 最后经度
	public String lastLongitude;
	// 地理定位方式
	public String posMethod;
	// 地理定位时间
	public String posTime;
	// 设备类型名称
	public String deviceTypeMo;
	// 举升功率
	public String liftPower;
	// 当前时速
	public String posSpeed;
	public String note;

	public DeviceInfo() {
		super();
	}

	/**
	 * Fewer than 15 entries throws IndexOutOfBoundsException. Entries 7 and 8 must parse as
	 * doubles, otherwise Double.valueOf throws.
	 */
	public DeviceInfo(List<String> deviceInfoList) {
		deviceId = deviceInfoList.get(0);
		deviceName = deviceInfoList.get(1);
		headId = deviceInfoList.get(2);
		deviceSIM = deviceInfoList.get(3);
		deviceType = deviceInfoList.get(4);
		customImageUrl = deviceInfoList.get(5);
		expireTimeTitle = deviceInfoList.get(6);
		LocationConvert.GeoPoint d = new LocationConvert.GeoPoint(Double.valueOf(deviceInfoList.get(7)), Double.valueOf(deviceInfoList.get(8)));
		// The stored lastLatitude and lastLongitude are the converted values, not the raw inputs.
		LocationConvert.GeoPoint gp = LocationConvert.wgs84ToGcj02(d);
		lastLatitude = gp.lat + "";
		lastLongitude = gp.lng + "";
		posMethod = deviceInfoList.get(9);
		posTime = deviceInfoList.get(10);
		deviceTypeMo = deviceInfoList.get(11);
		liftPower = deviceInfoList.get(12);
		posSpeed = deviceInfoList.get(13);
		note = deviceInfoList.get(14);
	}

	public String getPosSpeed() {
		return posSpeed;
	}

	public void setPosSpeed(String posSpeed) {
		this.posSpeed = posSpeed;
	}

	/**
	 * Returns an empty string when there is no custom image and no matching head face entry.
	 */
	public String imageUrl() {
		String imgUrl = "";
		if (customImageUrl != null && !customImageUrl.equals("")) {
			imgUrl = customImageUrl;
		} else {
			if (MyApplication.headFaceList != null && MyApplication.headFaceList.size() > 0) {
				int headIdInt = 1;
				// An empty headId counts as 1; a null headId throws NullPointerException here, and
				// a non-numeric one throws NumberFormatException.
				if (headId.equals("")) {
					headIdInt = 1;
				} else {
					headIdInt = Integer.parseInt(headId);
				}
				// headId n reads column 1 of entry n-1: with 5 entries, "3" reads get(2).get(1),
				// while "6" fails this check and leaves the result empty.
				if (MyApplication.headFaceList.size() >= headIdInt) {
					imgUrl = MyApplication.headFaceList.get(headIdInt - 1).get(1);
				}
			}
		}
		return imgUrl;
	}

}
