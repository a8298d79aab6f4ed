/*
 * Holds string identifiers as public static constants. The string value, not the constant's name,
 * is what any code comparing or sending these sees. Most values repeat their constant's name, but
 * several differ, so look up the value before matching on it.
 */
package com.tordalia.app.net;

public class NetNameID {

    public static final String init = "init";
    public static final String register = "register";
    public static final String signin = "signin";
    public static final String getVerifyCode = "getVerifyCode";
    public static final String changePassword = "changePassword";
    public static final String userPasswordReset = "userPasswordReset";
    public static final String queryUserBindDeviceList = "queryUserBindDeviceList";
    public static final String getNewMsgCount = "getNewMsgCount";
    public static final String modifyDeviceInfo = "modifyDeviceInfo";
    public static final String deviceTrackList = "deviceTrackList";
    public static final String deviceLocation = "deviceLocation";
    public static final String activeLocation = "activeLocation";
    /**
     * The value is camelCase "deviceEfenceList", not the upper-case form of the name.
     */
    public static final String DEVICE_EFENCE_LIST = "deviceEfenceList";
    /**
     * SYNC_PUSH_ID holds this same value, so either constant matches the same string.
     */
    public static final String syncPushId = "syncPushId";
    public static final String VIEW_EFENCE = "viewEfence";
    public static final String DELETE_EFENCE = "deleteEfence";
    /**
     * The value is "createEfence", although the name says ADD.
     */
    public static final String ADD_EFENCE = "createEfence";
    public static final String MODIFTY_EFENCE = "modifyEfence";
    public static final String SYNC_PUSH_ID = "syncPushId";
    /**
     * The value is the short form "msgListPage", not the constant's name.
     */
    public static final String GET_MESSAGE_LIST_PAGE = "msgListPage";
    public static final String getWeatherAndWashIndex = "getWeatherAndWashIndex";
    public static final String devicePrevention = "devicePrevention";
    public static final String servicePackageList = "servicePackageList";
    public static final String addVehicleBusinessHis = "addVehicleBusinessHis";
    public static final String getServiceConsumption = "getServiceConsumption";
    public static final String delServiceConsumption = "delServiceConsumption";
    public static final String paymentNotice = "paymentNotice";
    public static final String recommondDeviceList = "recommondDeviceList";
    public static final String queryUserRemindCfg = "queryUserRemindCfg";
    public static final String userRemindCfg = "userRemindCfg";
    public static final String addDevice2User = "addDevice2User";
    public static final String deleteDevice2User = "deleteDevice2User";
    public static final String getCurDeviceFee = "getCurDeviceFee";
    public static final String payOrder = "payOrder";
    public static final String signout = "signout";
    public static final String shutdownByRemote = "shutdownByRemote";
    /**
     * The value is all lower-case "getshopurl", unlike the camelCase values around it. A
     * case-sensitive comparison must use it exactly.
     */
    public static final String GET_SHOP_URL = "getshopurl";

    // 找他
    public static final String zhaoTaInit = "zhaoTaInit";
    public static final String cmsList3zt = "cmsList3zt";
    public static final String cmsInfo4zt = "cmsInfo4zt";
    /**
     * cmsContentList1 and cmsContentList2 are separate identifiers that differ only in the
     * trailing digit.
     */
    public static final String cmsContentList1 = "cmsContentList1";
    public static final String cmsContentList2 = "cmsContentList2";
    public static final String cmsList4zt = "cmsList4zt";
    public static final String confirmOrderForZhaoTa = "confirmOrderForZhaoTa";

}
