/*
 * Tests the login page of UserCenterWapperActivity against the stub server: a password login,
 * leaving before the reply, local and server refusals, and a QQ login where
 * ShareSDK.completeNextRequest supplies the platform's answer. A successful login is recognised by
 * the daily-points toast, the user page started next, the Notification_Login broadcast, and the
 * user stored by DzbDbHelper and SPUtil.
 */
package com.melletec.newfirstreader;

import static com.melletec.newfirstreader.UserCenterSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.melletec.newfirstreader.domain.DzbUser;
import com.melletec.newfirstreader.utils.DzbDbHelper;
import com.melletec.newfirstreader.utils.SPUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;

import cn.sharesdk.framework.ShareSDK;

@RunWith(RobolectricTestRunner.class)
public class UserCenterLoginTest {

    @Before
    public void setUp() {
        resetServer();
    }

    /**
     * Scans every broadcast the application sent in this test for the login action; order and
     * count do not matter.
     */
    private static boolean loginBroadcastSent() {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        for (Intent i : sent) {
            if ("com.melletec.newfirstreader.Notification_Login".equals(i.getAction())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void loginStoresUserAddsDailyPointsAndOpensUserPage() throws Exception {
        UserCenterWapperActivity activity = open(UserCenterWapperActivity.Frag_LOGIN_ID);
        assertEquals("登录", text(activity, R.id.mActionBar_Title));
        type(activity, R.id.et_login_email, "13800000000");
        type(activity, R.id.et_login_psw, "123456");
        tap(activity, R.id.bt_login);
        // The points toast is the success signal, and its 5 points match the stored score checked
        // below.
        TestSupport.waitUntil(() -> "每日登陆，积分+5".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(UserCenterWapperActivity.Frag_LOGOUT_ID, nextPage(activity));
        assertTrue(activity.isFinishing());
        assertTrue(loginBroadcastSent());
        // findFirst reads the user row that the login stored.
        DzbUser stored = DzbDbHelper.getDzbUserDb(activity).findFirst(DzbUser.class);
        assertEquals("读者", stored.getNickname());
        assertEquals("5", stored.getScore());
        // SPUtil holds the same user under the server id 1.
        assertEquals("1", SPUtil.getUser(activity).getId());
        // the password is kept nowhere on the device
        assertNull(stored.getPasswrod());
        assertEquals("", SPUtil.getUser(activity).getPasswrod());
    }

    @Test
    public void leavingBeforeTheLoginReplyEndsThePageQuietly() {
        ActivityController<UserCenterWapperActivity> page = page(UserCenterWapperActivity.Frag_LOGIN_ID);
        type(page.get(), R.id.et_login_email, "13800000000");
        type(page.get(), R.id.et_login_psw, "123456");
        // Clicked without tap, so the looper is not idled before leaving. After the reply arrives,
        // no user may be stored.
        page.get().findViewById(R.id.bt_login).performClick();
        leaveBeforeReply(page);
        assertNull(DzbDbHelper.isLogin(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void wrongPasswordOrEmptyFieldKeepsLoginPage() {
        UserCenterWapperActivity activity = open(UserCenterWapperActivity.Frag_LOGIN_ID);
        type(activity, R.id.et_login_email, "13800000000");
        tap(activity, R.id.bt_login);
        // The empty password is refused locally and checked without waiting.
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.et_login_psw, "654321");
        tap(activity, R.id.bt_login);
        TestSupport.waitUntil(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // The server refused the wrong password; -1 from nextPage means no page was started.
        assertEquals(-1, nextPage(activity));
        assertNull(DzbDbHelper.isLogin(activity));
    }

    @Test
    public void qqLoginFailsUntilTheServiceCompletesThenLogsInThroughTheServer() {
        UserCenterWapperActivity activity = open(UserCenterWapperActivity.Frag_LOGIN_ID);
        tap(activity, R.id.authorize_login_qq);
        // On the first QQ tap there is no queued answer, so login fails and no page starts.
        assertEquals(-1, nextPage(activity));
        HashMap<String, Object> values = new HashMap<String, Object>();
        values.put("id", "qq-42");
        values.put("name", "QQ读者");
        // Queues the id and name that the next QQ authorisation returns. The second tap logs in
        // through the server with them, and the stored nickname becomes the QQ name.
        ShareSDK.completeNextRequest(values);
        tap(activity, R.id.authorize_login_qq);
        TestSupport.waitUntil(() -> nextPage(activity) == UserCenterWapperActivity.Frag_LOGOUT_ID);
        assertEquals("QQ读者", DzbDbHelper.isLogin(activity).getNickname());
        assertTrue(loginBroadcastSent());
    }
}
