/*
 * Builds the user-center settings screen. It shows the logged-in user's profile, or hides that
 * block, along with the app version and image cache size, and wires switches for push
 * notifications and text-only reading. onCreateView injects the views, then runs initActionBar and
 * initContent, then restores both switch states before their listeners are attached. onClick
 * routes taps to other screens, clears caches, starts an update check, or logs out by wiping
 * stored user data and third-party authorizations. A QR scan started here returns through
 * onActivityResult, which sends the device id, scanned text and current user to IntegralEngine and
 * shows a toast with the outcome.
 */
package com.melletec.newfirstreader.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;

import com.baidu.android.pushservice.PushManager;
import com.melletec.newfirstreader.AvatarActivity;
import com.melletec.newfirstreader.R;
import com.melletec.newfirstreader.UserCenterWapperActivity;
import com.melletec.newfirstreader.WebActivity;
import com.melletec.newfirstreader.domain.DzbUser;
import com.melletec.newfirstreader.domain.Integral;
import com.melletec.newfirstreader.holder.ActionBar4CanBackHolder;
import com.melletec.newfirstreader.listener.HttpResponseListener;
import com.melletec.newfirstreader.tasks.IntegralEngine;
import com.melletec.newfirstreader.utils.APPUtils;
import com.melletec.newfirstreader.utils.AnimaUtils;
import com.melletec.newfirstreader.utils.DzbDbHelper;
import com.melletec.newfirstreader.utils.FileUtils;
import com.melletec.newfirstreader.utils.ImageLoaderUtils;
import com.melletec.newfirstreader.utils.ReadModelUtil;
import com.melletec.newfirstreader.utils.SPUtil;
import com.melletec.newfirstreader.version.UpdateVersionHelper;
import com.kyleduo.switchbutton.SwitchButton;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.weibaozhushou.zxinglite.CaptureActivity;

import java.io.File;

/**
 * A simple {@link Fragment} subclass. Activities that
 * LogoutFragment.OnFragmentInteractionListener interface to handle interaction
 * events. Use the {@link LogoutFragment#newInstance} factory method to create
 * an instance of this fragment.
 *
 */
public class LogoutFragment extends Fragment {
    // TODO: Rename parameter arguments, choose names that match
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    /**
     * Bundle keys shared by newInstance, which writes the two string arguments, and onCreate,
     * which reads them back.
     */
    private static final String ARG_PARAM2 = "param2";

    /**
     * Raw action bar view from the layout; actionBar4CanBackHolder stays null until initActionBar
     * wraps this view during onCreateView.
     */
    @ViewInject(R.id.mActionBar) private View mActionBar; private ActionBar4CanBackHolder actionBar4CanBackHolder;
    @ViewInject(R.id.tv_userNickName) private TextView tv_userName;
    @ViewInject(R.id.iv_userCenter_headImg) private ImageView headImg;
    @ViewInject(R.id.tv_userEmail) private TextView tv_userEmail;
    @ViewInject(R.id.tv_userPhone) private TextView tv_userPhone;
    @ViewInject(R.id.tv_userScore) private TextView tv_userScore;
    /**
     * Container for the profile rows; initContent sets it to GONE when no user is logged in, so
     * all of them disappear together.
     */
    @ViewInject(R.id.LL_logined) private LinearLayout LL_logined;
    @ViewInject(R.id.bt_logout) private Button bt_logout;
    @ViewInject(R.id.tv_app_version) private TextView tv_app_version;
    @ViewInject(R.id.tv_app_cache_size) private TextView tv_app_cache_size;
    @ViewInject(R.id.tv_app_update_version) private TextView tv_app_update_version;
    @ViewInject(R.id.tv_app_clearCache) private TextView tv_app_clearCache;
    /**
     * Push switch whose state is persisted as "isOpen" in the "PushManager_Status" preferences,
     * both here and in onClick.
     */
    @ViewInject(R.id.toggle_news_push) private SwitchButton switchButton;
    /**
     * Checked means ReadModelUtil.TEXT_MODEL; unchecked stores IMG_MODEL.
     */
    @ViewInject(R.id.toggle_noimage) private SwitchButton switchButton_noimage;

    // TODO: Rename and change types of parameters
    private String mParam1;
    private String mParam2;

    /**
     * Host activity callback, set in onAttach and cleared in onDetach, so it is null whenever the
     * fragment is detached.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment LogoutFragment.
     */
    // TODO: Rename and change types and number of parameters
    public static LogoutFragment newInstance(String param1, String param2) {
        // Arguments go into a Bundle rather than fields because the framework keeps the Bundle
        // when it re-creates the fragment through the empty constructor.
        LogoutFragment fragment = new LogoutFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public LogoutFragment() {
        // Required empty public constructor
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is null when the fragment was built with the constructor instead of
        // newInstance, and both params then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_user_logout, container, false);
        // Must run before initActionBar and initContent, because both dereference the @ViewInject
        // fields, which are null until injection fills them.
        ViewUtils.inject(this,rootView);
        initActionBar();
        initContent();

        // 控制开启/关闭消息推送
        final SharedPreferences spf = getActivity().getSharedPreferences("PushManager_Status",Context.MODE_PRIVATE);
        // Defaults to true, so the switch shows push as on when nothing has been stored yet, such
        // as on first launch.
        boolean isOpen = spf.getBoolean("isOpen",true);
        // The state is restored before a listener is set, so this setChecked does not call
        // resumeWork or stopWork.
        switchButton.setChecked(isOpen);
        switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    PushManager.resumeWork(getActivity());
                    // commit() writes synchronously, so the stored flag matches the push service
                    // state as soon as the callback returns.
                    spf.edit().putBoolean("isOpen",true).commit();
                    System.out.println("开启推送");
                } else {
                    PushManager.stopWork(getActivity());
                    spf.edit().putBoolean("isOpen",false).commit();
                    System.out.println("关闭推送");
                }
            }
        });

        // 文字模式
        int readModel = ReadModelUtil.getReadModel(getActivity());
        // Any stored mode other than TEXT_MODEL, including IMG_MODEL, leaves the switch unchecked.
        switchButton_noimage.setChecked(readModel==ReadModelUtil.TEXT_MODEL);
        switchButton_noimage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    // Only stores the new mode; content already on screen is not redrawn from
                    // here.
                    ReadModelUtil.storeReadModel(ReadModelUtil.TEXT_MODEL,getActivity());
                }else{
                    ReadModelUtil.storeReadModel(ReadModelUtil.IMG_MODEL,getActivity());
                }
            }
        });

        return rootView;
    }
    private void initContent() {
        // isLogin yields the stored user or null; null takes the else branch and hides the whole
        // profile block.
        DzbUser dzbUser = DzbDbHelper.isLogin(getActivity());
        if (dzbUser != null) {
            tv_userName.setText(dzbUser.getNickname());
            String email = dzbUser.getEmail();
            String phone = dzbUser.getPhone();
            String score = dzbUser.getScore();
            // Only non-empty values replace the layout text. A filled email or phone row is
            // disabled, while an empty one keeps its layout text and stays enabled.
            if (!TextUtils.isEmpty(email)) {
                tv_userEmail.setText(email);
                tv_userEmail.setEnabled(false);
            }
            if (!TextUtils.isEmpty(phone)) {
                tv_userPhone.setText(phone);
                tv_userPhone.setEnabled(false);
            }
            // An empty score keeps the layout's text; refreshUserScore can set it later.
            if (!TextUtils.isEmpty(score)) {
                tv_userScore.setText(score);
            }
        } else {
            LL_logined.setVisibility(View.GONE);
        }
        String versionName = UpdateVersionHelper.getVersionName(getActivity());
        tv_app_version.setText("当前版本:" + versionName);
        showCache();
    }

    /**
     * Public so the host can push a new score. It touches an injected view, so it only works after
     * onCreateView has run.
     */
    public void refreshUserScore(String score){
        tv_userScore.setText(score);
    }

    /**
     * Measures the same directory that the clear-cache action empties. It is called from
     * initContent and again one second after clearing.
     */
    public void showCache(){
        File cacheFile = new File(ImageLoaderUtils.cachePath);
        if(cacheFile.exists()){
            try {
                // A failure while sizing or formatting is only printed, and the label keeps its
                // previous text.
                tv_app_cache_size.setText("缓存大小："+FileUtils.FormetFileSize(FileUtils.getDirSize(cacheFile)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            // A missing cache directory is shown as the formatted value of zero bytes rather than
            // left blank.
            tv_app_cache_size.setText("缓存大小："+FileUtils.FormetFileSize(0));
        }
    }

    private void initActionBar() {
        // Needs both the activity and the injected mActionBar, which is why initActionBar is
        // called only after ViewUtils.inject.
        actionBar4CanBackHolder = new ActionBar4CanBackHolder(getActivity(),mActionBar);
        actionBar4CanBackHolder.getmActionBar_Title().setText("用户中心");
        actionBar4CanBackHolder.getmActionBar_leftBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delegates to the activity, so the left button behaves like the hardware back
                // key.
                getActivity().onBackPressed();
            }
        });

    }

    // TODO: Rename method, update argument and hook method into UI event
    public void onButtonPressed(Uri uri) {
        // Guards against calls made while detached, when onDetach has cleared mListener.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the interface fails here with a message naming the
            // activity, instead of failing later at first use.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the activity reference so a detached fragment cannot call into its old host.
        mListener = null;
    }

    /**
     * A view whose id is listed here but has no case in the switch below falls through to default
     * and does nothing.
     */
    @OnClick({R.id.bt_logout, R.id.tv_userNickName, R.id.tv_userPhone, R.id.tv_updatePsw, R.id.tv_userScore,
            R.id.toggle_news_push, R.id.tv_app_clearCache, R.id.tv_app_update_version,
            R.id.tv_app_about, R.id.rl_scan, R.id.tv_updateAvatar})
    public void onClick(View  v){
        switch (v.getId()) {
            case R.id.tv_userScore:
                Intent intent0 = new Intent(getActivity(), WebActivity.class);
                // This is started through the activity, so result code 1091 goes to the activity's
                // onActivityResult, not to this fragment's.
                getActivity().startActivityForResult(intent0,1091);
                break;
            case R.id.rl_scan:
                Intent intent = new Intent(getActivity(), CaptureActivity.class);
                // This is started through the fragment, so the scan result comes back to this
                // class's onActivityResult with request code 10086.
                startActivityForResult(intent,10086);

                break;
            case R.id.tv_updateAvatar:
                Intent intent1 = new Intent(getActivity(),AvatarActivity.class);
                startActivity(intent1);
                break;
            case R.id.tv_updatePsw:
                Intent intent2 = new Intent(getActivity(), UserCenterWapperActivity.class);
                intent2.putExtra("fragmentId", UserCenterWapperActivity.Frag_RESET_PSW_ID);
                getActivity().startActivity(intent2);
                // Finishing after the start closes this screen. The wrapper activity opens the
                // fragment selected by the fragmentId extra.
                getActivity().finish();
                break;
            case R.id.tv_userNickName:
                Intent intent3 = new Intent(getActivity(), UserCenterWapperActivity.class);
                intent3.putExtra("fragmentId", UserCenterWapperActivity.Frag_UPDATE_NICKNAME_ID);
                getActivity().startActivity(intent3);
                getActivity().finish();
                break;
            case R.id.tv_app_about:
                Intent intent4 = new Intent(getActivity(), UserCenterWapperActivity.class);
                intent4.putExtra("fragmentId", UserCenterWapperActivity.Frag_ABOUT_ID);
                // Unlike the password and nickname cases, the activity is not finished, so back
                // from the about screen returns here.
                getActivity().startActivity(intent4);
                break;

            case R.id.toggle_news_push:
                // 控制开启/关闭消息推送
                final SharedPreferences spf = getActivity().getSharedPreferences("PushManager_Status",Context.MODE_PRIVATE);
                // Reads the switch state at click time and repeats the change listener's update,
                // so both code paths leave the service and the stored flag in the same state.
                if (switchButton.isChecked()) {
                    PushManager.resumeWork(getActivity());
                    spf.edit().putBoolean("isOpen",true).commit();
                    System.out.println("开启推送");
                } else {
                    PushManager.stopWork(getActivity());
                    spf.edit().putBoolean("isOpen",false).commit();
                    System.out.println("关闭推送");
                }
                break;
            case R.id.tv_app_clearCache:
                // Built on ImageLoaderUtils.cachePath, the directory that showCache measures, so
                // clearing it shrinks the displayed size.
                BitmapUtils bitmapUtils = new BitmapUtils(getActivity(),ImageLoaderUtils.cachePath);
                bitmapUtils.clearMemoryCache();
                bitmapUtils.clearDiskCache();
                // Also empties the static HTTP response cache shared by xUtils HttpUtils.
                HttpUtils.sHttpCache.clear();
                AnimaUtils.doShake4CenterRotate(getActivity(),tv_app_clearCache);
                // The label is re-measured after a 1000 ms delay instead of right away;
                // postDelayed runs showCache on the UI thread.
                tv_app_clearCache.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showCache();
                    }
                },1000);
                break;
            case R.id.tv_app_update_version:
                System.out.println("开始手动更新....");
                UpdateVersionHelper updateVersionHelper = new UpdateVersionHelper(getActivity());
                // The update check starts here and the rotation animation on the label starts next
                // to it.
                updateVersionHelper.start();
                AnimaUtils.doCycle4Rotate(getActivity(),tv_app_update_version);
                //TODO 是否需要停掉动画，如果需要就接口回调，目前没有这样做。
                break;
            case R.id.bt_logout:

                //退出登陆
                DzbDbHelper.removeAllUser(DzbDbHelper.getDzbUserDb(getActivity()));//退出登陆的时候也清除数据库所有记录。
                // Both the database rows and the SharedPreferences user are removed before
                // navigating back, so screens shown afterwards find no logged-in user.
                SPUtil.deleteUser(getActivity());
                //移除qq和新浪账号的授权记录
                Platform platform = ShareSDK.getPlatform(QQ.NAME);
                // Clears ShareSDK's stored QQ authorization, and the next line does the same for
                // SinaWeibo, so a later third-party login must authorize again.
                platform.removeAccount();
                Platform platform1 = ShareSDK.getPlatform(SinaWeibo.NAME);
                platform1.removeAccount();
                getActivity().onBackPressed();
                //发送关注退出登陆广播
                getActivity().sendBroadcast(new Intent("com.melletec.newfirstreader.Notification_Login"));
                break;

            default:
                break;
        }
    }
    @SuppressLint("HardwareIds")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 10086 && resultCode == 666) {    //二维码扫描返回的resultCode为666
            // The scanner puts the decoded text in the extras under the key "result".
            Bundle bundle = data.getExtras();
            String qrCodeContent = bundle.getString("result");
            System.out.println("-----------扫描二维码成功，二维码内容：" + qrCodeContent);
            //TODO 处理二维码扫描结果
            //1. 得到设备唯一标识
            APPUtils appUtils = new APPUtils(getContext());
            // Device identifier sent to the server with the scanned code. If it is empty, the
            // guard below stops before any request is made.
            String imei = appUtils.getUniqueID();
            // With no device identifier the server call is skipped entirely, and the user is told
            // the sign-in failed.
            if (TextUtils.isEmpty(imei)) {
                Log.e("LogoutFragment","没有获取到设备id");
                Toast.makeText(getContext(), "签到失败", Toast.LENGTH_LONG).show();
                return;
            }
            //2.根据deviceId和二维码得到用户（服务器）信息
            final DzbUser user = DzbDbHelper.isLogin(getActivity());
            IntegralEngine.scanQrCode(imei, qrCodeContent, user, new HttpResponseListener() {
                @Override
                public void onFailure(HttpException err, String info) {
                    super.onFailure(err, info);
                    // A network failure says the sign-in failed, not that it was already done.
                    Toast.makeText(LogoutFragment.this.getContext(), "签到失败", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onSuccess(ResponseInfo<String> info) {
                    // The raw response string is parsed into an Integral, and only its status
                    // field decides which toast is shown.
                    Integral integral = IntegralEngine.doJson(info.result);
                    // 状态为0时提示签到成功，否则提示已签到
                    if (integral.getStatus() == 0) {
                        Toast.makeText(LogoutFragment.this.getContext(), "签到成功", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(LogoutFragment.this.getContext(), "已签到", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }else {
            // Every other request code or result code, including a scan returning anything but
            // 666, falls through to the default handling.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     * <p>
     * See the Android Training lesson <a href=
     * "http://developer.android.com/training/basics/fragments/communicating.html"
     * >Communicating with Other Fragments</a> for more information.
     */
    public interface OnFragmentInteractionListener {
        // TODO: Update argument type and name
        void onFragmentInteraction(Uri uri);
    }

}
