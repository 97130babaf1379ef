/*
 * Tests the user centre's account pages against the stub server. Each test opens
 * UserCenterWapperActivity on one fragment id, then checks the toasts, the next page started, the
 * local user from DzbDbHelper, and what the server now stores, read through serverLogin or a
 * direct query. SMS codes are read from the stub's record, never from the app.
 */
package com.melletec.newfirstreader;

import static com.melletec.newfirstreader.UserCenterSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.melletec.newfirstreader.utils.DzbDbHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Registration, forgotten and reset password, nickname and the about page. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterAccountTest {

    @Before
    public void setUp() {
        // Tests change server-side users and passwords, so resetting first keeps each test's
        // starting data the same whatever the run order.
        resetServer();
    }

    /** Waits for the code the server sent, then for the page to have it (a wrong code is refused as wrong). */
    private static String awaitCode(UserCenterWapperActivity activity, String phone, int submit) {
        TestSupport.waitUntil(() -> smsCode(phone) != null);
        // The placeholder 000000 is taken as not being the sent code.
        type(activity, R.id.et_login_verifyCode, "000000");
        // The tap sits inside the condition so that submit is retried every round until the
        // wrong-code toast appears. A toast left over from an earlier step keeps the loop going,
        // and waitUntil's 20 s limit bounds it.
        TestSupport.waitUntil(() -> {
            tap(activity, submit);
            return "验证码错误".equals(ShadowToast.getTextOfLatestToast());
        });
        return smsCode(phone);
    }

    @Test
    public void registerChecksTheSmsCodeThenAddsUserWithPoints() {
        UserCenterWapperActivity activity = open(UserCenterWapperActivity.Frag_REGISTER_ID);
        type(activity, R.id.et_login_phone, "13900000001");
        tap(activity, R.id.bt_Get_VerifyCode);
        // Right after the tap the button is already disabled and shows the 60-second countdown,
        // without waiting for the server.
        assertFalse(activity.findViewById(R.id.bt_Get_VerifyCode).isEnabled());
        assertEquals("60 秒后可重新获取", text(activity, R.id.bt_Get_VerifyCode));
        type(activity, R.id.et_login_nickName, "新读者");
        type(activity, R.id.et_login_psw, "abcdef");
        type(activity, R.id.et_login_rePsw, "abcdef");
        String code = awaitCode(activity, "13900000001", R.id.bt_register);
        type(activity, R.id.et_login_verifyCode, code);
        // Fails unless scrolling can bring the register button fully onto the screen.
        assertTrue(TestSupport.reachable(activity.findViewById(R.id.bt_register)));
        tap(activity, R.id.bt_register);
        // Success is seen only through this toast, which names the 10 points added. The page
        // started next must then be the user page.
        TestSupport.waitUntil(() -> "注册成功，积分+10".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(UserCenterWapperActivity.Frag_LOGOUT_ID, nextPage(activity));
        // The nickname typed on the form is now in the local user record, and the server accepts
        // the new password.
        assertEquals("新读者", DzbDbHelper.isLogin(activity).getNickname());
        assertTrue(serverLogin("13900000001", "abcdef"));
    }

    @Test
    public void forgotPasswordNeedsARegisteredPhoneThenSetsTheNewOne() {
        UserCenterWapperActivity activity = open(UserCenterWapperActivity.Frag_FORGET_PSW_ID);
        // 13900000009 is not registered after the reset, so the code request is refused with a
        // toast and the button stays enabled instead of counting down.
        type(activity, R.id.et_login_phone, "13900000009");
        tap(activity, R.id.bt_Get_VerifyCode);
        TestSupport.waitUntil(() -> "当前号码未注册".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(activity.findViewById(R.id.bt_Get_VerifyCode).isEnabled());
        // 13800000000 is the seed user's phone, which the server knows.
        type(activity, R.id.et_login_phone, "13800000000");
        tap(activity, R.id.bt_Get_VerifyCode);
        type(activity, R.id.et_login_psw, "654321");
        type(activity, R.id.et_login_rePsw, "654321");
        String code = awaitCode(activity, "13800000000", R.id.bt_register);
        type(activity, R.id.et_login_verifyCode, code);
        tap(activity, R.id.bt_register);
        // Waits on the page change first; the toast that came with it is checked afterwards.
        TestSupport.waitUntil(() -> nextPage(activity) == UserCenterWapperActivity.Frag_LOGIN_ID);
        assertEquals("请用新密码登录！", ShadowToast.getTextOfLatestToast());
        assertTrue(serverLogin("13800000000", "654321"));
    }

    @Test
    public void resetPasswordClearsTheLocalUserAndGoesToLogin() {
        logInSeedUser("0");
        // The reset page fills in the phone from the stored seed user.
        UserCenterWapperActivity activity = open(UserCenterWapperActivity.Frag_RESET_PSW_ID);
        assertEquals("13800000000", text(activity, R.id.et_login_phone));
        type(activity, R.id.et_login_psw, "abcdef");
        type(activity, R.id.et_login_rePsw, "abcdeg");
        tap(activity, R.id.bt_reset);
        // The mismatch is asserted right after the tap, with no wait for a server reply.
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.et_login_rePsw, "abcdef");
        tap(activity, R.id.bt_reset);
        TestSupport.waitUntil(() -> nextPage(activity) == UserCenterWapperActivity.Frag_LOGIN_ID);
        // The local user is removed while the server keeps the new password.
        assertNull(DzbDbHelper.isLogin(activity));
        assertTrue(serverLogin("13800000000", "abcdef"));
    }

    @Test
    public void leavingRegisterOrResetBeforeTheReplyEndsThePageQuietly() {
        // page() keeps the ActivityController so the test can destroy the activity while a request
        // is out.
        ActivityController<UserCenterWapperActivity> page = page(UserCenterWapperActivity.Frag_REGISTER_ID);
        UserCenterWapperActivity activity = page.get();
        type(activity, R.id.et_login_phone, "13900000001");
        tap(activity, R.id.bt_Get_VerifyCode);
        type(activity, R.id.et_login_nickName, "新读者");
        type(activity, R.id.et_login_psw, "abcdef");
        type(activity, R.id.et_login_rePsw, "abcdef");
        type(activity, R.id.et_login_verifyCode, awaitCode(activity, "13900000001", R.id.bt_register));
        // Clicked directly rather than through tap, because tap idles the main looper and could
        // deliver the reply while the page is still open.
        activity.findViewById(R.id.bt_register).performClick();
        leaveBeforeReply(page);
        // The server completed the registration even though the page ended before its reply.
        assertTrue(serverLogin("13900000001", "abcdef"));

        logInSeedUser("0");
        page = page(UserCenterWapperActivity.Frag_RESET_PSW_ID);
        type(page.get(), R.id.et_login_psw, "abcdef");
        type(page.get(), R.id.et_login_rePsw, "abcdef");
        // Counts the reply logs before the click, so the wait below is for a reply this click
        // caused.
        int replies = replies();
        page.get().findViewById(R.id.bt_reset).performClick();
        // the phone is known; the new password is on its way when the user leaves
        TestSupport.waitUntil(() -> replies() > replies);
        leaveBeforeReply(page);
        assertTrue(serverLogin("13800000000", "abcdef"));
    }

    @Test
    public void nicknameIsSavedOnServerAndLocallyOrRefusedWhenEmpty() {
        logInSeedUser("0");
        UserCenterWapperActivity activity = open(UserCenterWapperActivity.Frag_UPDATE_NICKNAME_ID);
        // An empty nickname is refused at once, with no wait.
        tap(activity, R.id.bt_update);
        assertEquals("请输入正确的昵称", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.et_nickName, "老读者");
        tap(activity, R.id.bt_update);
        // The page finishes only after a successful save, so finishing is the signal to check the
        // toast, the local record and the server.
        TestSupport.waitUntil(activity::isFinishing);
        assertEquals("修改成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("老读者", DzbDbHelper.isLogin(activity).getNickname());
        // queryUser returns the server's record for the seed phone; only the presence of the new
        // nickname in the body is checked.
        assertTrue(get("http://app.reader.example/ReaderService/user/queryUser.action?dzbUser.phone=13800000000").contains("老读者"));
    }

    @Test
    public void aboutShowsTheAppVersion() {
        UserCenterWapperActivity activity = open(UserCenterWapperActivity.Frag_ABOUT_ID);
        assertEquals("关于", text(activity, R.id.mActionBar_Title));
        // The title and the version text are shown on two lines, joined by a newline.
        assertEquals("第一读者\n当前版本:1.0", text(activity, R.id.tv_about_version));
    }
}
