/*
 * Resets a forgotten password in two requests. The code button checks the phone number, starts a
 * 60-second TimeCount and posts getVerifyCode. The confirm button checks phone, new password and
 * code before posting userPasswordReset. The confirm handler stores the typed values in useName,
 * usePwd and verifText, and requestPass reads verifText and usePwd from those fields, so it must
 * run after that handler.
 */
package com.tordalia.app.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.tordalia.app.base.BaseActivtiy;
import com.tordalia.app.bean.FindPassBean;
import com.tordalia.app.net.OFNetMessage;
import com.tordalia.app.net.PackagePostData;
import com.tordalia.app.utils.AndroidUtils;
import com.tordalia.findta.R;

// 找回密码
public class ForgetPasswordActivity extends BaseActivtiy {
    private EditText username;
    private EditText password;
    private Button verifBtn, btnHide, registerBtn;
    private EditText verifEdit;
    /**
     * True while the new-password box hides its text.
     */
    private boolean isHide = true; // 隐藏/显示密码
    private TimeCount time;
    LinearLayout textLayout;
    String phoneString, verifText, useName, usePwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_findpws);
        setTitles("忘记密码");// 标题
        // 调用初始化界面的方法
        findView();
    }

    public void findView() {
        username = (EditText) findViewById(R.id.edittext_username1);// 手机号
        password = (EditText) findViewById(R.id.edittext_password1);// 新密码
        verifEdit = (EditText) findViewById(R.id.edittext_verif);// 验证码
        btnHide = (Button) findViewById(R.id.btn_hide);// 隐藏
        btnHide.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches between shown and hidden text, moves the cursor back to the end, and
                // swaps the icon to match.
                if (isHide) {// 显示密码
                    password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    // 设置光标
                    Editable etext = password.getText();
                    int position = etext.toString().length();
                    password.setSelection(position);
                    // 设置图片改变样式
                    btnHide.setBackgroundResource(R.drawable.icon_passshow_s);
                    isHide = false;
                } else {// 隐藏密码
                    password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    // 设置光标
                    Editable etext = password.getText();
                    int position = etext.toString().length();
                    password.setSelection(position);
                    // 设置图片背景样式
                    btnHide.setBackgroundResource(R.drawable.icon_passshow);
                    isHide = true;
                }
            }
        });

        textLayout = (LinearLayout) findViewById(R.id.textLayout);
        // This section is hidden as soon as the screen opens.
        textLayout.setVisibility(View.GONE);
        setListener();

        // 60000 ms in total with a 1000 ms step, so the button counts down about once a second for
        // one minute.
        time = new TimeCount(60000, 1000);// 构造CountDownTimer对象

        verifBtn = (Button) findViewById(R.id.verifBtn);
        verifBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneString = username.getText().toString().trim();
                if (TextUtils.isEmpty(phoneString)) {
                    showToast("手机号不能为空");
                } else if (phoneString.length() != 11) {
                    showToast("手机号格式不正确，请重新输入");
                } else {
                    // The timer starts before the request is posted, so the button is locked for
                    // the minute whatever the reply.
                    time.start();// 开始计时
                    showToast("信息已发送，请稍后将您收到的验证码填入其中");
                    requestVerif(phoneString);

                }
            }
        });

        registerBtn = (Button) findViewById(R.id.btn_register);
        // The register button is relabelled and used as the confirm button for the reset.
        registerBtn.setText("确定");
        registerBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                useName = username.getText().toString().trim();
                usePwd = password.getText().toString().trim();
                verifText = verifEdit.getText().toString().trim();
                // The checks run in order: name or password empty, code empty, password shorter
                // than 4, then phone format. For example, a 3-character password stops at the
                // length toast even with a valid phone number.
                if (AndroidUtils.isStringEmpty(useName) || AndroidUtils.isStringEmpty(usePwd)) {
                    showToast("请输入用户名和密码");
                } else if (AndroidUtils.isStringEmpty(verifText)) {
                    showToast("请输入验证码");
                } else if (usePwd.length() < 4) {
                    showToast("密码长度不符合限制，请重新输入！");
                } else if (isMobileNo(useName)) {
                    requestPass(useName);
                    showProgressBar();
                } else {
                    showToast("请输入正确的11位的手机号码");
                }
            }
        });
    }

    private void setListener() {

        password.setOnEditorActionListener(new OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Returning false leaves every editor action to the default handling.
                return false;
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops the timer so its ticks no longer touch verifBtn once the screen is
        // gone.
        time.cancel();
        super.onDestroy();
    }

    // 声明内部类时间计数器
    class TimeCount extends CountDownTimer {
        // 第一个参数用来指定总时间，第二个参数是时间间隔（单位都为毫秒）
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // When the countdown ends, the button becomes clickable again with retry text.
            verifBtn.setText("重新验证");
            verifBtn.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            verifBtn.setClickable(false);
            // Whole seconds by integer division, so 42500 ms shows "42秒".
            verifBtn.setText(millisUntilFinished / 1000 + "秒");
        }
    }

    public void requestVerif(String phone) {
        String params = PackagePostData.getVerifyCode(phone, "2");
        netPost("getVerifyCode", params, null);
    }

    // 重置密码请求接口
    private void requestPass(String userName) {
        String params = PackagePostData.retrievePassword(userName, verifText, usePwd);
        // The reply is parsed as FindPassBean and, on success, reaches uiSuccess under the thread
        // name "userPasswordReset".
        netPost("userPasswordReset", params, FindPassBean.class);
    }

    @Override
    public void uiSuccess(OFNetMessage msg) {
        super.uiSuccess(msg);

        // Only the reset reply closes the screen; a getVerifyCode success leaves it open so the
        // code can be entered.
        if ("userPasswordReset".equals(msg.threadName)) {
            finish();
        }
    }
}
