/*
 * Lets a logged-in user set a new password by typing it twice: the two boxes oldEdit and newEdit
 * must match, and each has its own show/hide toggle. The submit handler validates the pair, then
 * posts changePassword with the username and password stored in MyApplication's preferences plus
 * the new value, which it keeps in newPassword. uiSuccess writes the new credentials into
 * UserPrefenrence, closes every activity and starts LoginActivity.
 */
package com.tordalia.app.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.tordalia.app.ActivityStack;
import com.tordalia.app.MyApplication;
import com.tordalia.app.base.BaseActivtiy;
import com.tordalia.app.net.OFNetMessage;
import com.tordalia.app.net.PackagePostData;
import com.tordalia.app.pref.UserPrefenrence;
import com.tordalia.app.utils.AndroidUtils;
import com.tordalia.findta.R;

public class FixPwdActivity extends BaseActivtiy {
    private EditText oldEdit, newEdit;
    private Button button, btnHideOld, btnHideNew;
    /**
     * Each flag is true while its box hides its text.
     */
    private boolean isOldHide = true, // 隐藏/显示密码
            isHide = true; // 隐藏/显示密码

    /**
     * Kept beyond the click because uiSuccess saves it after both boxes have been cleared.
     */
    String newPassword;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /* 设置画面配置 */
        setContentView(R.layout.modify_password_view);// 调用自定义的布局
        // 设置标题
        setTitles("修改密码");
        // 调用初始化的方法
        init();
    }

    private void init() {
        oldEdit = (EditText) findViewById(R.id.old_password_edit);
        newEdit = (EditText) findViewById(R.id.new_password_edit);
        button = (Button) findViewById(R.id.findcode_btn);
        btnHideOld = (Button) findViewById(R.id.btn_hide_old);
        btnHideNew = (Button) findViewById(R.id.btn_hide_new);

        // 密码输入隐藏
        newEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());

        // 设置光标
        Editable etext = newEdit.getText();
        int position = etext.toString().length();
        // Starts the cursor after any existing text.
        newEdit.setSelection(position);
        // 提交修改密码
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                String oldPassword = oldEdit.getText().toString().trim();
                newPassword = newEdit.getText().toString().trim();

                // The checks run in order: first box empty but second filled, both empty, first
                // filled but second empty, then a mismatch. For example, "abc" and "abd" stop at
                // the mismatch toast, so any request that is posted carries two equal, non-empty
                // entries.
                if (AndroidUtils.isStringEmpty(oldPassword) && !AndroidUtils.isStringEmpty(newPassword)) {
                    showToast("请先输入新密码再确认");
                } else if (AndroidUtils.isStringEmpty(oldPassword)) {// 判断是否为空
                    showToast("请输入新密码");
                } else if (!AndroidUtils.isStringEmpty(oldPassword) && AndroidUtils.isStringEmpty(newPassword)) {
                    showToast("请再次输入新密码以确认");
                } else if (!oldPassword.equals(newPassword)) {
                    showToast("两次输入密码不一样");
                } else if ("12345678901".equals(MyApplication.getPref().username)) {
                    showToast("游客账户不能修改密码");
                } else if (!AndroidUtils.isStringEmpty(newPassword)) {

                    // The current password sent is the one stored in preferences, not one typed on
                    // this screen.
                    String params = PackagePostData.changePassword(MyApplication.getPref().username, MyApplication.getPref().password, newPassword);
                    netPost("changePassword", MyApplication.APP_URL, params, null);
                    showProgressBar();
                    // The boxes are cleared right after posting; the typed value lives on in
                    // newPassword.
                    oldEdit.setText("");
                    newEdit.setText("");
                } else {
                    showToast("请输入新密码");
                }
            }
        });
        // 点击隐藏old密码按钮
        btnHideOld.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Showing uses HideReturnsTransformationMethod and hiding uses
                // PasswordTransformationMethod; after each switch the cursor goes back to the end
                // and the icon is swapped to match the new state.
                if (isOldHide) {// 显示密码
                    oldEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    // 设置光标
                    Editable etext = oldEdit.getText();
                    int position = etext.toString().length();
                    oldEdit.setSelection(position);
                    // 设置图片改变样式
                    btnHideOld.setBackgroundResource(R.drawable.icon_passshow_s);
                    isOldHide = false;
                } else {// 隐藏密码
                    oldEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    // 设置光标
                    Editable etext = oldEdit.getText();
                    int position = etext.toString().length();
                    oldEdit.setSelection(position);
                    // 设置图片背景样式
                    btnHideOld.setBackgroundResource(R.drawable.icon_passshow);
                    isOldHide = true;
                }
            }
        });
        // 点击隐藏new密码按钮
        btnHideNew.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same toggle as for the first box, applied to newEdit and tracked by isHide.
                if (isHide) {// 显示密码
                    newEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    // 设置光标
                    Editable etext = newEdit.getText();
                    int position = etext.toString().length();
                    newEdit.setSelection(position);
                    // 设置图片改变样式
                    btnHideNew.setBackgroundResource(R.drawable.icon_passshow_s);
                    isHide = false;
                } else {// 隐藏密码
                    newEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    // 设置光标
                    Editable etext = newEdit.getText();
                    int position = etext.toString().length();
                    newEdit.setSelection(position);
                    // 设置图片背景样式
                    btnHideNew.setBackgroundResource(R.drawable.icon_passshow);
                    isHide = true;
                }
            }
        });
    }

    @Override
    public void uiSuccess(OFNetMessage msg) {
        super.uiSuccess(msg);
        // finish() does not return from this method, so the statements below still run.
        showToast("密码修改成功");
        finish();

        // The current and "old" keys both get the username and the new password, together with
        // userId, and commit writes them synchronously before the login screen starts.
        SharedPreferences sharef = UserPrefenrence.getSharedPreferences(FixPwdActivity.this);
        SharedPreferences.Editor editor = sharef.edit();
        editor.putString("username", MyApplication.getPref().username);
        editor.putString("password", newPassword);
        editor.putString("oldName", MyApplication.getPref().username);
        editor.putString("oldPass", newPassword);
        editor.putString("userId", MyApplication.getPref().userId);
        editor.commit();
        LoginActivity.parseHasLogin(true, this);

        // Every activity on ActivityStack is closed before LoginActivity starts, so the new screen
        // is left on its own.
        ActivityStack.getActivityManager().finishAllActivity();
        Intent intent = new Intent();
        intent.setClass(FixPwdActivity.this, LoginActivity.class);
        startActivity(intent);
    }
}
