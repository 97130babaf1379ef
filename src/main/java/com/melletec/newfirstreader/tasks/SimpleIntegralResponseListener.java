/*
 * Handles the reply to a points request. On success it parses the body with IntegralEngine.doJson,
 * writes the new score into the held user, and stores that user in the local database and through
 * SPUtil. It can also show a toast with the points gained. Context and user are fixed at
 * construction, and the tip prefix can be changed later with setTipStr.
 */
package com.melletec.newfirstreader.tasks;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.melletec.newfirstreader.domain.DzbUser;
import com.melletec.newfirstreader.domain.Integral;
import com.melletec.newfirstreader.listener.HttpResponseListener;
import com.melletec.newfirstreader.utils.DzbDbHelper;
import com.melletec.newfirstreader.utils.SPUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/**
 * 执行积分操作的网络层结果处理.
 * 聚合Context,DzbUser,IntegralEngine的功能.
 */
public class SimpleIntegralResponseListener extends HttpResponseListener {

    private Context context;
    private DzbUser user;
    /**
     * Null or empty suppresses the toast.
     */
    private String tipStr = null;

    /**
     * 构造.
     */
    public SimpleIntegralResponseListener(Context context, DzbUser user) {
        this.context = context;
        this.user = user;
    }

    /**
     * 构造.
     *
     * @param tipStr 积分增加时的提示前缀
     */
    public SimpleIntegralResponseListener(Context context, DzbUser user, String tipStr) {
        this.context = context;
        this.user = user;
        this.tipStr = tipStr;
    }

    @Override
    public void onSuccess(ResponseInfo<String> responseInfo) {
        // The base class handles the response first, then the points logic runs.
        super.onSuccess(responseInfo);

        Integral integral = IntegralEngine.doJson(responseInfo.result);
        if (null != integral) {
            // Status 0 marks success. Any other status logs the msg field as an error.
            if (0 == integral.getStatus()) {
                if (null != user) {
                    // On success the msg field carries the new score, which is then written to
                    // both stores.
                    user.setScore(integral.getMsg());
                    DzbDbHelper.replaceUser(DzbDbHelper.getDzbUserDb(context), user);
                    SPUtil.saveUser(context, user);
                }
                // The toast shows only for a positive change: prefix "+" and change 5 show "+5",
                // while zero or a negative change stays silent.
                if (!TextUtils.isEmpty(tipStr) && integral.getChange() > 0) {
                    Toast.makeText(context, tipStr + integral.getChange(), Toast.LENGTH_LONG).show();
                }
            } else {
                Log.e("Integral", integral.getMsg());
            }
        } else {
            // A null result from IntegralEngine.doJson means the body could not be parsed.
            Log.e("Integral", "Integral解析错误");
        }
    }

    @Override
    public void onFailure(HttpException err, String info) {
        super.onFailure(err, info);
        System.out.println("IntegralEngine 错误." + info);
    }

    public String getTipStr() {
        return tipStr;
    }

    public void setTipStr(String tipStr) {
        this.tipStr = tipStr;
    }

}
