/*
 * Exercises the login screen against the stub server used through TestSupport. The login helper
 * fills the phone and password fields and clicks login, and the tests check the progress dialog,
 * the stored token, the login broadcast, the toasts and which screen opens next. Server replies
 * arrive asynchronously, so results are awaited with waitUntil. The before-hook resets the stub
 * before each test so every test starts from the same seed user.
 */
package com.melletec.newfirstreader.activities.login;

import static com.melletec.newfirstreader.TestSupport.stub;
import static com.melletec.newfirstreader.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.EditText;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.melletec.newfirstreader.R;
import com.melletec.newfirstreader.utils.CommonUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void seedUser() {
        // earlier tests of the run may have changed the seed user's password
        stub("reset");
    }

    /**
     * Returns right after the click without waiting, so each caller decides what to wait for.
     */
    private static LoginActivity login(String phone, String pwd) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.phone)).setText(phone);
        ((EditText) activity.findViewById(R.id.pwd)).setText(pwd);
        activity.findViewById(R.id.btn_login).performClick();
        return activity;
    }

    @Test
    public void loginStoresTokenSendsBroadcastAndCloses() {
        // A one-element array lets the anonymous receiver increment a counter the test can read.
        final int[] broadcasts = {0};
        // Only built, never set up: it serves just as a Context for the local broadcast manager.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).get();
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts[0]++;
            }
        }, new IntentFilter("com.lee.action.LOGINACTION"));
        final LoginActivity shown = login("13800000000", "123456");
        // The progress dialog must already show right after the click, before the server answers.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Finishing marks the end of a successful login, so the later checks wait for it.
        waitUntil(shown::isFinishing);
        assertFalse(CommonUtil.getToken(shown).isEmpty());
        // Exactly one broadcast under the action registered above must be sent per login.
        assertEquals(1, broadcasts[0]);
        // The progress dialog must be dismissed once the login completes.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void fieldsAreCheckedBeforeAsking() {
        // An empty phone is reported first, before the password is looked at.
        login("", "123456");
        assertEquals("手机号码不能为空", ShadowToast.getTextOfLatestToast());
        // A 5-character password fails the 6 to 12 character rule.
        login("13800000000", "12345");
        assertEquals("密码为6-12位的字符", ShadowToast.getTextOfLatestToast());
        // Neither invalid input may reach the server, so no progress dialog was ever created.
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void wrongPasswordShowsServerMessageAndStays() {
        final LoginActivity activity = login("13800000000", "654321");
        // The toast text comes from the server's error reply, so it is polled for.
        waitUntil(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A failed login keeps the screen open and still dismisses the dialog.
        assertFalse(activity.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void linksOpenRegistrationAndPasswordReset() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.txtRegistry).performClick();
        assertEquals(RegistryActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // A fresh activity, so the intent popped next can only come from the reset link.
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.txtForgetPwd).performClick();
        assertEquals(ForgetActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The reset link also closes the login screen.
        assertTrue(activity.isFinishing());
    }
}
