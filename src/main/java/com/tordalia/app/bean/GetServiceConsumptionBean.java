/*
 * Holds a list of fee log entries, each with a package name, an operation date, a price kept as a
 * String and a recUid value.
 */
package com.tordalia.app.bean;

import com.tordalia.app.net.OFBaseBean;

import java.util.List;

public class GetServiceConsumptionBean extends OFBaseBean{
    
    public Detail detail;
    public static class Detail{
        public List<DeviceFeeLog> deviceFeeLogList;
    }
    
    public static class DeviceFeeLog{
        public String packageName;
        public String recUid;
        public String operDate;
        public String packagePrice;
    }
}
