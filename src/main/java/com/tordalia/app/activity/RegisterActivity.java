/*
 * Runs phone-number sign-up: the user types a phone number, asks for a verification code, enters a
 * password and the code, then submits. A 60-second TimeCount locks the code button after each
 * request, and the register handler checks the inputs in a fixed order and posts only when all of
 * them pass. uiSuccess tells the two posts apart by thread name. On "register" it saves the
 * credentials and user id to the user preferences and opens LoginActivity. The name and password
 * it saves are the ones read at the last register click.
 */
package com.tordalia.app.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.tordalia.app.base.BaseActivtiy;
import com.tordalia.app.bean.RegisterBean;
import com.tordalia.app.net.OFNetMessage;
import com.tordalia.app.net.PackagePostData;
import com.tordalia.app.pref.UserPrefenrence;
import com.tordalia.app.utils.AndroidUtils;
import com.tordalia.findta.R;

public class RegisterActivity extends BaseActivtiy {
	private EditText username;
	private EditText password;
	private EditText verifEdit;
	private Button btnHide;
	private Button registerBtn;
	private Button verifBtn;
	private TextView statement;
	/**
	 * Filled on each register click and read again in uiSuccess, so the values saved after success
	 * are those of the last submitted attempt.
	 */
	String useName;
	String usePwd;
	String verifText;
	private TimeCount time;
	/**
	 * True while the password is masked; it starts true, so the field opens hidden.
	 */
	private boolean isHide=true;
	/**
	 * Flipped by each tap on the agreement checkbox image, which swaps its icon to match.
	 */
	private boolean isCheck=false;
	private int click = 0;
	String phoneString;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		setTitles(R.string.user_register);
		username = (EditText) findViewById(R.id.edittext_username1);
		password = (EditText) findViewById(R.id.edittext_password1);
		verifEdit = (EditText) findViewById(R.id.edittext_verif);
		btnHide = (Button) findViewById(R.id.btn_hide);
		btnHide.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isHide) {
					password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					// Moves the cursor to the end of the text after the transformation is swapped,
					// so typing continues after the last character.
					password.setSelection(password.getText().toString().length());
					btnHide.setBackgroundResource(R.drawable.icon_passshow_s);
					isHide = false;
				} else {
					password.setTransformationMethod(PasswordTransformationMethod.getInstance());
					password.setSelection(password.getText().toString().length());
					btnHide.setBackgroundResource(R.drawable.icon_passshow);
					isHide = true;
				}
			}
		});
		setListener();
		final ImageView checkBob = (ImageView) findViewById(R.id.cbox);
		checkBob.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				isCheck = !isCheck;
				if (isCheck) {
					checkBob.setBackgroundResource(R.drawable.icon_agree);
					registerBtn.setBackgroundResource(R.drawable.bg_buttonblue);
				} else {
					checkBob.setBackgroundResource(R.drawable.icon_boxagree);
					registerBtn.setBackgroundResource(R.drawable.bg_buttonblue);
				}

			}
		});
		// 60000 ms total with a 1000 ms tick: the code button shows the whole seconds left and is
		// made clickable again only in onFinish, about a minute later.
		time = new TimeCount(60000, 1000);
		verifBtn = (Button) findViewById(R.id.verifBtn);
		verifBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				phoneString = username.getText().toString().trim();
				if (TextUtils.isEmpty(phoneString)) {
					showToast("手机号不能为空");
				} else {
					// Only the length is checked here; for example a 10-digit entry gets the
					// format toast and no code is requested. On success the timer starts before
					// the request is posted.
					if (phoneString.length() != 11) {
						showToast("手机号格式不正确，请重新输入");
					}else {
						time.start();
						showToast("信息已发送，请稍后将您收到的验证码填入其中");
						requestVerif(phoneString);
					}
						
				}
			}
		});
		statement = (TextView) findViewById(R.id.statement);
		SpannableString sp = new SpannableString("我已阅读并同意相关服务条款");
		// The sentence has 13 characters; the span covers indices 9 to 12, the final four, and
		// colours them blue, while a click anywhere on the text opens FuWuWeb with isBack set.
		sp.setSpan(new ForegroundColorSpan(Color.BLUE), 9, 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		statement.setText(sp);
		statement.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RegisterActivity.this, FuWuWeb.class);
				intent.putExtra("isBack", true);
				startActivity(intent);
			}
		});
		registerBtn = (Button) findViewById(R.id.btn_register);
		if (click == 0) {
			registerBtn.setBackgroundResource(R.drawable.bg_buttonblue);
			click = click + 1;
		} else {
			registerBtn.setBackgroundResource(R.drawable.bg_buttonblue);
		}
		registerBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isCheck) {
					registerBtn.setBackgroundResource(R.drawable.bg_buttonblue);
				} else {
					registerBtn.setBackgroundResource(R.drawable.bg_buttonblue);
				}
				useName = username.getText().toString().trim();
				usePwd = password.getText().toString().trim();
				verifText = verifEdit.getText().toString().trim();
				// Checks run in this order and stop at the first failure: empty phone, length
				// other than 11, empty password, empty code, password shorter than 4, then
				// isMobileNo. For example "1380013800" (10 digits) fails at the phone-length step,
				// and an 11-digit number with password "abc" fails at the password-length step.
				if (TextUtils.isEmpty(useName)) {
					showToast("请输入手机号");
				} else {
					if (useName.length() != 11) {
						showToast("手机号格式不正确，请重新输入");
					} else {
						if (AndroidUtils.isStringEmpty(usePwd)) {
							showToast("请输入密码");
						} else {
							if (AndroidUtils.isStringEmpty(verifText)) {
								showToast("请输入验证码");
							} else {
								if (usePwd.length() < 4) {
									showToast("密码长度不符合限制，请重新输入！");
								} else {
									if (isMobileNo(useName)) {
										// Only this path reaches the server; name, password and
										// code are all trimmed before they are packed.
										String params = PackagePostData.register(useName, usePwd, verifText);
										netPost("register", params, RegisterBean.class);
										showProgressBar();
									} else {
										showToast("请输入正确的11位的手机号码");
									}
								}
							}
						}

					}
				}
			}
		});
	}

	private void setListener() {
		password.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returning false leaves the editor action to default handling, so this listener
				// does not change what the keyboard's action key does.
				return false;
			}
		});
	}

	public void requestVerif(String phone) {
		// The second argument "1" is passed as it stands; with no response bean given, success
		// only triggers the toast in uiSuccess.
		String params = PackagePostData.getVerifyCode(phone, "1");
		netPost("getVerifyCode", params, null);
	}

	@Override
	public void uiSuccess(OFNetMessage msg) {
		super.uiSuccess(msg);
		if ("register".equals(msg.threadName)) {
			RegisterBean registerBean = (RegisterBean) msg.responsebean;
			showToast("注册成功");
			finish();
			// commit writes synchronously, so the values are stored before LoginActivity starts;
			// oldName and oldPass get the same values as username and password. finish() was
			// called earlier, but the method still runs to its end.
			SharedPreferences sharef = UserPrefenrence.getSharedPreferences(this);
			// 获得对象
			SharedPreferences.Editor editor = sharef.edit();
			// 添加要保存的内容
			editor.putString("username", useName);
			editor.putString("password", usePwd);
			editor.putString("oldPass", usePwd);
			editor.putString("oldName", useName);
			// Requires the response to carry a detail object; a null detail would throw here.
			editor.putString("userId", registerBean.detail.userId);
			// 提交参数
			editor.commit();
			Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
			startActivity(intent);
			// Zero enter and exit animations make the switch to the login screen immediate.
			this.overridePendingTransition(0, 0);
		} else if ("getVerifyCode".equals(msg.threadName)) {
			showToast("验证码已发送手机");
		}
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops further ticks, which would otherwise keep updating verifBtn after the
		// screen is destroyed.
		time.cancel();
		super.onDestroy();
	}

	/**
	 * A non-static inner class, so its callbacks can reach verifBtn of the enclosing activity.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			verifBtn.setText("重新验证");
			verifBtn.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Each tick disables the button again and shows, for example, 59 when 59500 ms are
			// left, since the integer division drops the fraction.
			verifBtn.setClickable(false);
			verifBtn.setText(millisUntilFinished / 1000 + "秒");
		}
	}

}
