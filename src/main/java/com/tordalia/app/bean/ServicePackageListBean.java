/*
 * Lists service packages, each with a name, an int id, a length in months and a price.
 */
package com.tordalia.app.bean;

import com.tordalia.app.net.OFBaseBean;

import java.util.List;

public class ServicePackageListBean extends OFBaseBean{
    public Detail detail;
    
    public static class Detail{
        public List<Package> packageList;
    }
    
    public static class Package{
        public String packageName;
        public int packageId;
        public int packageMonth;
        /**
         * A double here, while ConfirmOrderForZhaoTaBean keeps packagePrice as a String.
         */
        public double packagePrice;
    }
}
