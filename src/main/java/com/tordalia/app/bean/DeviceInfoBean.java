/*
 * Holds one device's latest position, last post time and two integer codes, accStatus and
 * postMethod.
 */
package com.tordalia.app.bean;

import com.tordalia.app.net.OFBaseBean;

public class DeviceInfoBean extends OFBaseBean
{
    public Detail detail;
    public static class Detail
    {
        public double latitude;
        public double longitude;
        public String lastPostTime;
        public int accStatus;
        public int postMethod;
    }

}
