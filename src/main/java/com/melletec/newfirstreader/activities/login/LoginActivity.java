/*
 * Signs a user in with phone and password, and links to the registration and password-reset
 * screens, closing itself when it navigates there. A login sends an AppService request off the
 * main thread; on success the returned user's token is stored through CommonUtil, a broadcast is
 * sent, and the activity finishes. A third-party path first fetches profile data from a social
 * platform through UMShareAPI, then sends its openid and screen name to the backend in the same
 * way. The dialog field and the load flag are state shared by these callbacks.
 */
package com.melletec.newfirstreader.activities.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.melletec.newfirstreader.R;
import com.melletec.newfirstreader.activities.BaseToolbarActivity;
import com.melletec.newfirstreader.config.Global;
import com.melletec.newfirstreader.network.model.ApiResponseRxObserver;
import com.melletec.newfirstreader.network.model.User;
import com.melletec.newfirstreader.network.service.AppService;
import com.melletec.newfirstreader.utils.CommonUtil;
import com.melletec.newfirstreader.utils.RetrofitUtil;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;

public class LoginActivity extends BaseToolbarActivity implements View.OnClickListener {
    /**
     * 输入的手机号码和密码
     */
    private EditText etPhone, etPwd;
    /**
     * One loading dialog reused across attempts: created on first use, shown again later,
     * dismissed on success and hidden on failure.
     */
    private AlertDialog dialog;
    //第三方登录UMShareAPI
    private UMShareAPI mShareAPI = null;
    /**
     * True while a password login request is in flight; onClick ignores login taps while it is
     * set, and each callback of that request clears it.
     */
    private boolean load = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initToolbar("登录");
        initView();
    }

    private void initView() {
        // Obtained here for the third-party login path, which calls getPlatformInfo on it.
        mShareAPI = UMShareAPI.get(this);
        etPhone = findViewById(R.id.phone);
        etPwd = findViewById(R.id.pwd);
        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.txtRegistry).setOnClickListener(this);
        findViewById(R.id.txtForgetPwd).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                String phone = etPhone.getText().toString();
                String pwd = etPwd.getText().toString();
                // Skipping the call while a request is running stops a double tap from sending two
                // logins.
                if (!load) {
                    login(phone, pwd);
                }
                break;
            case R.id.txtRegistry:
                CommonUtil.goPage(LoginActivity.this, RegistryActivity.class);
                // The login screen closes itself when leaving; the registration and reset screens
                // open LoginActivity again when they succeed.
                finish();
                break;
            case R.id.txtForgetPwd:
                CommonUtil.goPage(LoginActivity.this, ForgetActivity.class);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 登录系统
     *
     * @param phone
     * @param pwd
     */
    private void login(String phone, String pwd) {
        // Checks phone, then password, and stops at the first failure; a password shorter than 6
        // characters, such as "12345", is rejected before any request is made.
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(LoginActivity.this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(pwd) || pwd.length() < 6) {
            Toast.makeText(LoginActivity.this, "密码为6-12位的字符", Toast.LENGTH_SHORT).show();
        } else {
            // Set before the dialog and the request, so any further tap on the login button is
            // ignored until a callback clears it.
            load = true;
            // Reuses the dialog from an earlier attempt, which a failure only hid, instead of
            // creating another.
            if (dialog == null) {
                dialog = CommonUtil.showLoadingDialog(LoginActivity.this);
            } else {
                dialog.show();
            }
            AppService service = RetrofitUtil.getInstance().create(AppService.class);
            service.login(phone, pwd)
                    // 新线程
                    .subscribeOn(Schedulers.newThread())
                    // 主线程
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ApiResponseRxObserver<User>(this) {
                        @Override
                        protected void onResponse(User user) {
                            dialog.dismiss();
                            load = false;
                            // 保存用户token
                            CommonUtil.setToken(user.getToken(), LoginActivity.this);
                            // The token is stored on the line above before the broadcast goes out,
                            // and the activity then closes.
                            CommonUtil.sendBroadcast(LoginActivity.this);
                            finish();
                        }

                        @Override
                        protected void doOnResultError() {
                            // Hiding rather than dismissing keeps the instance for the next
                            // attempt, where dialog.show() brings it back.
                            dialog.hide();
                            load = false;
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            dialog.hide();
                            load = false;
                        }
                    });
        }
    }

    /**
     * type is passed through unchanged to the backend call; platform selects which social account
     * UMShareAPI reads the profile from.
     */
    private void thirdLogin(final SHARE_MEDIA platform, final int type) {
        // 获取用户信息
        mShareAPI.getPlatformInfo(this, platform, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
                Log.e(Global.LOG_TAG, "onStart" + share_media);
            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                // The profile map returned by the platform supplies openid and screen_name, which
                // are sent with type to the backend.
                System.out.println(map);
                // 访问后台，完成用户登录，openid  nickname  type
                if (dialog == null) {
                    dialog = CommonUtil.showLoadingDialog(LoginActivity.this);
                } else {
                    dialog.show();
                }
                AppService service = RetrofitUtil.getInstance().create(AppService.class);
                service.thirdLogin(map.get("openid"), type, map.get("screen_name"))
                        // 新线程
                        .subscribeOn(Schedulers.newThread())
                        // 主线程
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new ApiResponseRxObserver<User>(LoginActivity.this) {
                            // Same success path as the password login: close the dialog, clear the
                            // flag, store the token, broadcast and finish.
                            @Override
                            protected void onResponse(User user) {
                                dialog.dismiss();
                                load = false;
                                // 保存用户token
                                CommonUtil.setToken(user.getToken(), LoginActivity.this);
                                CommonUtil.sendBroadcast(LoginActivity.this);
                                finish();
                            }

                            @Override
                            protected void doOnResultError() {
                                dialog.hide();
                                load = false;

                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                dialog.hide();
                                load = false;
                            }
                        });
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                Log.e(Global.LOG_TAG, "onError" + share_media);
                Toast.makeText(LoginActivity.this, "授权失败", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {
                Log.e(Global.LOG_TAG, "onCancel" + share_media);
                Toast.makeText(LoginActivity.this, "已取消", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards each activity result to UMShareAPI so the SDK receives the outcome of any
        // screen it opened for authorization.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
