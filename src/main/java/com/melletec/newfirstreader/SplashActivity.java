/*
 * Shows an optional downloaded splash image, then hands off to either the consent page or the main
 * page. onCreate asks the server for splash info. showAd downloads the image and fades it in over
 * 500 ms, then setSkipButton shows a skip button with a short countdown. Each path ends in start:
 * a request error, an empty or one-character image path, a skip tap or the countdown ending. The
 * gone flag keeps these competing exits from launching the next screen twice.
 */
package com.melletec.newfirstreader;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;

import com.melletec.newfirstreader.activities.BaseActivity;
import com.melletec.newfirstreader.activities.main.MainActivity;
import com.melletec.newfirstreader.config.Global;
import com.melletec.newfirstreader.network.model.Result;
import com.melletec.newfirstreader.network.model.SimpleRxObserver;
import com.melletec.newfirstreader.network.model.Splash;
import com.melletec.newfirstreader.network.service.AppService;
import com.melletec.newfirstreader.utils.CommonUtil;
import com.melletec.newfirstreader.utils.RetrofitUtil;
import com.melletec.newfirstreader.utils.SDKUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

public class SplashActivity extends BaseActivity {
    /** Folder of the cached avatar (avatar.jpg), made when missing. */
    public static final String COVER_PATH = makeDir(Environment.getExternalStorageDirectory().getAbsolutePath() + "/MelleTec/Cover/");

    /**
     * Creates the folder during class initialization and returns the path unchanged so it can
     * serve as the constant's value; the boolean result of mkdirs is ignored.
     */
    private static String makeDir(String path) {
        new File(path).mkdirs();
        return path;
    }

    /**
     * Wall-clock time in milliseconds when onCreate ran.
     */
    private long startTime;
    private ImageView splashImg;
    private Button splashBtn;
    private boolean gone = false; // prevent start() calling twice

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        splashImg = findViewById(R.id.img_splash);
        splashBtn = findViewById(R.id.btn_splash);
        startTime = System.currentTimeMillis();
        // Tablet setup runs before any network request starts.
        if (CommonUtil.isPad(this))
            Global.initPad();
        getSplashInfo();
    }

    private void start(){
        // first run goes to the privacy page, otherwise straight to the main page
        if (gone)
            return;
        // Set before launching so a later countdown completion or skip tap returns at the check
        // above.
        gone = true;
        boolean isFirstEnterApp = CommonUtil.isFirstEnterApp(this);
        Intent intent = new Intent();
        // SDKUtil is initialized here only for returning users; on first run PrivacyActivity
        // initializes it after consent.
        if (isFirstEnterApp){
            intent.setClass(this, PrivacyActivity.class);
        } else {
            SDKUtil.init(this);
            intent.setClass(this, MainActivity.class);
        }
        startActivity(intent);
        finish();
    }

    private void getSplashInfo() {
        // The request runs on a new thread, while callbacks come back on the main thread because
        // they touch views and start activities.
        RetrofitUtil.getCusInstance(4).create(AppService.class)
                .getSplashInfo()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleRxObserver<Result<Splash>>() {

                    @Override
                    public void onNext(Result<Splash> sp) {
                        showAd(sp.getResults().getImg(), sp.getResults().getUrl());
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed request skips the ad and goes straight on.
                        start();
                    }
                });
    }

    private void showAd(String adPath, String adLnk) {
        // Paths shorter than two characters, such as "" or "a", count as no ad and lead straight
        // to start.
        if (!TextUtils.isEmpty(adPath) && adPath.length() >= 2) {

            RetrofitUtil.getCusInstance(4).create(AppService.class)
                    .downloadFromNet(adPath)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SimpleRxObserver<ResponseBody>() {

                        @Override
                        public void onNext(ResponseBody body) {
                            // The bitmap is applied when the fade begins, so it appears together
                            // with the animation rather than before it.
                            final Bitmap bmp = BitmapFactory.decodeStream(body.byteStream());
                            final long diff = System.currentTimeMillis() - startTime;
                            final AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);// 渐变展现启动屏
                            alphaAnimation.setDuration(500);
                            alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

                                @Override
                                public void onAnimationStart(Animation animation) {
                                    splashImg.setImageBitmap(bmp);
                                    splashImg.setOnClickListener(new View.OnClickListener() {
                                        public void onClick(View v) {
                                        }
                                    });
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {}

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    // The skip button appears only once the image is fully opaque.
                                    setSkipButton();
                                }
                            });
                            splashImg.startAnimation(alphaAnimation);
                        }

                        public void onError(Throwable e) {
                            start();
                        }
                    });

        } else {
            start();
        }

    }

    private void setSkipButton() {
        splashBtn.setVisibility(View.VISIBLE);
        splashBtn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                start();
            }
        });
        // interval(0, 1s).take(2) emits 0 at once and 1 a second later, so the label reads 跳过1
        // then 跳过0. Completion follows the second emission, about one second after the button
        // appears.
        Observable.interval(0, 1, TimeUnit.SECONDS).take(2)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleRxObserver<Long>() {

                    @Override public void onNext(Long times) {
                        splashBtn.setText("跳过" + (1 - times));

                    }

                    @Override
                    public void onComplete() {
                        // The button may already have called start; gone keeps this from running
                        // it again, as does the check inside start.
                        if (!gone)
                            start();
                    }
                });



    }
}
