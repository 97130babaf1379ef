/*
 * Robolectric tests for work the app does away from its screens: push-service broadcasts, the home
 * screen's start-up duties and network changes. Push broadcasts go to the app's own package, and
 * the main looper is idled so receivers run before the assertions. Notification clicks are checked
 * by popping started activities from the shadow application, latest first. The home-screen tests
 * cover starting push, sending client info once, the read-mode tip dialog, the Wi-Fi flag and
 * daily login points.
 */
package com.melletec.newfirstreader;

import static com.melletec.newfirstreader.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.baidu.android.pushservice.PushManager;
import com.melletec.newfirstreader.domain.Book;
import com.melletec.newfirstreader.domain.DzbUser;
import com.melletec.newfirstreader.domain.NewsContent;
import com.melletec.newfirstreader.utils.DzbDbHelper;
import com.melletec.newfirstreader.utils.ImageLoaderUtils;
import com.melletec.newfirstreader.utils.ReadModelUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class BackgroundDutiesTest {

    /**
     * The Robolectric application shared by every test; preferences, broadcasts and started
     * activities are all read through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private Intent push(String action, String customContent) {
        // setPackage limits delivery to this app's receivers. The extra carries the push payload,
        // which the tests pass as null, empty, invalid or JSON text.
        Intent intent = new Intent(action).setPackage(app.getPackageName()).putExtra("customContent", customContent);
        app.sendBroadcast(intent);
        // Broadcast delivery is queued on the main looper, and idling it runs the receivers so the
        // caller sees their effects right away.
        shadowOf(Looper.getMainLooper()).idle();
        return intent;
    }

    private String nextStarted() {
        // Each call pops one started activity, so repeated calls step back through everything a
        // push started.
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void bindAndUnbindStoreTheBindState() {
        push("com.baidu.android.pushservice.BIND", null);
        // The default of false means this passes only if the receiver wrote true; the unbind check
        // uses a default of true for the same reason.
        assertTrue(app.getSharedPreferences("BaiduPush", Context.MODE_PRIVATE).getBoolean("bind_flag", false));
        push("com.baidu.android.pushservice.UNBIND", null);
        assertFalse(app.getSharedPreferences("BaiduPush", Context.MODE_PRIVATE).getBoolean("bind_flag", true));
    }

    @Test
    public void notificationClickOpensHomeAndTheBookOrArticle() {
        // started: home, then the details on top of it (getNextStartedActivity gives the latest first)
        push("com.baidu.android.pushservice.NOTIFICATION_CLICKED", "{\"book\":\"1\",\"bookId\":\"7\",\"bookName\":\"围城\"}");
        Intent book = shadowOf(app).getNextStartedActivity();
        assertEquals(BookDetailsActivity.class.getName(), book.getComponent().getClassName());
        assertEquals("NOTIFICATION", book.getStringExtra("SRC"));
        // The book reaches the details screen as a Parcelable under "BOOK", with the name taken
        // from the payload's bookName.
        assertEquals("围城", ((Book) book.getParcelableExtra("BOOK")).getBookName());
        assertEquals(MainActivity.class.getName(), nextStarted());

        // This payload has no book field, and it opens article details with a NewsContent built
        // from contTitle.
        push("com.baidu.android.pushservice.NOTIFICATION_CLICKED", "{\"contId\":\"101\",\"contTitle\":\"全国春耕进度过半\"}");
        Intent news = shadowOf(app).getNextStartedActivity();
        assertEquals(NewsDetailsActivity.class.getName(), news.getComponent().getClassName());
        assertEquals("全国春耕进度过半", ((NewsContent) news.getParcelableExtra("NewsContent")).getContTitle());
        assertEquals(MainActivity.class.getName(), nextStarted());
    }

    @Test
    public void emptyOrUnreadableContentOpensTheSplash() {
        // An empty payload and one that is not JSON both fall back to the splash screen without
        // throwing.
        push("com.baidu.android.pushservice.NOTIFICATION_CLICKED", "");
        assertEquals(SplashActivity.class.getName(), nextStarted());
        push("com.baidu.android.pushservice.NOTIFICATION_CLICKED", "not json");
        assertEquals(SplashActivity.class.getName(), nextStarted());
    }

    @Test
    public void homeStartsPushAndSendsClientInfoOnce() {
        // Resets the server's data so the client-info count asserted below starts from a known
        // value.
        TestSupport.stub("reset");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(PushManager.isWorking(activity));
        // The home screen sets this preference flag for the client info, and polling it gives the
        // asynchronous send time to finish.
        waitUntil(() -> app.getSharedPreferences("ClientInfo", Context.MODE_PRIVATE).getBoolean("Info", false));
        // Starting home again must not send the info a second time, and the count below checks
        // that.
        NativeMainActivityTest.startHome();
        // the server counts the client infos it keeps: this one is the second, so the app sent one
        assertEquals(2, NewsTestSupport.server("user/addCusInfo", "cusInfo.brand=test").getIntValue("count"));
    }

    @Test
    public void readModeTipOkStoresImagesOnWifiOnly() {
        Robolectric.buildActivity(MainActivity.class).setup();
        Dialog tip = ShadowDialog.getLatestDialog();
        // Confirming stores read mode 1 and dismisses the dialog.
        tip.findViewById(R.id.bt_submit).performClick();
        assertEquals(1, ReadModelUtil.getReadModel(app));
        assertFalse(tip.isShowing());
    }

    @Test
    public void readModeTipRefusedIsNotShownAgain() {
        Robolectric.buildActivity(MainActivity.class).setup();
        Dialog tip = ShadowDialog.getLatestDialog();
        // The checkbox is ticked before cancelling, which is the case where the tip must not
        // return; read mode stays 0.
        tip.findViewById(R.id.ck_net_tip).performClick();
        tip.findViewById(R.id.bt_cancel).performClick();
        assertEquals(0, ReadModelUtil.getReadModel(app));
        Robolectric.buildActivity(MainActivity.class).setup();
        // The second home screen shows no new dialog, so the latest dialog is still the first one.
        assertSame(tip, ShadowDialog.getLatestDialog());
    }

    @Test
    public void networkChangeUpdatesTheWifiState() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Makes the connectivity manager report a connected Wi-Fi network before the broadcast
        // announces a change.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Cleared first, so the assertion passes only if the receiver sets the static flag from
        // the new network state.
        ImageLoaderUtils.hasWifi = false;
        push(ConnectivityManager.CONNECTIVITY_ACTION, null);
        assertTrue(ImageLoaderUtils.hasWifi);
        // Handling the change leaves the home screen open.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void loggedInUserGetsDailyLoginPoints() throws Exception {
        new URL("http://app.reader.example/stub/reset").openStream().close();
        DzbUser user = new DzbUser();
        user.setId("1");
        user.setNickname("读者");
        // Storing a user in the user database is what makes the home screen treat the app as
        // logged in.
        DzbDbHelper.replaceUser(DzbDbHelper.getDzbUserDb(app), user);
        Robolectric.buildActivity(MainActivity.class).setup();
        waitUntil(() -> "每日登陆，积分+5".equals(ShadowToast.getTextOfLatestToast()));
        // The points also reach the locally stored user, whose score reads 5 once the toast has
        // shown.
        assertEquals("5", DzbDbHelper.isLogin(app).getScore());
    }
}
