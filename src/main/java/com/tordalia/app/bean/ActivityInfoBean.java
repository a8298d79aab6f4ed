/*
 * Models an activity article response with a title, publish time and participation state, a body
 * made of content blocks, and a history list of related news entries.
 */
package com.tordalia.app.bean;

import com.tordalia.app.net.OFBaseBean;

import java.util.ArrayList;

@SuppressWarnings("serial")
public class ActivityInfoBean extends OFBaseBean {
	public Detail detail;

	public static class Detail {
		public String publishTime;
		public String title;
		/**
		 * Kept as a String, so compare with "1" or "0", not as a number.
		 */
		public String mutualState;//互动状态 ，1为已参与，0为未参与
		public ArrayList<NewsContent> newsContent;
		public ArrayList<BrandsNews> historyList;
	}

	public static class BrandsNews {
		public String isBigImg;//是否大图  1大图 0小图
		public String title;
		public String imgUrl;
		public String isBanner;//是否广告  1是 0否
		public String storeName;
		public String publishTime;//yyyyMMdd HH:mm
		public String newsId;//新闻id
		public String moduleId;//1：新闻;2:提醒;3:消息 4.cp新闻
		public String categoryId;
		public String msgId;
		public String storeId;
	}

	/**
	 * One block of the article body; the image sizes arrive as strings, not numbers.
	 */
	public static class NewsContent {
		public String imgHeight;
		public String imgWidth;
		public String contentString;
		public String contentType;
	}

}
