/*
 * Checks the consent dialog that PrivacyActivity shows during setup, reached through
 * ShadowDialog.getLatestDialog and the views in its window. Agreeing clears the first-run flag
 * kept by CommonUtil, opens MainActivity and closes both dialog and activity. Cancelling keeps the
 * flag and finishes without starting anything. The dialog text holds two ClickableSpans that open
 * the privacy policy and user agreement pages with ACTION_VIEW.
 */
package com.melletec.newfirstreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.melletec.newfirstreader.activities.main.MainActivity;
import com.melletec.newfirstreader.utils.CommonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PrivacyActivityTest {

    @Test
    public void agreeStoresConsentAndOpensMainScreen() {
        PrivacyActivity activity = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        // The dialog is shown during setup, so it is the latest dialog before any click.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.getWindow().findViewById(R.id.tv_agree).performClick();
        // false here means consent was stored by the tap.
        assertFalse(CommonUtil.isFirstEnterApp(activity));
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelKeepsFirstRunAndCloses() {
        PrivacyActivity activity = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.tv_cancel).performClick();
        assertTrue(CommonUtil.isFirstEnterApp(activity));
        // null means the activity started no intent at all.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void linksOpenPrivacyPolicyAndUserAgreement() {
        PrivacyActivity activity = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        TextView text = ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.tv_1);
        Spanned spanned = (Spanned) text.getText();
        // The checks assume the policy link comes first and the agreement second in the returned
        // array; each span's range must cover exactly its bracketed title.
        ClickableSpan[] links = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
        assertEquals("《隐私政策》", spanned.subSequence(spanned.getSpanStart(links[0]), spanned.getSpanEnd(links[0])).toString());
        assertEquals("《用户协议》", spanned.subSequence(spanned.getSpanStart(links[1]), spanned.getSpanEnd(links[1])).toString());
        // Calling onClick directly runs what a tap on that span does, which starts an ACTION_VIEW
        // intent for the page.
        links[0].onClick(text);
        Intent privacy = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals("https://reader.example/pages/myprivacy.html", privacy.getDataString());
        // The second link starts its own ACTION_VIEW intent, read as the next started activity.
        links[1].onClick(text);
        assertEquals("https://reader.example/pages/services.html", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
