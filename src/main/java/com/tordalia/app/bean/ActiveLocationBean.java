/*
 * Holds one location record with coordinates, mode, last send time and a power or space reading,
 * and maps the numeric mode to a localized label through parseLocationType.
 */
package com.tordalia.app.bean;

import android.content.Context;

import com.tordalia.app.net.OFBaseBean;
import com.tordalia.findta.R;

public class ActiveLocationBean extends OFBaseBean
{
    public Detail detail;
    public static class Detail
    {
        public double latitude;
        public double longitude;
        
        /**
         * Compared against the LOCATION_TYPE_* values in parseLocationType.
         */
        public int postMethod;// 定位模式，见 LOCATION_TYPE_* 常量
        public String lastPostTime;// 上次发送时间
        public String liftPower;// 电量/剩余空间信息
    }
    
    /**
     * These constants are not final, so reassigning one changes what parseLocationType matches.
     */
    public static int LOCATION_TYPE_NULL = 0;
    public static int LOCATION_TYPE_GPS = 1;
    public static int LOCATION_TYPE_NET = 2;
    public static int LOCATION_TYPE_OTHER = 3;
    /**
     * Looks the code up in string resources; a value outside 0 to 3, such as 7, skips every branch
     * and returns the empty string, never null.
     */
    public static String parseLocationType(Context context, int type){
        String typeString = "";
        if (type == LOCATION_TYPE_NULL) {
            typeString = context.getString(R.string.location_type_null);
        }
        else if (type == LOCATION_TYPE_GPS) {
            typeString = context.getString(R.string.location_type_gps);
        }
        else if (type == LOCATION_TYPE_NET) {
            typeString = context.getString(R.string.location_type_net);
        }
        else if (type == LOCATION_TYPE_OTHER) {
            typeString = context.getString(R.string.location_type_other);
        }
        return typeString;
    }
    

}
