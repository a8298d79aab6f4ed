/*
 * Carries a device list as a table, where meta holds column names and each row in data holds
 * string values.
 */
package com.tordalia.app.bean;

import com.tordalia.app.net.OFBaseBean;

import java.util.List;

public class DeviceListBean extends OFBaseBean
{
    public Detail detail;
    
    public static class Detail
    {
        public DeviceList deviceList;
    }
    
    public static class DeviceList{
        public List<String> meta;
        public List<List<String>> data;
    }

}
