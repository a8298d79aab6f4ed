/*
 * Hosts child activities behind a bottom tab bar. Callers register tabs with addTab, then call
 * setup to build one TabBarButton per tab, then call setCurrentTab to show one. A tab click slides
 * the indicator image to the clicked button and starts that tab's activity through the
 * LocalActivityManager, placing its decor view in the content container. Network posts go to a
 * NetWorkHelp: error and failure results are shown as long toasts, and the progress bar is closed
 * when a request finishes. Subclasses can override TabOnChange to react to tab switches.
 */
package com.tordalia.app.widget;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tordalia.app.base.NetWorkHelp;
import com.tordalia.app.base.NetWorkHelpInterf;
import com.tordalia.app.net.OFNetMessage;
import com.tordalia.findta.R;

import java.util.ArrayList;

public class TabActivityGroup extends ActivityGroup implements NetWorkHelpInterf {
    private LinearLayout mContentViewLayout;
    private ArrayList<TabInfo> mTabList = new ArrayList<TabInfo>();
    private RadioGroup mbottomTab;
    private LocalActivityManager mActivityManager;
    private ImageView mTabIndicator;
    /**
     * Index of the tab shown; it starts at 0, so clicking tab 0 before any setCurrentTab call does
     * nothing.
     */
    private int selectTabIndex;
    /**
     * Left x of the indicator after the last slide, used as the start point of the next animation.
     */
    int startLeft;
    FrameLayout frameLayout;
    /**
     * Badge text view laid over the tab bar; it stays hidden until other code shows it.
     */
    public TextView new_notice_message;
    public TextView infoTitle;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tabbar_main);
        mNetHelp=new NetWorkHelp(this, this);
        mActivityManager = getLocalActivityManager();
        mContentViewLayout = (LinearLayout) findViewById(R.id.tabcontainer);
        frameLayout = (FrameLayout) findViewById(R.id.frameLayout);
        mbottomTab = (RadioGroup) findViewById(R.id.tabradiogroup);
        mTabIndicator = (ImageView) findViewById(R.id.tabindicator);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        new_notice_message = new TextView(this);
        new_notice_message.setVisibility(View.GONE);
        new_notice_message.setBackgroundResource(R.drawable.countbg);
        FrameLayout.LayoutParams txt_params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        txt_params.gravity = Gravity.TOP | Gravity.LEFT;
        // The left margin is two fifths of the screen width minus 30 px. On a 1080 px screen, 1080
        // / 5 * 2 - 30 = 402, just before x 432, where the third of five equal columns starts.
        txt_params.setMargins(width / 5 * 2 - 30, 0, 0, 0);
        frameLayout.addView(new_notice_message,txt_params);
        
        infoTitle = (TextView) findViewById(R.id.infoTitle);
        
    }
    
    private class TabInfo {
        private int iconIdnormal, iconIdpress;
        private Intent intent;
        private String title;
        
        public TabInfo(String title, int iconIdnormal, int iconIdpress, Intent i) {
            intent = i;
            this.iconIdnormal = iconIdnormal;
            this.iconIdpress = iconIdpress;
            this.title = title;
        }
    }
    
    public void addTab(String title, int iconIdnormal, int iconIdpress, Intent i) {
        TabInfo mTabInfo = new TabInfo(title, iconIdnormal, iconIdpress, i);
        mTabList.add(mTabInfo);
    }
    
    public void setup() {
        // With no tabs there is nothing to lay out, and returning early also avoids dividing by
        // zero below.
        if (mTabList.size() == 0) {
            return;
        }
        mbottomTab.removeAllViews();
        
        int window_width = getResources().getDisplayMetrics().widthPixels;
        // Each tab and the indicator get an equal share of the screen width; 1080 px over 4 tabs
        // gives 270 px each, and any remainder is dropped.
        int itemwidth = window_width / mTabList.size();
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(itemwidth, RelativeLayout.LayoutParams.MATCH_PARENT);
        mTabIndicator.setLayoutParams(rl);
        
        for (int i = 0; i < mTabList.size(); i++) {
            TabInfo info = mTabList.get(i);
            TabBarButton view = new TabBarButton(this);
            RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(itemwidth, RadioGroup.LayoutParams.MATCH_PARENT);
            // The view id is the tab's list index, which the click listener and RadioGroup.check
            // both use to find the tab.
            view.setId(i);
            view.setImageDrawables(info.title, info.iconIdnormal, info.iconIdpress);
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    tabChangeIndex(v.getId(), v);
                }
            });
            mbottomTab.addView(view, lp);
        }
    }
    
    private void tabChangeIndex(int index, View view) {
        // Clicking the tab that is already selected neither animates nor restarts its activity.
        if (selectTabIndex != index) {
            int endLeft = view.getLeft();
            // Offsets are relative to the indicator's laid-out spot at the left edge, and
            // fillAfter keeps it drawn at the end point, so the next slide starts from startLeft.
            android.view.animation.Animation animation = new TranslateAnimation(startLeft, endLeft, 0, 0);
            startLeft = endLeft;
            animation.setDuration(300);// 设置动画持续时间
            animation.setFillAfter(true);
            mTabIndicator.startAnimation(animation);
            setCurrentTab(index);
        }
    }
    
    /**
     * Can be called directly, but then the indicator does not move and startLeft keeps its old
     * value; index must lie within the registered tabs.
     */
    public void setCurrentTab(int index) {
        TabInfo ti = mTabList.get(index);
        startGroupActivity(ti.title, ti.intent);
        selectTabIndex = index;
        mbottomTab.check(selectTabIndex);
        TabOnChange(index);
    }
    
    public void startGroupActivity(String id, Intent intent) {
        mContentViewLayout.removeAllViews();
        // The tab title serves as the activity id in the LocalActivityManager; clearing the
        // container first leaves only one tab's view in it at a time.
        View view = mActivityManager.startActivity(id, intent).getDecorView();
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mContentViewLayout.addView(view, lp);
    }
    
    public void setTabIndicator(int drawableId) {
        mTabIndicator.setBackgroundResource(drawableId);
    }
    
    public void TabOnChange(int index) {
        
    }
    
    NetWorkHelp mNetHelp;
    public void netPost(String urlSuf, String params, Class<?> cls) {
        // Delegates to the NetWorkHelp built in onCreate with this activity as its callback
        // target.
        mNetHelp.netPost(urlSuf, params, cls);
    }
    
    @Override
    public void uiSuccess(OFNetMessage msg) {
    }
    
    @Override
    public void uiError(OFNetMessage msg) {
        // Prefers the resultNote of the parsed response bean and falls back to the one in rjson.
        if (msg.responsebean != null) {
            Toast.makeText(this, msg.responsebean.resultNote, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, msg.rjson.resultNote, Toast.LENGTH_LONG).show();
        }
    }
    
    @Override
    public void uiFailure(OFNetMessage msg) {
        Toast.makeText(this, msg.errors, Toast.LENGTH_LONG).show();
    }
    
    @Override
    public void uiFinish(OFNetMessage msg) {
        // Runs after a request ends and closes the progress bar through the helper.
        dismssProgressBar();
    }
    
    @Override
    public void InterruptNet(String netName) {
        
    }
    
    public void dismssProgressBar() {
        mNetHelp.dismssProgressBar();
    }
}
