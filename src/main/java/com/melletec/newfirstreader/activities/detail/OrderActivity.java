/*
 * Confirms a purchase and hands payment to a mini program. The "param" extra carries an id and a
 * title separated by "|". Tapping buy opens the mini program's order page with that id and the
 * user's token, then closes this screen.
 */
package com.melletec.newfirstreader.activities.detail;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melletec.newfirstreader.R;
import com.melletec.newfirstreader.activities.BaseToolbarActivity;
import com.melletec.newfirstreader.utils.CommonUtil;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * buy now
 */
public class OrderActivity extends BaseToolbarActivity implements View.OnClickListener {

    private String id;
    private Button buy;
    /**
     * Blocks repeated taps from sending more than one launch request.
     */
    private boolean paying = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
        super.initToolbar("确认购买");

        Intent intent = getIntent();
        String param = intent.getStringExtra("param");
        // param must be non-null and contain "|". For "42|Some Book", index is 2, so id becomes
        // "42" and the title "Some Book"; without a "|", index is -1 and substring(0, -1) throws.
        int index = param.indexOf("|");
        id = param.substring(0, index);
        String title = param.substring(index + 1);
        TextView txtTitle  = findViewById(R.id.textTitle);
        txtTitle.setText(title);
        buy = findViewById(R.id.btn_buy);
        buy.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (paying)
            return;
        paying = true;
        buy.setText("购买中");
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = "YOUR_MINI_PROGRAM_ID" ; // 小程序原始id
        // The order id and login token travel as query parameters of the mini program page path.
        req.path = "pages/order/detail/index?id=" + id + "&token=" + CommonUtil.getToken(this);  // 拉起小程序页面的可带参路径，不填默认拉起小程序首页，对于小游戏，可以只传入 query 部分，来实现传参效果，如：传入 "?foo=bar"。
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 0-正式版，1-开发板，2-体验板。
        api.sendReq(req);
        finish();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
