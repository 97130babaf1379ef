/*
 * Resets the password of an account identified by phone or email in two chained network calls.
 * Clicking reset validates the input, then LoginEngine.isEnbleTask looks the account up on the
 * server. If it returns a user, the typed password is copied onto that record and
 * ForgetPswSubmitEngine submits it. After a successful submit, every locally stored user and the
 * saved preference entry are removed, and the app opens the login screen with a broadcast and a
 * prompt to use the new password.
 */
package com.melletec.newfirstreader.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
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
import com.melletec.newfirstreader.tasks.user.ForgetPswSubmitEngine;
import com.melletec.newfirstreader.tasks.user.LoginEngine;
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
 * must implement the {@link ResetPswFragment.OnFragmentInteractionListener}
 * interface to handle interaction events. Use the
 * {@link ResetPswFragment#newInstance} factory method to create an instance of
 * this fragment.
 * 
 */
public class ResetPswFragment extends Fragment {
	// the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";

	@ViewInject(R.id.mActionBar)
	private View mActionBar;
	private ActionBar4CanBackHolder actionBar4CanBackHolder;

	/**
	 * Filled by ViewUtils.inject in onCreateView, and null until then.
	 */
	@ViewInject(R.id.et_login_phone)
	private EditText et_login_phone;
	@ViewInject(R.id.et_login_psw)
	private EditText et_login_psw;
	@ViewInject(R.id.et_login_rePsw)
	private EditText et_login_rePsw;
	@ViewInject(R.id.bt_reset)
	private Button bt_reset;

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
	 * @return A new instance of fragment ResetPswFragment.
	 */
	public static ResetPswFragment newInstance(String param1, String param2) {
		ResetPswFragment fragment = new ResetPswFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, param1);
		args.putString(ARG_PARAM2, param2);
		fragment.setArguments(args);
		return fragment;
	}

	public ResetPswFragment() {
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
		View rootView = inflater.inflate(R.layout.fragment_user_reset_psw, container, false);

		ViewUtils.inject(this, rootView);
		// Prefills the account field with the phone of a locally stored logged-in user. Otherwise
		// the field stays empty for the user to fill in.
		DzbUser user = DzbDbHelper.isLogin(getActivity());
		if (user != null) {
			et_login_phone.setText(user.getPhone());
		}

		initActionBar();
		return rootView;
	}

	private void initActionBar() {
		actionBar4CanBackHolder = new ActionBar4CanBackHolder(getActivity(), mActionBar);
		actionBar4CanBackHolder.getmActionBar_Title().setText("重置密码");
		actionBar4CanBackHolder.getmActionBar_leftBtn().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});
	}

	@OnClick({ R.id.bt_reset })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_reset:
			doComfirmTask();
			break;
		default:
			break;
		}
	}

	private void doComfirmTask() {
		// Declared final so the callbacks below can read the typed password from it.
		final DzbUser dzbUser = doInputValidate();
		if (dzbUser != null) {
			final LoginEngine loginEngine = new LoginEngine();
			// The first call checks the account on the server, and the reset is only submitted
			// from its success branch.
			loginEngine.isEnbleTask(dzbUser, new HttpResponseListener() {
				@Override
				public void onFailure(HttpException err, String info) {
					super.onFailure(err, info);
					if (getActivity() == null) return;
					Toast.makeText(getActivity(), "连接失败", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onSuccess(ResponseInfo<String> info) {
					super.onSuccess(info);
					if (getActivity() == null) return;
					List<DzbUser> dzbUsers = loginEngine.doJson(info.result);
					// Both a zero resultCode and a non-empty list are needed before the first
					// entry is used. Otherwise the server's message is shown.
					if (loginEngine.resultCode == 0 && dzbUsers.size() > 0) {
						DzbUser user = dzbUsers.get(0);
						// The server's record supplies the account fields, while the password
						// fields come from the validated input, so the submit carries the new
						// password.
						user.setQrpassword(dzbUser.getQrpassword());
						user.setPasswrod(dzbUser.getPasswrod());
						doResetTask(user);
					} else {
						Toast.makeText(getActivity(), loginEngine.resultMsg, Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}

	private void doResetTask(final DzbUser dzbUser) {
		final ForgetPswSubmitEngine submitEngine = new ForgetPswSubmitEngine();
		submitEngine.doTask(dzbUser, new HttpResponseListener() {
			@Override
			public void onFailure(HttpException err, String info) {
				super.onFailure(err, info);
				if (getActivity() == null) return;
				Toast.makeText(getActivity(), "连接失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> info) {
				super.onSuccess(info);
				if (getActivity() == null) return;
				submitEngine.doJson(info.result);
				if (submitEngine.resultCode == 0) {
					dzbUser.setStatus("0");
					// Clearing every local user and the saved preference entry means the old
					// credentials are no longer kept, and the user must log in again.
					DzbDbHelper.removeAllUser(DzbDbHelper.getDzbUserDb(getActivity()));
					SPUtil.deleteUser(getActivity());

					goUserLogin();
				} else {
					Toast.makeText(getActivity(), submitEngine.resultMsg, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private void goUserLogin() {
		Intent intent = new Intent(getActivity(), UserCenterWapperActivity.class);
		// Frag_LOGIN_ID makes UserCenterWapperActivity open the login screen, and finishing this
		// activity removes the reset screen.
		intent.putExtra("fragmentId", UserCenterWapperActivity.Frag_LOGIN_ID);
		getActivity().startActivity(intent);
		getActivity().finish();

		// finish only requests closing, so the activity is still there to send the broadcast and
		// show the toast.
		getActivity().sendBroadcast(new Intent("com.melletec.newfirstreader.Notification_Login"));
		Toast.makeText(getActivity(), "请用新密码登录！", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Checks the account, then the password, then the confirmation, and shows the first failure's
	 * message. Returns null on any failure.
	 */
	private DzbUser doInputValidate() {
		String phone = et_login_phone.getText().toString();
		String psw = et_login_psw.getText().toString();
		String rePsw = et_login_rePsw.getText().toString();
		ValidateUtils.ResultValue resultValue = ValidateUtils.isPhone(phone);
		// Either a valid phone or a valid email is accepted, and the same text is stored as both
		// the email and the phone.
		if (resultValue.status || ValidateUtils.isEmail(phone).status) {
			resultValue = ValidateUtils.isPassword(psw);
			if (resultValue.status) {
				resultValue = ValidateUtils.isRePassword(psw, rePsw);
				if (resultValue.status) {
					DzbUser dzbUser = new DzbUser();
					dzbUser.setEmail(phone);
					dzbUser.setPhone(phone);
					dzbUser.setPasswrod(psw);
					return dzbUser;
				} else {
					Toast.makeText(getActivity(), resultValue.errMsg, Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(getActivity(), resultValue.errMsg, Toast.LENGTH_SHORT).show();
			}
		} else {
			// A fixed message is used here because the account text failed both the phone check
			// and the email check.
			Toast.makeText(getActivity(), "请输入有效的电话（或邮箱）", Toast.LENGTH_SHORT).show();
		}
		return null;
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
			// A host that does not implement the listener fails here with a ClassCastException
			// naming the activity.
			mListener = (OnFragmentInteractionListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
		}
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
