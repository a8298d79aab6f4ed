/*
 * Loads one news detail by the "newsId" extra and renders it. onCreate hides both the content
 * panel and the failure panel. getMarketingDetail then shows the progress bar and posts a
 * "cmsInfo4zt" request, and the base class answers through uiSuccess, uiError or uiFailure. On
 * success, the title, the reformatted publish time and a list of text and image blocks are built
 * into the content layout. On either error, the failure panel appears with a retry button that
 * sends the same request again.
 */
package com.tordalia.app.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordalia.app.base.BaseActivtiy;
import com.tordalia.app.bean.ActivityInfoBean;
import com.tordalia.app.net.OFNetMessage;
import com.tordalia.app.net.PackagePostData;
import com.tordalia.app.utils.AndroidUtils;
import com.tordalia.findta.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

@SuppressLint("SimpleDateFormat")
public class ActivityInfoDetailsActivity extends BaseActivtiy {
	private TextView titleTv, authorTv, dateTv;
	private String newsId;
	private LinearLayout msgcontent;
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	String mutualState;
	
	/**
	 * Both panels start invisible, so neither one shows while the request is in flight; the
	 * callbacks reveal one of them.
	 */
	LinearLayout loadingFailLinearLayout;
	LinearLayout mainContentLinearLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activityinfo_details);
		Bundle data = getIntent().getExtras();
		setTitles(R.string.brandsnewsdetail_title);
		titleTv = (TextView) findViewById(R.id.marketing_detail_title);
		authorTv = (TextView) findViewById(R.id.marketing_detail_author);
		dateTv = (TextView) findViewById(R.id.marketing_detail_date);
		msgcontent = (LinearLayout) findViewById(R.id.marketing_msgcontent_LinearLayout);

		loadingFailLinearLayout = (LinearLayout) findViewById(R.id.loading_fail);
		mainContentLinearLayout = (LinearLayout) findViewById(R.id.main_content);
		
		if (msgcontent != null) {
			msgcontent.removeAllViews();
		}
		loadingFailLinearLayout.setVisibility(View.INVISIBLE);
		mainContentLinearLayout.setVisibility(View.INVISIBLE);
		
		// Precondition: the activity is started with extras holding "newsId", because getExtras()
		// returns null otherwise and this line would throw.
		newsId = data.getString("newsId");
		getMarketingDetail();

	}

	/**
	 * Serves both the first load and every retry. It posts under the thread name "cmsInfo4zt" and
	 * asks the base class to parse the reply into ActivityInfoBean.
	 */
	public void getMarketingDetail() {
		showProgressBar();
		String params = PackagePostData.getCmsInfo4zt(newsId);
		netPost("cmsInfo4zt", params, ActivityInfoBean.class);
	}

	@Override
	public void uiSuccess(OFNetMessage msg) {
		ActivityInfoBean cmsInfo4ztBean = (ActivityInfoBean) msg.responsebean;
		showCmsInfo4zt(cmsInfo4ztBean);
	}

	@SuppressLint("SimpleDateFormat")
	public void showCmsInfo4zt(ActivityInfoBean cmsInfo4ztBean) {
		mainContentLinearLayout.setVisibility(View.VISIBLE);
		Calendar calendar = Calendar.getInstance();
		// publishTime must match "yyyy-MM-dd HH:mm". The second format drops the year for display,
		// so a value in the full form is shown as "MM-dd HH:mm".
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("MM-dd HH:mm");
		// If publishTime fails to parse, control jumps to the catch after the title and author are
		// already set, so no content blocks are built.
		try {
			String title = cmsInfo4ztBean.detail.title;
			String publishTime = cmsInfo4ztBean.detail.publishTime;
			mutualState = cmsInfo4ztBean.detail.mutualState;

			// The author line is always set to the empty string here.
			String storeName = "";
			ArrayList<ActivityInfoBean.NewsContent> contentList = cmsInfo4ztBean.detail.newsContent;

			titleTv.setText(title);
			authorTv.setText(storeName);
			calendar.setTime(simpleDateFormat.parse(publishTime));
			
			dateTv.setText(simpleDateFormat2.format(calendar.getTime()));
			// 动态添加显示内容
			msgcontent = (LinearLayout) findViewById(R.id.marketing_msgcontent_LinearLayout);
			// The layout is cleared before rebuilding, so a repeated success does not append the
			// blocks a second time.
			msgcontent.removeAllViews();

			// Each block is handled by its contentType, and blocks of any type other than "txt" or
			// "img" add nothing.
			for (ActivityInfoBean.NewsContent newsContent : contentList) {
				String contentType = newsContent.contentType;
				String contentString = newsContent.contentString;

				if ("txt".equals(contentType)) {// 文字

					TextView tv = new TextView(this);
					// The three leading tabs indent the start of each text paragraph.
					tv.setText("\t\t\t" + contentString);
					tv.setTextColor(Color.parseColor("#373737"));
					// 设置行间距
					tv.setLineSpacing(3.4f, 1f);
					// 获取TextView的实际TextSize
					float d = tv.getTextSize();

					// 文字缩放
					int scale = (int) d + 6;
					// The size becomes the current pixel size plus 6, e.g. 42px becomes 48px.
					tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale);

					// 自动识别网址和邮箱
					Linkify.addLinks(tv, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);

					// Text blocks take the full width and wrap their height to the text.
					LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					msgcontent.addView(tv, lp1);

				}

				if ("img".equals(contentType)) {// 图片

					final ImageView imageView = new ImageView(this);

					// Both values arrive as strings in the response. A zero width or height skips
					// the image entirely, which also avoids the division by zero below.
					int imgWidth = Integer.parseInt(newsContent.imgWidth);
					int imgHeight = Integer.parseInt(newsContent.imgHeight);

					if (imgWidth != 0 && imgHeight != 0) {
						DisplayMetrics dm = new DisplayMetrics();
						getWindowManager().getDefaultDisplay().getMetrics(dm);

						int screenWidth = dm.widthPixels;

						// The height keeps the image's aspect ratio against the full screen width,
						// and multiplying first means integer division loses less. For example, a
						// 1080px screen and an 800x600 image give 1080*600/800 = 810px.
						int imgViewHeigth = screenWidth * imgHeight / imgWidth;

						// The width is the screen width less 28dp, while the height still comes
						// from the full-width ratio. FIT_XY then stretches the bitmap to fill
						// exactly this box.
						LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(screenWidth - AndroidUtils.dip2px(this, 28), imgViewHeigth);
						linearLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;

						imageView.setLayoutParams(linearLayoutParams);
						imageView.setScaleType(ImageView.ScaleType.FIT_XY);
						// 设置imageView上下左右间隔
						imageView.setPadding(6, 6, 6, 6);
						imageLoader.displayImage(contentString, imageView, options,
								new SimpleImageLoadingListener() {
							
							@Override
							public void onLoadingStarted(String imageUri, View view) {
								
							}

							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
								// When loading fails, the view shows the platform ic_delete
								// drawable instead of the image.
								imageView.setImageResource(android.R.drawable.ic_delete);

							}

							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

							}
						});
						// The view is added without new params, so it keeps the size and centering
						// set above.
						msgcontent.addView(imageView);
					}

				}

			}

		} catch (ParseException e) {
			e.printStackTrace();
		}

	}
	
	@Override
	public void uiError(OFNetMessage msg) {
		// Hides the content and shows the failure panel. The retry listener is replaced on each
		// call, so repeated errors still leave a single listener.
		mainContentLinearLayout.setVisibility(View.INVISIBLE);
		loadingFailLinearLayout.setVisibility(View.VISIBLE);
		final Button reButton = (Button) findViewById(R.id.btn_loadcontacts);
		reButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The failure panel is hidden before retrying, so only the progress bar shown by
				// getMarketingDetail is visible during the wait.
				loadingFailLinearLayout.setVisibility(View.INVISIBLE);
				getMarketingDetail();
			}
		});

	}

	@Override
	public void uiFailure(OFNetMessage msg) {
		// Network failures get the same failure panel and retry behavior as uiError.
		mainContentLinearLayout.setVisibility(View.INVISIBLE);
		loadingFailLinearLayout.setVisibility(View.VISIBLE);
		final Button reButton = (Button) findViewById(R.id.btn_loadcontacts);
		reButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadingFailLinearLayout.setVisibility(View.INVISIBLE);
				getMarketingDetail();
			}
		});

	}
}
