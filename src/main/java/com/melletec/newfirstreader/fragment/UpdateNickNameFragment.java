/*
 * Edits the nickname of the user stored locally as logged in. On a click, the trimmed text is set
 * on that user record and UpdateUserInfoEngine sends it to the server. Only after the server
 * reports resultCode 0 is the changed record written to the local user database and shared
 * preferences, and the activity closed. Empty input shows a message and sends nothing.
 */
package com.melletec.newfirstreader.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.melletec.newfirstreader.R;
import com.melletec.newfirstreader.domain.DzbUser;
import com.melletec.newfirstreader.holder.ActionBar4CanBackHolder;
import com.melletec.newfirstreader.listener.HttpResponseListener;
import com.melletec.newfirstreader.tasks.UpdateUserInfoEngine;
import com.melletec.newfirstreader.utils.DzbDbHelper;
import com.melletec.newfirstreader.utils.SPUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * A simple {@link Fragment} subclass. Use the
 * {@link UpdateNickNameFragment#newInstance} factory method to create an
 * instance of this fragment.
 * 
 */
public class UpdateNickNameFragment extends Fragment {
	@ViewInject(R.id.mActionBar)
	private View mActionBar;
	private ActionBar4CanBackHolder actionBar4CanBackHolder;

	@ViewInject(R.id.et_nickName)
	private EditText et_nickName;

	@ViewInject(R.id.bt_update)
	private Button bt_update;

	public UpdateNickNameFragment() {
		// Required empty public constructor
	}

	public static UpdateNickNameFragment newInstance() {
		return new UpdateNickNameFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.fragment_user_update_nickname, container, false);

		// Fills the annotated view fields. It must run before initActionBar, which wraps
		// mActionBar.
		ViewUtils.inject(this, rootView);
		initActionBar();

		return rootView;
	}

	private void initActionBar() {
		actionBar4CanBackHolder = new ActionBar4CanBackHolder(getActivity(), mActionBar);
		actionBar4CanBackHolder.getmActionBar_Title().setText("修改昵称");
		actionBar4CanBackHolder.getmActionBar_leftBtn().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});
	}

	@OnClick({ R.id.bt_update })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_update:
			// The locally stored user record is the one changed and sent, so its other fields go
			// to the server unchanged.
			DzbUser user = DzbDbHelper.isLogin(getActivity());

			String nickName = et_nickName.getText().toString().trim();
			// The text is trimmed first, so input that is empty or only whitespace is rejected
			// with a message.
			if (!TextUtils.isEmpty(nickName)) {
				user.setNickname(nickName);
				doUpdateTask(user);
			} else {
				Toast.makeText(getActivity(), "请输入正确的昵称", Toast.LENGTH_SHORT).show();
			}

			break;
		default:
			break;
		}
	}

	private void doUpdateTask(final DzbUser dzbUser) {
		final UpdateUserInfoEngine updateUserInfoEngine = new UpdateUserInfoEngine();
		updateUserInfoEngine.doTask(dzbUser, new HttpResponseListener() {
			@Override
			public void onFailure(HttpException err, String info) {
				super.onFailure(err, info);
				Toast.makeText(getActivity(), "连接失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> info) {
				super.onSuccess(info);
				// doJson sets resultCode, so the check below reads it only after this call.
				updateUserInfoEngine.doJson(info.result);
				if (updateUserInfoEngine.resultCode == 0) {
					// The local stores change only after the server reports success, so a failed
					// update leaves the saved nickname as it was.
					DzbDbHelper.replaceUser(DzbDbHelper.getDzbUserDb(getActivity()), dzbUser);
					SPUtil.saveUser(getActivity(), dzbUser);
					Toast.makeText(getActivity(), "修改成功！", Toast.LENGTH_SHORT).show();
					// Closes the hosting activity, which returns the user to the previous screen.
					getActivity().finish();
				} else {
					Toast.makeText(getActivity(), updateUserInfoEngine.resultMsg, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

}
