/*
 * Tests AvatarActivity's avatar change. The activity must first show the default state, then a
 * picked image comes back as a PictureSelector result, and the state text moves through uploading
 * to review or to failure. The upload token comes from a real login through AppService and is
 * stored by CommonUtil; changing it makes the server refuse the upload.
 */
package com.melletec.newfirstreader.activities.detail;

import static com.melletec.newfirstreader.TestSupport.stub;
import static com.melletec.newfirstreader.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.TextView;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.PictureSelectorActivity;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.melletec.newfirstreader.R;
import com.melletec.newfirstreader.network.service.AppService;
import com.melletec.newfirstreader.utils.CommonUtil;
import com.melletec.newfirstreader.utils.RetrofitUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

// Native graphics, so that the picked image decodes into the avatar view.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AvatarActivityTest {

    @Before
    public void seedUser() {
        // earlier tests of the run may have changed the seed user's password
        stub("reset");
    }

    private static String loginToken() {
        // blockingFirst waits on the test thread for the first login reply; the token is then
        // stored through CommonUtil for the activity's requests.
        String token = RetrofitUtil.getInstance().create(AppService.class)
                .login("13800000000", "123456").blockingFirst().getResults().getToken();
        CommonUtil.setToken(token, RuntimeEnvironment.getApplication());
        return token;
    }

    private static AvatarActivity pickAvatar(File picked) {
        AvatarActivity activity = Robolectric.buildActivity(AvatarActivity.class).setup().get();
        final TextView state = activity.findViewById(R.id.txtAvatarState);
        // Picking starts only after the page has shown the default state.
        waitUntil(() -> "头像状态：默认".equals(state.getText().toString()));
        activity.findViewById(R.id.btnChangeAvatar).performClick();
        // The change button starts PictureSelectorActivity for a result, and its intent carries
        // the request code that receiveResult needs.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PictureSelectorActivity.class.getName(), picker.getComponent().getClassName());
        // this host has no gallery media: hand back the picked file as the picker returns it
        LocalMedia media = new LocalMedia();
        media.setPath(picked.getPath());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                PictureSelector.putIntentResult(new ArrayList<>(Collections.singletonList(media))));
        return activity;
    }

    private static File pickedImage() throws Exception {
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // An 8 by 8 JPEG in the app cache folder is enough to decode into the avatar view.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return picked;
    }

    @Test
    public void pickedAvatarIsShownAndUploadedForReview() throws Exception {
        loginToken();
        AvatarActivity activity = pickAvatar(pickedImage());
        final TextView state = activity.findViewById(R.id.txtAvatarState);
        // Right after the result the state shows uploading; the wait then ends when the server's
        // reply sets the review state.
        assertEquals("头像状态：上传中", state.getText().toString());
        waitUntil(() -> "头像状态：审核中".equals(state.getText().toString()));
        // A drawable in the avatar view shows that the picked image was decoded and displayed.
        assertNotNull(((ImageView) activity.findViewById(R.id.imgAvatar)).getDrawable());
    }

    @Test
    public void avatarUploadRefusedWithoutLoginSaysFailed() throws Exception {
        String token = loginToken();
        ActivityController<AvatarActivity> controller = Robolectric.buildActivity(AvatarActivity.class).setup();
        final TextView state = controller.get().findViewById(R.id.txtAvatarState);
        waitUntil(() -> "头像状态：默认".equals(state.getText().toString()));
        // The token is changed only after the default state shows, so only the upload uses the
        // token the server does not know.
        CommonUtil.setToken(token + "x", controller.get());
        LocalMedia media = new LocalMedia();
        media.setPath(pickedImage().getPath());
        // Calls onActivityResult directly with CHOOSE_REQUEST instead of going through the change
        // button and the picker.
        controller.get().onActivityResult(PictureConfig.CHOOSE_REQUEST, Activity.RESULT_OK,
                PictureSelector.putIntentResult(new ArrayList<>(Collections.singletonList(media))));
        waitUntil(() -> "头像状态：上传失败".equals(state.getText().toString()));
    }
}
