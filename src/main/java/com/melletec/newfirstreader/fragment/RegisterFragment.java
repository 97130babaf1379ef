/*
 * Runs the sign-up screen, which collects a phone number, an SMS verification code, a nickname and
 * a password with its confirmation. The verify-code button checks the phone, starts a 60-second
 * countdown on the button through a Handler, and requests a code whose returned value is kept in
 * serverCode. The register button checks every field against that stored code, sends the user
 * through RegisterEngine, and on success saves the user locally, awards points and opens the user
 * center. A code must be fetched before registering can pass, because validation compares the
 * typed code with serverCode. The countdown fields smsTime and timeTask are shared by the start,
 * cancel and destroy paths.
 */
package com.melletec.newfirstreader.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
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
import com.melletec.newfirstreader.tasks.IntegralEngine;
import com.melletec.newfirstreader.tasks.SMSEngine;
import com.melletec.newfirstreader.tasks.SimpleIntegralResponseListener;
import com.melletec.newfirstreader.tasks.user.RegisterEngine;
import com.melletec.newfirstreader.utils.DzbDbHelper;
import com.melletec.newfirstreader.utils.SPUtil;
import com.melletec.newfirstreader.utils.ValidateUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;

/**
 * A simple {@link Fragment} subclass. Activities that contain this fragment
 * must implement the {@link RegisterFragment.OnFragmentInteractionListener}
 * interface to handle interaction events. Use the
 * {@link RegisterFragment#newInstance} factory method to create an instance of
 * this fragment.
 * 
 */
public class RegisterFragment extends Fragment {
	// the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
	private static final String ARG_PARAM1 = "param1";
	/**
	 * Argument keys that pass two strings from newInstance to onCreate through the fragment's
	 * arguments Bundle.
	 */
	private static final String ARG_PARAM2 = "param2";

	/**
	 * Filled by ViewUtils.inject in onCreateView from the inflated layout, so these view fields
	 * are null until that call has run.
	 */
	@ViewInject(R.id.mActionBar)
	private View mActionBar;
	private ActionBar4CanBackHolder actionBar4CanBackHolder;

	@ViewInject(R.id.et_login_phone)
	private EditText et_login_phone;
	@ViewInject(R.id.et_login_verifyCode)
	private EditText et_login_verifyCode;
	@ViewInject(R.id.et_login_nickName)
	private EditText et_login_nickName;
	@ViewInject(R.id.et_login_psw)
	private EditText et_login_psw;
	@ViewInject(R.id.et_login_rePsw)
	private EditText et_login_rePsw;
	@ViewInject(R.id.bt_Get_VerifyCode)
	private Button bt_Get_VerifyCode;
	/**
	 * Code returned by the last successful SMS request. It is cleared when a request starts, fails
	 * or is cancelled, and doInputValidate checks the typed code against it.
	 */
	private String serverCode = "";

	private SMSEngine smsEngine;

	private String mParam1;
	private String mParam2;

	private OnFragmentInteractionListener mListener;

	/**
	 * Use this factory method to create a new instance of this fragment using
	 * the provided parameters.
	 * 
	 * @param param1
	 *            Parameter 1.
	 * @param param2
	 *            Parameter 2.
	 * @return A new instance of fragment RegisterFragment.
	 */
	public static RegisterFragment newInstance(String param1, String param2) {
		RegisterFragment fragment = new RegisterFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, param1);
		args.putString(ARG_PARAM2, param2);
		fragment.setArguments(args);
		return fragment;
	}

	public RegisterFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mParam1 = getArguments().getString(ARG_PARAM1);
			mParam2 = getArguments().getString(ARG_PARAM2);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.fragment_user_register, container, false);

		ViewUtils.inject(this, rootView);
		initActionBar();

		return rootView;
	}

	private void initActionBar() {
		// The holder wraps the injected action bar view, so this must run after ViewUtils.inject.
		actionBar4CanBackHolder = new ActionBar4CanBackHolder(getActivity(), mActionBar);
		actionBar4CanBackHolder.getmActionBar_Title().setText("注册");
		actionBar4CanBackHolder.getmActionBar_leftBtn().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});
	}

	/**
	 * xUtils binds this method to both buttons, and the switch routes each click by the clicked
	 * view's id.
	 */
	@OnClick({ R.id.bt_register, R.id.bt_Get_VerifyCode })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_register:
			doRegisterTask();
			break;
		case R.id.bt_Get_VerifyCode:
			String phone = et_login_phone.getText().toString().trim();
			// Only a phone that passes validation starts the countdown and the request. An invalid
			// one leaves the button enabled and shows no message.
			ValidateUtils.ResultValue resultValue = ValidateUtils.isPhone(phone);
			if (resultValue.status) {
				// The countdown starts before the request so the button is disabled at once, and
				// further taps cannot send more requests while one is pending.
				doSmsEnbled();
				doVerifyCodeTask(phone);
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Seconds left on the countdown. doSmsEnbled resets it to 60 and the runnable counts it down.
	 */
	private int smsTime = 60;
	private Handler handler = new Handler();
	private Runnable timeTask;

	public void doSmsEnbled() {
		smsTime = 60;
		System.out.println("获取短信倒计时：开始");
		bt_Get_VerifyCode.setEnabled(false);
		// Each run shows the current value, then either decrements and reposts itself one second
		// later or, at zero, restores the button. Starting from 60, the label reads 60 down to 1
		// over about a minute, and on the run at 0 the default label replaces the text at once.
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
					System.out.println("获取短信倒计时：结束");
				}
			}
		};

		// A zero delay queues the first run right away, so the label changes now instead of after
		// one second.
		handler.postDelayed(timeTask, 0);
	}

	/**
	 * Undoes doSmsEnbled after a failed code request. It stops pending runs, re-enables the button
	 * and clears serverCode so no stale code can pass validation.
	 */
	public void doSmsDisEnbled() {
		System.out.println("取消短信倒计时：开始");
		handler.removeCallbacks(timeTask);
		bt_Get_VerifyCode.setText("获取验证码");
		bt_Get_VerifyCode.setEnabled(true);
		serverCode = "";
		System.out.println("取消短信倒计时：结束");
	}

	private void doRegisterTask() {
		DzbUser dzbUser = doInputValidate();
		if (dzbUser != null) {
			final RegisterEngine registerEngine = new RegisterEngine();
			registerEngine.doTask(dzbUser, new HttpResponseListener() {
				@Override
				public void onFailure(HttpException err, String info) {
					super.onFailure(err, info);
					// The response may arrive after the fragment has left its activity, and
					// returning early avoids showing a toast with a null context.
					if (getActivity() == null) return;
					Toast.makeText(getActivity(), "连接失败", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onSuccess(ResponseInfo<String> info) {
					super.onSuccess(info);
					if (getActivity() == null) return;
					List<DzbUser> dzbUsers = registerEngine.doJson(info.result);
					// resultCode is set by doJson, so it is read only after that call. A value of
					// 0 marks success.
					if (registerEngine.resultCode == 0) {
						DzbUser user = dzbUsers.get(0);
						user.setStatus("0");
						// The new user is stored both in the local user database and in shared
						// preferences.
						DzbDbHelper.replaceUser(DzbDbHelper.getDzbUserDb(getActivity()), user);

						SPUtil.saveUser(getActivity(), user);
						// 注册成功，增加积分
						IntegralEngine.addScore(user, 2,
								new SimpleIntegralResponseListener(getActivity(), user, "注册成功，积分+"));
						// Opening the user center happens right after the points request is sent,
						// without waiting for its answer.
						goUserCenter();
					} else {
						Toast.makeText(getActivity(), registerEngine.resultMsg, Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}

	private void doVerifyCodeTask(String phone) {
		// Cleared before sending, so a code from an earlier request cannot match while this one is
		// pending or if it fails.
		serverCode = "";
		smsEngine = new SMSEngine();
		smsEngine.doTask("1", phone, new HttpResponseListener() {
			@Override
			public void onFailure(HttpException err, String info) {
				super.onFailure(err, info);
				if (getActivity() == null) return;
				Toast.makeText(getActivity(), "获取验证码失败", Toast.LENGTH_SHORT).show();
				System.out.println("获取验证码失败:" + info);
				// Cancelling the countdown on failure lets the user ask for a code again at once.
				doSmsDisEnbled();
			}

			@Override
			public void onSuccess(ResponseInfo<String> info) {
				super.onSuccess(info);
				if (getActivity() == null) return;
				smsEngine.doJson(info.result);
				if (smsEngine.resultCode == 0) {
					// Kept for doInputValidate, which compares the typed code with this value.
					serverCode = smsEngine.smsNum;
				} else {
					Toast.makeText(getActivity(), "获取验证码失败", Toast.LENGTH_SHORT).show();
					System.out.println("获取验证码失败:msg=" + smsEngine.resultMsg);
					doSmsDisEnbled();
				}
			}
		});
	}

	/**
	 * Runs the checks in order: phone, verification code, password, then confirmation. The first
	 * failure ends the chain and its message is shown. The nickname is passed through unchecked.
	 * Returns the filled user, or null after showing the error.
	 */
	private DzbUser doInputValidate() {
		String phone = et_login_phone.getText().toString();
		String verifyCode = et_login_verifyCode.getText().toString();
		String psw = et_login_psw.getText().toString();
		String rePsw = et_login_rePsw.getText().toString();
		String nickName = et_login_nickName.getText().toString();
		DzbUser dzbUser = new DzbUser();
		ValidateUtils.ResultValue resultValue = ValidateUtils.isPhone(phone);
		if (resultValue.status) {
			// The typed code must match serverCode, so registering needs a successful SMS request
			// first.
			resultValue = ValidateUtils.isVerifyCode(serverCode, verifyCode);
			if (resultValue.status) {
				resultValue = ValidateUtils.isPassword(psw);
				if (resultValue.status) {
					resultValue = ValidateUtils.isRePassword(psw, rePsw);
					if (resultValue.status) {
						dzbUser.setPhone(phone);
						dzbUser.setPasswrod(psw);
						dzbUser.setQrpassword(rePsw);
						dzbUser.setStatus("0");// 可用
						dzbUser.setNickname(nickName);
						return dzbUser;
					}
				}
			}
		}
		// Reaching here means one check failed, and resultValue holds that failing result and its
		// message.
		if (!resultValue.status) {
			Toast.makeText(getActivity(), resultValue.errMsg, Toast.LENGTH_SHORT).show();
		}
		return null;
	}

	private void goUserCenter() {
		Intent intent = new Intent(getActivity(), UserCenterWapperActivity.class);
		// The fragmentId extra tells UserCenterWapperActivity which fragment to show. Finishing
		// this activity keeps the sign-up screen out of the back stack.
		intent.putExtra("fragmentId", UserCenterWapperActivity.Frag_LOGOUT_ID);
		getActivity().startActivity(intent);
		getActivity().finish();
	}

	public void onButtonPressed(Uri uri) {
		// mListener is null after onDetach, so nothing is forwarded then.
		if (mListener != null) {
			mListener.onFragmentInteraction(uri);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host activity that does not implement the listener fails at attach time with a
			// ClassCastException that names the activity.
			mListener = (OnFragmentInteractionListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		handler.removeCallbacks(timeTask);// 离开页面时停止短信倒计时
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}

	/**
	 * This interface must be implemented by activities that contain this
	 * fragment to allow an interaction in this fragment to be communicated to
	 * the activity and potentially other fragments contained in that activity.
	 */
	public interface OnFragmentInteractionListener {
		public void onFragmentInteraction(Uri uri);
	}

}
