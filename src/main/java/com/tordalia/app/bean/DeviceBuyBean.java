/*
 * Holds a list of device entries inside one detail object, each with a title, description, image
 * URL and the bugUrl field.
 */
package com.tordalia.app.bean;

import com.tordalia.app.net.OFBaseBean;

import java.util.ArrayList;

public class DeviceBuyBean extends OFBaseBean
{
    public Detail detail;
    public static class Detail
    {
        public ArrayList<DeviceList> deviceList;
    }

    public static class DeviceList
    {
        public String desc;
        public String title;
        public String imageUrl;
        public String bugUrl;
    }

}
