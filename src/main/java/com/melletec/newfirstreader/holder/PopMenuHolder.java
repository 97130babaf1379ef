/*
 * A drop-down popup menu that holds a row of category pages, a font-size slider, and entries for
 * bookcase, favorites, settings and login. The constructor inflates the content, injects the
 * views, registers a login-change receiver, builds the PopupWindow, restores the slider from the
 * "WebView_Font_Size" preferences and attaches the pager adapter. togglePopupWindow refreshes the
 * login section from the database and then shows the popup under dropDownView or dismisses it. A
 * background layer view is shown on open and hidden by the dismiss listener. When the slider is
 * released it snaps to one of three stops and stores a size of 1, 2 or 3 under "FontSize".
 */
package com.melletec.newfirstreader.holder;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.melletec.newfirstreader.AvatarActivity;
import com.melletec.newfirstreader.MainActivity;
import com.melletec.newfirstreader.NewsFavoriteListActivity;
import com.melletec.newfirstreader.R;
import com.melletec.newfirstreader.SplashActivity;
import com.melletec.newfirstreader.UserCenterWapperActivity;
import com.melletec.newfirstreader.domain.Classify;
import com.melletec.newfirstreader.domain.DzbUser;
import com.melletec.newfirstreader.utils.DzbDbHelper;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;

/**
 * mContext must be a MainActivity, because a click on a category page casts it to call
 * togglePager.
 */
public class PopMenuHolder {

    /**
     * Holds one page per entry in classifies, and each page takes a quarter of the pager width.
     */
    @ViewInject(R.id.menu_ViewPager)
    private ViewPager menu_ViewPager;

    @ViewInject(R.id.bt_close_handler)
    private ImageButton bt_close_handler;

    @ViewInject(R.id.popmenu_bookcase)
    private TextView popmenu_bookcase;
    @ViewInject(R.id.popmenu_favorite)
    private TextView popmenu_favorite;
    @ViewInject(R.id.popmenu_setting)
    private TextView popmenu_setting;
    @ViewInject(R.id.popmenu_login)
    private TextView popmenu_login;
    @ViewInject(R.id.popmenu_logined)
    private LinearLayout popmenu_logined;

    @ViewInject(R.id.img_avatar)
    private CircleImageView avatarImg;

    @ViewInject(R.id.sb_fontSize)
    private SeekBar sb_fontSize;
    @ViewInject(R.id.tv_fontSize_small)
    private TextView tv_fontSize_small;
    @ViewInject(R.id.tv_fontSize_large)
    private TextView tv_fontSize_large;
    @ViewInject(R.id.rg_font_TypePac)
    private RadioGroup rg_font_TypePac;
    @ViewInject(R.id.rb_font_typePace_01)
    private RadioButton rb_font_typePace_01;
    @ViewInject(R.id.rb_font_typePace_02)
    private RadioButton rb_font_typePace_02;


    private PopupWindow mPopupwindow;

    private LayoutInflater inflater;
    private MenuPagerAdapter menuPagerAdapter;
    private Activity mContext;
    // 盛放分类列表的集合
    private ArrayList<Classify> classifies = new ArrayList<Classify>();

    /**
     * Anchor view that the popup drops down beneath.
     */
    private View dropDownView;
    /**
     * Visible only while the popup is open.
     */
    private View bg_layer;
    /**
     * Kept so that the next release can cancel this runnable before it starts a new one.
     */
    private Runnable snap; // the font slider's snap animation now running

    /** 构造方法 */
    public PopMenuHolder(Activity mContext,ArrayList<Classify> classifies,View dropDownView,View bgLayer) {
        this.mContext = mContext;
        this.classifies.clear();
        // Copies the elements into this holder's own list, so the adapter counts this copy and not
        // the caller's list.
        this.classifies.addAll(classifies);
        this.dropDownView = dropDownView;
        this.bg_layer = bgLayer;

        inflater = mContext.getLayoutInflater();
        // Inflated with no parent, so the PopupWindow's width and height below decide the size of
        // the content.
        View contentView = inflater.inflate(R.layout.popwindow_main,null,false);
        // This must run before bt_close_handler, sb_fontSize and menu_ViewPager are used below,
        // and it also binds the @OnClick method to the five menu ids.
        ViewUtils.inject(this,contentView);

        /* 注册广播 */
        IntentFilter intentFilter = new IntentFilter();
        // Each broadcast with this action reaches LoginChangeReceiver, which calls initLoginView
        // on this holder.
        intentFilter.addAction(ACTION);
        intentFilter.setPriority(Integer.MAX_VALUE);
        loginChangeReceiver = new LoginChangeReceiver();
        mContext.registerReceiver(loginChangeReceiver,intentFilter);

        // Full width, height set by the content, and focusable, so the window takes input while it
        // is open.
        mPopupwindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,true);
        // 设置PopMenu的外部不可触摸
        mPopupwindow.setOutsideTouchable(false);
        mPopupwindow.setAnimationStyle(R.style.popupWindowAnimationStyle);
        // An almost transparent black background (alpha 9 of 255).
        mPopupwindow.setBackgroundDrawable(new ColorDrawable(0x09000000));
        mPopupwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Runs for every way the popup can close, so the layer never stays visible after a
                // dismiss.
                PopMenuHolder.this.bg_layer.setVisibility(View.GONE);
            }
        });

        bt_close_handler.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through togglePopupWindow, so closing also refreshes the login view first.
                togglePopupWindow();
            }
        });

        // With a maximum of 100, the three stops are 0, 50 and 100.
        sb_fontSize.setMax(100);

        SharedPreferences spfWebViewFontSize = mContext.getSharedPreferences("WebView_Font_Size", Context.MODE_PRIVATE);
        // Defaults to size 2 (progress 50) when nothing is stored. Any value other than 1, 2 or 3
        // leaves the progress unchanged.
        final int fontSize = spfWebViewFontSize.getInt("FontSize", 2);
        System.out.println("旧的字体大小："+fontSize);
        switch ( fontSize ){
            case 1:
                sb_fontSize.setProgress(0);
                break;
            case 2:
                sb_fontSize.setProgress(50);
                break;
            case 3:
                sb_fontSize.setProgress(100);
                break;
        }
        // Only releasing the thumb snaps and saves. Dragging just moves the thumb.
        sb_fontSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                doToggle(seekBar);
            }
        });

        // 本地数据ViewPager填充
        menu_ViewPager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, mContext.getResources().getDisplayMetrics()));
        // The adapter reads classifies and inflater, and both are set earlier in the constructor.
        menuPagerAdapter = new MenuPagerAdapter(mContext);
        menu_ViewPager.setAdapter(menuPagerAdapter);
    }



    /**
     * Snaps the released slider to a stop and saves the size. With max 100 the bands are: below 25
     * goes to 0 (size 1), 25 to 49 goes up to 50 (size 2), 50 to 74 goes down to 50 (size 2), and
     * 75 to 100 goes up to 100 (size 3).
     */
    private void doToggle(SeekBar seekBar) {
        // Integer division with max 100 gives one=25, two=50, thr=75 and four=100.
        final int one = sb_fontSize.getMax() / 4;
        final int two = sb_fontSize.getMax() * 2 / 4;
        final int thr = sb_fontSize.getMax() * 3 / 4;
        final int four = sb_fontSize.getMax();
        final int pro = seekBar.getProgress();
        final SharedPreferences spfWebViewFontSize = mContext.getSharedPreferences("WebView_Font_Size", Context.MODE_PRIVATE);
        // All writes in this method go to one editor, which is committed at the end.
        final SharedPreferences.Editor edit = spfWebViewFontSize.edit();
        // Stops an earlier snap so that two runnables never move the thumb in opposite directions.
        sb_fontSize.removeCallbacks(snap); // a snap still running from an earlier release stops
        // Example: a release at 10 falls below 25, and the runnable lowers the thumb by one every
        // 20 ms, reaching 0 after 10 steps.
        if( pro < one ){ // progress 不超过 one，将 progress 逐渐减少直到=0
            // Each run moves the thumb one step toward the stop and posts itself again after 20 ms
            // until the stop is reached.
            Runnable r = new Runnable() {    @Override    public void run() {
                int progress = sb_fontSize.getProgress();
                if (progress > 0) {
                    sb_fontSize.setProgress( progress -1 );
                    sb_fontSize.postDelayed(this, 20);
                } else {
                    sb_fontSize.removeCallbacks(this);
                    sb_fontSize.setProgress( 0 );
                    edit.putInt("FontSize", 1);
                    System.out.println("修改字体大小：size=1");
                }    }};
            snap = r;
            sb_fontSize.postDelayed(r,20);
            // The size is stored right away, before the animation reaches its stop.
            edit.putInt("FontSize", 1);
            System.out.println("修改字体大小：size=1");
        } else if ( pro < two ){
            Runnable r = new Runnable() {    @Override    public void run() {
                int progress = sb_fontSize.getProgress();
                if (progress < two) {
                    sb_fontSize.setProgress( progress +1 );
                    sb_fontSize.postDelayed(this, 20);
                } else {
                    sb_fontSize.removeCallbacks(this);
                    sb_fontSize.setProgress( two );
                    edit.putInt("FontSize", 2);
                    System.out.println("修改字体大小：size=2");
                }    }};
            snap = r;
            sb_fontSize.postDelayed(r, 20);
            edit.putInt("FontSize", 2);
            System.out.println("修改字体大小：size=2");
        } else if( pro < thr ) {
            Runnable r = new Runnable() {    @Override    public void run() {
                int progress = sb_fontSize.getProgress();
                if (progress > two) {
                    sb_fontSize.setProgress( progress -1 );
                    sb_fontSize.postDelayed(this, 20);
                } else {
                    sb_fontSize.removeCallbacks(this);
                    sb_fontSize.setProgress(two);
                    edit.putInt("FontSize", 2);
                    System.out.println("修改字体大小：size=2");
                }    }};
            snap = r;
            sb_fontSize.postDelayed(r,20);
            edit.putInt("FontSize", 2);
            System.out.println("修改字体大小：size=2");
        } else if( pro <= seekBar.getMax() ) {
            Runnable r = new Runnable() {    @Override    public void run() {
                int progress = sb_fontSize.getProgress();
                if (progress < four) {
                    sb_fontSize.setProgress( progress +1 );
                    sb_fontSize.postDelayed(this, 20);
                } else {
                    sb_fontSize.removeCallbacks(this);
                    sb_fontSize.setProgress(four);
                    edit.putInt("FontSize", 3);
                    System.out.println("修改字体大小：size=3");
                }    }};
            snap = r;
            sb_fontSize.postDelayed(r,20);
            edit.putInt("FontSize", 3);
            System.out.println("修改字体大小：size=3");
        }
        // Writes synchronously and returns while the snap animation is still running.
        edit.commit();
    }
    // 侧滑Menu的数据适配器
    class MenuPagerAdapter extends PagerAdapter {
        private int[] colors;
        public MenuPagerAdapter(Context mContext) {
            // Colors are picked by page position, so the array needs at least as many entries as
            // classifies has.
            colors = mContext.getResources().getIntArray(R.array.pager_colors);
        }

        @Override
        public int getCount() {
            // An empty category list gives a pager with no pages.
            return classifies.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // The page view itself is the key object returned by instantiateItem.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View itemView = inflater.inflate(R.layout.popwindow_pager_item, container, false);

            Classify classify = classifies.get(position);
            TextView tv_name_zh = (TextView) itemView.findViewById(R.id.tv_name_zh);
            tv_name_zh.setText(classify.getClName());
            TextView tv_name_en = (TextView) itemView.findViewById(R.id.tv_name_en);
            tv_name_en.setText(classify.getNumPrefix());

            container.addView(itemView);
            itemView.setBackgroundColor(colors[position]);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainActivity mainActivity = (MainActivity) mContext;
                    // Passes the tapped page's position to MainActivity.
                    mainActivity.togglePager(position);
                }
            });
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        // 每页占 ViewPager 宽度的 1/4
        @Override
        public float getPageWidth(int position) {
            // A value of 0.25 shows four pages across the pager width at once.
            return 0.25f;
        }
    }

    public void initLoginView() {
        // A null result means no user is logged in.
        DzbUser dzbUser = DzbDbHelper.isLogin(mContext);
        if( dzbUser != null ){
            popmenu_logined.setVisibility(View.VISIBLE);
            popmenu_login.setVisibility(View.GONE);

            // 判断是否有头像。有，则比对文件是否存在。
            if( !TextUtils.isEmpty(dzbUser.getAvatar()) ){
                // 判断头像文件是否存在，若存在则直接加载
                final String filePath = SplashActivity.COVER_PATH+"avatar.jpg";
                File avatarFile = new File(filePath);
                if( avatarFile.exists() ){
                    // decodeFile returns null for a file it cannot decode, and
                    // setImageBitmap(null) then clears the image.
                    Bitmap bitmap = BitmapFactory.decodeFile( filePath );
                    avatarImg.setImageBitmap( bitmap );
                } else {
                    HttpUtils http = new HttpUtils();
                    // Appends the user's avatar path to the server base and saves the result to
                    // filePath. A failed download leaves the current image as it is.
                    http.download("http://www.newsapp.example:81/score"+dzbUser.getAvatar(),filePath,false,false,new RequestCallBack<File>() {
                        @Override
                        public void onSuccess(ResponseInfo<File> responseInfo) {
                            System.out.println("下载网络图片图片："+filePath);
                            Bitmap bitmap = BitmapFactory.decodeFile( filePath );
                            avatarImg.setImageBitmap( bitmap );
                        }
                        @Override
                        public void onFailure(HttpException e, String s) {
                        }
                    });
                }
            }
        } else {
            popmenu_logined.setVisibility(View.GONE);
            popmenu_login.setVisibility(View.VISIBLE);
        }

    }
    public void togglePopupWindow(){
        // Runs on both opening and closing, so each toggle reflects the login state stored in the
        // database.
        this.initLoginView();
        if(mPopupwindow.isShowing()){
            mPopupwindow.dismiss();
        }else{
            // Shows the window below the anchor. The dismiss listener hides bg_layer again.
            mPopupwindow.showAsDropDown(dropDownView);
            bg_layer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Bound to this method by ViewUtils.inject in the constructor.
     */
    @OnClick({ R.id.popmenu_bookcase, R.id.popmenu_favorite, R.id.popmenu_login, R.id.popmenu_setting, R.id.popmenu_logined })
    public void onClick(View v) {
        Intent intent;
        // Looked up once per click. Only the login and favorite branches use it.
        DzbUser dzbUser = DzbDbHelper.isLogin(mContext);
        switch (v.getId()) {
        // 书架
            case R.id.popmenu_bookcase:     /* UserCenterWapperActivity - 书架 */
                intent = new Intent(mContext, UserCenterWapperActivity.class);
                intent.putExtra("fragmentId", UserCenterWapperActivity.Frag_BOOKCASE_ID);
                mContext.startActivity(intent);
                break;
        // 登录
            case R.id.popmenu_login:
                if( dzbUser==null ){
                    intent = new Intent(mContext,UserCenterWapperActivity.class);
                    intent.putExtra("fragmentId",UserCenterWapperActivity.Frag_LOGIN_ID);
                    mContext.startActivity(intent);
                } else {
                    Toast.makeText(mContext,"已经登录",Toast.LENGTH_SHORT).show();
                }
                break;
        // 登录后的页面
            case R.id.popmenu_logined:   /* 更换头像页 */
                intent = new Intent(mContext,AvatarActivity.class);
                mContext.startActivity(intent);
                break;
        // 收藏
            case R.id.popmenu_favorite:
                if( dzbUser!=null ){
                    intent = new Intent(mContext,NewsFavoriteListActivity.class);
                    mContext.startActivity(intent);
                } else {
                    Toast.makeText(mContext,"请先登录",Toast.LENGTH_SHORT).show();
                }
                break;
        // 设置
            case R.id.popmenu_setting:
                intent = new Intent(mContext, UserCenterWapperActivity.class);
                // The settings entry opens UserCenterWapperActivity on its Frag_LOGOUT_ID
                // fragment.
                intent.putExtra("fragmentId", UserCenterWapperActivity.Frag_LOGOUT_ID);
                mContext.startActivity(intent);
                break;
        }
    }

    //***************************************************************/
    //  登录状态变化的广播：收到后根据数据库数据改变PopMenu内的登录视图。
    public static final String ACTION = "com.melletec.newfirstreader.Notification_Login";
    public LoginChangeReceiver loginChangeReceiver;
    /**
     * A non-static inner class, so onReceive can call initLoginView on the holder that registered
     * it.
     */
    public class LoginChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 更改头像视图
            initLoginView();
        }
    }
    //***************************************************************/
}
