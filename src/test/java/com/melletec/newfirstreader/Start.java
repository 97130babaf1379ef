/*
 * Drives the app from its launch intent under Robolectric. Each activity the app starts is built
 * and set up from the intent that started it, and the main looper is idled in 100 ms steps with a
 * short real sleep between steps so background threads can post their results. The loop ends once
 * no new activity has started for four seconds. The last activity built and the latest dialog are
 * then printed through printTexts and drawn into one bitmap.
 */
package com.melletec.newfirstreader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The program's start (README): the app from its launcher under Robolectric, against the stub
 * server. It follows every activity the app starts, runs the main looper until the app waits for
 * the user, prints the activity reached with the texts it shows and writes the screen to
 * target/screen.png. Surefire runs it only when asked: mvn -Dtest=Start test
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = null;
        long quietSince = System.currentTimeMillis();
        // The loop runs while a start is pending or less than 4000 ms of wall-clock time have
        // passed since the last activity was built. An activity that starts another after a delay
        // resets this clock, so the loop runs on until four quiet seconds follow that start.
        while (next != null || System.currentTimeMillis() - quietSince < 4000) {
            if (next != null) {
                System.out.println("started: " + next.getComponent().getClassName());
                // Builds the class named in the intent's component and passes that intent in, so
                // its extras reach the activity. setup() takes the activity to the resumed,
                // visible state.
                activity = Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                        .setup().get();
                quietSince = System.currentTimeMillis();
            }
            // idleFor advances the looper clock by 100 ms and runs the tasks due by then. The real
            // sleep gives network and timer threads time to post work before the next round.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            // Only the newest activity's starts are followed. getNextStartedActivity removes the
            // intent it returns, so each start is handled once.
            next = shadowOf(activity).getNextStartedActivity();
        }
        // This is the most recent dialog of the whole run, from any activity; it is drawn only if
        // it still shows.
        Dialog dialog = ShadowDialog.getLatestDialog();
        View screen = activity.getWindow().getDecorView();
        System.out.println("screen: " + activity.getClass().getName());
        printTexts(screen);
        // The bitmap takes the decor view's laid-out size. Native graphics mode makes draw()
        // produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        if (dialog != null && dialog.isShowing()) {
            View dialogView = dialog.getWindow().getDecorView();
            System.out.println("dialog:");
            printTexts(dialogView);
            // Dims the screen at alpha 128, then centres the dialog. For example, a 1080-wide
            // screen with a 900-wide dialog shifts it (1080 - 900) / 2 = 90 px right.
            canvas.drawARGB(128, 0, 0, 0);
            canvas.translate((screen.getWidth() - dialogView.getWidth()) / 2f,
                    (screen.getHeight() - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("written: target/screen.png");
    }

    /**
     * Depth-first walk that prints non-empty TextView texts in child order, which includes buttons
     * and edit fields. A view that is INVISIBLE or GONE is skipped together with its whole
     * subtree.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
