/*
 * Creates an account from a phone number, an SMS verification code, a nickname and a password
 * typed twice. One onClick handles three controls: requesting a code, submitting the form, and
 * going to LoginActivity. Requesting a code starts a 60-second countdown on the code button
 * alongside the SMS request; submitting validates the fields and sends a registry request through
 * AppService. On success the user is sent to LoginActivity and this screen finishes; on failure
 * only the loading dialog is closed.
 */
package com.melletec.newfirstreader.activities.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.melletec.newfirstreader.R;
import com.melletec.newfirstreader.activities.BaseToolbarActivity;
import com.melletec.newfirstreader.network.model.ApiResponseRxObserver;
import com.melletec.newfirstreader.network.model.SimpleRxObserver;
import com.melletec.newfirstreader.network.model.User;
import com.melletec.newfirstreader.network.service.AppService;
import com.melletec.newfirstreader.utils.CommonUtil;
import com.melletec.newfirstreader.utils.RetrofitUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class RegistryActivity extends BaseToolbarActivity implements View.OnClickListener {
    /**
     * Held as a field because the countdown changes its enabled state and its label.
     */
    private Button btnValicode;
    private EditText etPhone;
    private EditText etValicode;
    private EditText etPwd;
    private EditText etPwd2;
    private EditText etNickname;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registry);

        super.initToolbar("注册");

        initViews();
    }

    private void initViews() {
        etPhone = findViewById(R.id.phone);
        etValicode = findViewById(R.id.valicode);
        etPwd = findViewById(R.id.pwd);
        etPwd2 = findViewById(R.id.pwd2);
        etNickname = findViewById(R.id.nickname);
        btnValicode = findViewById(R.id.btn_valicode);
        btnValicode.setOnClickListener(this);
        findViewById(R.id.btn_registry).setOnClickListener(this);
        findViewById(R.id.txtLogin).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_valicode:
                String phone = etPhone.getText().toString();
                doSendValicode(phone);
                break;
            case R.id.btn_registry:
                phone = etPhone.getText().toString();
                String valicode = etValicode.getText().toString();
                String pwd = etPwd.getText().toString();
                String pwd2 = etPwd2.getText().toString();
                String nickname = etNickname.getText().toString();
                // Mismatched passwords are reported before the other checks, so with both password
                // fields empty the flow continues and doRegistry reports the length rule.
                if (pwd.equals(pwd2)) {
                    doRegistry(phone, valicode, pwd, nickname);
                } else {
                    Toast.makeText(RegistryActivity.this, "两次输入的密码不一致", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.txtLogin:
                CommonUtil.goPage(RegistryActivity.this, LoginActivity.class);
                // Finishing here leaves only the login screen open.
                finish();
                break;
        }

    }

    private void doSendValicode(String phone) {
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(RegistryActivity.this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
        } else {
            // Disabled until the countdown completes, which blocks a second code request during
            // those 60 seconds.
            btnValicode.setEnabled(false);
            // With no initial delay, interval emits 0 to 59 once a second and take(60) then
            // completes, so the label reads 60s down to 1s and the button is restored about 59
            // seconds after the tap.
            Observable.interval(0, 1, TimeUnit.SECONDS)
                    .take(60)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SimpleRxObserver<Long>() {
                        @Override
                        public void onNext(Long aLong) {
                            btnValicode.setText(60 - aLong + "s后重试");
                        }

                        @Override
                        public void onComplete() {
                            btnValicode.setEnabled(true);
                            btnValicode.setText("获取验证码");
                        }
                    });
            // 发送短信
            AppService service = RetrofitUtil.getInstance().create(AppService.class);
            // Runs alongside the timer and is not tied to it, so the button stays locked for the
            // full countdown even if sending fails.
            service.sendValicode(phone, "1")
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ApiResponseRxObserver<Boolean>(RegistryActivity.this) {
                        @Override
                        protected void onResponse(Boolean b) {
                            Toast.makeText(RegistryActivity.this, "验证码发送成功，请注意查收",
                                    Toast.LENGTH_SHORT).show();
                        }
                    });

        }
    }

    /**
     * Checks phone, code, nickname and password in that order and shows only the first failing
     * message; the password must be non-empty and at least 6 characters long.
     */
    private void doRegistry(String phone, String valicode,
                            String pwd, String nickname) {
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(RegistryActivity.this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(valicode)) {
            Toast.makeText(RegistryActivity.this, "验证么不能为空", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(nickname)) {
            Toast.makeText(RegistryActivity.this, "昵称不能为空", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(pwd) || pwd.length() < 6) {
            Toast.makeText(RegistryActivity.this, "密码为6-12位的字符", Toast.LENGTH_SHORT).show();
        } else {
            // 注册用户
            final AlertDialog dialog = CommonUtil.showLoadingDialog(RegistryActivity.this);
            AppService service = RetrofitUtil.getInstance().create(AppService.class);
            // Callbacks are moved to the main thread because they update the dialog, show toasts
            // and navigate; the dialog created just above belongs to this attempt only.
            service.registry(phone, pwd, valicode, nickname)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ApiResponseRxObserver<User>(RegistryActivity.this) {

                        @Override
                        protected void onResponse(User user) {
                            // Each callback dismisses the dialog, so it never stays on screen
                            // after the request ends.
                            dialog.dismiss();
                            Toast.makeText(RegistryActivity.this, "注册成功，请登录", Toast.LENGTH_SHORT).show();
                            CommonUtil.goPage(RegistryActivity.this, LoginActivity.class);
                            RegistryActivity.this.finish();
                        }

                        @Override
                        protected void doOnResultError() {
                            dialog.dismiss();
                        }

                        @Override
                        public void onError(Throwable e) {
                            // The base observer handles the error before this attempt's dialog is
                            // closed.
                            super.onError(e);
                            dialog.dismiss();
                        }

                    });
        }
    }
}
