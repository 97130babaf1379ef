/*
 * Recovers a forgotten password by phone number. Requesting a code first asks LoginEngine whether
 * the number is registered and keeps the first user returned in mUser. It then starts a 60-second
 * countdown that disables the code button while SMSEngine fetches a code into serverCode.
 * Submitting checks the phone, the entered code against serverCode, and both password fields. It
 * then sends the new password under mUser's id through ForgetPswSubmitEngine and, on success,
 * reopens the login screen. serverCode is emptied whenever the countdown ends or is cancelled, so
 * the entered code is then compared with an empty value.
 */
package com.melletec.newfirstreader.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.melletec.newfirstreader.R;
import com.melletec.newfirstreader.UserCenterWapperActivity;
import com.melletec.newfirstreader.domain.DzbUser;
import com.melletec.newfirstreader.holder.ActionBar4CanBackHolder;
import com.melletec.newfirstreader.listener.HttpResponseListener;
import com.melletec.newfirstreader.tasks.SMSEngine;
import com.melletec.newfirstreader.tasks.user.ForgetPswSubmitEngine;
import com.melletec.newfirstreader.tasks.user.LoginEngine;
import com.melletec.newfirstreader.utils.ValidateUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;

public class ForgetPswFragment extends Fragment {
	
	@ViewInject(R.id.et_login_verifyCode)
	private  EditText et_login_verifyCode;
	@ViewInject(R.id.et_login_psw)
	private EditText et_login_psw;
	@ViewInject(R.id.et_login_rePsw)
	private EditText et_login_rePsw;
	@ViewInject(R.id.bt_Get_VerifyCode)
	private Button bt_Get_VerifyCode;
	@ViewInject(R.id.et_login_phone)
	private EditText et_login_phone;

	// actionbar
	private ActionBar4CanBackHolder actionBar4CanBackHolder;
	@ViewInject(R.id.mActionBar)
	private View mActionBar;
	private String phoneNum;
	/**
	 * Code returned by the SMS service. It stays empty until a request succeeds and is read by
	 * doInputValidate.
	 */
	private String serverCode = "";
	private SMSEngine smsEngine;
	// sms countdown
	private Handler handler = new Handler();
	private Runnable timeTask;
	/**
	 * Seconds left in the countdown. It is reset to 60 on every new request.
	 */
	private int smsTime = 60;
	/**
	 * Set only after the registration check finds the number. doUpdatePswTask does nothing while
	 * it is null.
	 */
	private DzbUser mUser;
	
	/**
	 * The phone is stored in the arguments Bundle rather than a field, so it survives fragment
	 * recreation. onCreate reads it back.
	 */
	public static ForgetPswFragment newInstance(String phone) {
		ForgetPswFragment fragment = new ForgetPswFragment();
		Bundle args = new Bundle();
		args.putString("phoneNum", phone);
		fragment.setArguments(args);
		return fragment;
	}

	public ForgetPswFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			phoneNum = getArguments().getString("phoneNum");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_user_forget_psw,
				container, false);
		ViewUtils.inject(this, rootView);
		initActionBar();
		// Prefills the phone field only when a non-empty number was passed in.
		if(!TextUtils.isEmpty(phoneNum)){
			et_login_phone.setText(phoneNum);
		}
		return rootView;
	}

	private void initActionBar() {
		actionBar4CanBackHolder = new ActionBar4CanBackHolder(getActivity(),
				mActionBar);
		actionBar4CanBackHolder.getmActionBar_Title().setText("密码找回");
		actionBar4CanBackHolder.getmActionBar_leftBtn().setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						getActivity().onBackPressed();
					}
				});
	}

	@OnClick({ R.id.bt_register, R.id.bt_Get_VerifyCode })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_register:
			doUpdatePswTask();
			break;
		case R.id.bt_Get_VerifyCode:
			// Overwrites phoneNum with the trimmed input. goUserLogin later forwards this value to
			// the login screen.
			phoneNum = et_login_phone.getText().toString().trim();
			ValidateUtils.ResultValue resultValue = ValidateUtils.isPhone(phoneNum);
			// An invalid number is ignored here with no message shown.
			if (resultValue.status) {
				isEnblePhone(phoneNum);
			}
			break;
		default:
			break;
		}

	}

	private void isEnblePhone(final String phoneNum) {
		DzbUser dzbUser = new DzbUser();
		dzbUser.setPhone(phoneNum);
		final LoginEngine loginEngine = new LoginEngine();
		loginEngine.isEnbleTask(dzbUser, new HttpResponseListener() {
			@Override
			public void onFailure(HttpException err, String info) {
				super.onFailure(err, info);
				// Callbacks can arrive after the fragment is detached. getActivity() is then null,
				// so they return before building a Toast.
				if (getActivity() == null) return;
				Toast.makeText(getActivity(), "校验用户失败", Toast.LENGTH_SHORT)
						.show(); 
			}

			@Override
			public void onSuccess(ResponseInfo<String> info) {
				super.onSuccess(info);
				if (getActivity() == null) return;
				List<DzbUser> dzbUsers = loginEngine.doJson(info.result);
				// Needs both a zero result code and at least one user. An empty list is treated as
				// an unregistered number.
				if (loginEngine.resultCode == 0 && dzbUsers.size() > 0) {
					mUser = dzbUsers.get(0);
					// The countdown starts before the SMS request is sent, so the button is
					// already disabled while it is in flight. A failed request re-enables it
					// through doSmsDisEnbled.
					doSmsEnbled();
					doVerifyCodeTask(phoneNum);
				} else {
					Toast.makeText(getActivity(), "当前号码未注册", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
	}
	
	public void doSmsEnbled() {
		smsTime = 60;
		System.out.println("获取短信倒计时：开始");
		bt_Get_VerifyCode.setEnabled(false);
		// Each tick shows the current count and reposts itself one second later. From 60 this
		// shows 60 down to 1, then shows 0 and immediately restores the button and clears
		// serverCode, about 60 seconds in all.
		timeTask = new Runnable() {
			@Override
			public void run() {
				bt_Get_VerifyCode.setText(smsTime + " 秒后可重新获取");
				if (smsTime > 0) {
					smsTime--;
					handler.postDelayed(this, 1000);
				} else {
					handler.removeCallbacks(this);
					bt_Get_VerifyCode.setText("获取验证码");
					bt_Get_VerifyCode.setEnabled(true);
					serverCode = "";
					System.out.println("获取短信倒计时：结束");
				}
			}
		};
		// A zero delay runs the first tick on the next pass of the main loop, so the label changes
		// at once.
		handler.postDelayed(timeTask, 0);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops any pending tick so the runnable stops reposting itself after the fragment is
		// destroyed.
		handler.removeCallbacks(timeTask);// 离开页面时停止短信倒计时
	}

	/**
	 * Cancels a running countdown early, used when the SMS request fails. It restores the button
	 * and discards any code.
	 */
	public void doSmsDisEnbled() {
		System.out.println("取消短信倒计时：开始");
		handler.removeCallbacks(timeTask);
		bt_Get_VerifyCode.setText("获取验证码");
		bt_Get_VerifyCode.setEnabled(true);
		serverCode = "";
		System.out.println("取消短信倒计时：结束");
	}
	//修改密码
	private void doUpdatePswTask() {
		DzbUser dzbUser = doInputValidate();
		// When the number was never verified, mUser is null and the submit is silently skipped.
		if (dzbUser != null && mUser!=null ) {
			// The account id comes from the user found by the registration check, not from the
			// form.
			dzbUser.setId(mUser.getId());
			final ForgetPswSubmitEngine submitEngine = new ForgetPswSubmitEngine();
			submitEngine.doTask(dzbUser, new HttpResponseListener() {
				@Override
				public void onFailure(HttpException err, String info) {
					super.onFailure(err, info);
					if (getActivity() == null) return;
					Toast.makeText(getActivity(), "连接失败", Toast.LENGTH_SHORT)
							.show();
				}

				@Override
				public void onSuccess(ResponseInfo<String> info) {
					super.onSuccess(info);
					if (getActivity() == null) return;
					submitEngine.doJson(info.result);
					// A non-zero result shows the server's own message instead of a fixed text.
					if (submitEngine.resultCode == 0) {
						goUserLogin();
					} else {
						Toast.makeText(getActivity(), submitEngine.resultMsg,
								Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}

	private void doVerifyCodeTask(String phone) {
		// Clears any earlier code first, so a code from a previous request cannot pass validation
		// while this one is pending.
		serverCode = "";
		smsEngine = new SMSEngine();
		smsEngine.doTask("1", phone, new HttpResponseListener() {

			@Override
			public void onFailure(HttpException err, String info) {
				super.onFailure(err, info);
				if (getActivity() == null) return;
				Toast.makeText(getActivity(), "获取验证码失败", Toast.LENGTH_SHORT)
						.show();
				System.out.println("获取验证码失败:" + info);
				doSmsDisEnbled();
			}

			@Override
			public void onSuccess(ResponseInfo<String> info) {
				super.onSuccess(info);
				if (getActivity() == null) return;
				smsEngine.doJson(info.result);
				if (smsEngine.resultCode == 0) {
					// 获取成功
					serverCode = smsEngine.smsNum;
				} else {
					Toast.makeText(getActivity(), "获取验证码失败",
							Toast.LENGTH_SHORT).show();
					System.out.println("获取验证码失败:msg=" + smsEngine.resultMsg);
					doSmsDisEnbled();
				}
			}
		});
	}

	/**
	 * Runs the checks in order: phone, code, password, then repeat. It stops at the first failure
	 * and returns null; it returns a filled user only if every check passes.
	 */
	private DzbUser doInputValidate() {
		ValidateUtils.ResultValue resultValue;
		String phone = et_login_phone.getText().toString();
		String verifyCode = et_login_verifyCode.getText().toString();
		String psw = et_login_psw.getText().toString();
		String rePsw = et_login_rePsw.getText().toString();
		DzbUser dzbUser = new DzbUser();
		resultValue = ValidateUtils.isPhone(phone);
		if (resultValue.status) {
			resultValue = ValidateUtils.isVerifyCode(serverCode, verifyCode);
			if (resultValue.status) {
				resultValue = ValidateUtils.isPassword(psw);
				if (resultValue.status) {
					resultValue = ValidateUtils.isRePassword(psw, rePsw);
					if (resultValue.status) {
						dzbUser.setPhone(phone);
						dzbUser.setPasswrod(psw);
						dzbUser.setQrpassword(rePsw);
						dzbUser.setStatus("0");
						return dzbUser;
					}
				}
			}
		}
		// Reached only after a failed check, so resultValue holds that check's error message.
		if (!resultValue.status) {
			Toast.makeText(getActivity(), resultValue.errMsg,
					Toast.LENGTH_SHORT).show();
		}

		return null;
	}

	private void goUserLogin() {
		// 回到登录
		Intent intent = new Intent(getActivity(), UserCenterWapperActivity.class);
		intent.putExtra("fragmentId", UserCenterWapperActivity.Frag_LOGIN_ID);
		// Passes the number from the last code request so the login screen can prefill it.
		intent.putExtra("phoneNum", phoneNum);
		getActivity().startActivity(intent);
		getActivity().finish();// 关闭当前页
		Toast.makeText(getActivity(), "请用新密码登录！", Toast.LENGTH_SHORT).show();
		// Announces the login notification action to any registered broadcast receivers after the
		// hand-off to the login screen.
		getActivity().sendBroadcast(
				new Intent("com.melletec.newfirstreader.Notification_Login"));

	}
}
