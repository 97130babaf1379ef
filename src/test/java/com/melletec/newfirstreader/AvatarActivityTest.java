/*
 * Robolectric test of the avatar flow, run from a reset server and a seeded login. It taps the
 * local-picture button, answers the gallery request with a temporary file and answers the crop
 * request with a 48 by 48 bitmap. It then confirms and checks that the activity finishes, the
 * local user gets the server's avatar path, the login notification is broadcast and the image can
 * be fetched back.
 */
package com.melletec.newfirstreader;

import static com.melletec.newfirstreader.UserCenterSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import com.melletec.newfirstreader.domain.DzbUser;
import com.melletec.newfirstreader.utils.DzbDbHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AvatarActivityTest {

    @Test
    public void galleryPictureIsCroppedShownAndUploadedAsTheUsersAvatar() throws Exception {
        resetServer();
        logInSeedUser("0");
        AvatarActivity activity = Robolectric.buildActivity(AvatarActivity.class).setup().get();
        tap(activity, R.id.buttonLocal);
        Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        File picked = File.createTempFile("picked", ".jpg");
        // The picked file is empty; only its URI matters, because the crop request must carry the
        // same URI.
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(Uri.fromFile(picked), crop.getData());
        Bitmap cropped = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        // The cropped bitmap comes back in the "data" extra, which is the form a crop action
        // returns.
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.buttonAvatarOK).getVisibility());
        tap(activity, R.id.buttonAvatarOK);
        // The upload completes asynchronously, so the test waits for the activity to finish before
        // reading the database and broadcasts.
        TestSupport.waitUntil(activity::isFinishing);
        DzbUser stored = DzbDbHelper.getDzbUserDb(activity).findFirst(DzbUser.class);
        assertEquals("/upload/avatar/1.jpg", stored.getAvatar());
        assertEquals("com.melletec.newfirstreader.Notification_Login",
                shadowOf(activity.getApplication()).getBroadcastIntents().get(0).getAction());
        // Fetching the image from the server shows that the upload reached it, not just the local
        // record.
        assertTrue(get("http://www.newsapp.example:81/score/upload/avatar/1.jpg").length() > 0);
    }
}
