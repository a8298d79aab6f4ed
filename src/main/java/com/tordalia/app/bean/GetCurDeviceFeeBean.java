/*
 * Holds a device fee period with apply time, expiry time and total package months as a String.
 */
package com.tordalia.app.bean;

import com.tordalia.app.net.OFBaseBean;

public class GetCurDeviceFeeBean extends OFBaseBean{
    public Detail detail;
    
    public static class Detail{
        public String applyTime;
        public String expireTime;
        public String  sumPackageMonth;
    }
}
