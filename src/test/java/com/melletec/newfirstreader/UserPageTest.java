/*
 * Tests the user page opened with Frag_LOGOUT_ID: the fields it fills from the stored user, the
 * push and no-image toggles, the cache size and clearing, the update check, rows that start other
 * pages, the score refresh on return from WebActivity, sign-in by scan, and logout. Each test
 * resets the stub server and empties the image cache folder first, so the cache size starts at 0B.
 * Results for pages started for a result are answered through the activity shadow's receiveResult.
 */
package com.melletec.newfirstreader;

import static com.melletec.newfirstreader.UserCenterSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.baidu.android.pushservice.PushManager;
import com.melletec.newfirstreader.utils.DzbDbHelper;
import com.melletec.newfirstreader.utils.ImageLoaderUtils;
import com.melletec.newfirstreader.utils.ReadModelUtil;
import com.melletec.newfirstreader.utils.SPUtil;
import com.weibaozhushou.zxinglite.CaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

/** The user page (LogoutFragment): what it shows and each of its buttons. */
@RunWith(RobolectricTestRunner.class)
public class UserPageTest {

    @Before
    public void setUp() {
        resetServer();
        // images cached by earlier tests of this run count in the cache size
        File[] cached = new File(ImageLoaderUtils.cachePath).listFiles();
        // listFiles gives null when the folder does not exist yet; the loop then runs over an
        // empty array. Only the folder's direct entries are deleted.
        for (File f : cached == null ? new File[0] : cached) {
            f.delete();
        }
    }

    @Test
    public void showsTheLoggedInUserVersionAndCache() {
        logInSeedUser("15");
        UserCenterWapperActivity activity = open(UserCenterWapperActivity.Frag_LOGOUT_ID);
        assertEquals("用户中心", text(activity, R.id.mActionBar_Title));
        assertEquals("读者", text(activity, R.id.tv_userNickName));
        assertEquals("reader@example.com", text(activity, R.id.tv_userEmail));
        assertEquals("13800000000", text(activity, R.id.tv_userPhone));
        // The score text is the stored value "15" as given.
        assertEquals("15", text(activity, R.id.tv_userScore));
        assertEquals("当前版本:1.0", text(activity, R.id.tv_app_version));
        // After setUp empties the folder, the size reads 0B.
        assertEquals("缓存大小：0B", text(activity, R.id.tv_app_cache_size));
    }

    @Test
    public void withoutLoginTheUserBlockIsHidden() {
        UserCenterWapperActivity activity = open(UserCenterWapperActivity.Frag_LOGOUT_ID);
        // Without a stored user only the logged-in block is gone; the version row still shows.
        assertEquals(View.GONE, activity.findViewById(R.id.LL_logined).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_app_version).getVisibility());
    }

    @Test
    public void switchesStorePushAndNoImageMode() {
        UserCenterWapperActivity activity = open(UserCenterWapperActivity.Frag_LOGOUT_ID);
        tap(activity, R.id.toggle_news_push);
        // The first tap turns push off, stopping PushManager and storing isOpen false under
        // PushManager_Status; the second tap turns it back on.
        assertFalse(PushManager.isWorking(activity));
        assertFalse(activity.getSharedPreferences("PushManager_Status", 0).getBoolean("isOpen", true));
        tap(activity, R.id.toggle_news_push);
        assertTrue(PushManager.isWorking(activity));
        tap(activity, R.id.toggle_noimage);
        // One tap on the no-image toggle sets read model 1.
        assertEquals(1, ReadModelUtil.getReadModel(activity));
    }

    @Test
    public void clearCacheEmptiesTheImageCacheAndMeasuresAgain() throws Exception {
        File dir = new File(ImageLoaderUtils.cachePath);
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "img"))) {
            // 2048 zero bytes make a cache of 2048 / 1024 = 2.00 KB, shown with two decimals.
            out.write(new byte[2048]);
        }
        UserCenterWapperActivity activity = open(UserCenterWapperActivity.Frag_LOGOUT_ID);
        assertEquals("缓存大小：2.00KB", text(activity, R.id.tv_app_cache_size));
        tap(activity, R.id.tv_app_clearCache);
        // Clearing completes within one second of looper time, after which the size is measured
        // again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("缓存大小：0B", text(activity, R.id.tv_app_cache_size));
    }

    @Test
    public void updateCheckOffersTheServersNewerVersion() {
        UserCenterWapperActivity activity = open(UserCenterWapperActivity.Frag_LOGOUT_ID);
        tap(activity, R.id.tv_app_update_version);
        // The wait covers the network round trip of the version check before the alert dialog
        // appears.
        TestSupport.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void rowsOpenAboutAvatarPasswordAndNicknamePages() {
        logInSeedUser("0");
        UserCenterWapperActivity activity = open(UserCenterWapperActivity.Frag_LOGOUT_ID);
        tap(activity, R.id.tv_app_about);
        // getNextStartedActivity removes each intent it returns, so each row's start is read once,
        // in tap order. A missing fragmentId extra would read as 0.
        assertEquals(UserCenterWapperActivity.Frag_ABOUT_ID, shadowOf(activity).getNextStartedActivity().getIntExtra("fragmentId", 0));
        tap(activity, R.id.tv_updateAvatar);
        // The avatar row starts AvatarActivity rather than a user centre page.
        assertEquals(AvatarActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        tap(activity, R.id.tv_updatePsw);
        assertEquals(UserCenterWapperActivity.Frag_RESET_PSW_ID, shadowOf(activity).getNextStartedActivity().getIntExtra("fragmentId", 0));
        // Tapping the nickname text opens the nickname page.
        tap(activity, R.id.tv_userNickName);
        assertEquals(UserCenterWapperActivity.Frag_UPDATE_NICKNAME_ID, shadowOf(activity).getNextStartedActivity().getIntExtra("fragmentId", 0));
    }

    @Test
    public void returningFromTheScorePageReadsAndStoresTheScoreAgain() {
        logInSeedUser("99");
        UserCenterWapperActivity activity = open(UserCenterWapperActivity.Frag_LOGOUT_ID);
        tap(activity, R.id.tv_userScore);
        // The score row starts WebActivity for a result.
        Intent score = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(WebActivity.class.getName(), score.getComponent().getClassName());
        // Even a cancelled return makes the page read the score again. The server's 0 for the
        // reset seed user replaces 99 in the view, the database and SPUtil.
        shadowOf(activity).receiveResult(score, Activity.RESULT_CANCELED, null);
        TestSupport.waitUntil(() -> "0".equals(text(activity, R.id.tv_userScore)));
        assertEquals("0", DzbDbHelper.isLogin(activity).getScore());
        assertEquals("0", SPUtil.getUserScore(activity));
    }

    /** Taps the scan row and answers for the scanner; returns the intent the row started. */
    private static Intent scan(UserCenterWapperActivity activity, int resultCode, Intent result) {
        tap(activity, R.id.rl_scan);
        // The intent returned by getNextStartedActivityForResult carries the request code, which
        // receiveResult needs to route the answer to onActivityResult.
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(scan, resultCode, result);
        return scan;
    }

    @Test
    public void signInScanRecordsOnceThenSaysAlreadySignedIn() {
        logInSeedUser("0");
        UserCenterWapperActivity activity = open(UserCenterWapperActivity.Frag_LOGOUT_ID);
        // A cancelled scan still starts CaptureActivity, but it leaves no toast.
        Intent started = scan(activity, Activity.RESULT_CANCELED, null);
        assertEquals(CaptureActivity.class.getName(), started.getComponent().getClassName());
        assertNull(ShadowToast.getTextOfLatestToast());
        // A scan answered with code 666 and the text 活动签到 is recorded by the server; the same scan
        // again gets the already-signed-in toast.
        scan(activity, 666, new Intent().putExtra("result", "活动签到"));
        TestSupport.waitUntil(() -> "签到成功".equals(ShadowToast.getTextOfLatestToast()));
        scan(activity, 666, new Intent().putExtra("result", "活动签到"));
        TestSupport.waitUntil(() -> "已签到".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void logoutClearsUserAndAccountsAndTellsTheApp() {
        logInSeedUser("0");
        // Also saves the seed user to SPUtil, so that logout has both stores to clear.
        SPUtil.saveUser(org.robolectric.RuntimeEnvironment.getApplication(), DzbDbHelper.isLogin(org.robolectric.RuntimeEnvironment.getApplication()));
        UserCenterWapperActivity activity = open(UserCenterWapperActivity.Frag_LOGOUT_ID);
        tap(activity, R.id.bt_logout);
        // These checks follow the tap with no wait. The login action is expected as the first
        // broadcast sent in this test.
        assertNull(DzbDbHelper.isLogin(activity));
        assertFalse(ShareSDK.getPlatform(QQ.NAME).isValid());
        assertTrue(activity.isFinishing());
        assertEquals("com.melletec.newfirstreader.Notification_Login",
                shadowOf(activity.getApplication()).getBroadcastIntents().get(0).getAction());
    }
}
