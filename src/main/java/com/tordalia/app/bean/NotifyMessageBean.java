/*
 * Holds per-service reminder settings, each a service id with an int isRemind flag.
 */
package com.tordalia.app.bean;

import com.tordalia.app.net.OFBaseBean;

import java.util.ArrayList;

public class NotifyMessageBean extends OFBaseBean{
    public Detail detail;
    
    /**
     * Non-static, unlike NotifyMessage, so creating one needs an enclosing NotifyMessageBean
     * instance.
     */
    public class Detail{
        public ArrayList<NotifyMessage> cfgList;
    }
    
    public static class NotifyMessage{
        public String serviceId;
        public int isRemind;
    }
}
