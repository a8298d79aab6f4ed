/*
 * Holds reminder settings per service id, each with an isRemind flag kept as a String, plus
 * whether a contract exists.
 */
package com.tordalia.app.bean;

import com.tordalia.app.net.OFBaseBean;

import java.util.ArrayList;

public class GetMsgRemindBean extends OFBaseBean
{
    public Detail detail;
    public static class Detail
    {
        public ArrayList<ServiceAttr> cfgList;
        public String existsContract;//是否存在合约，1:存在  0:不存在
    }
    
    public static class ServiceAttr {
        public String serviceId;
        public String isRemind;
    }

}
