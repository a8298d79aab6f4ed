/*
 * Checks two pure conversions used across the app. A WGS-84 point in China is shifted into GCJ-02,
 * and points outside are returned exactly as given. OFJsonUtil maps JSON replies onto nested bean
 * classes, including lists of objects and lists of string rows.
 */
package com.tordalia.app;

import static org.junit.Assert.assertEquals;

import com.tordalia.app.bean.InitBean;
import com.tordalia.app.bean.NotifyMessageBean;
import com.tordalia.oxygen.util.LocationConvert;
import com.tordalia.oxygen.util.OFJsonUtil;

import org.junit.Test;

/** The rules the map and every reply rest on: WGS-84 to GCJ-02, and JSON to beans. */
public class ConvertAndJsonTest {

	@Test
	public void pointsInChinaAreOffsetAndOthersKept() {
		LocationConvert.GeoPoint beijing = LocationConvert.wgs84ToGcj02(new LocationConvert.GeoPoint(39.908, 116.397));
		// The Beijing point moves by about +0.0014 in latitude and +0.0062 in longitude. The 2e-4
		// tolerance covers the rounding of the expected figures.
		assertEquals(39.9094, beijing.lat, 2e-4);
		assertEquals(116.4032, beijing.lng, 2e-4);
		LocationConvert.GeoPoint paris = LocationConvert.wgs84ToGcj02(new LocationConvert.GeoPoint(48.8566, 2.3522));
		// A zero delta demands the exact input back, so any shift at all, however small, fails for
		// this point.
		assertEquals(48.8566, paris.lat, 0);
		assertEquals(2.3522, paris.lng, 0);
		LocationConvert.GeoPoint none = LocationConvert.wgs84ToGcj02(new LocationConvert.GeoPoint(0, 0));
		// The sum is compared with no tolerance; it is zero when the origin comes back unshifted.
		assertEquals(0, none.lat + none.lng, 0);
	}

	@Test
	public void repliesParseIntoBeansWithInnerClassesAndRows() {
		NotifyMessageBean remind = OFJsonUtil.getObjectFromJson(
				"{\"result\":0,\"detail\":{\"cfgList\":[{\"serviceId\":\"20\",\"isRemind\":1}]}}", NotifyMessageBean.class);
		// serviceId keeps the JSON string "20", while isRemind is read as the number 1.
		assertEquals("20", remind.detail.cfgList.get(0).serviceId);
		assertEquals(1, remind.detail.cfgList.get(0).isRemind);
		InitBean init = OFJsonUtil.getObjectFromJson(
				"{\"result\":511,\"resultNote\":\"有新版本\",\"detail\":{\"equipment\":{\"data\":[[\"1\",\"GPS定位器\"]]}}}", InitBean.class);
		assertEquals(511, init.result);
		assertEquals("有新版本", init.resultNote);
		// data is a list of rows, each a list of strings, so get(0).get(1) is the second cell of
		// the first row.
		assertEquals("GPS定位器", init.detail.equipment.data.get(0).get(1));
	}
}
