package com.melletec.newfirstreader.version;

import static com.melletec.newfirstreader.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.widget.TextView;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.melletec.newfirstreader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class UpdateVersionHelperTest {

    @Test
    public void newerVersionOffersUpdateDownloadsItAndRejectsTheUninstallableFile() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new UpdateVersionHelper(activity).start();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("升级：1.0->1.1", ((TextView) dialog.findViewById(R.id.versionText)).getText().toString());
        assertEquals("更新时间：2024-05-01 10:00:00", ((TextView) dialog.findViewById(R.id.updateTime)).getText().toString());
        assertEquals("修复已知问题", ((TextView) dialog.findViewById(R.id.tv_update_description)).getText().toString());

        NumberProgressBar bar = (NumberProgressBar) dialog.findViewById(R.id.updateProgressBar);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        File apk = new File(Environment.getExternalStorageDirectory(), "MelleTec/APK/newfirstreader-1.1.apk");
        // the whole file arrives; it is no package signed like this app, so the code deletes it
        waitUntil(() -> bar.getMax() > 0 && bar.getProgress() == bar.getMax() && !apk.exists());
        assertTrue(apk.getParentFile().isDirectory());
        assertFalse(activity.isFinishing());
    }
}
