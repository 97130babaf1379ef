package com.melletec.newfirstreader.activities.detail;

import static com.melletec.newfirstreader.TestSupport.stub;
import static com.melletec.newfirstreader.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.melletec.newfirstreader.R;
import com.melletec.newfirstreader.network.service.AppService;
import com.melletec.newfirstreader.utils.CommonUtil;
import com.melletec.newfirstreader.utils.RetrofitUtil;
import com.melletec.newfirstreader.views.SysWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class DetailScreensTest {

    @Before
    public void seedUser() {
        // earlier tests of the run may have changed the seed user's password
        stub("reset");
    }

    private static String loginToken() {
        String token = RetrofitUtil.getInstance().create(AppService.class)
                .login("13800000000", "123456").blockingFirst().getResults().getToken();
        CommonUtil.setToken(token, RuntimeEnvironment.getApplication());
        return token;
    }

    private static ActivityController<AvatarActivity> pickAvatar(File picked) {
        ActivityController<AvatarActivity> controller = Robolectric.buildActivity(AvatarActivity.class).setup();
        final TextView state = controller.get().findViewById(R.id.txtAvatarState);
        waitUntil(() -> "头像状态：默认".equals(state.getText().toString()));
        LocalMedia media = new LocalMedia();
        media.setPath(picked.getPath());
        Intent data = PictureSelector.putIntentResult(new ArrayList<>(Collections.singletonList(media)));
        controller.get().findViewById(R.id.btnChangeAvatar).performClick();
        Intent selector = shadowOf(controller.get()).getNextStartedActivity();
        shadowOf(controller.get()).receiveResult(selector, Activity.RESULT_OK, data);
        return controller;
    }

    @Test
    public void pickedAvatarIsShownAndUploadedForReview() throws Exception {
        loginToken();
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        AvatarActivity activity = pickAvatar(picked).get();
        final TextView state = activity.findViewById(R.id.txtAvatarState);
        assertEquals("头像状态：上传中", state.getText().toString());
        waitUntil(() -> "头像状态：审核中".equals(state.getText().toString()));
        assertNotNull(((ImageView) activity.findViewById(R.id.imgAvatar)).getDrawable());
    }

    @Test
    public void avatarUploadRefusedWithoutLoginSaysFailed() {
        String token = loginToken();
        ActivityController<AvatarActivity> controller = Robolectric.buildActivity(AvatarActivity.class).setup();
        final TextView state = controller.get().findViewById(R.id.txtAvatarState);
        waitUntil(() -> "头像状态：默认".equals(state.getText().toString()));
        CommonUtil.setToken(token + "x", controller.get());
        LocalMedia media = new LocalMedia();
        media.setPath(new File(RuntimeEnvironment.getApplication().getCacheDir(), "none.jpg").getPath());
        controller.get().onActivityResult(PictureConfig.CHOOSE_REQUEST, Activity.RESULT_OK,
                PictureSelector.putIntentResult(new ArrayList<>(Collections.singletonList(media))));
        waitUntil(() -> "头像状态：上传失败".equals(state.getText().toString()));
    }

    @Test
    public void orderShowsTitleAndBuyLaunchesMiniProgramThenCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderActivity.class)
                .putExtra("param", "42|第一读者年卡");
        OrderActivity activity = Robolectric.buildActivity(OrderActivity.class, intent).setup().get();
        assertEquals("第一读者年卡", ((TextView) activity.findViewById(R.id.textTitle)).getText().toString());
        assertEquals("确认购买", activity.getSupportActionBar().getTitle());
        activity.findViewById(R.id.btn_buy).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void detailPageLoadsUrlWithTitleAndReloadsAfterLogin() {
        String url = "https://newsreader.example/dydz/h5/Home/article/7?title=%E4%B8%93%E9%A2%98";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClassesActivity.class).putExtra("url", url);
        ClassesActivity activity = Robolectric.buildActivity(ClassesActivity.class, intent).setup().get();
        assertEquals("专题", activity.getSupportActionBar().getTitle());
        WebView web = (WebView) ((SysWebView) activity.findViewById(R.id.webview)).getView();
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        CommonUtil.sendBroadcast(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(web).getReloadInvocations());
    }
}
