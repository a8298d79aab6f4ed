/*
 * Builds the settings menu. Each item opens its own screen, except logout, which asks the server
 * to sign out the current user id. Only after signout succeeds are the stored username and
 * password blanked, every activity in ActivityStack finished, and LoginActivity started.
 */
package com.tordalia.app.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.tordalia.app.ActivityStack;
import com.tordalia.app.MyApplication;
import com.tordalia.app.base.BaseActivtiy;
import com.tordalia.app.net.OFNetMessage;
import com.tordalia.app.net.PackagePostData;
import com.tordalia.app.pref.UserPrefenrence;
import com.tordalia.app.widget.SettingItem;
import com.tordalia.findta.R;

/**
 * 设置模块界面
 */
public class SettingActivity extends BaseActivtiy implements OnClickListener {

    private SettingItem fixPwdItem;
    private SettingItem cancelItem;
    private SettingItem aboutItem,aboutTaItem;
    private SettingItem equipmentItem;
    private SettingItem stateItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_system);
        setTitles("系统功能");
        equipmentItem = (SettingItem) findViewById(R.id.equipmentManager);
        equipmentItem.setOnClickListener(this);
        fixPwdItem = (SettingItem) findViewById(R.id.fixPwd);
        fixPwdItem.setOnClickListener(this);
        cancelItem = (SettingItem) findViewById(R.id.cancel);
        cancelItem.setOnClickListener(this);
        aboutItem = (SettingItem) findViewById(R.id.about);
        aboutItem.setOnClickListener(this);
        aboutTaItem = (SettingItem) findViewById(R.id.aboutTa);
        aboutTaItem.setOnClickListener(this);
        stateItem = (SettingItem) findViewById(R.id.statement);
        stateItem.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each branch compares the clicked view against one item's id; an id that matches none
        // does nothing.
        if (v.getId() == fixPwdItem.getId()) {
            Intent intent = new Intent(this, FixPwdActivity.class);
            startActivity(intent);

        } else if (v.getId() == cancelItem.getId()) {
            // This editor commits with no changes, so the stored values stay as they are until
            // signout succeeds.
            SharedPreferences sharef = UserPrefenrence.getSharedPreferences(this);
            // 获得对象
            SharedPreferences.Editor editor = sharef.edit();
            // 提交参数
            editor.commit();
            requestLogOut();
        } else if (v.getId() == equipmentItem.getId()) {
            Intent intent = new Intent(this, DeviceManagerActivity.class);
            startActivity(intent);
        } else if (v.getId() == aboutItem.getId()) {
            Intent intent = new Intent(this, HelpActivity.class);
            startActivity(intent);
        }else if (v.getId() == aboutTaItem.getId()) {
            Intent intent = new Intent(this, AboutActivity.class);
            startActivity(intent);
        }else if (v.getId() == stateItem.getId()) {
            //声明书
        	Intent intent = new Intent(this, DeviceBuyWeb.class);
        	// The statement entry opens DeviceBuyWeb with type -1.
        	intent.putExtra("type", -1);
        	startActivity(intent);
		}
    }

    public void requestLogOut() {
        // The user id comes from the application-wide preferences object.
        String params = PackagePostData.signout(MyApplication.getPref().userId);
        netPost("signout", params, null);
        // If the signout request fails, nothing is cleared and the saved credentials remain.
        showProgressBar();
    }

    @Override
    public void uiSuccess(OFNetMessage msg) {
        super.uiSuccess(msg);
        if ("signout".equals(msg.threadName)) {
            SharedPreferences sharef = UserPrefenrence.getSharedPreferences(this);
            // 获得对象
            SharedPreferences.Editor editor = sharef.edit();
            // 添加要保存的内容
             editor.putString("username", "");
             editor.putString("password", "");
            // 提交参数
            editor.commit();
            // Closes the screens tracked by ActivityStack before the login screen is started.
            ActivityStack.getActivityManager().finishAllActivity();
            Intent intent = new Intent();
            // The component is set through the application context, but the start itself still
            // goes through this activity.
            intent.setClass(getApplicationContext(), LoginActivity.class);
            startActivity(intent);
        }
    }
}
