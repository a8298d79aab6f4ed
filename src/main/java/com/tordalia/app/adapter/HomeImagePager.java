/*
 * Supplies the pages of a ViewPager from a list of news entries: each page shows the entry's image
 * and title, and tapping the image opens the details screen for that entry. setData swaps in the
 * list and getCount reads its size. instantiateItem builds the page for a position, adds it to the
 * pager and returns the view itself as the page key, which isViewFromObject compares and
 * destroyItem removes.
 */
package com.tordalia.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordalia.app.activity.ActivityInfoDetailsActivity;
import com.tordalia.app.bean.CmsHomePage4ztBean;
import com.tordalia.findta.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

public class HomeImagePager extends PagerAdapter {
    private LayoutInflater inflater;
    private Context context;
    protected static  ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Shared by every instance: images are cached on disk and drawn through a rounded displayer
     * with a zero radius.
     */
    protected static DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisc().displayer(new RoundedBitmapDisplayer(0))
            .build();
    int count = 0;
    public HomeImagePager(Context c) {
        this.context = c;
        inflater = LayoutInflater.from(c);
    }
    ArrayList <CmsHomePage4ztBean.NewInfo> data = new ArrayList<CmsHomePage4ztBean.NewInfo>();
    /**
     * Only the reference is stored; as with any PagerAdapter, the pager picks up the new list
     * after notifyDataSetChanged.
     */
    public void setData(ArrayList <CmsHomePage4ztBean.NewInfo> data){
        this.data = data ;
    }
    @Override
    public int getCount() {
        count = data.size();
        return data.size();
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }
    
    /**
     * Returning POSITION_NONE makes the pager drop and rebuild every existing page on
     * notifyDataSetChanged, so pages built from an old list are not kept.
     */
    public int getItemPosition(Object object) {
        return POSITION_NONE;   
    }
    public class ViewHolder {
        TextView title;
        ImageView imageview;
    }

    @Override
    public Object instantiateItem(View view, int position) {
        final CmsHomePage4ztBean.NewInfo info = data.get(position);
        View imageLayout = inflater.inflate(R.layout.homepageritem, null);
            ImageView imageview = (ImageView) imageLayout.findViewById(R.id.pagerimage);
            TextView txtview = (TextView) imageLayout.findViewById(R.id.pagertitle);
            ImageLoader.getInstance().displayImage(info.imgUrl, imageview, options);
            txtview.setText(info.title);
            imageview.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // newsId comes from the entry captured when this page was built; menuId is
                    // always sent as "1" from here.
                    Intent intent = new Intent(context , ActivityInfoDetailsActivity.class);
                    intent.putExtra("newsId", info.newsId);
                    intent.putExtra("menuId", "1");
                    context.startActivity(intent);
                }
            });
            ((ViewPager) view).addView(imageLayout, 0);
        return imageLayout;
    }

}
