package com.melletec.newfirstreader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.melletec.newfirstreader.domain.DzbUser;
import com.melletec.newfirstreader.utils.DzbDbHelper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/**
 * The stub server's test calls, a logged-in seed user, and the user centre opened on one page.
 */
class UserCenterSupport {

    /**
     * "\\A" makes the whole body one token; an empty body gives "".
     */
    static String get(String url) {
        try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
            return s.useDelimiter("\\A").hasNext() ? s.next() : "";
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Puts the stub server back to its seed state, so tests do not see each other's users or
     * codes.
     */
    static void resetServer() {
        TestSupport.stub("reset");
    }

    /** The last SMS code the server sent to this phone, or null. */
    static String smsCode(String phone) {
        // getString gives null when the reply has no code.
        return TestSupport.stub("sms?phone=" + phone).getString("code");
    }

    /** Whether the server accepts this phone and password. */
    static boolean serverLogin(String phone, String psw) {
        // Phone and password go into the query as given, so they must need no URL encoding.
        // "result":0 marks an accepted login.
        return get("http://app.reader.example/ReaderService/user/loginUser.action?dzbUser.loginType=0&dzbUser.phone="
                + phone + "&dzbUser.passwrod=" + psw).contains("\"result\":0");
    }

    /** The seed user (id 1), stored as the app stores a login. */
    static DzbUser logInSeedUser(String score) {
        DzbUser u = new DzbUser();
        u.setId("1");
        u.setNickname("读者");
        u.setPhone("13800000000");
        u.setEmail("reader@example.com");
        u.setScore(score);
        u.setStatus("0");
        Context context = RuntimeEnvironment.getApplication();
        DzbDbHelper.replaceUser(DzbDbHelper.getDzbUserDb(context), u);
        return u;
    }

    static ActivityController<UserCenterWapperActivity> page(int fragmentId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserCenterWapperActivity.class)
                .putExtra(UserCenterWapperActivity.Fragment_Intent_Arg, fragmentId);
        // The fragment id extra picks which user centre page is shown.
        return Robolectric.buildActivity(UserCenterWapperActivity.class, intent).setup();
    }

    static UserCenterWapperActivity open(int fragmentId) {
        UserCenterWapperActivity activity = page(fragmentId).get();
        // Runs what setup posted to the main looper before the test looks at the page.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Replies of the app's server that have reached their listener (each one logs it). */
    static int replies() {
        // Counts log entries with the xUtils tag; ShadowLog keeps every entry written during the
        // test.
        return ShadowLog.getLogsForTag("xUtils").size();
    }

    /** The user goes back while a request is out: the page ends, then the reply arrives. */
    static void leaveBeforeReply(ActivityController<UserCenterWapperActivity> page) {
        int replies = replies();
        // Back, then destroy, so the activity has ended before the wait lets the reply through.
        page.get().onBackPressed();
        page.destroy();
        TestSupport.waitUntil(() -> replies() > replies);
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static void tap(Activity activity, int id) {
        View v = activity.findViewById(id);
        v.performClick();
        // Runs main-thread work the click posted; replies from background threads need waitUntil.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The fragment id of the user centre page this activity started next, or -1. */
    static int nextPage(Activity activity) {
        // Peeking leaves the start queued, so a later check can still read it.
        Intent next = shadowOf(activity).peekNextStartedActivity();
        return next == null ? -1 : next.getIntExtra(UserCenterWapperActivity.Fragment_Intent_Arg, -1);
    }
}
