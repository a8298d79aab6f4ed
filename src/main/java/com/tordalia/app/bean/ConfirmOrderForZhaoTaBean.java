/*
 * Holds an order confirmation for one device: serial, type, user, chosen package with months and
 * price, and apply and expiry times.
 */
package com.tordalia.app.bean;

import com.tordalia.app.net.OFBaseBean;

public class ConfirmOrderForZhaoTaBean extends OFBaseBean{
    public Detail detail;
    
    public static class Detail{
        public String deviceSn;
        public String typeName;
        public String userName;
        public String expireTime;
        public String packageName;
        public String applyTime;
        public int packageMonth;
        /**
         * Arrives as a String, while packageId and packageMonth are ints.
         */
        public String packagePrice;
        public int packageId;
    }
}
