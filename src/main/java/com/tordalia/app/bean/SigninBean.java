package com.tordalia.app.bean;

import com.tordalia.app.net.OFBaseBean;

import java.util.List;

/**
 * Silences the compiler warning about a missing serialVersionUID.
 */
@SuppressWarnings("serial")
public class SigninBean extends OFBaseBean
{
    public Detail detail;
    
    public static class Detail{
        public String operatorCorpId;// 用户所属公司id
        public String userId;// 用户ID
        public String userName;// 登录帐号/用户名
        
        /**
         * Same meta/data shape as DeviceListBean.DeviceList, but kept as a separate class.
         */
        public DeviceList deviceList;// 设备列表
    }
    public static class DeviceList{
        public List<String> meta;
        /**
         * Look up a column's index in meta by name before reading values from data rows.
         */
        public List<List<String>> data;
        
        /*
         * meta
deviceId	string	设备ID
vehicleTypeId	string	车辆类型
dayMiles	string	当日里程（单位:米）
timeStr	string	当日行驶时长（格式HH:mm:ss）
speed	string	当前速度 单位：公里/小时　
orentation	string	当前角度 范围 0~360
yearMiles	string	本年度累计里程（单位:公里）
status	string	车辆行驶状态（0：停驶、1：行驶）
defiDeviceId	string	未匹配设备号

data 中每一行按 meta 的顺序排列各字段值。

判断用户是否安装了设备：
根据 deviceId判断设备是否存在，deviceId为空时，表示当前用户没有安装过设备
如获取不到车辆行驶状态，则不需要显示
       */
    }
}
