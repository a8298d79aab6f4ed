/*
 * Carries startup data: an Equipment table and a HeadFace table, each made of metadata column
 * names and string rows, plus an SMS message text.
 */
package com.tordalia.app.bean;

import com.tordalia.app.net.OFBaseBean;

import java.util.List;

public class InitBean extends OFBaseBean
{
    public Detail detail;
    
    public static class Detail{
        public Equipment equipment;
        public HeadFace headFace;
        public String smsMsg;
    }
    
    public static class Equipment{
        public List<String> metadata;
        public List<List<String>> data;
    }
    
    public static class HeadFace{
        public List<String> metadata;
        public List<List<String>> data;
    }

}
