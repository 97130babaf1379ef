/*
 * Shows a consent dialog that cannot be dismissed on launch and records the user's choice through
 * CommonUtil.saveFirstEnterApp. The dialog text has two clickable spans that open the privacy
 * policy and service agreement pages in a browser. Declining stores true and closes the activity,
 * so the splash screen routes here again next time. Agreeing stores false, opens MainActivity,
 * initializes SDKUtil and closes this activity.
 */
package com.melletec.newfirstreader;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.melletec.newfirstreader.activities.main.MainActivity;
import com.melletec.newfirstreader.utils.CommonUtil;
import com.melletec.newfirstreader.utils.SDKUtil;

public class PrivacyActivity extends AppCompatActivity {

    /**
     * Held so the button handlers can cancel the same dialog that startDialog created.
     */
    private AlertDialog privacyDialog;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);

        startDialog();
    }

    private void startDialog(){
        // The window's layout is replaced only after show(), because AlertDialog installs its own
        // content when first shown and would overwrite an earlier setContentView.
        privacyDialog = new AlertDialog.Builder(getContext()).create();
        //this 当前页面  create 创建
        privacyDialog .show();//显示
        // Not cancelable, so neither the back key nor an outside tap closes it and the user must
        // pick one of the two buttons.
        privacyDialog .setCancelable(false);
        //设置点击外部是否能触发
        //getWindow() ： 为 Activity 提供 标准功能，
        Window window = privacyDialog .getWindow();//得到窗口
        if (window != null) {
            window.setContentView(R.layout.dialog_intimate);//通过id将布局插入窗口进行显示
            window.setGravity(Gravity.CENTER);//设置重力位置
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));//将除布局之外背景设置为透明
            // 获得窗口属性
            WindowManager.LayoutParams lp = window.getAttributes();
            // 设置对话框的宽度为手机屏幕的宽度
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            // Plain assignment replaces all other window flags with the dim flag alone, which the
            // 0.5 dim amount below needs in order to take effect.
            lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            lp.dimAmount = 0.5f;//0.5为半透明  0.0f为完全透明
            window.setAttributes(lp);

            TextView tv_1 = window.findViewById(R.id.tv_1);
            TextView cancel_btn = window.findViewById(R.id.tv_cancel);
            TextView agree_btn = window.findViewById(R.id.tv_agree);

            cancel_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startCancel();
                }

            });

            agree_btn .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    start();
                }
            });

            String one = "欢迎使用第一读者APP，在你使用时，需要连接数据网络或者WIFI，产生的流量请咨询当地运营商。我们非常重视你的隐私保护和个人信息保护。请务必审慎阅读《隐私政策》和《用户协议》内的所有条款，你同意并接受全部条款后开始使用我们的服务。";
            tv_1.setText(one);
            SpannableStringBuilder sp = new SpannableStringBuilder();
            sp.append(one);
            // Offsets 74 to 80 and 81 to 87 are character positions in the string above; if that
            // text changes they must be recounted or the links cover the wrong characters. Flags 0
            // means no span flags.
            sp.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    Uri uri = Uri.parse("https://reader.example/pages/myprivacy.html");
                    Intent forum = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(forum);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    // Links are drawn in the app's primary color, while super keeps the default
                    // underline.
                    ds.setColor(getContext().getResources().getColor(R.color.colorPrimary));
                }
            }, 74, 80, 0);
            sp.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    Uri uri = Uri.parse("https://reader.example/pages/services.html");
                    Intent forum = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(forum);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(getContext().getResources().getColor(R.color.colorPrimary));
                }
            }, 81, 87, 0);
            // LinkMovementMethod lets taps on the text reach the ClickableSpan handlers; without
            // it the spans render but do nothing.
            tv_1.setMovementMethod(LinkMovementMethod.getInstance());
            tv_1.setText(sp, TextView.BufferType.SPANNABLE);
        }
    }

    /**
     * Stores true so the first-run flag stays set and the consent page shows again on the next
     * launch.
     */
    private void startCancel(){
        CommonUtil.saveFirstEnterApp(getContext(), true);
        privacyDialog .cancel();
        finish();
    }

    /**
     * SDKUtil.init runs only after consent, matching SplashActivity, which initializes it only
     * once the first-run flag is cleared.
     */
    private void start(){
        CommonUtil.saveFirstEnterApp(getContext(), false);
        privacyDialog .cancel();//不显示
        Intent intent = new Intent();
        intent.setClass(this, MainActivity.class);
        startActivity(intent);
        SDKUtil.init(this);
        finish();
    }

    private Context getContext() {
        return this;
    }

}
