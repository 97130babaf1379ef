/*
 * Lets a user reset a forgotten password in two steps: request an SMS verification code for a
 * phone number, then submit the phone, the code and a new password typed twice. Both button taps
 * reach one onClick, which reads the text fields and passes them to doSendValicode or doReset.
 * Each network call is an AppService request that runs on a new thread and delivers its callbacks
 * on the main thread, where a toast or a screen change reports the outcome. After a successful
 * reset the user is sent to LoginActivity and this screen finishes.
 */
package com.melletec.newfirstreader.activities.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

public class ForgetActivity extends BaseToolbarActivity implements View.OnClickListener {
    /**
     * Kept as a field, unlike the reset button, because the countdown disables it and rewrites its
     * label.
     */
    private Button btnValicode;
    private EditText etPhone;
    private EditText etValicode;
    private EditText etPwd;
    private EditText etPwd2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget);

        super.initToolbar("重置密码");

        initViews();
    }

    private void initViews() {
        etPhone = findViewById(R.id.phone);
        etValicode = findViewById(R.id.valicode);
        etPwd = findViewById(R.id.pwd);
        etPwd2 = findViewById(R.id.pwd2);
        btnValicode = findViewById(R.id.btn_valicode);
        btnValicode.setOnClickListener(this);
        findViewById(R.id.btn_reset).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_valicode:
                String phone = etPhone.getText().toString();
                doSendValicode(phone);
                break;
            case R.id.btn_reset:
                phone = etPhone.getText().toString();
                String valicode = etValicode.getText().toString();
                String pwd = etPwd.getText().toString();
                String pwd2 = etPwd2.getText().toString();
                // The two passwords are compared before any other check, so two empty fields count
                // as matching and doReset then reports the password-length message.
                if (pwd.equals(pwd2)) {
                    doReset(phone, valicode, pwd);
                } else {
                    Toast.makeText(ForgetActivity.this, "两次输入的密码不一致", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * Validates phone, then code, then password, and shows only the first failing message; the
     * request is sent only when all pass. A 5-character password such as "abcde" is rejected,
     * while 6 characters pass.
     */
    private void doReset(String phone, String valicode, String pwd) {
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(ForgetActivity.this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(valicode)) {
            Toast.makeText(ForgetActivity.this, "验证么不能为空", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(pwd) || pwd.length() < 6) {
            Toast.makeText(ForgetActivity.this, "密码为6-12位的字符", Toast.LENGTH_SHORT).show();
        } else {
            // 重置密码
            final AlertDialog dialog = CommonUtil.showLoadingDialog(ForgetActivity.this);
            AppService service = RetrofitUtil.getInstance().create(AppService.class);
            // Runs the request off the main thread and delivers callbacks on the main thread,
            // since they touch the dialog, toasts and navigation. The dialog created just above is
            // captured by this observer, so each attempt has its own dialog.
            service.resetPwd(phone, pwd, valicode)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ApiResponseRxObserver<User>(ForgetActivity.this) {

                        @Override
                        protected void onResponse(User user) {
                            // Every outcome (success, result error, transport error) dismisses the
                            // loading dialog, otherwise it would stay on screen.
                            dialog.dismiss();
                            Toast.makeText(ForgetActivity.this, "重置密码成功，请登录", Toast.LENGTH_SHORT).show();
                            CommonUtil.goPage(ForgetActivity.this, LoginActivity.class);
                            ForgetActivity.this.finish();
                        }

                        @Override
                        public void onError(Throwable e) {
                            // The base observer's error handling runs first, then this attempt's
                            // dialog is closed.
                            super.onError(e);
                            dialog.dismiss();
                        }

                        @Override
                        protected void doOnResultError() {
                            dialog.dismiss();
                        }

                    });
        }
    }

    private void doSendValicode(String phone) {
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(ForgetActivity.this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
        } else {
            // Stays disabled for the whole countdown, so repeated taps cannot start a second timer
            // or a second SMS request.
            btnValicode.setEnabled(false);
            // With zero initial delay, interval emits 0, 1, 2 and so on, once a second, and
            // take(60) stops after 60 values. The label therefore reads 60s (60 - 0) down to 1s
            // (60 - 59), and onComplete fires right after that last tick.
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
                            // Restored only when the countdown ends, whatever the SMS request's
                            // outcome.
                            btnValicode.setEnabled(true);
                            btnValicode.setText("获取验证码");
                        }
                    });
            // 发送短信
            AppService service = RetrofitUtil.getInstance().create(AppService.class);
            // Starts independently of the timer; only a successful response shows a toast, and no
            // error hook is overridden here.
            service.sendValicode(phone, "1")
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ApiResponseRxObserver<Boolean>(ForgetActivity.this) {
                        @Override
                        protected void onResponse(Boolean b) {
                            Toast.makeText(ForgetActivity.this, "验证码发送成功，请注意查收",
                                    Toast.LENGTH_SHORT).show();
                        }
                    });

        }
    }
}
