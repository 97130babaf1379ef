/*
 * Runs the home screen of a reader app, made of a sliding side menu, a row of category tabs and a
 * pager of category pages that a circle indicator keeps in step. On creation it handles
 * permissions and the update check. It also uploads device details once, starts push, preloads the
 * X5 core, starts the IM client in the right processes, awards the login score and fetches the
 * category list. The action bar, tab row, pager and popup menu are built only after both the
 * category request and a nested live-state request succeed. The shared classifies list drives tab
 * labels, page count and the fragment chosen for each page. Wifi state lives in static
 * ImageLoaderUtils fields and is refreshed from a network broadcast.
 */
package com.melletec.newfirstreader;

import android.Manifest;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import androidx.appcompat.app.AlertDialog;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.melletec.baidusdk.BaiduPushHelper;
import com.melletec.newfirstreader.custom.ColumnHorizontalScrollView;
import com.melletec.newfirstreader.custom.slidingmenu.SlidingMenu;
import com.melletec.newfirstreader.custom.slidingmenu.app.SlidingFragmentActivity;
import com.melletec.newfirstreader.domain.Classify;
import com.melletec.newfirstreader.domain.ClientInfo;
import com.melletec.newfirstreader.domain.DzbUser;
import com.melletec.newfirstreader.domain.LiveInfo;
import com.melletec.newfirstreader.fragment.BookMainFragment2;
import com.melletec.newfirstreader.fragment.HomeSlidingFragment;
import com.melletec.newfirstreader.fragment.LiveFragment;
import com.melletec.newfirstreader.fragment.VPHomeContent4CommonFragment;
import com.melletec.newfirstreader.fragment.VPHomeContent4CommonHasTypeFragment;
import com.melletec.newfirstreader.fragment.VPHomeContent4FirstReaderFragment;
import com.melletec.newfirstreader.fragment.VPHomeContent4LocalFragment;
import com.melletec.newfirstreader.fragment.VPHomeContent4SubscribeFragment;
import com.melletec.newfirstreader.holder.ActionBar4HomeHolder;
import com.melletec.newfirstreader.holder.PopMenuHolder;
import com.melletec.newfirstreader.listener.HttpResponseListener;
import com.melletec.newfirstreader.tasks.ClientInfoEngine;
import com.melletec.newfirstreader.tasks.IntegralEngine;
import com.melletec.newfirstreader.tasks.SimpleIntegralResponseListener;
import com.melletec.newfirstreader.tasks.classify.ClassifyEngine;
import com.melletec.newfirstreader.utils.BaseTools;
import com.melletec.newfirstreader.utils.DzbDbHelper;
import com.melletec.newfirstreader.utils.ImageLoaderUtils;
import com.melletec.newfirstreader.utils.NetUtils;
import com.melletec.newfirstreader.utils.ReadModelUtil;
import com.melletec.newfirstreader.version.UpdateVersionHelper;
import com.melletec.viewpagerindicator.CirclePageIndicator;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.tencent.smtt.sdk.QbSdk;

import io.rong.imlib.RongIMClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Activity hosting the side menu and the category pager; the pager and menu callback methods it
 * implements do nothing here.
 */
public class MainActivity extends SlidingFragmentActivity implements HomeSlidingFragment.SlidingMenuCallbacks,
        VPHomeContent4CommonHasTypeFragment.HasTypePagerListener,VPHomeContent4SubscribeFragment.UnTypePagerListener,
        VPHomeContent4FirstReaderFragment.FirstReaderPagerListener,
        BookMainFragment2.BooksPagerListener{
    /**
     * Category entries in page order: the server list minus its first item, an optional live entry
     * at index 1, and a subscribe entry that is always last.
     */
    private ArrayList<Classify> classifies = new ArrayList<Classify>();
    private PopMenuHolder menuHolder;
    private HomeSlidingFragment mMenuF;
    private ActionBar4HomeHolder actionBarHolder;
    private ClassifyEngine classifyEngine;
    @ViewInject(R.id.circleIndicator)
    private CirclePageIndicator circleIndicator;
    private ViewPagerAdapter viewPagerAdapter;

    @ViewInject(R.id.bg_layer)
    private View bg_layer;
    @ViewInject(R.id.vp_content)
    private ViewPager vp_content;
    /**
     * In-memory copy of the stored read mode, re-read in onCreate and onResume and switched to
     * text mode by the network tip dialog.
     */
    private int mReadModel;

    public static final int REQUEST_SCAN = 10086;
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    public static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 10087;

    /**
     * Current pager position, written in onPageSelected and read by onKeyDown to decide whether
     * the live page gets the back key.
     */
    private int vpPosition = 0;
    /**
     * Set by ViewPagerAdapter.getItem when the live page's fragment is created; stays null when no
     * live entry exists.
     */
    private LiveFragment liveFragmentXZB;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before content is set, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        try {
            setContentView(R.layout.activity_main_native);
        } catch (Exception e) {
            System.out.println(e.getStackTrace());
            e.printStackTrace();
        }
        getWindow().setFormat(PixelFormat.TRANSLUCENT);

        // If either permission is missing, both are requested and the update check moves to
        // onRequestPermissionsResult; otherwise it starts right away.
        if(ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_DENIED
                || ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_DENIED){
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_PHONE_STATE},
                    MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
        }else {
            UpdateVersionHelper updateVersionHelper = new UpdateVersionHelper(this);
            updateVersionHelper.start();
        }


        // The upload, push start and X5 preload below do not wait for the permission answer.
        doPostClientInfo();

        BaiduPushHelper.start(this);

        initX5();

        // The IM client is set up only in the app's main process or the "io.rong.push" process; a
        // null process name simply fails both comparisons.
        if (getApplicationInfo().packageName.equals(getCurProcessName(getApplicationContext())) ||
                "io.rong.push".equals(getCurProcessName(getApplicationContext()))) {
            RongIMClient.init(this);
        }

        doLoginScore();
        // Fills the @ViewInject fields; every use of circleIndicator, vp_content and bg_layer
        // comes later from async callbacks or listeners.
        ViewUtils.inject(this);
        mReadModel = ReadModelUtil.getReadModel(this);
        // Without a network only a toast is shown and the read mode tip is skipped, but the
        // category request below is still sent.
        if(!NetUtils.isNetworkConnected(this)){
            Toast.makeText(this, "无网络，请检测网络连接！", Toast.LENGTH_SHORT).show();
        }else{
            showReadModelTip();
        }
        classifyEngine=new ClassifyEngine();
        classifyEngine.doTask(new HttpResponseListener() {
            public void onFailure(HttpException err, String info) {
                super.onFailure(err, info);
                Toast.makeText(MainActivity.this, "加载数据失败",
                        Toast.LENGTH_SHORT).show();
            }

            public void onSuccess(ResponseInfo<String> info) {
                super.onSuccess(info);
                // doJson parses the body, and resultCode and resultMsg are then read from the
                // engine itself.
                List<Classify> list = classifyEngine.doJson(info.result);
                if(classifyEngine.resultCode== 0){
                    if (!list.isEmpty()) {
                        // Worked example: the server returns [A, B, C], which becomes [B, C] after
                        // remove(0) and [B, C, subscribe] after the append. A one-item list leaves
                        // only the subscribe entry.
                        classifies.clear();
                        classifies.addAll(list);
                        classifies.remove(0);
                        // The adapter treats the last position as the subscribe page, so this
                        // entry must stay last.
                        Classify mSubscribe = new Classify();
                        mSubscribe.setClId("subscribe");
                        mSubscribe.setClName("订阅");
                        mSubscribe.setNumPrefix("My First reader");
                        classifies.add(mSubscribe);

                        // The live request is nested so the UI is built once, after the list is
                        // final; if it fails, nothing is built.
                        classifyEngine.doLiveState(new HttpResponseListener() {
                            @Override
                            public void onFailure(HttpException err, String info) {
                                super.onFailure(err, info);
                                Toast.makeText(MainActivity.this, "加载数据失败",
                                        Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onSuccess(ResponseInfo<String> info) {
                                LiveInfo liveInfo = classifyEngine.doLive(info.result);
                                // isEmpty also covers a null state. State "1" inserts the live
                                // page at index 1 and shifts the rest right, e.g. [B, C,
                                // subscribe] becomes [B, live, C, subscribe].
                                if(!TextUtils.isEmpty(liveInfo.getState())
                                        && liveInfo.getState().equals("1")){
                                    Classify xlive = new Classify();
                                    xlive.setClId("xlive");
                                    xlive.setClName(liveInfo.getName());
                                    xlive.setNumPrefix("xlive");
                                    xlive.setClUrl(liveInfo.getUrl());
                                    classifies.add(1, xlive);
                                }

                                // Order matters: initActionBar creates actionBarHolder and the tab
                                // row, which initPopWindowMenu needs for the right button, and
                                // initContent attaches the adapter to the finished list.
                                initActionBar();
                                initContent();
                                initPopWindowMenu();
                            }
                        });

                    }
                }else{
                    // A non-zero result code shows the server's message and leaves the pager
                    // unbuilt.
                    Toast.makeText(MainActivity.this, classifyEngine.resultMsg, Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Runs synchronously, so the side menu exists before any category data arrives; its
        // listeners null-check actionBarHolder for that gap.
        initDraver(savedInstanceState);

        // Static copy of the read mode for the image loader to consult.
        ImageLoaderUtils.readModel = ReadModelUtil.getReadModel(this);

        // Paired with the unregister in onDestroy.
        registerMessageReceiver();

        ShareSDK.initSDK(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode){
            case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE:
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    UpdateVersionHelper updateVersionHelper = new UpdateVersionHelper(this);
                    updateVersionHelper.start();
                }else{
                    Toast.makeText(this,"获取权限失败，程序无法正常运行",Toast.LENGTH_LONG).show();
                    finish();
                }
                break;
        }
    }

    /**
     * Finds this process's name by matching its pid in the running process list; returns null when
     * no entry matches.
     */
    public static String getCurProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }

    public int getReadModel() {
        return mReadModel;
    }

    /**
     * Changes only the in-memory value; onResume overwrites it with the stored setting.
     */
    public void setReadModel(int readModel) {
        this.mReadModel = readModel;
    }

    /**
     * Starts preloading the X5 web core only when it is not yet initialised; both completion
     * callbacks are empty.
     */
    private void initX5() {
        if (!QbSdk.isTbsCoreInited()) {
            QbSdk.preInit(this, new QbSdk.PreInitCallback() {
                @Override
                public void onViewInitFinished(boolean arg0) {
                }

                @Override
                public void onCoreInitFinished() {
                }
            });
        }
    }

    /**
     * Sends phone model, brand, resolution and network type once per install. The "Info" flag in
     * the "ClientInfo" preferences is set only when the server answers with result code 0, so
     * failures retry on the next launch.
     */
    public void doPostClientInfo(){
        System.out.println("上传客户端信息:开始");
        final SharedPreferences spf = getSharedPreferences("ClientInfo",Context.MODE_PRIVATE);
        boolean isSave = spf.getBoolean("Info", false);

        if(isSave){
            System.out.println("上传客户端信息:已经上传过，无需上传");
        }else{
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            int width = dm.widthPixels;
            int height = dm.heightPixels;

            ClientInfo clientInfo = new ClientInfo();
            clientInfo.setPhoneModel(Build.MODEL);
            clientInfo.setBrand(Build.BRAND);
            // Resolution is sent as width then height, e.g. a 1080 by 1920 display gives
            // "1080X1920".
            clientInfo.setResolution(width+"X"+height);
            clientInfo.setNetworkType(NetUtils.getNetworkType(this));

            final ClientInfoEngine clientInfoEngine = new ClientInfoEngine();
            clientInfoEngine.doTask(clientInfo, new HttpResponseListener() {

                @Override
                public void onSuccess(ResponseInfo<String> info) {
                    super.onSuccess(info);
                    clientInfoEngine.doJson(info.result);
                    if(clientInfoEngine.resultCode == 0){
                        System.out.println("上传客户端信息:成功");
                        // commit writes synchronously, so the flag is on disk before the callback
                        // returns.
                        spf.edit().putBoolean("Info", true).commit();
                    }else{
                        System.out.println("上传客户端信息:失败 ,msg="+clientInfoEngine.resultMsg);
                    }
                }

                @Override
                public void onFailure(HttpException err, String info) {
                    super.onFailure(err, info);
                    System.out.println("上传客户端信息:连接失败");
                }
            });
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Picks up a read mode changed on another screen while this one was paused.
        mReadModel = ReadModelUtil.getReadModel(this);
    }

    @Override
    protected void onDestroy() {
        // Both unregisters sit in a try because unregisterReceiver throws for a receiver that is
        // not registered. menuHolder is null when the category load never completed.
        ShareSDK.stopSDK();
        try {
            if(menuHolder != null && menuHolder.loginChangeReceiver != null)
                unregisterReceiver(menuHolder.loginChangeReceiver);
            if (mNetReceiver != null) {
                Log.d("Receiver", "注销了mNetReceiver");
                unregisterReceiver(mNetReceiver);
                // Cleared so a second destroy pass does not unregister it again.
                mNetReceiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();

    }

    /**
     * PopMenuHolder gets the shared category list and the indicator; the action bar's right button
     * toggles its popup.
     */
    private void initPopWindowMenu(){

        menuHolder = new PopMenuHolder(this,classifies,circleIndicator, bg_layer);
        actionBarHolder.getmActionBar_rightBtn().setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                menuHolder.togglePopupWindow();
            }
        });
    }

    /**
     * Jumps the indicator to a page and toggles the popup; requires initPopWindowMenu to have run.
     */
    public void togglePager(int position){
        circleIndicator.setCurrentItem(position);
        menuHolder.togglePopupWindow();
    }

    private void initActionBar() {
        // The left action bar button opens or closes the side menu through toggle().
        actionBarHolder = new ActionBar4HomeHolder(this,R.id.mActionBar);
        actionBarHolder.getmActionBar_leftBtn().setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                toggle();
            }
        });
        initView();
    }

    /**
     * Binds the adapter to the pager and the indicator to the pager. Dot sizes scale with density,
     * e.g. density 3 gives a 6 px radius and 3 px stroke. 0xFFFFFF has a zero alpha byte, so the
     * background and stroke colours are transparent.
     */
    private void initContent() {
        viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        vp_content.setAdapter(viewPagerAdapter);
        circleIndicator.setViewPager(vp_content);
        float density = getResources().getDisplayMetrics().density;
        circleIndicator.setBackgroundColor(0xFFFFFF);
        circleIndicator.setRadius(2 * density);
        circleIndicator.setPageColor(0x555e5e5e);
        circleIndicator.setFillColor(0xFF000000);
        circleIndicator.setStrokeColor(0xFFFFFF);
        circleIndicator.setStrokeWidth(1 * density);
        circleIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // On the first page a swipe anywhere can open the side menu; on other pages only
                // an edge swipe opens it, so normal swipes change pages.
                switch (position) {
                    case 0:
                        getSlidingMenu().setTouchModeAbove(
                                SlidingMenu.TOUCHMODE_FULLSCREEN);
                        break;
                    default:
                        getSlidingMenu().setTouchModeAbove(
                                SlidingMenu.TOUCHMODE_MARGIN);
                        break;
                }
                // Records the position for back handling, then moves the tab highlight to match.
                vpPosition = position;
                selectTab(position);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

    }

    /**
     * Awards the daily login score only when DzbDbHelper reports a logged-in user; the listener
     * gets the user and a text prefix.
     */
    private void doLoginScore(){
        DzbUser user = DzbDbHelper.isLogin(this);
        if(user != null){
            IntegralEngine.addScore(user,0,new SimpleIntegralResponseListener(this,user,"每日登陆，积分+"));
        }
    }
    /**
     * Acts only in image mode. On wifi it sets hasWifi to true. Off wifi it sets hasWifi to false
     * and, unless the user chose never to see it again (stored value 1), offers to switch to text
     * mode.
     */
    private void showReadModelTip() {
        int readModel = ReadModelUtil.getReadModel(this);
        if(readModel == ReadModelUtil.IMG_MODEL){
            if(!NetUtils.isWifi(this) ){
                ImageLoaderUtils.hasWifi = false;
                int noshow = ReadModelUtil.getNoShowReadModel(this);
                if(noshow != 1){
                    final AlertDialog alertDialog=new AlertDialog.Builder(this).create();
                    // The custom layout is set on the window once the dialog is showing, and each
                    // looked-up view is null-checked before use.
                    alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialog) {
                            Window window = alertDialog.getWindow();
                            window.setContentView(R.layout.popwindow_net_tip);
                            CheckBox ckNetTip = (CheckBox) window.findViewById(R.id.ck_net_tip);
                            if(ckNetTip != null){
                                ckNetTip.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                    @Override
                                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                        ReadModelUtil.storeNoShowReadModel(MainActivity.this);
                                    }
                                });
                            }
                            Button btnOK = (Button) window.findViewById(R.id.bt_submit);
                            if(btnOK != null){
                                btnOK.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Stores text mode, updates the cached copy and redraws
                                        // visible lists before closing the dialog.
                                        ReadModelUtil.storeReadModel(ReadModelUtil.TEXT_MODEL, MainActivity.this);
                                        mReadModel = ReadModelUtil.TEXT_MODEL;
                                        refreshFragmentReadModel();
                                        alertDialog.dismiss();
                                    }
                                });
                            }
                            Button btnCancel = (Button) window.findViewById(R.id.bt_cancel);
                            if(btnCancel != null){
                                btnCancel.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        alertDialog.dismiss();
                                    }
                                });
                            }
                        }
                    });
                    alertDialog.show();
                }
            }else{
                ImageLoaderUtils.hasWifi = true;
            }
        }
    }

    /**
     * Asks the adapters of visible common and local list fragments to redraw; other fragment types
     * and hidden fragments are left alone.
     */
    private void refreshFragmentReadModel() {
        FragmentManager fm = getSupportFragmentManager();
        List<Fragment> fragments = fm.getFragments();
        for (Fragment f : fragments) {
            if(f.isVisible()){
                if(f instanceof VPHomeContent4CommonFragment){
                    ((VPHomeContent4CommonFragment)f).getAdapter().notifyDataSetChanged();
                }else if(f instanceof VPHomeContent4LocalFragment){
                    ((VPHomeContent4LocalFragment)f).getAdapter().notifyDataSetChanged();
                }
            }
        }
    }

    private ColumnHorizontalScrollView mColumnHorizontalScrollView;
    LinearLayout mRadioGroup_content;
    LinearLayout ll_more_columns = null;
    RelativeLayout rl_column;
    public ImageView shade_left;
    public ImageView shade_right;
    /**
     * Index of the tab that initTabColumn marks selected; selectTab keeps it current.
     */
    private int columnSelectIndex = 0;
    private int mScreenWidth = 0;
    private int mItemWidth = 0;
    private void initView()
    {
        mScreenWidth = BaseTools.getWindowsWidth(this);
        // Seven tabs fit across the screen; integer division drops the remainder, e.g. 1080 / 7 =
        // 154 px each.
        mItemWidth = mScreenWidth/7;
        mColumnHorizontalScrollView = (ColumnHorizontalScrollView)findViewById(R.id.mColumnHorizontalScrollView);
        mRadioGroup_content = (LinearLayout) findViewById(R.id.mRadioGroup_content);
        rl_column = (RelativeLayout) findViewById(R.id.rl_column);
        shade_left = (ImageView) findViewById(R.id.shade_left);
        shade_right = (ImageView) findViewById(R.id.shade_right);

        initTabColumn();
    }
    /**
     * Rebuilds one centred TextView per category, with the view id set to its index. The view at
     * classifies index columnSelectIndex starts selected.
     */
    private void initTabColumn()
    {
        mRadioGroup_content.removeAllViews();
        int count = classifies.size();
        mColumnHorizontalScrollView.setParam(this, mScreenWidth, mRadioGroup_content, shade_left, shade_right, ll_more_columns, rl_column);
        for(int i = 0; i< count; i++){
            LayoutParams params = new LayoutParams(mItemWidth, LayoutParams.WRAP_CONTENT);
            params.leftMargin = 5;
            params.rightMargin = 5;
            TextView columnTextView = new TextView(this);
            columnTextView.setTextAppearance(this, R.style.top_category_scroll_view_item_text);
            columnTextView.setBackgroundResource(R.drawable.radio_buttong_bg);
            columnTextView.setGravity(Gravity.CENTER);
            columnTextView.setPadding(2, 5, 2, 5);
            columnTextView.setId(i);
            columnTextView.setText(classifies.get(i).getClName());
            columnTextView.setTextColor(getResources().getColorStateList(R.color.top_category_scroll_text_color_day));
            if(columnSelectIndex == i){
                columnTextView.setSelected(true);
            }
            columnTextView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The clicked view is found by identity; its child index becomes the
                    // indicator's page, which in turn fires onPageSelected and selectTab.
                    for (int i = 0; i< mRadioGroup_content.getChildCount(); i++) {
                        View localView = mRadioGroup_content.getChildAt(i);
                        if (localView != v)
                            localView.setSelected(false);
                        else{
                            localView.setSelected(true);
                            circleIndicator.setCurrentItem(i);
                        }
                    }
                }
            });
            mRadioGroup_content.addView(columnTextView, i, params);
        }
    }

    /**
     * Scrolls the tab row to centre the chosen tab, then selects only that tab.
     */
    private void selectTab(int tab_postion) {
        columnSelectIndex = tab_postion;
        for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
            View checkView = mRadioGroup_content.getChildAt(tab_postion);
            int width = checkView.getMeasuredWidth();
            int left = checkView.getLeft();
            // Centring math: left 770, width 154 and screen 1080 give 770 + 77 - 540 = 307. The
            // first tab gives a negative value, e.g. 5 + 77 - 540 = -458.
            int scrollX = left+width/2-mScreenWidth/2;
            mColumnHorizontalScrollView.smoothScrollTo(scrollX, 0);
        }
        for (int j = 0; j < mRadioGroup_content.getChildCount(); j++) {
            View checkView = mRadioGroup_content.getChildAt(j);
            boolean ischeck; if (j == tab_postion) {ischeck = true;}else {ischeck = false;}
            checkView.setSelected(ischeck);
        }
    }

    /**
     * On a fresh start the menu fragment is added. After recreation the FragmentManager has
     * restored it, so it is looked up instead of a second copy being added.
     */
    private void initDraver(Bundle savedInstanceState) {
        setBehindContentView(R.layout.slidingmenu_home);
        if (savedInstanceState == null) {
            FragmentTransaction transaction = this.getSupportFragmentManager()
                    .beginTransaction();
            mMenuF = new HomeSlidingFragment();
            transaction.replace(R.id.slidingMenu_container, mMenuF);
            transaction.commit();
        } else {
            mMenuF = (HomeSlidingFragment) this.getSupportFragmentManager()
                    .findFragmentById(R.id.slidingMenu_container);
        }
        SlidingMenu slidingMenu = getSlidingMenu();
        slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
        slidingMenu.setTouchmodeMarginThreshold(30);
        slidingMenu.setShadowDrawable(R.drawable.slidingmenu_shadow_right);
        slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        slidingMenu.setFadeDegree(0.35f);
        // Full-screen swipe matches page 0, where the pager starts; onPageSelected switches modes
        // afterwards.
        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        slidingMenu.setOnCloseListener(new SlidingMenu.OnCloseListener() {

            @Override
            public void onClose() {
                if (actionBarHolder != null)
                    actionBarHolder.getmActionBar_leftBtn().setImageResource(R.drawable.home_topmenu_leftbtn_selector);
            }
        });
        // Opening swaps the left button icon to a close icon and checks the menu button matching
        // the current page; closing restores the icon.
        slidingMenu.setOnOpenListener(new SlidingMenu.OnOpenListener() {

            @Override
            public void onOpen() {
                if (actionBarHolder != null){
                    actionBarHolder.getmActionBar_leftBtn().setImageResource(R.drawable.home_navleft_colsebtn_selector);
                }
                if(mMenuF != null){
                    int currentItem = vp_content.getCurrentItem();
                    mMenuF.setGroupButtonChecked(currentItem);
                }

            }
        });
    }

    /**
     * Callbacks from the side menu and the pager fragments take no action in this activity.
     */
    @Override
    public void onMenuItemSelected(int position) {
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onHasTypePagerCallback(int position) {
    }
    @Override
    public void onUnTypePagerCallback(int position) {
    }

    @Override
    public void onFirstReaderPagerCallback(int position) {
    }

    @Override
    public void onBooksPagerCallback(int position) {

    }


    private boolean isExit = false;

    /**
     * Back is always consumed and returns true; other keys go to the superclass. Index 1 is only
     * the live page when the live entry was inserted, so the check also needs liveFragmentXZB.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // the live page, when present, sits at index 1 and may consume back itself
            if(vpPosition == 1 && liveFragmentXZB != null) {
                // When canBack() returns true, the press goes no further here.
                if(!liveFragmentXZB.canBack()){
                    exitBy2Click();
                }
            } else {
                exitBy2Click();
            }
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    /**
     * The first press sets isExit and shows a hint, and a timer clears the flag after 1000 ms. A
     * second press within that second finishes the activity.
     */
    private void exitBy2Click() {
        if (!isExit) {
            isExit = true;
            Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
            Timer tExit = new Timer();
            tExit.schedule(new TimerTask() {
                public void run() {
                    isExit = false;
                }
            }, 1000);

        } else {

            finish();
        }
    }

    /**
     * Listens for the app's own broadcast action rather than a system connectivity action. It
     * updates hasWifi whatever the read mode and redraws visible lists.
     */
    public class NetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getAction().equals(ACTION_INTENT_RECEIVER)) {
                    System.out.println("MainActivity收到网络改变广播了");
                    if (NetUtils.isWifi(context)) {
                        System.out.println("NetChangeReceiver:连上了wifi");
                        ImageLoaderUtils.hasWifi = true;
                    } else {
                        System.out.println("NetChangeReceiver:没有连上wifi");
                        ImageLoaderUtils.hasWifi = false;
                    }
                    refreshFragmentReadModel();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    public NetReceiver mNetReceiver;
    /**
     * Replaces mNetReceiver with a new receiver registered for ACTION_INTENT_RECEIVER.
     */
    public void registerMessageReceiver() {
        mNetReceiver = new NetReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(MainActivity.ACTION_INTENT_RECEIVER);
        registerReceiver(mNetReceiver, filter);
    }

    /**
     * Action string that senders must use to reach NetReceiver.
     */
    public static String ACTION_INTENT_RECEIVER = "com.melletec.newfirstreader.receiver";
    /**
     * Builds each page's fragment from its classifies entry. FragmentPagerAdapter calls getItem
     * only when a page's fragment is not already held by the manager.
     */
    public class ViewPagerAdapter extends FragmentPagerAdapter{
        ViewPagerAdapter(FragmentManager fm){
            super(fm);
        }
        @Override
        public Fragment getItem(int position) {
            Classify cf = classifies.get(position);
            // Checked first, so an entry with id "337" gets the books page even in the last
            // position. Otherwise the last position is always the subscribe page, then "xlive"
            // gets the live page and everything else a common list.
            if(cf.getClId().equalsIgnoreCase("337")){
                return BookMainFragment2.getInstance(position);
            }else if(position==(classifies.size()-1)){
                return VPHomeContent4SubscribeFragment.getInstance(classifies, position);
            }else if(cf.getClId().equals("xlive")){
                liveFragmentXZB=(LiveFragment)LiveFragment.getInstance(position, cf.getClUrl());
                return liveFragmentXZB;
            }else
                return VPHomeContent4CommonFragment.getInstance(classifies, position);
        }
        @Override
        public int getCount(){
            // The list is complete before the adapter is attached and is not changed afterwards in
            // this activity.
            return classifies.size();
        }
        @Override
        public CharSequence getPageTitle(int position){
            // Same labels as the tab row built in initTabColumn.
            return classifies.get(position).getClName();
        }
    }
}
