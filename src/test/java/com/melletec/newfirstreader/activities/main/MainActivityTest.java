/*
 * Tests the main screen, which holds one WebFragment per bottom tab and shows one at a time, along
 * with the update dialog driven by the update SDK's check result. systemWebView unwraps a
 * fragment's web view so Robolectric shadows can report loaded URLs and reload counts. shownTab
 * finds the single visible fragment. Tab clicks, broadcasts and dialog updates take effect on the
 * main looper, so each test idles it before asserting.
 */
package com.melletec.newfirstreader.activities.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.webkit.CookieManager;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.baidu.autoupdatesdk.AppUpdateInfo;
import com.baidu.autoupdatesdk.BDAutoUpdateSDK;
import com.melletec.newfirstreader.R;
import com.melletec.newfirstreader.config.Global;
import com.melletec.newfirstreader.utils.CommonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Package-private so WebFragmentTest can reuse it.
     */
    static WebView systemWebView(WebFragment fragment) {
        return (WebView) fragment.getX5WebView().getView();
    }

    /**
     * Fails as soon as a second visible fragment turns up; returns null if all are hidden.
     */
    private static WebFragment shownTab(MainActivity activity) {
        WebFragment shown = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (!f.isHidden()) {
                assertEquals("only one tab is shown", null, shown);
                shown = (WebFragment) f;
            }
        }
        return shown;
    }

    @Test
    public void eachTabShowsItsPageAndHidesTheOthers() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // home is selected at start, so it is tapped last
        int[] tabs = {R.id.tab_original, R.id.tab_dynamic, R.id.tab_book, R.id.tab_my, R.id.tab_home};
        // Parallel to tabs by index: urls[i] is the page expected after tapping tabs[i].
        String[] urls = {Global.URL_ORIGIN, Global.URL_DYNAMIC, Global.URL_BOOK, Global.URL_MY, Global.URL_HOME};
        for (int i = 0; i < tabs.length; i++) {
            activity.findViewById(tabs[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Each tap must leave exactly one tab visible, with its own page loaded.
            assertEquals(urls[i], shadowOf(systemWebView(shownTab(activity))).getLastLoadedUrl());
        }
    }

    @Test
    public void tabsStillSwitchAfterTheScreenIsRecreated() {
        // recreate() destroys and rebuilds the activity, so the tab wiring is checked on the
        // rebuilt instance.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().recreate().get();
        activity.findViewById(R.id.tab_book).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Global.URL_BOOK, shadowOf(systemWebView(shownTab(activity))).getLastLoadedUrl());
    }

    @Test
    public void updateDialogOffersDownloadAndShowsItsProgress() {
        // Here the last argument is 0 and the put-off (negative) button is visible; the forced
        // test passes 1 and the button is gone.
        BDAutoUpdateSDK.answerNextCheck(new AppUpdateInfo(1024, 5242880, "<b>修复问题</b>", 0), null);
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("发现新版本, 文件大小5.00MB", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // The notes are shown with their HTML tags stripped, so the bold markup leaves only the
        // text.
        assertEquals("修复问题", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals(View.VISIBLE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        // The neutral button starts the download; the dialog must stay open and its message must
        // switch to progress, here ending at 100%.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());
        assertEquals("开始下载，下载100%", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void forcedUpdateCannotBePutOff() {
        BDAutoUpdateSDK.answerNextCheck(new AppUpdateInfo(2097152, 0, "必须升级", 1), null);
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("发现新版本, 文件大小2.00MB", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        // A forced update also makes the dialog non-cancelable, so back or outside touches cannot
        // dismiss it.
        assertFalse(shadowOf(dialog).isCancelable());
    }

    @Test
    public void loginBroadcastSyncsCookieAndReloadsEveryTab() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The token is set before the broadcast so the cookie sync can pick it up.
        CommonUtil.setToken("t-42", activity);
        CommonUtil.sendBroadcast(activity);
        shadowOf(Looper.getMainLooper()).idle();
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        // All five tab fragments exist after setup, one per tab, and each must reload exactly
        // once.
        assertEquals(5, fragments.size());
        for (Fragment f : fragments) {
            assertEquals(1, shadowOf(systemWebView((WebFragment) f)).getReloadInvocations());
        }
        // The token must end up as a cookie for the base URL.
        assertTrue(CookieManager.getInstance().getCookie(Global.BASE_URL).contains("token=t-42"));
    }
}
