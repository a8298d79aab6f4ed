/*
 * Models a home page response with a list of news entries, each with type, state, banner flag and
 * a time window, plus a history list of entries with only image, id, title and times.
 */
package com.tordalia.app.bean;

import com.tordalia.app.net.OFBaseBean;

import java.util.ArrayList;

public class CmsHomePage4ztBean extends OFBaseBean{
    public Detail detail;
    
    public static class Detail{
        public ArrayList<NewInfo> homePages;
        public ArrayList<AdInfo> historyList;
    }

    public static class NewInfo{
        /**
         * A String, so the latest-news check compares with "1".
         */
        public String newsType;// 1:最新,其他值为其他分类的新闻
        public String newsId;
        public String newsState;//状态 1发布 ,2关闭
        public String imgUrl;
        public String title;
        public String isBanner;//是否是广告 1是 0不是
        public String storeName;
        public String publishTime;
        public String endTime;
    }
    
    public static class AdInfo{
        public String imgUrl;
        public String newsId;
        public String title;
        public String publishTime;
        public String endTime;
    }
}
