/*
 * Hosts one user-center page in a single container, chosen by matching the int "fragmentId" extra
 * against the Frag_ constants. An unmatched id, including the default 0, still commits an empty
 * transaction and leaves the container blank. When a result with request code 1091 comes back, it
 * fetches the logged-in user's score through IntegralEngine. On success it stores the score on the
 * user object, in SQLite and in SharedPreferences, then shows it in a visible LogoutFragment.
 */
package com.melletec.newfirstreader;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Window;

import com.melletec.newfirstreader.domain.DzbUser;
import com.melletec.newfirstreader.domain.Integral;
import com.melletec.newfirstreader.fragment.AboutFragment;
import com.melletec.newfirstreader.fragment.BookCaseFragment;
import com.melletec.newfirstreader.fragment.ForgetPswFragment;
import com.melletec.newfirstreader.fragment.LoginFragment;
import com.melletec.newfirstreader.fragment.LogoutFragment;
import com.melletec.newfirstreader.fragment.RegisterFragment;
import com.melletec.newfirstreader.fragment.ResetPswFragment;
import com.melletec.newfirstreader.fragment.UpdateNickNameFragment;
import com.melletec.newfirstreader.listener.HttpResponseListener;
import com.melletec.newfirstreader.tasks.IntegralEngine;
import com.melletec.newfirstreader.utils.DzbDbHelper;
import com.melletec.newfirstreader.utils.SPUtil;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.List;

public class UserCenterWapperActivity extends FragmentActivity implements LoginFragment.OnFragmentInteractionListener
		,RegisterFragment.OnFragmentInteractionListener,ResetPswFragment.OnFragmentInteractionListener
		,LogoutFragment.OnFragmentInteractionListener{
	/**
	 * Intent extra key that callers set to one of the Frag_ ids below to choose the page.
	 */
	public static final String Fragment_Intent_Arg = "fragmentId";//fragment切换的Intent传参键值
	public static final int Frag_LOGIN_ID = 10000;// 登录页
	public static final int Frag_UPDATE_NICKNAME_ID = 10001;// 修改昵称页
	public static final int Frag_REGISTER_ID = 10002; // 注册页
	public static final int Frag_FORGET_PSW_ID = 10003; // 忘记密码页
	public static final int Frag_RESET_PSW_ID = 10004; // 重置密码页
	public static final int Frag_LOGOUT_ID = 10005; // 登出页
	public static final int Frag_ABOUT_ID = 10006; // 关于页
	public static final int Frag_BOOKCASE_ID = 10007; // 书架页
	

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_fragment_container);
        
        Intent intent = getIntent();
        // A missing extra yields 0, which matches no case, so nothing is added.
        int fragmentId = intent.getIntExtra(Fragment_Intent_Arg, 0);// 使用0作为默认值
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        switch (fragmentId) {
        case Frag_LOGIN_ID:// 登录页
        	ft.replace(R.id.container, LoginFragment.newInstance("", ""));
        	break;
        case Frag_UPDATE_NICKNAME_ID:// 修改昵称页
        	ft.replace(R.id.container, UpdateNickNameFragment.newInstance());
        	break;
        case Frag_REGISTER_ID:// 注册页
        	ft.replace(R.id.container, RegisterFragment.newInstance("", ""));
            break;
        case Frag_FORGET_PSW_ID: // 忘记密码页
        	// Passed through unchanged, which means null if the caller sent no "phoneNum" extra.
        	String phoneNum = intent.getStringExtra("phoneNum"); // 获取参数
        	ft.replace(R.id.container, ForgetPswFragment.newInstance(phoneNum));
        	break;
        case Frag_RESET_PSW_ID: // 重置密码页
        	ft.replace(R.id.container, ResetPswFragment.newInstance("", ""));
        	break;
        case Frag_LOGOUT_ID: // 登出页
        	ft.replace(R.id.container, LogoutFragment.newInstance("", ""));
        	break;
        case Frag_ABOUT_ID: // 关于页
        	ft.replace(R.id.container, AboutFragment.newInstance());
        	break;
        case Frag_BOOKCASE_ID:// 书架页
        	ft.replace(R.id.container, BookCaseFragment.newInstance());
        	break;
		default:
			break;
        }

        // Committed in every case. For the default branch the transaction is empty.
        ft.commit();
    }

	/**
	 * Required by the fragments' interaction interfaces; nothing here reacts to their callbacks.
	 */
	@Override
	public void onFragmentInteraction(Uri uri) {
		
	}
	
	/******************************************************************************************
	 * 根据请求码code，来确定处理什么业务
	 * 1“Integral”，接受用户的积分余额
	 * *****************************************************************************************/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode) {
		// Only the request code is checked. The score query runs whatever resultCode the returning
		// activity set.
		case 1091:  // 查询积分余额
			
			final DzbUser user = DzbDbHelper.isLogin(this);// 获取已登录用户信息
			// With no logged-in user there is no request and no update.
			if(user!=null){
				IntegralEngine.myScore(user, new HttpResponseListener(){
					@Override
					public void onSuccess(ResponseInfo<String> info) {
						// A null parse result is logged as a parse error. Status 0 means success,
						// and then getMsg carries the score value; otherwise getMsg holds the
						// error text that is logged.
						Integral integral = IntegralEngine.doJson(info.result);
						
						if(integral!=null){
							// Only on status 0 does the score reach the user object, the database
							// row, the saved preferences and the screen, in that order.
							if(integral.getStatus()==0){
								/**
								 * 1、更新单例数据
								 * 2、使用SQLite数据库保存积分信息
								 * 3、使用SharedPreferences保存登录状态
								 * 4、刷新各界面的积分余额
								 */
								
								// 1、设置积分到单例中
								user.setScore(integral.getMsg());

								// 2、更新积分到SQLite数据库中
								DzbDbHelper.replaceUser(DzbDbHelper.getDzbUserDb(UserCenterWapperActivity.this), user);
								
								// 3、更新积分到SharedPreference中
								SPUtil.saveUser(UserCenterWapperActivity.this, user);
								
								// 4、刷新各界面的积分余额
								refreshScore(integral.getMsg());
							}else{
								Log.e("Integral", integral.getMsg());
							}
						}else{
							Log.e("Integral", "Integral解析错误");
						}
					}
				});
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * 更新当前用户的积分
	 * @param scoreVal 积分值
	 */
	protected void refreshScore(String scoreVal){
		List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment f : fragments) {  
        	// Only the first LogoutFragment found is considered; the loop stops after it whether
        	// or not it was visible.
        	if(f instanceof LogoutFragment){
        		LogoutFragment lf=(LogoutFragment) f;
        		// A hidden LogoutFragment is not updated.
        		if(lf.isVisible()){
        			lf.refreshUserScore(scoreVal);
        		}
        			
        		break;
        	}
        }
	}
}
