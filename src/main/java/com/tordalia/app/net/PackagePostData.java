/*
 * Builds the JSON request bodies the app sends to its server, one static method per server
 * command, each returning the body as a string. Every method fills an outer object with a "cmd"
 * name and a nested "params" object, then serializes it. Some methods first pass the outer object
 * to autoAdd, which adds an "auth" block from the saved user preferences. The others serialize
 * straight away, including the login, registration and password-recovery requests. Every public
 * builder returns null if JSONException is thrown while building. The only shared mutable state is
 * the public OnePageNum page size, which is read whenever a message-list request is built.
 */
package com.tordalia.app.net;

import android.os.Build;

import com.tordalia.app.MyApplication;
import com.tordalia.app.pref.UserPrefenrence;
import com.tordalia.app.utils.AndroidUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PackagePostData {
	
	/**
	 * Public and non-final, so any code can change the page size used by later getMessageListPage
	 * calls; it is sent as the string "20", not as a number.
	 */
	public static String OnePageNum = "20";//一页显示多少数据
	/**
	 * Sent as "appName" in every auth block and in several params objects; some builders repeat
	 * the same literal instead of using this constant.
	 */
	public static final String APPNAME = "zhaoTa";
	
	/**
	 * Mutates the given request by adding an "auth" object and returns the serialized result.
	 * Credentials are read from the preferences on every call, so a login or logout changes every
	 * request built after it. Example: with username "u1" and a null password, auth becomes
	 * {"userName":"u1","appName":"zhaoTa"}. With null preferences, auth carries only appName. If a
	 * put fails before the last step, the request is still returned, but without auth.
	 */
	private static String autoAdd(JSONObject jsonObject){
		JSONObject json = new JSONObject();
		UserPrefenrence pres = MyApplication.getPref();
		try{
		// The null check on pres must come before the field access; without it, missing
		// preferences would throw NullPointerException, which the catch does not handle.
		if (pres!=null&&pres.username!=null) {
			json.put("userName", pres.username);
			
		}
		if (pres!=null&&pres.password!=null) {
			json.put("password", pres.password);
		}
		json.put("appName", APPNAME);
		// Attached last, so an exception while filling the auth object leaves the outer request
		// without any auth key.
		jsonObject.put("auth", json);
			return jsonObject.toString();
		}catch (JSONException e) {
			e.printStackTrace();
			return jsonObject.toString();
		}
	}
	
	/**首页轮播
	 * 
	 * */
	public static String getAd() {
		JSONObject jsonObject = new JSONObject();
		JSONObject json = new JSONObject();
		try {
			jsonObject.put("cmd", "cmsContentList");
			// params is attached before it is filled; org.json keeps a reference to the nested
			// object, so the puts that follow still appear in the output.
			jsonObject.put("params", json);
			// A numeric 5 here, while the message list sends its page size as a string; the server
			// receives the two as different JSON types.
			json.put("onePageNum", 5);
			json.put("newsState", "1");
			json.put("appName", "zhaoTa");
			// getNotice sends the same command and differs only in this typeId and in the page
			// size.
			json.put("typeId", "3");
			return autoAdd(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Reached only after a JSONException; callers must be ready for a null body.
		return null;
	}
	
	/**首页最新公告
	 * 
	 * */
	public static String getNotice() {
		JSONObject jsonObject = new JSONObject();
		JSONObject json = new JSONObject();
		try {
			jsonObject.put("cmd", "cmsContentList");
			jsonObject.put("params", json);
			// Ten items per page, against five for the carousel request above.
			json.put("onePageNum", 10);
			json.put("newsState", "1");
			json.put("appName", "zhaoTa");
			json.put("typeId", "4");
			return autoAdd(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**获取当前城市天气和洗车指数
	 * 
	 * */
	public static String getWeatherAndWashIndex(String cityName) {
		JSONObject jsonObject = new JSONObject();
		JSONObject json = new JSONObject();
		try {
			jsonObject.put("cmd", "getWeatherAndWashIndex");
			jsonObject.put("params", json);
			json.put("cityName", cityName);
			// put with a null value removes the key, so params carries only cityName.
			json.put("cityId", null);
			return autoAdd(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**报名参加活动
	 * 
	 * */
	public static String getParticipateActivities(String newsId, String userId) {
		JSONObject jsonObject = new JSONObject();
		JSONObject json = new JSONObject();
		try {
			jsonObject.put("cmd", "participateActivities");
			jsonObject.put("params", json);
			// Both ids are passed as given; a null id drops its key rather than sending JSON null.
			json.put("newsId", newsId);
			json.put("userId", userId);
			return autoAdd(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * zhaoTa app初始化数据
	 * 
	 * */
	public static String zhaoTaInit() {
		JSONObject jsonObject = new JSONObject();
		JSONObject json = new JSONObject();
		try {
			jsonObject.put("cmd", "zhaoTaInit");
			jsonObject.put("params", json);
			json.put("appName", APPNAME);
			json.put("ua", "app");
			// Device identifiers come from static fields on MyApplication, so they must be set
			// before this runs; a null value drops its key.
			json.put("imei", MyApplication.imei);
			json.put("imsi", MyApplication.imsi);
			// A fixed literal, equal to the appVersion sent by init; keep the two in step when the
			// version changes.
			json.put("sdk", "3.1.3");
			json.put("platformType", "android");
			// Serialized without auth, so this request works before any user has logged in.
			return jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 模拟统计安卓激活数
	 * 
	 * */
	public static String init() {
		JSONObject jsonObject = new JSONObject();
		JSONObject json = new JSONObject();
		try {
			jsonObject.put("cmd", "init");
			jsonObject.put("params", json);
			// Unlike zhaoTaInit, sdk and ua here come from the running device and pass through
			// AndroidUtils.encodeParam before being stored.
			json.put("sdk", AndroidUtils.encodeParam(Build.VERSION.SDK));
			json.put("ua", AndroidUtils.encodeParam(MyApplication.deviceName));
			json.put("appVersion", "3.1.3");
			json.put("appName", APPNAME);
			return jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 获取手机验证码
	 * 
	 * */
	public static String getVerifyCode(String mobilePhone,String type) {
		JSONObject jsonObject = new JSONObject();
		JSONObject json = new JSONObject();
		try {
			jsonObject.put("cmd", "getVerifyCode");
			jsonObject.put("params", json);
			json.put("mobilePhone", mobilePhone);
			// No auth block is added, so a verification code can be requested without stored
			// credentials.
			json.put("type", type);
			return jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**登陆
	 * */
	public static String signin(String mobilePhone,String password) {
		JSONObject jsonObject = new JSONObject();
		JSONObject json = new JSONObject();
		try {
			jsonObject.put("cmd", "signin");
			jsonObject.put("params", json);
			// The phone number goes out under the "userName" key; the credentials travel in params
			// rather than in an auth block.
			json.put("userName", mobilePhone);
			json.put("password", password);
			json.put("mapType", "google");
			json.put("appName", "zhaoTa");
			json.put("ua",  AndroidUtils.encodeParam(MyApplication.deviceName));
			// ua is passed through encodeParam but imei is sent raw.
			json.put("imei", MyApplication.imei);
			return jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**注册
	 * */
	public static String register(String userName,String password,String verifyCode) {
		JSONObject jsonObject = new JSONObject();
		JSONObject json = new JSONObject();
		try {
			jsonObject.put("cmd", "register");
			jsonObject.put("params", json);
			json.put("userName", userName);
			json.put("password", password);
			// The same userName value is sent a second time as "mobile", so callers are expected
			// to pass the phone number as the user name.
			json.put("mobile", userName);
			json.put("verifyCode", verifyCode);
			return jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**注销
	 * */
	public static String signout(String userId) {
		JSONObject jsonObject = new JSONObject();
		JSONObject json = new JSONObject();
		try {
			jsonObject.put("cmd", "signout");
			jsonObject.put("params", json);
			// Uses a snake_case key, unlike the "userId" key in the other requests.
			json.put("current_user_id", userId);
			return jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**找回密码
	 * */
	public static String retrievePassword(String mobile,String verifyCode,String newPassword) {
		JSONObject jsonObject = new JSONObject();
		JSONObject json = new JSONObject();
		try {
			// No auth is added; the new password and the verification code are the only proof sent
			// with the request.
			jsonObject.put("cmd", "retrievePassword");
			jsonObject.put("params", json);
			json.put("mobile", mobile);
			json.put("verifyCode", verifyCode);
			json.put("newPassword", newPassword);
			return jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 	查询设备最新位置
	 * 	
	 * */
	public static String deviceLocation(String deviceId) {
		JSONObject jsonObject = new JSONObject();
		JSONObject json = new JSONObject();
		try {
			jsonObject.put("cmd", "deviceLocation");
			jsonObject.put("params", json);
			json.put("deviceId", deviceId);
			// Gets auth from autoAdd, whereas the billing and command requests below do not.
			return autoAdd(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * 套餐列表
	 * */
	public static String servicePackageList() {
		// Here the objects are created inside the try block; the output is just
		// {"cmd":"servicePackageList","params":{}}.
		try {
			JSONObject jsonObject = new JSONObject();
			JSONObject json = new JSONObject();
			jsonObject.put("cmd", "servicePackageList");
			jsonObject.put("params", json);
			return jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 查询当前套餐费用
	 * */
	public static String getCurDeviceFee(String deviceId) {
		try {
			JSONObject jsonObject = new JSONObject();
			JSONObject json = new JSONObject();
			jsonObject.put("cmd", "getCurDeviceFee");
			jsonObject.put("params", json);
			json.put("deviceId", deviceId);
			return jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 获取支付宝支付订单生成，获取微信支付订单号
	 * */
	public static String confirmOrderForZhaoTa(String deviceId,int packageId) {
		try {
			JSONObject jsonObject = new JSONObject();
			JSONObject json = new JSONObject();
			jsonObject.put("cmd", "confirmOrderForZhaoTa");
			jsonObject.put("params", json);
			json.put("deviceId", deviceId);
			// packageId is an int here and becomes a JSON number, while payOrder takes a String
			// and sends a JSON string.
			json.put("packageId", packageId);
			return jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 获取终端已开通的增值服务费用详情
	 * */
	public static String getServiceConsumption(String deviceId,int pageNo,int onePageNum) {
		try {
			JSONObject jsonObject = new JSONObject();
			JSONObject json = new JSONObject();
			jsonObject.put("cmd", "getServiceConsumption");
			jsonObject.put("params", json);
			json.put("deviceId", deviceId);
			// Both paging values come from the caller; the shared OnePageNum field is not used
			// here.
			json.put("pageNo", pageNo);
			json.put("onePageNum", onePageNum);
			return jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 删除套餐
	 * */
	public static String delServiceConsumption(String recUid) {
		try {
			JSONObject jsonObject = new JSONObject();
			JSONObject json = new JSONObject();
			jsonObject.put("cmd", "delServiceConsumption");
			jsonObject.put("params", json);
			// recUid is the only parameter and is sent without auth.
			json.put("recUid", recUid);
			return jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 前端命令发送指令
	 * <b>delay<b>:单位分钟
	 * deviceType	1代表IOT设备，0代表非IOT设备
	 * */
	public static String shutdownByRemote(String deviceId,String deviceType,String delay) {
		try {
			JSONObject jsonObject = new JSONObject();
			JSONObject json = new JSONObject();
			jsonObject.put("cmd", "shutdownByRemote");
			jsonObject.put("params", json);
			json.put("deviceId", deviceId);
			json.put("deviceType", deviceType);
			// delay is forwarded as a string with no check; per the method's doc it is a count of
			// minutes.
			json.put("delay", delay);
			return jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * 主动定位
	 * deviceType	1代表IOT设备，0代表非IOT设备
	 * */
	public static String activeLocation(String deviceId,String deviceType) {
		try {
			JSONObject jsonObject = new JSONObject();
			JSONObject json = new JSONObject();
			jsonObject.put("cmd", "activeLocation");
			jsonObject.put("params", json);
			json.put("deviceId", deviceId);
			// Same deviceId and deviceType pair as shutdownByRemote, without a delay.
			json.put("deviceType", deviceType);
			return jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 获取订单信息（生成支付需要的订单）</br>
	 * packageId:服务套餐id</br>
	 * platformType:固定为android
	 */
	public static String payOrder(String deviceId,String packageId) {
		try {
			JSONObject	jsonObject = new JSONObject();
				JSONObject json = new JSONObject();
			jsonObject.put("cmd", "payOrder");
			jsonObject.put("params", json);
			json.put("deviceId", deviceId);
			json.put("packageId", packageId);
			// The platform is fixed here, so this request always declares android regardless of
			// caller.
			json.put("platformType", "android");
			return jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	/**
	 * 支付成功后通知后台
	 * */
	public static String paymentNotice(String deviceId,String orderId) {
		try {
			JSONObject	jsonObject = new JSONObject();
				JSONObject json = new JSONObject();
			jsonObject.put("cmd", "paymentNotice");
			jsonObject.put("params", json);
			json.put("deviceId", deviceId);
			// Sent without auth; only deviceId and orderId identify the payment.
			json.put("orderId", orderId);
			return jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * 	获取新消息数
	 * 	
	 * */
	public static String getNewMsgCount(String appName,String userId) {
		try {
			JSONObject	jsonObject = new JSONObject();
				JSONObject json = new JSONObject();
			jsonObject.put("cmd", "getNewMsgCount");
			jsonObject.put("params", json);
			// appName comes from the caller here rather than from the APPNAME constant.
			json.put("appName", appName);
			json.put("userId", userId);
			return jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 获取车辆轨迹
	 * */
	public static String deviceTrackList(String deviceId,String startTime,String endTime,String userId) {
		JSONObject jsonObject = new JSONObject();
		JSONObject json = new JSONObject();
		try {
			jsonObject.put("cmd", "deviceTrackList");
			jsonObject.put("params", json);
			json.put("deviceId", deviceId);
			// Time bounds are forwarded exactly as given; their format and order are not checked.
			json.put("startTime", startTime);
			json.put("endTime", endTime);
			json.put("userId", userId);
			return autoAdd(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 *queryUserBindDeviceList
	 * */
	public static String queryUserBindDeviceList(String userId) {
		JSONObject jsonObject = new JSONObject();
		JSONObject json = new JSONObject();
		try {
			jsonObject.put("cmd", "queryUserBindDeviceList");
			jsonObject.put("params", json);
			json.put("userId", userId);
			return autoAdd(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * addDevice2User
	 * */
	public static String addDevice2User(String devTypeId,String devIMEI,String devSIM,
			String devNam,String devImageId,String userId,String customeImage,String deviceType) {
		JSONObject jsonObject = new JSONObject();
		JSONObject json = new JSONObject();
		try {
			jsonObject.put("cmd", "addDevice2User");
			jsonObject.put("params", json);
			// Parameter names are shortened but map one to one onto the keys; customeImage becomes
			// "hasCustomImage".
			json.put("deviceTypeId", devTypeId);
			json.put("deviceIMEI", devIMEI);
			json.put("deviceSIM", devSIM);
			json.put("deviceName", devNam);
			json.put("deviceImageId", devImageId);
			json.put("userId", userId);
			json.put("hasCustomImage", customeImage);
			json.put("deviceType", deviceType);//设备类型（1-IOT设备，0-非IOT）
			return autoAdd(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * modifyDeviceInfo
	 * */
	public static String modifyDeviceInfo(String deviceId,String devNam,String devImageId,String hasCustomImage) {
		JSONObject jsonObject = new JSONObject();
		JSONObject json = new JSONObject();
		try {
			// A null name, image id or flag is left out of params, because put drops keys with
			// null values.
			jsonObject.put("cmd", "modifyDeviceInfo");
			jsonObject.put("params", json);
			json.put("deviceId", deviceId);
			json.put("deviceName", devNam);
			json.put("deviceImageId", devImageId);
			json.put("hasCustomImage", hasCustomImage);
			return autoAdd(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 	修改设备信息（上报频率）
	 * 	
	 * */
	public static String modifyDeviceInfo2(String deviceId,String reportRate) {
		JSONObject jsonObject = new JSONObject();
		JSONObject json = new JSONObject();
		try {
			// Reuses the modifyDeviceInfo command with a different key set: only deviceId and
			// reportRate.
			jsonObject.put("cmd", "modifyDeviceInfo");
			jsonObject.put("params", json);
			json.put("deviceId", deviceId);
			json.put("reportRate", reportRate);
			return autoAdd(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 设备设防或撤防
	 * */
	
	public static String devicePrevention(String deviceId,String operType) {
		JSONObject jsonObject = new JSONObject();
		JSONObject json = new JSONObject();
		try {
//			deviceId 设备Id
//			operType 0 设防
//			1 撤防
			jsonObject.put("cmd", "devicePrevention");
			jsonObject.put("params", json);
			// operType is passed through as given, using the 0 and 1 values described in the
			// comment above.
			json.put("deviceId", deviceId);
			json.put("operType", operType);
			return autoAdd(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 解除用户与设备的绑定
	 * */
	public static String deleteDevice2User(String deviceId,String userId) {
		JSONObject jsonObject = new JSONObject();
		JSONObject json = new JSONObject();
		try {
			// The command name differs from the method name; search for this command string when
			// matching server logs.
			jsonObject.put("cmd", "deleteUserDeviceRel");
			jsonObject.put("params", json);
			json.put("deviceId", deviceId);
			json.put("userId", userId);
			return autoAdd(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 获取商城地址</br>
	queryActiveMerchantUrl
	 * */
	public static String getShopUrl() {
		JSONObject jsonObject = new JSONObject();
		JSONObject json = new JSONObject();
		try {
			jsonObject.put("cmd", "queryActiveMerchantUrl");
			jsonObject.put("params", json);
			json.put("appName", "findta");
			json.put("platformType", "android");
			// getPref() is called without a null check, so preferences must exist before this
			// runs; a null userId drops the key.
			json.put("userid", MyApplication.getPref().userId);
			return jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * changePassword
	 * */
	public static String changePassword(String userName,String oldPassword,String newPassword) {
		JSONObject jsonObject = new JSONObject();
		JSONObject json = new JSONObject();
		try {
			jsonObject.put("cmd", "changePassword");
			jsonObject.put("params", json);
			json.put("userName", userName);
			json.put("oldPassword", oldPassword);
			json.put("newPassword", newPassword);
			// userName and both passwords go in params, while autoAdd also attaches the stored
			// credentials in auth.
			return autoAdd(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 同步推送id
	 * */
	
	public static String syncPushId(String userId,String pushId ) {
		JSONObject	jsonObject = new JSONObject();
		JSONObject json = new JSONObject();
		try {
			jsonObject.put("cmd", "syncPushId");
			jsonObject.put("params", json);
			json.put("userId", userId);
			// platform is a JSON number 0, and firstOpen is always the string "0"; the overload
			// below lets the caller choose firstOpen.
			json.put("platform", 0);
			json.put("pushId", pushId);
			json.put("firstOpen", "0");
			json.put("appName", APPNAME);
			return jsonObject.toString();
		} catch (JSONException e) {	
			e.printStackTrace();
		}
		return null;
	}
	
	/**获取电子围栏列表
	 * 
	 * */
	public static String getfenceListParams(String deviceId){
		JSONObject jsonObject = new JSONObject();
		JSONObject json = new JSONObject();
		try {
			jsonObject.put("cmd", "deviceEfenceList");
			jsonObject.put("params", json);
			// Gets auth from autoAdd, like the other fence requests below.
			json.put("deviceId", deviceId);
			return autoAdd(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 电子围栏详情
	 * */
	public static String fenceDetail (String fenceId,String mapType) {
		JSONObject jsonObject = new JSONObject();
		JSONObject json = new JSONObject();
		JSONArray json_efenceid = new JSONArray();
		try {
			jsonObject.put("cmd", "viewEfence");
			jsonObject.put("params", json);
			// A single id is still wrapped in a one-element array; the array is attached first and
			// filled afterwards, which works because the reference is kept.
			json.put("efenceId",json_efenceid);
			json.put("mapType", mapType);
			json_efenceid.put(fenceId);
			return autoAdd(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 添加围栏
	 * */
	public static String getParamsAddFence (String fenceName,String fenceNote,String zoomLevel,String leftBottomLat,
			String leftBottmLng,String rightTopLat,String rightTopLng,String[] objId,String triggerMode) {
		// Produces params {basic, area, object:{target:[...]}}; every nested object is attached
		// before it is filled, relying on org.json keeping references.
		JSONObject jsonObject = new JSONObject();
		JSONObject json = new JSONObject();
		JSONObject basic = new JSONObject();
		JSONObject area = new JSONObject();
		JSONObject object = new JSONObject();
		JSONArray target = new JSONArray();
		JSONObject startPoint = new JSONObject();
		JSONObject endPoint = new JSONObject();
		try {
			jsonObject.put("cmd", "createEfence");
			jsonObject.put("params", json);
			json.put("basic", basic);
			json.put("area", area);
			json.put("object", object);
			object.put("target", target);
			
			// Each id becomes {"deviceId":id}, in array order; an empty array gives an empty
			// target list, and a null one throws NullPointerException, which the catch does not
			// handle.
			for (int i = 0; i < objId.length; i++) {
				JSONObject ob = new JSONObject();
				ob.put("deviceId", objId[i]);
				target.put(ob);
			}
			
			basic.put("efenceName", fenceName); //围栏名称
			basic.put("efenceNote", fenceNote);//围栏描述
			// These four values are fixed for every fence created through this method; only the
			// name, note, trigger, zoom, corners and targets vary.
			basic.put("hasTimeFactor", 0);
			basic.put("hasAreaFactor", 1);
			basic.put("hasPropFactor", 0);
			basic.put("efenceMode", 0);
			area.put("triggerMode", triggerMode);// 0代表进入围栏，1代表离开围栏
			area.put("zoomLevel",zoomLevel);// 地图级别
			area.put("mapType", "baidu");// 地图类型
			area.put("areaType", 1);//区域类型，1-矩形，2-多边形
			// Corners are sent as the given strings. Example: lower-left (30.1, 120.2) and
			// upper-right (30.3, 120.5) give startPoint {"lat":"30.1","lng":"120.2"} and endPoint
			// {"lat":"30.3","lng":"120.5"}, a rectangle matching areaType 1.
			startPoint.put("lat", leftBottomLat);
			startPoint.put("lng", leftBottmLng);
			endPoint.put("lat", rightTopLat);
			endPoint.put("lng", rightTopLng);
			area.put("startPoint", startPoint);
			area.put("endPoint", endPoint);
			
			
			return autoAdd(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 修改围栏
	 * */
	public static String modifyFence (String fenceName,String fenceNote,String zoomLevel,String leftBottomLat,
			String leftBottmLng,String rightTopLat,String rightTopLng,String[] objId,String triggerMode,String[] efenceIds) {
		JSONObject jsonObject = new JSONObject();
		JSONObject json = new JSONObject();
		JSONObject basic = new JSONObject();
		JSONObject area = new JSONObject();
		JSONObject object = new JSONObject();
		JSONArray target = new JSONArray();
		JSONArray efenceId = new JSONArray();
		JSONObject startPoint = new JSONObject();
		JSONObject endPoint = new JSONObject();
		
		try {
			// Builds the same basic, area and object tree as getParamsAddFence, so a change to one
			// fence layout normally has to be made in both.
			jsonObject.put("cmd", "modifyEfence");
			jsonObject.put("params", json);
			json.put("basic", basic);
			json.put("area", area);
			json.put("object", object);
			object.put("target", target);
			// Same target loop as in the add request: order is kept, and a null objId throws
			// before any area data is set.
			for (int i = 0; i < objId.length; i++) {
				JSONObject ob = new JSONObject();
				ob.put("deviceId", objId[i]);
				target.put(ob);
			}
			
			basic.put("efenceName", fenceName); //围栏名称
			basic.put("efenceNote", fenceNote);//围栏描述
			basic.put("hasTimeFactor", 0);
			basic.put("hasAreaFactor", 1);
			basic.put("hasPropFactor", 0);
			basic.put("efenceMode", 0);

			// Here efenceId goes inside basic, while deleteFence and fenceDetail put it directly
			// in params. Ids are appended in array order, and a null efenceIds throws
			// NullPointerException past the catch.
			basic.put("efenceId", efenceId);
			for (int i = 0; i < efenceIds.length; i++) {
				efenceId.put(efenceIds[i]);
			}
			area.put("triggerMode", triggerMode);// 0代表进入围栏，1代表离开围栏
			area.put("zoomLevel",zoomLevel);// 地图级别
			area.put("mapType", "baidu");// 地图类型
			area.put("areaType", 1);//区域类型，1-矩形，2-多边形
			
			
			// Corners map exactly as in getParamsAddFence: lower-left becomes startPoint and
			// upper-right becomes endPoint.
			startPoint.put("lat", leftBottomLat);
			startPoint.put("lng", leftBottmLng);
			endPoint.put("lat", rightTopLat);
			endPoint.put("lng", rightTopLng);
			area.put("startPoint", startPoint);
			area.put("endPoint", endPoint);
			
			
			return autoAdd(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 删除围栏
	 * */
	public static String deleteFence (String fenceId) {
		JSONObject jsonObject = new JSONObject();
		JSONObject json = new JSONObject();
		JSONArray attr = new JSONArray();	
		try {
			jsonObject.put("cmd", "deleteEfence");
			jsonObject.put("params", json);
			// The id is sent as a one-element array placed directly in params.
			json.put("efenceId", attr);
			attr.put(fenceId);
			return autoAdd(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 启动或停用围栏
	 * */
	public static String fenceActive(String fenceId,boolean active){
		JSONObject jsonObject = new JSONObject();
		JSONObject json = new JSONObject();
		try {
			// The flag chooses between the two command names; the payload is the same in both
			// cases.
			if(active) {
				jsonObject.put("cmd", "activeEfence");
			}
			else {
				jsonObject.put("cmd", "deactiveEfence");
			}
			
			jsonObject.put("params", json);
			// Unlike deleteFence and fenceDetail, the id here is a plain string, not an array.
			json.put("efenceId",fenceId);
			return autoAdd(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 点击报警系列展开查询报警车辆详情
	 * */
	public static String alertVehicleDetail(String messageId){
		JSONObject jsonObject = new JSONObject();
		JSONObject json = new JSONObject();
		try {
			jsonObject.put("cmd", "checkAlarm");
			jsonObject.put("params", json);
			// The caller's messageId is sent under the "alarmMsgId" key.
			json.put("alarmMsgId", messageId);
			return autoAdd(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 查询围栏报警详情
	 * */
	public static String alertFenceDetail(String messageId){
		JSONObject jsonObject = new JSONObject();
		JSONObject json = new JSONObject();
		try {
			jsonObject.put("cmd", "checkEfence");
			jsonObject.put("params", json);
			// The caller's messageId is sent under the "efenceMsgId" key, matching the fence-alert
			// command.
			json.put("efenceMsgId", messageId);
			return autoAdd(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 查看车辆报警设置
	 * */
	public static String getAlertVehicleList(String uid){
		JSONObject jsonObject = new JSONObject();
		JSONObject json = new JSONObject();
		try {
			jsonObject.put("cmd", "viewAlarmSetting");
			jsonObject.put("params", json);
			// The caller's uid is sent under the "userId" key.
			json.put("userId", uid);
			return autoAdd(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * 车辆报警设置
	 * */
	public static String alertVehicleSet(String deviceId,int alarmType,int alarmValue,String[] telNo){
		JSONObject jsonObject = new JSONObject();
		JSONObject json = new JSONObject();
		JSONArray attr = new JSONArray();
		try {
			jsonObject.put("cmd", "setupAlarm");
			jsonObject.put("params", json);
			json.put("deviceId", deviceId);
			// alarmType and alarmValue are ints and become JSON numbers.
			json.put("alarmType", alarmType);
			json.put("alarmValue", alarmValue);
			// The phone array is attached before the check below, so a null or empty telNo still
			// sends "telephoneNo":[] rather than omitting the key.
			json.put("telephoneNo", attr);
			
			// Numbers are appended in array order; for example, {"n1","n2"} becomes ["n1","n2"].
			if(null!=telNo&&telNo.length>0){
				for(int i=0;i<telNo.length;i++){
					attr.put(telNo[i]);
				}
			}
			
			return autoAdd(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 消息列表
	 * */
	public static String getMessageListPage(String msgType,int pageNo) {
		JSONObject jsonObject = new JSONObject();
		JSONObject json = new JSONObject();
		try {
			jsonObject.put("cmd", "msgListPageZhaoTa");
			jsonObject.put("params", json);
			// getPref() is dereferenced without a null check, unlike in autoAdd.
			json.put("userId", MyApplication.getPref().userId);
			json.put("appName",APPNAME);
			json.put("msgType", msgType);
			json.put("pageNo", pageNo);
			// OnePageNum is read at each call, so changing the field changes the page size of the
			// next request.
			json.put("onePageNum", OnePageNum );
			return autoAdd(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**其他新闻
	 * 
	 * */
	public static String getCmsList4zt(String tagId) {
		JSONObject jsonObject = new JSONObject();
		JSONObject json = new JSONObject();
		try {
			jsonObject.put("cmd", "cmsList4zt");
			jsonObject.put("params", json);
			// The tagId argument is sent under the "newsType" key.
			json.put("newsType", tagId);
			json.put("newsState", "1");
			return autoAdd(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**新闻详情
	 * 
	 * */
	public static String getCmsInfo4zt(String newsId) {
		JSONObject jsonObject = new JSONObject();
		JSONObject json = new JSONObject();
		try {
			jsonObject.put("cmd", "cmsInfo4zt");
			jsonObject.put("params", json);
			// Only the news id is sent in params; auth comes from autoAdd.
			json.put("newsId", newsId);
			return autoAdd(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**查询联系人设置
	 * 
	 * */
	public static String queryUserRemindCfg(String userId) {
		JSONObject jsonObject = new JSONObject();
		JSONObject json = new JSONObject();
		try {
			jsonObject.put("cmd", "queryUserRemindCfg");
			jsonObject.put("params", json);
			json.put("userId", userId);
			// serviceId is always present here, set to an empty string.
			json.put("serviceId", "");
			return autoAdd(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**提交联系人
	 * 
	 * */
	public static String userRemindCfg(String userId,JSONArray cfgList) {
		JSONObject jsonObject = new JSONObject();
		JSONObject json = new JSONObject();
		try {
			jsonObject.put("cmd", "userRemindCfg");
			jsonObject.put("params", json);
			json.put("userId", userId);
			// The caller's array is embedded as given, and its entries are not checked; a null
			// cfgList drops the key.
			json.put("cfgList", cfgList);
			return autoAdd(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**推荐设备
	 * 
	 * */
	public static String recommondDeviceList() {
		JSONObject jsonObject = new JSONObject();
		JSONObject json = new JSONObject();
		try {
			jsonObject.put("cmd", "recommondDeviceList");
			jsonObject.put("params", json);
			// params stays empty; autoAdd adds auth, which is the only data besides the command.
			return autoAdd(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**同步推送id
	 * 
	 * */
	public static String syncPushId(String userId,String pushId,int open) {
		JSONObject jsonObject = new JSONObject();
		JSONObject json = new JSONObject();
		try {
			jsonObject.put("cmd", "syncPushId");
			jsonObject.put("params", json);
			json.put("userId", userId);
			json.put("platform", 0);
			json.put("pushId", pushId);
			// The int is sent as text; for example, open = 1 becomes "firstOpen":"1". The other
			// overload always sends "0".
			json.put("firstOpen", String.valueOf(open));
			json.put("appName", "zhaoTa");
			return jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
}
