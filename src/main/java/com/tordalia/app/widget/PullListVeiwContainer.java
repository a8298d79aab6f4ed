/*
 * Wraps a pull-to-refresh list view with an empty-message label and a progress overlay, and keeps
 * track of paging for it. Pull-down resets to page 0 and pull-up moves to the next page, each time
 * asking the RefreshDataListener for that page's data. The caller loads the data and then calls
 * onRefreshComplete, which stops the spinner, updates the bottom labels and hides the overlay.
 * pageNo is zero-based, while pages is the total page count the caller reports through setPages.
 */
package com.tordalia.app.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordalia.findta.R;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class PullListVeiwContainer extends RelativeLayout implements PullToRefreshBase.OnRefreshListener2<ListView>{
    public PullListVeiwContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.lib_pulllist_container, this);
        mContext = context;
        mRListView = (PullToRefreshListView) findViewById(R.id.rlistview);
        vEmptytxt = (TextView) findViewById(R.id.internalEmpty);
        vProgressContainer = findViewById(R.id.progressContainer);
        // The container itself receives both pull directions, so the paging logic stays here
        // rather than in the caller.
        mRListView.setOnRefreshListener(this);
    }
    PullToRefreshListView mRListView;
    private TextView vEmptytxt;
    private View vProgressContainer;
    /**
     * Implemented by the caller to load the page with the given zero-based number.
     */
    public static interface RefreshDataListener{
        void getCurrentPageData(int pageNo);
    }
    RefreshDataListener mRefreshDataLisener;
    Context mContext;
    public void setRefreshDataListener(RefreshDataListener listener){
        mRefreshDataLisener = listener;
    }
    /**
     * Total page count; it defaults to 1, so before setPages is called only page 0 counts as
     * available.
     */
    int pages = 1;
    int pageNo = 0;
    public void setPageNo(int pageno){
        pageNo = pageno;
    }
    public int getPageNo(){
        return pageNo;
    }
    
    /**
     * Relabels the bottom loading layout at once, since the "no more" decision depends on this
     * count.
     */
    public void setPages(int pages){
        this.pages = pages;
        refreshBottomLabels();
    }
    
    /**
     * Hides the progress overlay so the message is not covered by it.
     */
    public void showEmpty(String error) {
    	vProgressContainer.setVisibility(View.GONE);
        vEmptytxt.setVisibility(View.VISIBLE);
        vEmptytxt.setText(error);
    }
    
    public void hideEmpty(){
        vEmptytxt.setVisibility(View.GONE);
    }
    
    
    public PullToRefreshListView getPullListView(){
        return mRListView;
    }
    
    public ListView getListView(){
        return mRListView.getRefreshableView();
    }
    
    public void showProgressContainer(){
        vEmptytxt.setVisibility(View.GONE);
        vProgressContainer.setVisibility(View.VISIBLE);
    }
    
    public boolean isShowProgressContainer(){
        return vProgressContainer.getVisibility()==View.VISIBLE;
    }
    
    public void hideProgressContainer(){
        vProgressContainer.setVisibility(View.GONE);
    }
    
    public void onRefreshComplete(){
        mRListView.onRefreshComplete();
        refreshBottomLabels();
        hideProgressContainer();
    }
    
    /**
     * On the last page or beyond, all three bottom labels read "no more". For example, with pages
     * 3 and pageNo 2, 2 >= 2 selects the no-more text, while pageNo 1 keeps the normal pull
     * labels.
     */
    public void refreshBottomLabels() {
        ILoadingLayout bottom = mRListView.getLoadingLayoutProxy(false, true);

        if (pageNo >= pages - 1) {
            String label = mContext.getString(R.string.pull_to_refresh_from_bottom_pull_label_no_more);
            bottom.setPullLabel(label);
            bottom.setRefreshingLabel(label);
            bottom.setReleaseLabel(label);
        } else {
            bottom.setPullLabel(mContext.getString(R.string.pull_to_refresh_from_bottom_pull_label));
            bottom.setRefreshingLabel(mContext.getString(R.string.pull_to_refresh_from_bottom_refreshing_label));
            bottom.setReleaseLabel(mContext.getString(R.string.pull_to_refresh_from_bottom_release_label));
        }
    }
    
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // The page is reset before the listener call, so getPageNo inside the callback already
        // returns 0.
        setPageNo(0);
        hideEmpty();
        if(mRefreshDataLisener!=null){
            mRefreshDataLisener.getCurrentPageData(0);
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // The page number is raised before the check. With pages 3 and pageNo 2 it becomes 3, so
        // no data is requested.
        setPageNo(pageNo+1);
        if(pageNo<pages){
            if(mRefreshDataLisener!=null){
                mRefreshDataLisener.getCurrentPageData(getPageNo());
            }
        }else{
            // With no page left, the refresh is ended after 100 ms; pageNo keeps its raised value
            // until the next pull-down resets it.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable(){
                @Override
                public void run() {
                    onRefreshComplete();
                }
            }, 100);
        }
    }
    
}
