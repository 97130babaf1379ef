/*
 * Covers registration and password reset, which both first request an SMS code from the stub
 * server. askCode types the phone, taps the code button, waits for the success toast and the
 * countdown label, and then fetches from the stub the code recorded for that phone. The tests type
 * that code back in with the other fields, wait for the screen to finish and check that login
 * opens next.
 */
package com.melletec.newfirstreader.activities.login;

import static com.melletec.newfirstreader.TestSupport.reachable;
import static com.melletec.newfirstreader.TestSupport.stub;
import static com.melletec.newfirstreader.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.Button;
import android.widget.EditText;

import com.melletec.newfirstreader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegistryActivityTest {

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Asks for a code and returns the one the stub server sent. */
    private static String askCode(Activity activity, String phone) {
        type(activity, R.id.phone, phone);
        final Button code = activity.findViewById(R.id.btn_valicode);
        code.performClick();
        // Both conditions are needed: the toast shows the server accepted the request, and the
        // label suffix shows the countdown has started.
        waitUntil(() -> "验证码发送成功，请注意查收".equals(ShadowToast.getTextOfLatestToast())
                && code.getText().toString().endsWith("s后重试"));
        // The button stays disabled during the countdown, so no second request can be sent.
        assertFalse(code.isEnabled());
        // The stub answers with JSON whose "code" field is the code sent to that phone.
        return stub("sms?phone=" + phone).getString("code");
    }

    @Test
    public void registrationWithTheSentCodeOpensLogin() {
        final RegistryActivity activity = Robolectric.buildActivity(RegistryActivity.class).setup().get();
        // The phone is "139" plus the current millis mod 100000000; for example 1712345678901
        // gives 13945678901, so repeated runs are unlikely to reuse a number.
        type(activity, R.id.valicode, askCode(activity, "139" + (System.currentTimeMillis() % 100000000)));
        type(activity, R.id.nickname, "读者");
        type(activity, R.id.pwd, "abcdef");
        type(activity, R.id.pwd2, "abcdef");
        assertTrue(reachable(activity.findViewById(R.id.btn_registry)));
        activity.findViewById(R.id.btn_registry).performClick();
        waitUntil(activity::isFinishing);
        assertEquals("注册成功，请登录", ShadowToast.getTextOfLatestToast());
        // Successful registration opens the login screen and closes itself.
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void registrationChecksPasswordsAndFields() {
        RegistryActivity activity = Robolectric.buildActivity(RegistryActivity.class).setup().get();
        type(activity, R.id.phone, "13900000002");
        type(activity, R.id.pwd, "abcdef");
        type(activity, R.id.pwd2, "abcdeg");
        // Mismatched passwords are reported before the empty code is.
        activity.findViewById(R.id.btn_registry).performClick();
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.pwd2, "abcdef");
        // Once the passwords match, the missing code is the next error.
        activity.findViewById(R.id.btn_registry).performClick();
        assertEquals("验证么不能为空", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void passwordResetWithTheSentCodeOpensLogin() {
        final ForgetActivity activity = Robolectric.buildActivity(ForgetActivity.class).setup().get();
        // Uses the seed phone number and sets the same password the login tests use for it.
        type(activity, R.id.valicode, askCode(activity, "13800000000"));
        type(activity, R.id.pwd, "123456");
        type(activity, R.id.pwd2, "123456");
        activity.findViewById(R.id.btn_reset).performClick();
        waitUntil(activity::isFinishing);
        assertEquals("重置密码成功，请登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
