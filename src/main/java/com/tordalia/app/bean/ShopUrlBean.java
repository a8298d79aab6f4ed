/*
 * Holds one URL string, activeMerchantUrl, inside the detail object.
 */
package com.tordalia.app.bean;

import com.tordalia.app.net.OFBaseBean;

public class ShopUrlBean extends OFBaseBean{
    public Detail detail;
    
    public static class Detail{
        public String activeMerchantUrl;
    }
}
