/*
 * Tests UpdateVersionHelper end to end. Against the default update URL, start() shows a dialog
 * with the version, update time and description. Its positive button downloads the package under
 * MelleTec/APK on external storage until the progress bar is full; the file is then deleted and
 * the activity stays open. The second test points the static updateUrl at a local HttpServer whose
 * file name has a folder part, and checks that no such subfolder is created. The URL is restored
 * in a finally block.
 */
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

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class UpdateVersionHelperTest {

    @Test
    public void newerVersionOffersUpdateDownloadsItAndRejectsTheUninstallableFile() {
        // External storage is reported as mounted, since the download is expected under
        // getExternalStorageDirectory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new UpdateVersionHelper(activity).start();
        // start() works asynchronously, so the dialog only appears after the version reply
        // arrives.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The version text combines the current version with the one the server offers.
        assertEquals("升级：1.0->1.1", ((TextView) dialog.findViewById(R.id.versionText)).getText().toString());
        assertEquals("更新时间：2024-05-01 10:00:00", ((TextView) dialog.findViewById(R.id.updateTime)).getText().toString());
        assertEquals("修复已知问题", ((TextView) dialog.findViewById(R.id.tv_update_description)).getText().toString());

        NumberProgressBar bar = (NumberProgressBar) dialog.findViewById(R.id.updateProgressBar);
        // The positive button starts the download; progress is followed on the bar found above.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The expected path is the external storage directory, then MelleTec/APK, then the
        // server's file name.
        File apk = new File(Environment.getExternalStorageDirectory(), "MelleTec/APK/newfirstreader-1.1.apk");
        // the whole file arrives; it is no package signed like this app, so the code deletes it
        waitUntil(() -> bar.getMax() > 0 && bar.getProgress() == bar.getMax() && !apk.exists());
        // Only the file is deleted; its folder remains.
        assertTrue(apk.getParentFile().isDirectory());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void fileNameWithAFolderIsStillSavedInTheApkFolder() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The reply's filename carries a folder part, v1.1/, ahead of the package name.
            byte[] body = ("{result:0,versionInfo:{versioncode:2,versionname:'1.1',updatedescription:'',updatedate:'2024-05-01T10:00:00',"
                    + "filename:'v1.1/newfirstreader-1.1.apk',loadurl:'http://app.update-service.example/DZBService/app/newfirstreader-1.1.apk'}}")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String url = UpdateVersionHelper.updateUrl;
        // Only the port changes to the local server's; the host name stays the same.
        UpdateVersionHelper.updateUrl = "http://app.update-service.example:" + server.getAddress().getPort() + "/app/queryLogApp.action";
        try {
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            new UpdateVersionHelper(Robolectric.buildActivity(Activity.class).setup().get()).start();
            waitUntil(() -> ShadowDialog.getLatestDialog() != null);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            NumberProgressBar bar = (NumberProgressBar) dialog.findViewById(R.id.updateProgressBar);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Waiting for a full bar means the download has ended before the folder is checked.
            waitUntil(() -> bar.getMax() > 0 && bar.getProgress() == bar.getMax());
            // The folder part of the file name must not become a subfolder of MelleTec/APK.
            assertFalse(new File(Environment.getExternalStorageDirectory(), "MelleTec/APK/v1.1").exists());
        } finally {
            // Restoring the static URL in finally keeps later tests on the default even if an
            // assertion fails.
            UpdateVersionHelper.updateUrl = url;
            server.stop(0);
        }
    }
}
