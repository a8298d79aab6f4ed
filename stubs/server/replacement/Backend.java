/*
 * Answers requests on a daemon-thread pool; POST bodies are answered under a lock on the class, so
 * the in-memory state that reset builds and the test helpers read never changes mid-command.
 * answer parses the JSON, refuses an auth block naming an unknown user or a wrong password, then
 * dispatches on cmd; every reply carries result (0 success, 1 refusal, 511 offered update),
 * resultNote and detail. GET looks up the shop page, the update file or the map of generated
 * images, help pages and uploaded pictures, else answers 404. Users, messages, orders, fee logs
 * and pictures draw ids from one counter.
 */
package replacement;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Replaces the app's backend on api.example:19080 (MyApplication.APP_URL, base_url and the shop
 * URL), which cannot be had. It listens on 127.0.0.1:19080 (stubs/hosts maps api.example there),
 * answers every POST by the "cmd" of the JSON body that PackagePostData builds, whatever the path,
 * and serves by GET the pages, images and update file the app loads. Users, verify codes, devices,
 * positions, messages, news, remind settings, packages, orders and fee logs live in memory, and
 * every answer is computed from them and from the request. Positions are kept as WGS-84, as the
 * app converts them for the map itself.
 *
 * Dates come from new Date()/Calendar, not System.currentTimeMillis(): under Robolectric the
 * latter is the sandbox's paused clock.
 */
public class Backend {

	public static final int PORT = 19080;
	public static final String BASE = "http://api.example:19080";
	/** The newest app version; zhaoTaInit answers 511 while it is above the version the app sends. */
	public static String newestVersion = "3.1.3";
	/** Whether that update is forced (isForce 1); an optional one is offered once per phone. */
	public static boolean forceUpdate = false;

	public static class User {
		public String userId;
		public String phone;
		public String password;
		public String pushId = "";
		/** The firstOpen flag of the last push-id sync: "1" for the first sign-in on a phone. */
		public String firstOpen = "";
		public final List<String> devices = new ArrayList<String>();
		/** serviceId (message type) to isRemind "0"/"1". */
		public final Map<String, String> remind = new LinkedHashMap<String, String>();
	}

	public static class Device {
		public String imei;
		public String name;
		public String typeId;
		/** "2" a device, "3" a phone, as the add screens send it. */
		public String typeMo;
		public String sim = "";
		public String headId = "";
		public String customImageUrl = "";
		public String reportRate = "2";
		/** "0" the track is shown as points, "1" as a line. */
		public String lineSupport;
		public String applyTime;
		public String expireTime = "";
		public int sumPackageMonth;
		public boolean on = true;
		/** Battery percent, -1 while unknown. */
		public int power = -1;
		public final List<Position> positions = new ArrayList<Position>();

		public Position last() {
			return positions.isEmpty() ? null : positions.get(positions.size() - 1);
		}
	}

	public static class Position {
		public double lat;
		public double lng;
		public String time;
		public int power;
		public int direction;
		public int speed;
		/** "1" GPS, "2" base station. */
		public String method;
	}

	public static class Message {
		public String id;
		public String userId;
		public String deviceId;
		public int type;
		public String text;
		public String time;
		public boolean read;
	}

	public static class FeeLog {
		public String recUid;
		public String deviceId;
		public String packageName;
		public String packagePrice;
		public String operDate;
	}

	static class News {
		String id, type, state, title, imgUrl, isBanner, publishTime, endTime;
		final List<String[]> content = new ArrayList<String[]>();// {contentType, contentString, width, height}
	}

	static class Pack {
		int id;
		String name;
		int months;
		double price;
	}

	static class Order {
		String orderId;
		String deviceId;
		Pack pack;
		boolean paid;
	}

	private static final String TIME = "yyyy-MM-dd HH:mm:ss";
	private static final String DAY = "yyyy-MM-dd";
	private static final String MINUTE = "yyyy-MM-dd HH:mm";
	private static final String DEMO_PHONE = "12345678901";
	private static final String DEMO_PASSWORD = "000000";
	private static final String DEMO_IMEI = "860000000000001";

	private static HttpServer server;
	private static ExecutorService executor;
	private static final Random random = new Random();

	private static int seq;
	private static Map<String, User> users;// by phone
	private static Map<String, Device> devices;// by IMEI
	private static Map<String, String> codes;// phone + "/" + type -> code
	private static List<Message> messages;
	private static List<FeeLog> feeLogs;
	private static Map<String, Order> orders;
	private static List<String[]> types;
	private static List<String[]> heads;
	private static List<News> news;
	private static List<Pack> packs;
	private static List<String[]> shopDevices;// {title, desc, imageUrl}
	private static Map<String, byte[]> files;// served by GET
	private static Set<String> updateOffered;

	static {
		reset();
	}

	/** Starts listening on 127.0.0.1:19080; a second call does nothing. */
	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		executor = Executors.newCachedThreadPool(daemons("backend"));
		server.setExecutor(executor);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				try {
					if ("POST".equals(exchange.getRequestMethod())) {
						String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
						String reply;
						synchronized (Backend.class) {
							reply = answer(body).toString();
						}
						send(exchange, 200, "application/json; charset=UTF-8", reply.getBytes(StandardCharsets.UTF_8));
					} else {
						serve(exchange);
					}
				} finally {
					exchange.close();
				}
			}
		});
		server.start();
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			executor.shutdownNow();
			server = null;
		}
	}

	/** Back to the starting data; settings newestVersion and forceUpdate too. */
	public static synchronized void reset() {
		newestVersion = "3.1.3";
		forceUpdate = false;
		seq = 10000;
		users = new LinkedHashMap<String, User>();
		devices = new LinkedHashMap<String, Device>();
		codes = new HashMap<String, String>();
		messages = new ArrayList<Message>();
		feeLogs = new ArrayList<FeeLog>();
		orders = new HashMap<String, Order>();
		updateOffered = new HashSet<String>();
		files = new HashMap<String, byte[]>();
		types = new ArrayList<String[]>();
		types.add(new String[] { "1", "GPS定位器" });
		types.add(new String[] { "2", "儿童手表" });
		types.add(new String[] { "3", "老人定位器" });
		types.add(new String[] { "4", "车载定位器" });
		heads = new ArrayList<String[]>();
		int[] colours = { 0xE53935, 0x1E88E5, 0x43A047, 0xFB8C00, 0x8E24AA, 0x00ACC1 };
		for (int i = 0; i < colours.length; i++) {
			String path = "/images/head/" + (i + 1) + ".png";
			files.put(path, png(colours[i]));
			heads.add(new String[] { String.valueOf(i + 1), BASE + path });
		}
		packs = new ArrayList<Pack>();
		addPack(1, "1个月", 1, 10);
		addPack(2, "6个月", 6, 50);
		addPack(3, "12个月", 12, 90);
		shopDevices = new ArrayList<String[]>();
		addShopDevice("GPS定位器", "小巧便携，长效待机", 0x546E7A);
		addShopDevice("儿童手表", "双向通话，一键求救", 0xEC407A);
		addShopDevice("车载定位器", "实时追踪，断电报警", 0x5D4037);
		files.put("/zhaoTa_help.html", html("使用帮助", "<p>在地图页选择设备即可查看它的位置、电量和定位方式；点击历史轨迹查看当天的行动路线。</p>"
				+ "<p>在设备管理中可以添加设备或手机、修改名称和头像、续费服务。</p>"));
		files.put("/zhaoTa_serviceitem.html", html("服务条款", "<p>本服务为已绑定的设备提供定位、轨迹和消息提醒。服务期限以所购套餐为准，到期后需续费。</p>"
				+ "<p>请在征得被定位人同意后使用本服务。</p>"));

		Calendar now = Calendar.getInstance();
		news = new ArrayList<News>();
		News notice = addNews("4", "1", "系统维护通知", "0", 3);
		notice.content.add(new String[] { "txt", "为提供更好的服务，平台将于近期进行系统维护，维护期间定位数据可能延迟上报。", "0", "0" });
		notice = addNews("4", "1", "新增历史轨迹回放功能", "0", 1);
		notice.content.add(new String[] { "txt", "在历史轨迹页点击播放，即可回放设备当天的行动路线。", "0", "0" });
		notice.content.add(new String[] { "img", notice.imgUrl, "600", "400" });
		notice = addNews("4", "2", "旧版本停止服务通知", "0", 30);
		notice.content.add(new String[] { "txt", "旧版本已停止服务，请升级到最新版本。", "0", "0" });
		notice = addNews("3", "1", "儿童手表新品上市", "1", 2);
		notice.content.add(new String[] { "txt", "双向通话、一键求救，守护孩子每一天。", "0", "0" });

		// The demo account the app names (LoginActivity, MainHelpPagerActivity) and its device.
		String demoId = addUser(DEMO_PHONE, DEMO_PASSWORD);
		Device demo = addDevice(demoId, DEMO_IMEI, "演示设备", "2");
		demo.sim = "13800000000";
		demo.headId = "1";
		Calendar start = (Calendar) now.clone();
		start.add(Calendar.MONTH, -2);
		demo.applyTime = format(start.getTime(), DAY);
		demo.expireTime = addMonths(demo.applyTime, 12);
		demo.sumPackageMonth = 12;
		addFeeLog(demo.imei, packs.get(2), demo.applyTime + " 10:00:00");
		// A dozen points of today, ending now: moving, standing, and two base-station fixes.
		Calendar midnight = (Calendar) now.clone();
		midnight.set(Calendar.HOUR_OF_DAY, 0);
		midnight.set(Calendar.MINUTE, 0);
		midnight.set(Calendar.SECOND, 0);
		midnight.set(Calendar.MILLISECOND, 0);
		long end = now.getTimeInMillis();
		long begin = Math.max(midnight.getTimeInMillis(), end - 2 * 3600 * 1000L);
		double[][] path = { { 22.5410, 114.0540 }, { 22.5418, 114.0562 }, { 22.5431, 114.0581 }, { 22.5440, 114.0603 },
				{ 22.5440, 114.0603 }, { 22.5440, 114.0603 }, { 22.5452, 114.0620 }, { 22.5463, 114.0641 },
				{ 22.5475, 114.0659 }, { 22.5486, 114.0677 }, { 22.5486, 114.0677 }, { 22.5486, 114.0677 } };
		for (int i = 0; i < path.length; i++) {
			String time = format(new Date(begin + (end - begin) * i / (path.length - 1)), TIME);
			boolean station = i == 2 || i == 7;
			double lat = path[i][0] + (station ? 0.0008 : 0);
			double lng = path[i][1] + (station ? 0.0008 : 0);
			addPosition(demo, lat, lng, 90 - 2 * i, time, station ? "2" : "1");
		}
		Calendar earlier = (Calendar) now.clone();
		earlier.add(Calendar.DATE, -1);
		addMessage(demoId, demo.imei, 21, "设备【演示设备】已离线", format(earlier.getTime(), TIME));
		addMessage(demoId, demo.imei, 20, "设备【演示设备】电量低，请及时充电", format(new Date(begin), TIME));
	}

	/*************************** API for tests and the start command ***************************/

	/** Registers a phone number; returns the new userId. */
	public static synchronized String addUser(String phone, String password) {
		if (users.containsKey(phone)) {
			throw new IllegalArgumentException("already registered: " + phone);
		}
		User user = new User();
		user.userId = nextId();
		user.phone = phone;
		user.password = password;
		users.put(phone, user);
		return user.userId;
	}

	/** Binds a device (IMEI) to a user, creating it when new; typeMo "2" a device, "3" a phone. */
	public static synchronized Device addDevice(String userId, String imei, String name, String typeMo) {
		User user = userById(userId);
		if (user == null) {
			throw new IllegalArgumentException("no user " + userId);
		}
		Device device = bind(user, imei);
		device.name = name;
		device.typeMo = typeMo;
		device.typeId = "3".equals(typeMo) ? "" : types.get(0)[0];
		device.lineSupport = "3".equals(typeMo) ? "1" : "0";
		return device;
	}

	/**
	 * Stores a GPS fix (WGS-84) for the device; power is a percent or -1 to keep the last known.
	 * Speed and direction follow from the fix before it. Returns false for an unknown IMEI.
	 */
	public static synchronized boolean putPosition(String imei, double lat, double lng, int power, String time) {
		Device device = devices.get(imei);
		Date date = parse(time, TIME);
		if (device == null || date == null) {
			return false;
		}
		addPosition(device, lat, lng, power, format(date, TIME), "1");
		return true;
	}

	/** Adds an unread message of the given type (20 low voltage, 21 offline); returns its id. */
	public static synchronized String addMessage(String userId, int type, String text) {
		return addMessage(userId, "", type, text, format(new Date(), TIME));
	}

	public static synchronized String lastCode(String phone, String type) {
		return codes.get(phone + "/" + type);
	}

	public static synchronized User user(String phone) {
		return users.get(phone);
	}

	public static synchronized Device device(String imei) {
		return devices.get(imei);
	}

	public static synchronized List<FeeLog> feeLogs(String deviceId) {
		List<FeeLog> list = new ArrayList<FeeLog>();
		for (FeeLog log : feeLogs) {
			if (log.deviceId.equals(deviceId)) {
				list.add(log);
			}
		}
		return list;
	}

	/*************************** commands ***************************/

	static JsonObject answer(String body) {
		JsonObject request;
		try {
			request = JsonParser.parseString(body).getAsJsonObject();
		} catch (RuntimeException e) {
			return refuse("请求格式错误");
		}
		String cmd = str(request, "cmd");
		JsonObject p = request.get("params") instanceof JsonObject ? request.getAsJsonObject("params") : new JsonObject();
		if (request.get("auth") instanceof JsonObject) {
			JsonObject auth = request.getAsJsonObject("auth");
			String name = str(auth, "userName");
			if (!name.isEmpty()) {
				User user = users.get(name);
				if (user == null || !user.password.equals(str(auth, "password"))) {
					return refuse("用户名或密码错误，请重新登录");
				}
			}
		}
		switch (cmd) {
		case "zhaoTaInit":
			return zhaoTaInit(p);
		case "signin":
			return signin(p);
		case "getVerifyCode":
			return getVerifyCode(p);
		case "register":
			return register(p);
		case "retrievePassword":
			return retrievePassword(p);
		case "changePassword":
			return changePassword(p);
		case "signout":
			return userById(str(p, "current_user_id")) == null ? refuse("用户不存在") : ok(null);
		case "syncPushId":
			return syncPushId(p);
		case "queryActiveMerchantUrl":
			return queryActiveMerchantUrl();
		case "queryUserBindDeviceList":
			return queryUserBindDeviceList(p);
		case "addDevice2User":
			return addDevice2User(p);
		case "modifyDeviceInfo":
			return modifyDeviceInfo(p);
		case "deleteUserDeviceRel":
			return deleteUserDeviceRel(p);
		case "activeLocation":
			return activeLocation(p);
		case "shutdownByRemote":
			return shutdownByRemote(p);
		case "deviceTrackList":
			return deviceTrackList(p);
		case "getNewMsgCount":
			return getNewMsgCount(p);
		case "msgListPageZhaoTa":
			return msgListPageZhaoTa(p);
		case "cmsList4zt":
			return cmsList4zt(p);
		case "cmsInfo4zt":
			return cmsInfo4zt(p);
		case "cmsContentList":
			return cmsContentList(p);
		case "queryUserRemindCfg":
			return queryUserRemindCfg(p);
		case "userRemindCfg":
			return userRemindCfg(p);
		case "recommondDeviceList":
			return recommondDeviceList();
		case "servicePackageList":
			return servicePackageList();
		case "getCurDeviceFee":
			return getCurDeviceFee(p);
		case "confirmOrderForZhaoTa":
			return confirmOrderForZhaoTa(p);
		case "payOrder":
			return payOrder(p);
		case "paymentNotice":
			return paymentNotice(p);
		case "getServiceConsumption":
			return getServiceConsumption(p);
		case "delServiceConsumption":
			return delServiceConsumption(p);
		default:
			return refuse("不支持的请求：" + cmd);
		}
	}

	private static JsonObject zhaoTaInit(JsonObject p) {
		JsonObject detail = new JsonObject();
		if (compareVersions(newestVersion, str(p, "sdk")) > 0) {
			String key = str(p, "imei") + "/" + newestVersion;
			if (forceUpdate || updateOffered.add(key)) {
				JsonObject update = new JsonObject();
				update.addProperty("isForce", forceUpdate ? 1 : 0);
				update.addProperty("filePath", BASE + "/update/zhaoTa_" + newestVersion + ".apk");
				detail.add("update", update);
				return reply(511, "发现新版本" + newestVersion, detail);
			}
		}
		JsonObject equipment = new JsonObject();
		equipment.add("metadata", strings("typeId", "typeName"));
		equipment.add("data", rows(types));
		detail.add("equipment", equipment);
		JsonObject headFace = new JsonObject();
		headFace.add("metadata", strings("id", "url"));
		headFace.add("data", rows(heads));
		detail.add("headFace", headFace);
		detail.addProperty("smsMsg", "我在用找Ta查看家人的位置，下载地址：" + BASE + "/shop.html");
		return ok(detail);
	}

	private static JsonObject signin(JsonObject p) {
		User user = users.get(str(p, "userName"));
		if (user == null || !user.password.equals(str(p, "password"))) {
			return refuse("用户名或密码错误");
		}
		JsonObject detail = new JsonObject();
		detail.addProperty("operatorCorpId", "0");
		detail.addProperty("userId", user.userId);
		detail.addProperty("userName", user.phone);
		detail.add("deviceList", deviceTable(user));
		return ok(detail);
	}

	private static JsonObject getVerifyCode(JsonObject p) {
		String phone = str(p, "mobilePhone");
		String type = str(p, "type");
		if (!phone.matches("\\d{11}")) {
			return refuse("手机号格式不正确");
		}
		if ("1".equals(type) && users.containsKey(phone)) {
			return refuse("该手机号已注册");
		}
		if ("2".equals(type) && !users.containsKey(phone)) {
			return refuse("该手机号尚未注册");
		}
		if (!"1".equals(type) && !"2".equals(type)) {
			return refuse("验证码类型错误");
		}
		String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
		codes.put(phone + "/" + type, code);
		// Stands in for the SMS gateway.
		System.out.println("[Backend] 短信验证码 " + phone + " (type " + type + "): " + code);
		return ok(null);
	}

	private static JsonObject register(JsonObject p) {
		String phone = str(p, "mobile");
		if (users.containsKey(phone)) {
			return refuse("该手机号已注册");
		}
		if (str(p, "password").isEmpty()) {
			return refuse("请输入密码");
		}
		String code = codes.get(phone + "/1");
		if (code == null || !code.equals(str(p, "verifyCode"))) {
			return refuse("验证码错误");
		}
		codes.remove(phone + "/1");
		JsonObject detail = new JsonObject();
		detail.addProperty("userId", addUser(phone, str(p, "password")));
		return ok(detail);
	}

	private static JsonObject retrievePassword(JsonObject p) {
		String phone = str(p, "mobile");
		User user = users.get(phone);
		if (user == null) {
			return refuse("该手机号尚未注册");
		}
		String code = codes.get(phone + "/2");
		if (code == null || !code.equals(str(p, "verifyCode"))) {
			return refuse("验证码错误");
		}
		if (str(p, "newPassword").isEmpty()) {
			return refuse("请输入新密码");
		}
		codes.remove(phone + "/2");
		user.password = str(p, "newPassword");
		JsonObject detail = new JsonObject();
		detail.addProperty("msg", "密码重置成功");
		detail.addProperty("userId", user.userId);
		return ok(detail);
	}

	private static JsonObject changePassword(JsonObject p) {
		User user = users.get(str(p, "userName"));
		if (user == null) {
			return refuse("用户不存在");
		}
		if (!user.password.equals(str(p, "oldPassword"))) {
			return refuse("原密码错误");
		}
		if (str(p, "newPassword").isEmpty()) {
			return refuse("请输入新密码");
		}
		user.password = str(p, "newPassword");
		return ok(null);
	}

	private static JsonObject syncPushId(JsonObject p) {
		User user = userById(str(p, "userId"));
		if (user == null) {
			return refuse("用户不存在");
		}
		user.pushId = str(p, "pushId");
		user.firstOpen = str(p, "firstOpen");
		return ok(null);
	}

	private static JsonObject queryActiveMerchantUrl() {
		JsonObject detail = new JsonObject();
		detail.addProperty("activeMerchantUrl", BASE + "/shop.html");
		return ok(detail);
	}

	private static JsonObject queryUserBindDeviceList(JsonObject p) {
		User user = userById(str(p, "userId"));
		if (user == null) {
			return refuse("用户不存在");
		}
		JsonObject detail = new JsonObject();
		detail.add("deviceList", deviceTable(user));
		return ok(detail);
	}

	private static JsonObject addDevice2User(JsonObject p) {
		User user = userById(str(p, "userId"));
		if (user == null) {
			return refuse("用户不存在");
		}
		String imei = str(p, "deviceIMEI");
		if (imei.isEmpty()) {
			return refuse("请输入设备序列号");
		}
		if (str(p, "deviceName").isEmpty()) {
			return refuse("请输入设备名称");
		}
		if (user.devices.contains(imei)) {
			return refuse("该设备已添加");
		}
		String image = "";
		if (!str(p, "hasCustomImage").isEmpty()) {
			image = storeImage(imei, str(p, "hasCustomImage"));
			if (image == null) {
				return refuse("图片格式不正确");
			}
		}
		Device device = bind(user, imei);
		device.typeId = str(p, "deviceTypeId");
		device.typeMo = str(p, "deviceType");
		device.sim = str(p, "deviceSIM");
		device.name = str(p, "deviceName");
		device.headId = headId(str(p, "deviceImageId"));
		device.customImageUrl = image;
		device.lineSupport = "3".equals(device.typeMo) ? "1" : "0";
		return ok(null);
	}

	private static JsonObject modifyDeviceInfo(JsonObject p) {
		Device device = devices.get(str(p, "deviceId"));
		if (device == null) {
			return refuse("设备不存在");
		}
		// modifyDeviceInfo2 sends only the report rate.
		if (p.has("reportRate")) {
			device.reportRate = str(p, "reportRate");
			return ok(null);
		}
		if (str(p, "deviceName").isEmpty()) {
			return refuse("请输入设备名称");
		}
		String image = "";
		if (!str(p, "hasCustomImage").isEmpty()) {
			image = storeImage(device.imei, str(p, "hasCustomImage"));
			if (image == null) {
				return refuse("图片格式不正确");
			}
		} else if (str(p, "deviceImageId").equals(String.valueOf(heads.size() + 1))) {
			// The add cell's id (one past the preset icons) with no new picture keeps the device's own.
			image = device.customImageUrl;
		}
		device.name = str(p, "deviceName");
		device.headId = headId(str(p, "deviceImageId"));
		device.customImageUrl = image;
		return ok(null);
	}

	private static JsonObject deleteUserDeviceRel(JsonObject p) {
		User user = userById(str(p, "userId"));
		if (user == null) {
			return refuse("用户不存在");
		}
		if (!user.devices.remove(str(p, "deviceId"))) {
			return refuse("该设备未绑定");
		}
		return ok(null);
	}

	private static JsonObject activeLocation(JsonObject p) {
		Device device = devices.get(str(p, "deviceId"));
		if (device == null) {
			return refuse("设备不存在");
		}
		if (!device.on) {
			return refuse("设备已关机，无法定位");
		}
		Position last = device.last();
		if (last == null) {
			return refuse("设备暂无定位数据");
		}
		JsonObject detail = new JsonObject();
		detail.addProperty("latitude", last.lat);
		detail.addProperty("longitude", last.lng);
		detail.addProperty("postMethod", Integer.parseInt(last.method));
		detail.addProperty("lastPostTime", last.time);
		detail.addProperty("liftPower", power(device));
		return ok(detail);
	}

	private static JsonObject shutdownByRemote(JsonObject p) {
		Device device = devices.get(str(p, "deviceId"));
		if (device == null) {
			return refuse("设备不存在");
		}
		if (!device.on) {
			return refuse("设备已关机");
		}
		device.on = false;
		for (User user : users.values()) {
			if (user.devices.contains(device.imei)) {
				addMessage(user.userId, device.imei, 21, "设备【" + device.name + "】已关机离线", format(new Date(), TIME));
			}
		}
		return ok(null);
	}

	private static JsonObject deviceTrackList(JsonObject p) {
		Device device = devices.get(str(p, "deviceId"));
		if (device == null) {
			return refuse("设备不存在");
		}
		// HistoryActivity joins the day and " 00:00:00" with one more space.
		Date start = parse(str(p, "startTime").trim().replaceAll("\\s+", " "), TIME);
		Date end = parse(str(p, "endTime").trim().replaceAll("\\s+", " "), TIME);
		if (start == null || end == null) {
			return refuse("时间格式不正确");
		}
		JsonArray points = new JsonArray();
		for (Position position : device.positions) {
			Date time = parse(position.time, TIME);
			if (!time.before(start) && !time.after(end)) {
				points.add(strings(plain(position.lng), plain(position.lat), position.time,
						position.power < 0 ? "" : position.power + "%", String.valueOf(position.direction),
						String.valueOf(position.speed), position.method));
			}
		}
		JsonObject detail = new JsonObject();
		detail.add("metadata", strings("longitude", "latitude", "posTime", "liftPower", "direction", "speed", "posMethod"));
		detail.add("pointdata", points);
		detail.addProperty("lineSupport", device.lineSupport);
		return ok(detail);
	}

	private static JsonObject getNewMsgCount(JsonObject p) {
		User user = userById(str(p, "userId"));
		if (user == null) {
			return refuse("用户不存在");
		}
		// Indexed by type code, so the list reaches at least 21 (offline).
		int size = 22;
		for (Message message : messages) {
			size = Math.max(size, message.type + 1);
		}
		int[] counts = new int[size];
		int all = 0;
		for (Message message : messages) {
			if (message.userId.equals(user.userId) && !message.read && message.type >= 0) {
				counts[message.type]++;
				all++;
			}
		}
		JsonArray count = new JsonArray();
		for (int c : counts) {
			count.add(c);
		}
		JsonObject detail = new JsonObject();
		detail.add("count", count);
		detail.addProperty("allCount", all);
		return ok(detail);
	}

	private static JsonObject msgListPageZhaoTa(JsonObject p) {
		User user = userById(str(p, "userId"));
		if (user == null) {
			return refuse("用户不存在");
		}
		int type = num(p, "msgType", Integer.MIN_VALUE);
		List<Message> list = new ArrayList<Message>();
		for (Message message : messages) {
			if (message.userId.equals(user.userId) && message.type == type) {
				list.add(message);
			}
		}
		Collections.sort(list, new Comparator<Message>() {
			@Override
			public int compare(Message a, Message b) {
				int c = b.time.compareTo(a.time);
				return c != 0 ? c : Integer.parseInt(b.id) - Integer.parseInt(a.id);
			}
		});
		int pageNo = Math.max(0, num(p, "pageNo", 0));
		int size = Math.max(1, num(p, "onePageNum", 20));
		JsonArray items = new JsonArray();
		for (int i = pageNo * size; i < Math.min(list.size(), (pageNo + 1) * size); i++) {
			Message message = list.get(i);
			message.read = true;
			JsonObject item = new JsonObject();
			item.addProperty("msg", message.text);
			item.addProperty("objId", message.deviceId);
			item.addProperty("msgType", message.type);
			item.addProperty("_id", message.id);
			item.addProperty("time", message.time);
			items.add(item);
		}
		JsonObject detail = new JsonObject();
		detail.add("msgList", items);
		return paged(detail, list.size(), pageNo, size);
	}

	private static JsonObject cmsList4zt(JsonObject p) {
		JsonArray historyList = new JsonArray();
		for (News item : news(str(p, "newsType"), str(p, "newsState"))) {
			JsonObject info = new JsonObject();
			info.addProperty("imgUrl", item.imgUrl);
			info.addProperty("newsId", item.id);
			info.addProperty("title", item.title);
			info.addProperty("publishTime", item.publishTime);
			info.addProperty("endTime", item.endTime);
			historyList.add(info);
		}
		JsonObject detail = new JsonObject();
		detail.add("historyList", historyList);
		return ok(detail);
	}

	private static JsonObject cmsInfo4zt(JsonObject p) {
		News item = null;
		for (News n : news) {
			if (n.id.equals(str(p, "newsId"))) {
				item = n;
			}
		}
		if (item == null) {
			return refuse("资讯不存在");
		}
		JsonArray content = new JsonArray();
		for (String[] part : item.content) {
			JsonObject c = new JsonObject();
			c.addProperty("contentType", part[0]);
			c.addProperty("contentString", part[1]);
			c.addProperty("imgWidth", part[2]);
			c.addProperty("imgHeight", part[3]);
			content.add(c);
		}
		JsonObject detail = new JsonObject();
		detail.addProperty("publishTime", item.publishTime);
		detail.addProperty("title", item.title);
		detail.addProperty("mutualState", "0");
		detail.add("newsContent", content);
		return ok(detail);
	}

	private static JsonObject cmsContentList(JsonObject p) {
		List<News> list = news(str(p, "typeId"), str(p, "newsState"));
		int pageNo = Math.max(0, num(p, "pageNo", 0));
		int size = Math.max(1, num(p, "onePageNum", 10));
		JsonArray homePages = new JsonArray();
		for (int i = pageNo * size; i < Math.min(list.size(), (pageNo + 1) * size); i++) {
			News item = list.get(i);
			JsonObject info = new JsonObject();
			info.addProperty("newsType", item.type);
			info.addProperty("newsId", item.id);
			info.addProperty("newsState", item.state);
			info.addProperty("imgUrl", item.imgUrl);
			info.addProperty("title", item.title);
			info.addProperty("isBanner", item.isBanner);
			info.addProperty("storeName", "");
			info.addProperty("publishTime", item.publishTime);
			info.addProperty("endTime", item.endTime);
			homePages.add(info);
		}
		JsonObject detail = new JsonObject();
		detail.add("homePages", homePages);
		return paged(detail, list.size(), pageNo, size);
	}

	private static JsonObject queryUserRemindCfg(JsonObject p) {
		User user = userById(str(p, "userId"));
		if (user == null) {
			return refuse("用户不存在");
		}
		JsonArray cfgList = new JsonArray();
		for (Map.Entry<String, String> entry : user.remind.entrySet()) {
			JsonObject attr = new JsonObject();
			attr.addProperty("serviceId", entry.getKey());
			attr.addProperty("isRemind", entry.getValue());
			cfgList.add(attr);
		}
		JsonObject detail = new JsonObject();
		detail.add("cfgList", cfgList);
		detail.addProperty("existsContract", hasService(user) ? "1" : "0");
		return ok(detail);
	}

	private static JsonObject userRemindCfg(JsonObject p) {
		User user = userById(str(p, "userId"));
		if (user == null) {
			return refuse("用户不存在");
		}
		if (!(p.get("cfgList") instanceof JsonArray)) {
			return refuse("提醒设置为空");
		}
		for (JsonElement e : p.getAsJsonArray("cfgList")) {
			if (e instanceof JsonObject && user.remind.containsKey(str((JsonObject) e, "serviceId"))) {
				String isRemind = str((JsonObject) e, "isRemind");
				user.remind.put(str((JsonObject) e, "serviceId"), "1".equals(isRemind) ? "1" : "0");
			}
		}
		JsonArray cfgList = new JsonArray();
		for (Map.Entry<String, String> entry : user.remind.entrySet()) {
			JsonObject attr = new JsonObject();
			attr.addProperty("serviceId", entry.getKey());
			attr.addProperty("isRemind", Integer.parseInt(entry.getValue()));
			cfgList.add(attr);
		}
		JsonObject detail = new JsonObject();
		detail.add("cfgList", cfgList);
		return ok(detail);
	}

	private static JsonObject recommondDeviceList() {
		JsonArray list = new JsonArray();
		for (int i = 0; i < shopDevices.size(); i++) {
			JsonObject item = new JsonObject();
			item.addProperty("desc", shopDevices.get(i)[1]);
			item.addProperty("title", shopDevices.get(i)[0]);
			item.addProperty("imageUrl", shopDevices.get(i)[2]);
			item.addProperty("bugUrl", BASE + "/shop.html?id=" + (i + 1));
			list.add(item);
		}
		JsonObject detail = new JsonObject();
		detail.add("deviceList", list);
		return ok(detail);
	}

	private static JsonObject servicePackageList() {
		JsonArray list = new JsonArray();
		for (Pack pack : packs) {
			JsonObject item = new JsonObject();
			item.addProperty("packageName", pack.name);
			item.addProperty("packageId", pack.id);
			item.addProperty("packageMonth", pack.months);
			item.addProperty("packagePrice", pack.price);
			list.add(item);
		}
		JsonObject detail = new JsonObject();
		detail.add("packageList", list);
		return ok(detail);
	}

	private static JsonObject getCurDeviceFee(JsonObject p) {
		Device device = devices.get(str(p, "deviceId"));
		if (device == null) {
			return refuse("设备不存在");
		}
		JsonObject detail = new JsonObject();
		detail.addProperty("applyTime", device.applyTime);
		detail.addProperty("expireTime", device.expireTime);
		detail.addProperty("sumPackageMonth", String.valueOf(device.sumPackageMonth));
		return ok(detail);
	}

	private static JsonObject confirmOrderForZhaoTa(JsonObject p) {
		Device device = devices.get(str(p, "deviceId"));
		if (device == null) {
			return refuse("设备不存在");
		}
		Pack pack = pack(str(p, "packageId"));
		if (pack == null) {
			return refuse("请选择套餐");
		}
		String from = serviceFrom(device);
		String owner = "";
		for (User user : users.values()) {
			if (owner.isEmpty() && user.devices.contains(device.imei)) {
				owner = user.phone;
			}
		}
		JsonObject detail = new JsonObject();
		detail.addProperty("deviceSn", device.imei);
		detail.addProperty("typeName", typeName(device));
		detail.addProperty("userName", owner);
		detail.addProperty("expireTime", addMonths(from, pack.months));
		detail.addProperty("packageName", pack.name);
		detail.addProperty("applyTime", from);
		detail.addProperty("packageMonth", pack.months);
		detail.addProperty("packagePrice", plain(pack.price));
		detail.addProperty("packageId", pack.id);
		return ok(detail);
	}

	private static JsonObject payOrder(JsonObject p) {
		Device device = devices.get(str(p, "deviceId"));
		if (device == null) {
			return refuse("设备不存在");
		}
		Pack pack = pack(str(p, "packageId"));
		if (pack == null) {
			return refuse("请选择套餐");
		}
		Order order = new Order();
		order.orderId = nextId();
		order.deviceId = device.imei;
		order.pack = pack;
		orders.put(order.orderId, order);
		JsonObject detail = new JsonObject();
		detail.addProperty("orderId", order.orderId);
		detail.addProperty("paymentSystemId", "IAP" + order.orderId);
		detail.addProperty("resultNote", "订单已生成，请支付" + plain(pack.price) + "元");
		return ok(detail);
	}

	private static JsonObject paymentNotice(JsonObject p) {
		Order order = orders.get(str(p, "orderId"));
		if (order == null || !order.deviceId.equals(str(p, "deviceId"))) {
			return refuse("订单不存在");
		}
		if (order.paid) {
			return refuse("订单已支付");
		}
		order.paid = true;
		Device device = devices.get(order.deviceId);
		String from = serviceFrom(device);
		if (!from.equals(device.expireTime)) {
			device.applyTime = from;// a lapsed (or never opened) service starts again today
		}
		device.expireTime = addMonths(from, order.pack.months);
		device.sumPackageMonth += order.pack.months;
		addFeeLog(device.imei, order.pack, format(new Date(), TIME));
		return ok(null);
	}

	private static JsonObject getServiceConsumption(JsonObject p) {
		List<FeeLog> list = feeLogs(str(p, "deviceId"));
		Collections.reverse(list);// newest first
		int pageNo = Math.max(0, num(p, "pageNo", 0));
		int size = Math.max(1, num(p, "onePageNum", 10));
		JsonArray logs = new JsonArray();
		for (int i = pageNo * size; i < Math.min(list.size(), (pageNo + 1) * size); i++) {
			FeeLog log = list.get(i);
			JsonObject item = new JsonObject();
			item.addProperty("packageName", log.packageName);
			item.addProperty("recUid", log.recUid);
			item.addProperty("operDate", log.operDate);
			item.addProperty("packagePrice", log.packagePrice);
			logs.add(item);
		}
		JsonObject detail = new JsonObject();
		detail.add("deviceFeeLogList", logs);
		return paged(detail, list.size(), pageNo, size);
	}

	private static JsonObject delServiceConsumption(JsonObject p) {
		for (FeeLog log : feeLogs) {
			if (log.recUid.equals(str(p, "recUid"))) {
				feeLogs.remove(log);
				return ok(null);
			}
		}
		return refuse("记录不存在");
	}

	/*************************** GET ***************************/

	private static void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getQuery();
		byte[] body;
		synchronized (Backend.class) {
			if (path.equals("/shop.html")) {
				body = shopPage(query);
			} else if (path.equals("/update/zhaoTa_" + newestVersion + ".apk")) {
				body = ("zhaoTa " + newestVersion).getBytes(StandardCharsets.UTF_8);
			} else {
				body = files.get(path);
			}
		}
		if (body == null) {
			send(exchange, 404, "text/plain; charset=UTF-8", "404 Not Found".getBytes(StandardCharsets.UTF_8));
		} else if (path.endsWith(".html")) {
			send(exchange, 200, "text/html; charset=UTF-8", body);
		} else if (path.endsWith(".apk")) {
			send(exchange, 200, "application/vnd.android.package-archive", body);
		} else {
			send(exchange, 200, path.endsWith(".jpg") ? "image/jpeg" : "image/png", body);
		}
	}

	private static byte[] shopPage(String query) {
		StringBuilder list = new StringBuilder();
		for (int i = 0; i < shopDevices.size(); i++) {
			if (query == null || query.equals("id=" + (i + 1))) {
				list.append("<h4>").append(shopDevices.get(i)[0]).append("</h4><img src=\"").append(shopDevices.get(i)[2])
						.append("\"/><p>").append(shopDevices.get(i)[1]).append("</p>");
			}
		}
		return html("商城", list.toString());
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/*************************** state helpers ***************************/

	private static String nextId() {
		return String.valueOf(++seq);
	}

	private static User userById(String userId) {
		for (User user : users.values()) {
			if (user.userId.equals(userId)) {
				return user;
			}
		}
		return null;
	}

	private static Device bind(User user, String imei) {
		Device device = devices.get(imei);
		if (device == null) {
			device = new Device();
			device.imei = imei;
			device.applyTime = format(new Date(), DAY);
			devices.put(imei, device);
		}
		if (!user.devices.contains(imei)) {
			user.devices.add(imei);
		}
		// Reminders of the two device message types, on until the user turns them off.
		if (user.remind.isEmpty()) {
			user.remind.put("20", "1");
			user.remind.put("21", "1");
		}
		return device;
	}

	private static void addPosition(Device device, double lat, double lng, int power, String time, String method) {
		Position position = new Position();
		position.lat = lat;
		position.lng = lng;
		position.time = time;
		position.method = method;
		if (power >= 0) {
			device.power = power;
		}
		position.power = device.power;
		Position before = null;
		for (Position p : device.positions) {
			if (p.time.compareTo(time) <= 0) {
				before = p;
			}
		}
		if (before != null) {
			double seconds = (parse(time, TIME).getTime() - parse(before.time, TIME).getTime()) / 1000.0;
			double metres = distance(before.lat, before.lng, lat, lng);
			position.speed = seconds > 0 ? (int) Math.round(metres / seconds * 3.6) : 0;
			position.direction = metres > 0 ? bearing(before.lat, before.lng, lat, lng) : before.direction;
		}
		device.positions.add(device.positions.indexOf(before) + 1, position);
		device.on = true;// a device that reports is on
	}

	private static String addMessage(String userId, String deviceId, int type, String text, String time) {
		Message message = new Message();
		message.id = nextId();
		message.userId = userId;
		message.deviceId = deviceId;
		message.type = type;
		message.text = text;
		message.time = time;
		messages.add(message);
		return message.id;
	}

	private static void addFeeLog(String deviceId, Pack pack, String time) {
		FeeLog log = new FeeLog();
		log.recUid = nextId();
		log.deviceId = deviceId;
		log.packageName = pack.name;
		log.packagePrice = plain(pack.price);
		log.operDate = time;
		feeLogs.add(log);
	}

	private static void addPack(int id, String name, int months, double price) {
		Pack pack = new Pack();
		pack.id = id;
		pack.name = name;
		pack.months = months;
		pack.price = price;
		packs.add(pack);
	}

	private static void addShopDevice(String title, String desc, int colour) {
		String path = "/images/device/" + (shopDevices.size() + 1) + ".png";
		files.put(path, png(colour));
		shopDevices.add(new String[] { title, desc, BASE + path });
	}

	private static News addNews(String type, String state, String title, String isBanner, int daysAgo) {
		News item = new News();
		item.id = String.valueOf(news.size() + 1);
		item.type = type;
		item.state = state;
		item.title = title;
		item.isBanner = isBanner;
		String path = "/images/news/" + item.id + ".png";
		files.put(path, png(0x3949AB + 0x101010 * news.size()));
		item.imgUrl = BASE + path;
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, -daysAgo);
		item.publishTime = format(c.getTime(), MINUTE);
		c.add(Calendar.DATE, 30);
		item.endTime = format(c.getTime(), MINUTE);
		news.add(item);
		return item;
	}

	/** Published news of a type, newest first. */
	private static List<News> news(String type, String state) {
		List<News> list = new ArrayList<News>();
		for (News item : news) {
			if (item.type.equals(type) && (state.isEmpty() || item.state.equals(state))) {
				list.add(item);
			}
		}
		Collections.sort(list, new Comparator<News>() {
			@Override
			public int compare(News a, News b) {
				return b.publishTime.compareTo(a.publishTime);
			}
		});
		return list;
	}

	private static Pack pack(String id) {
		for (Pack pack : packs) {
			if (String.valueOf(pack.id).equals(id)) {
				return pack;
			}
		}
		return null;
	}

	private static String typeName(Device device) {
		for (String[] type : types) {
			if (type[0].equals(device.typeId)) {
				return type[1];
			}
		}
		return "3".equals(device.typeMo) ? "手机" : "";
	}

	/** A new period starts today when the service is not open or has lapsed, else at its end. */
	private static String serviceFrom(Device device) {
		String today = format(new Date(), DAY);
		return device.expireTime.isEmpty() || device.expireTime.compareTo(today) < 0 ? today : device.expireTime;
	}

	private static boolean hasService(User user) {
		String today = format(new Date(), DAY);
		for (String imei : user.devices) {
			if (devices.get(imei).expireTime.compareTo(today) >= 0) {
				return true;
			}
		}
		return false;
	}

	/** "0" (nothing picked) and "" both mean the first head face; DeviceInfo.imageUrl cannot take "0". */
	private static String headId(String id) {
		return id.isEmpty() || id.equals("0") ? "" : id;
	}

	private static String power(Device device) {
		return device.power < 0 ? "" : device.power + "%";
	}

	/** The app sends the picture Base64-encoded (with line breaks) and then URL-encoded. */
	private static String storeImage(String imei, String encoded) {
		byte[] bytes;
		try {
			bytes = Base64.getMimeDecoder().decode(URLDecoder.decode(encoded, "UTF-8"));
		} catch (IllegalArgumentException e) {
			return null;
		} catch (UnsupportedEncodingException e) {
			return null;
		}
		boolean png = bytes.length > 4 && bytes[0] == (byte) 0x89 && bytes[1] == 'P';
		boolean jpeg = bytes.length > 2 && bytes[0] == (byte) 0xFF && bytes[1] == (byte) 0xD8;
		if (!png && !jpeg) {
			return null;
		}
		String path = "/images/custom/" + imei + "_" + nextId() + (png ? ".png" : ".jpg");
		files.put(path, bytes);
		return BASE + path;
	}

	private static JsonObject deviceTable(User user) {
		JsonArray data = new JsonArray();
		for (String imei : user.devices) {
			Device d = devices.get(imei);
			Position last = d.last();
			String note = last == null ? "设备暂无定位数据" : d.on ? "" : "设备已关机";
			data.add(strings(d.imei, d.name, d.headId, d.sim, d.typeId, d.customImageUrl,
					d.expireTime.isEmpty() ? "未开通服务" : "服务到期：" + d.expireTime,
					last == null ? "0" : plain(last.lat), last == null ? "0" : plain(last.lng), last == null ? "0" : last.method,
					last == null ? "" : last.time, d.typeMo, power(d), last == null ? "0" : String.valueOf(last.speed), note));
		}
		JsonObject table = new JsonObject();
		table.add("meta", strings("deviceId", "deviceName", "headId", "deviceSIM", "deviceType", "customImageUrl", "expireTimeTitle",
				"lastLatitude", "lastLongitude", "posMethod", "posTime", "deviceTypeMo", "liftPower", "posSpeed", "note"));
		table.add("data", data);
		return table;
	}

	/*************************** plain helpers ***************************/

	private static JsonObject reply(int result, String note, JsonObject detail) {
		JsonObject o = new JsonObject();
		o.addProperty("result", result);
		o.addProperty("resultNote", note);
		o.add("detail", detail == null ? new JsonObject() : detail);
		return o;
	}

	private static JsonObject ok(JsonObject detail) {
		return reply(0, "成功", detail);
	}

	private static JsonObject refuse(String note) {
		return reply(1, note, null);
	}

	private static JsonObject paged(JsonObject detail, int total, int pageNo, int size) {
		JsonObject o = ok(detail);
		o.addProperty("pages", (total + size - 1) / size);
		o.addProperty("pageNo", pageNo);
		return o;
	}

	private static String str(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || !e.isJsonPrimitive() ? "" : e.getAsString();
	}

	private static int num(JsonObject o, String key, int def) {
		try {
			return Integer.parseInt(str(o, key).trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private static JsonArray strings(String... values) {
		JsonArray a = new JsonArray();
		for (String v : values) {
			a.add(v);
		}
		return a;
	}

	private static JsonArray rows(List<String[]> rows) {
		JsonArray a = new JsonArray();
		for (String[] row : rows) {
			a.add(strings(row));
		}
		return a;
	}

	private static String plain(double value) {
		return new BigDecimal(String.valueOf(value)).stripTrailingZeros().toPlainString();
	}

	private static int compareVersions(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int c = Integer.compare(i < x.length ? number(x[i]) : 0, i < y.length ? number(y[i]) : 0);
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}

	private static int number(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String format(Date date, String pattern) {
		return new SimpleDateFormat(pattern, Locale.US).format(date);
	}

	private static Date parse(String text, String pattern) {
		SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
		f.setLenient(false);
		try {
			return f.parse(text);
		} catch (ParseException e) {
			return null;
		}
	}

	private static String addMonths(String day, int months) {
		Calendar c = Calendar.getInstance();
		c.setTime(parse(day, DAY));
		c.add(Calendar.MONTH, months);
		return format(c.getTime(), DAY);
	}

	private static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	private static int bearing(double lat1, double lng1, double lat2, double lng2) {
		double y = Math.sin(Math.toRadians(lng2 - lng1)) * Math.cos(Math.toRadians(lat2));
		double x = Math.cos(Math.toRadians(lat1)) * Math.sin(Math.toRadians(lat2))
				- Math.sin(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.cos(Math.toRadians(lng2 - lng1));
		return (int) ((Math.toDegrees(Math.atan2(y, x)) + 360) % 360);
	}

	private static byte[] html(String title, String body) {
		return ("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + title + "</title></head><body><h3>" + title
				+ "</h3>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
	}

	/** A 48x48 PNG of one colour. */
	static byte[] png(int rgb) {
		int side = 48;
		ByteArrayOutputStream pixels = new ByteArrayOutputStream();
		for (int y = 0; y < side; y++) {
			pixels.write(0);// filter: none
			for (int x = 0; x < side; x++) {
				pixels.write(rgb >> 16 & 0xFF);
				pixels.write(rgb >> 8 & 0xFF);
				pixels.write(rgb & 0xFF);
			}
		}
		ByteArrayOutputStream deflated = new ByteArrayOutputStream();
		try {
			DeflaterOutputStream zip = new DeflaterOutputStream(deflated);
			zip.write(pixels.toByteArray());
			zip.close();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n' });
		chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(side).putInt(side).put((byte) 8).put((byte) 2).put((byte) 0)
				.put((byte) 0).put((byte) 0).array());
		chunk(out, "IDAT", deflated.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		byte[] name = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(name);
		crc.update(data);
		out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
		out.writeBytes(name);
		out.writeBytes(data);
		out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}

	static ThreadFactory daemons(final String name) {
		return new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, name);
				t.setDaemon(true);
				return t;
			}
		};
	}
}
