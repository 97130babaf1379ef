/*
 * Runs the login screen: an email-or-phone and password form, QQ and Sina Weibo authorization
 * buttons, and links to registration and password recovery. Annotated click handlers send form
 * logins through doInputValidate and LoginEngine.doLogin4App. Third-party logins go through
 * ShareSDK, whose MyPlatformActionListener callback hands the platform data to doLogin4Third and
 * then LoginEngine.doLogin4Third. On a success code, both paths store the returned user in the
 * local database and SharedPreferences, start UserCenterWapperActivity, finish the host activity
 * and broadcast a login-state change. Views are injected in onCreateView, so no handler may run
 * before that.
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
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;

import com.melletec.newfirstreader.R;
import com.melletec.newfirstreader.UserCenterWapperActivity;
import com.melletec.newfirstreader.domain.DzbUser;
import com.melletec.newfirstreader.holder.ActionBar4CanBackHolder;
import com.melletec.newfirstreader.listener.HttpResponseListener;
import com.melletec.newfirstreader.tasks.IntegralEngine;
import com.melletec.newfirstreader.tasks.SimpleIntegralResponseListener;
import com.melletec.newfirstreader.tasks.user.LoginEngine;
import com.melletec.newfirstreader.utils.DzbDbHelper;
import com.melletec.newfirstreader.utils.SPUtil;
import com.melletec.newfirstreader.utils.ShareSDKUtils;
import com.melletec.newfirstreader.utils.ValidateUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;
import java.util.List;

/**
 * 登陆界面
 */
public class LoginFragment extends Fragment {
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    /**
     * Bundle keys written by newInstance and read back in onCreate; the values only fill mParam1
     * and mParam2.
     */
    private static final String ARG_PARAM2 = "param2";
    // TODO: Rename and change types of parameters
    private String mParam1;
    private String mParam2;
    /**
     * Set in onAttach and cleared in onDetach, so it is non-null only while the fragment is
     * attached.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Built in initActionBar each time the view is created, because it wraps the freshly injected
     * mActionBar.
     */
    private ActionBar4CanBackHolder actionBar4CanBackHolder;


    @ViewInject(R.id.et_login_email)
    private EditText et_login_email; //登录邮箱或手机号
    @ViewInject(R.id.et_login_psw)
    private EditText et_login_psw;//登录密码
    @ViewInject(R.id.bt_login)
    private Button bt_login;//登录
    @ViewInject(R.id.bt_register)
    private Button bt_register;//注册
    @ViewInject(R.id.authorize_login_qq)
    private TextView authorize_login_qq;//QQ第三方登陆

    @ViewInject(R.id.authorize_login_sina_weibo)
    private TextView authorize_login_sina_weibo;//微博第三方登陆

    @ViewInject(R.id.bt_forget_psw)
    private TextView bt_forget_psw;//忘记密码

    @ViewInject(R.id.mActionBar)
    private View mActionBar;//登录界面头部
    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment LoginFragment.
     */
    // TODO: Rename and change types and number of parameters
    public static LoginFragment newInstance(String param1, String param2) {
        // Arguments go through setArguments so that onCreate can read them back after the system
        // recreates the fragment.
        LoginFragment fragment = new LoginFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public LoginFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is null when the fragment was built with the bare constructor rather than
        // newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_user_login, container, false);
        // Must run before initActionBar, which reads the injected mActionBar; without it the
        // holder would receive null.
        ViewUtils.inject(this, rootView);
        //初始化ActionBar
        initActionBar();
        return rootView;
    }

    /**
     * 初始化或重新初始化ActionBar
     */
    private void initActionBar() {
        // The holder supplies the title and the left button of the shared action-bar layout.
        actionBar4CanBackHolder = new ActionBar4CanBackHolder(getActivity(),mActionBar);
        actionBar4CanBackHolder.getmActionBar_Title().setText("登录");
        actionBar4CanBackHolder.getmActionBar_leftBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delegates the left button to the activity's normal back handling.
                getActivity().onBackPressed();
            }
        });
    }


    @OnClick({R.id.authorize_login_qq, R.id.authorize_login_sina_weibo,R.id.bt_register,R.id.bt_forget_psw,R.id.bt_login})
    public void onClick(View v) {
        // Dispatches on view id for all five ids in the @OnClick list; any other id falls through
        // without action.
        switch (v.getId()){
            case R.id.authorize_login_qq:
                //qq第三方登录
                Platform platformQq = ShareSDK.getPlatform(QQ.NAME);
                // A new listener per tap; its onComplete leads to doLogin4Third and
                // onError/onCancel clear the platform account.
                ShareSDKUtils.authorize(getActivity(), platformQq, new MyPlatformActionListener());
                break;
            case R.id.authorize_login_sina_weibo:
                //微博第三方登录
                Platform platformSina = ShareSDK.getPlatform(SinaWeibo.NAME);
                ShareSDKUtils.authorize(getActivity(), platformSina, new MyPlatformActionListener());
                break;
            case R.id.bt_forget_psw:
                //忘记密码
                Intent intent = new Intent(getActivity(), UserCenterWapperActivity.class);
                intent.putExtra("fragmentId", UserCenterWapperActivity.Frag_FORGET_PSW_ID);
                // The trimmed login field goes to the recovery screen as "phoneNum", so a typed
                // phone number carries over.
                intent.putExtra("phoneNum", et_login_email.getText().toString().trim());
                getActivity().startActivity(intent);
                // Finishing here means back from the recovery or register screen does not return
                // to this login screen.
                getActivity().finish();
                break;
            case R.id.bt_register:
                //注册
                Intent intent2 = new Intent(getActivity(), UserCenterWapperActivity.class);
                intent2.putExtra("fragmentId", UserCenterWapperActivity.Frag_REGISTER_ID);
                getActivity().startActivity(intent2);
                getActivity().finish();
                break;
            case R.id.bt_login:
                //登陆
                doLoginTask();
                break;

        }
    }

    //第三方的登录
    public void doLogin4Third(Platform platform, HashMap<String, Object> userInfo) {
        // Logs the whole userInfo map that the platform returned.
        System.out.println("用户信息：" + userInfo.toString());
        //第三方操作流程：1.先将所有参数读入DzbUser中
        DzbUser dzbUser = new DzbUser();
        // The id, email and nickname fields are filled only for a valid platform; otherwise the
        // user keeps its defaults.
        if (platform.isValid()) {
            //获取第三方授权账户数据
            PlatformDb db = platform.getDb();
            // The platform's user id becomes the DzbUser id, with the email taken from the
            // userInfo map by key "email".
            dzbUser.setId(db.getUserId());
            dzbUser.setEmail((String) userInfo.get("email"));
            dzbUser.setNickname(db.getUserName());
            dzbUser.setPhone("");
            dzbUser.setStatus("0");//设置在线
        }
        //2.根据平台不同，调用不同的方法
        if (platform.getName().equals(QQ.NAME)) {
            //同步数据到后台
            doLoginTask(dzbUser, LoginEngine.LOGIN_QQ);
        } else if (platform.getName().equals(SinaWeibo.NAME)) {
            // Only QQ and Sina Weibo names lead to a server login; any other platform name sends
            // nothing.
            doLoginTask(dzbUser, LoginEngine.LOGIN_SINA);
        }

    }

    //第三方登陆，先登陆服务器，再保存数据、并跳转页面
    private void doLoginTask(DzbUser dzbUser, int platformFlag) {
        // Posted with runOnUiThread so the toast appears on the UI thread whichever thread calls
        // this method.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getActivity(), "正在登录，请稍等...", Toast.LENGTH_SHORT).show();
            }
        });
        // Kept final so the callback can read resultCode and resultMsg from the same engine that
        // parsed the response.
        final LoginEngine loginEngine = new LoginEngine();
        loginEngine.doLogin4Third(dzbUser, platformFlag, new HttpResponseListener() {
            @Override
            public void onFailure(HttpException err, String info) {
                // Failure on this path is only logged; the user sees no toast.
                super.onFailure(err, info);
                System.out.println("第三方登录失败:err=" + err.toString());
            }

            @Override
            public void onSuccess(ResponseInfo<String> info) {
                super.onSuccess(info);
                // The response can arrive after the fragment is detached, when getActivity()
                // returns null and the steps below would fail.
                if (getActivity() == null) return;
                // resultCode is read only after doJson has parsed the body; 0 is the only value
                // treated as success.
                List<DzbUser> dzbUsers = loginEngine.doJson(info.result);
                if (loginEngine.resultCode == 0) {
                    //登陆成功
                    //更新数据库，同时保存数据到SharedPreferences中
                    DzbUser u = dzbUsers.get(0);
                    // Status "0" is stored on the returned user, matching the online flag set in
                    // doLogin4Third.
                    u.setStatus("0");
                    // Replaces any stored record of this user in the local database, then mirrors
                    // it into SharedPreferences.
                    DzbDbHelper.replaceUser(DzbDbHelper.getDzbUserDb(getActivity()), u);
                    SPUtil.saveUser(getActivity(), u);
                    //跳转到个人中心
                    goUserCenter4Third();
                } else {
                    // A non-zero code is logged with the server message and not shown to the user.
                    System.out.println("第三方登录失败:msg=" + loginEngine.resultMsg);
                }
            }
        });
    }

    /**
     * 执行登录任务，成功就跳转到个人中心
     */
    private void doLoginTask() {
        // A null result means validation failed and a toast has already been shown, so no request
        // is sent.
        final DzbUser dzbUser = doInputValidate();
        if (dzbUser != null) {
            final LoginEngine loginEngine = new LoginEngine();
            loginEngine.doLogin4App(dzbUser, new HttpResponseListener() {
                @Override
                public void onFailure(HttpException err, String info) {
                    super.onFailure(err, info);
                    if (getActivity() == null) return;
                    // Network failure is shown only if the fragment is still attached.
                    Toast.makeText(getActivity(), "连接失败", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(ResponseInfo<String> info) {
                    super.onSuccess(info);
                    if (getActivity() == null) return;
                    List<DzbUser> dzbUsers = loginEngine.doJson(info.result);
                    if (loginEngine.resultCode == 0) {
                        //登陆成功
                        //更新数据库，同时保存数据到SharedPreferences中（密码不保存在本地）
                        DzbUser u = dzbUsers.get(0);
                        u.setStatus("0");
                        // Same persistence steps as the third-party path; per the comment above,
                        // the password is not stored locally.
                        DzbDbHelper.replaceUser(DzbDbHelper.getDzbUserDb(getActivity()), u);
                        SPUtil.saveUser(getActivity(), u);
                        // Requests daily-login points for the stored user; the listener receives
                        // the activity, the user and the message prefix.
                        IntegralEngine.addScore(u, 0, new SimpleIntegralResponseListener(getActivity(), u, "每日登陆，积分+"));
                        goUserCenter();
                    } else {
                        // Any non-zero result code shows the server's message as a toast.
                        Toast.makeText(getActivity(), loginEngine.resultMsg, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * 跳转到个人中心，第三方，认证
     */
    private void goUserCenter4Third() {
        // 跳转，结束当前Activity，并发送广播
        Intent intent = new Intent(getActivity(), UserCenterWapperActivity.class);
        // Frag_LOGOUT_ID chooses the user-centre page that UserCenterWapperActivity shows after
        // login.
        intent.putExtra("fragmentId", UserCenterWapperActivity.Frag_LOGOUT_ID);
        getActivity().startActivity(intent);
        // Called right after startActivity so the open and close animations apply to this
        // transition.
        getActivity().overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_close_exit);
        getActivity().finish();
        // Listeners registered for this action learn that the login state changed.
        getActivity().sendBroadcast(new Intent("com.melletec.newfirstreader.Notification_Login"));//发送登陆状态更改广播
    }

    /**
     * 登陆成功后，跳转到个人中心，旧APP，认证方法
     */
    private void goUserCenter() {
        Intent intent = new Intent(getActivity(), UserCenterWapperActivity.class);
        // Same route as goUserCenter4Third but without the custom transition animation.
        intent.putExtra("fragmentId", UserCenterWapperActivity.Frag_LOGOUT_ID);
        getActivity().startActivity(intent);
        getActivity().finish();
        getActivity().sendBroadcast(new Intent("com.melletec.newfirstreader.Notification_Login"));//发送登陆状态更改广播
    }

    /**
     * 对用户输入的邮箱（或手机号）、密码进行验证
     *
     * @return 验证通过的用户，验证失败时为null
     */
    private DzbUser doInputValidate() {
        // Unlike the recovery extra, the login text is not trimmed before validation.
        String email = et_login_email.getText().toString();
        String psw = et_login_psw.getText().toString();
        // Either format passes; for example, a valid phone number passes even though isEmail fails
        // on it.
        if (ValidateUtils.isPhone(email).status || ValidateUtils.isEmail(email).status) {
            //验证是手机号或者邮箱格式
            ValidateUtils.ResultValue r = ValidateUtils.isPassword(psw);//验证密码
            // The password is checked only after the account format passes, so only one error
            // toast is shown per tap.
            if (r.status) {
                //密码格式正确
                DzbUser dzbUser = new DzbUser();
                //等同于phone
                dzbUser.setEmail(email);
                // The same string is put in both email and phone, so the server can match the
                // account by either field.
                dzbUser.setPhone(email);
                dzbUser.setPasswrod(psw);
                return dzbUser;
            } else {
                // Shows the validator's own message for the rejected password.
                Toast.makeText(getActivity(), r.errMsg, Toast.LENGTH_SHORT).show();
            }
        } else {
            //格式错误
            Toast.makeText(getActivity(), "请输入有效的电话（或邮箱）", Toast.LENGTH_SHORT).show();
        }
        // Every failed branch reaches this point and returns null.
        return null;//验证失败
    }


    /**
     * Forwards a Uri to the host activity, or does nothing while the fragment is detached.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement OnFragmentInteractionListener; otherwise attaching
            // fails with a ClassCastException that names the activity.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference stops onButtonPressed from reaching an activity the fragment has
        // left.
        mListener = null;
    }

    /**
     * 第三方登陆回掉函数
     */
    public class MyPlatformActionListener implements PlatformActionListener {

        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> userInfo) {
            // Authorization succeeded; userInfo holds the platform profile that doLogin4Third
            // reads.
            System.out.println("onComplete:授权成功");
            //实现第三方登陆
            LoginFragment.this.doLogin4Third(platform, userInfo);
        }

        @Override
        public void onError(Platform platform, int action, Throwable throwable) {
            System.out.println("onError:授权出错,action=" + action + ",throwable=" + throwable);
            //出错后取消授权通知
            platform.removeAccount();
        }

        @Override
        public void onCancel(Platform platform, int action) {
            //取消后取消授权通知
            platform.removeAccount();
            // Cancellation is only logged after the account is removed; no message reaches the
            // user.
            System.out.println("onCancel:授权取消");
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        // TODO: Update argument type and name
        public void onFragmentInteraction(Uri uri);
    }

}
