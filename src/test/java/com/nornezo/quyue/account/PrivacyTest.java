/*
 * Tests the privacy consent popup that the main screen shows after launch. Accepting stores the
 * consent, so a new main activity shows no dialog. Refusing opens an exit popup whose back button
 * returns to the consent popup. The two links in the consent text open the legal pages. popupOf
 * reaches the XPopup view through the dialog's content frame, so every check reads the latest
 * dialog Robolectric recorded.
 */
package com.nornezo.quyue.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lxj.xpopup.core.BasePopupView;
import com.nornezo.quyue.LaunchTest;
import com.nornezo.quyue.MainActivity;
import com.nornezo.quyue.R;
import com.nornezo.quyue.ServerTestBase;
import com.nornezo.quyue.ui.activity.UserRuleActivity;
import com.nornezo.quyue.ui.dialog.PrivacyExitDialog;
import com.nornezo.quyue.ui.dialog.PrivacyPolicyDialog;
import com.nornezo.quyue.utils.PrivacyPolicyKeeper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class PrivacyTest extends ServerTestBase {

    /** The popup (XPopup) that the latest dialog shows. */
    private static BasePopupView popupOf(Dialog dialog) {
        ViewGroup content = dialog.findViewById(android.R.id.content);
        // Takes the popup view to be the first child of the content frame. A ClassCastException
        // here means the latest dialog is not an XPopup one.
        return (BasePopupView) content.getChildAt(0);
    }

    @Test
    public void consentIsStoredAndNotAskedAgain() {
        MainActivity main = LaunchTest.launch();
        BasePopupView consent = popupOf(ShadowDialog.getLatestDialog());
        assertTrue(consent instanceof PrivacyPolicyDialog);
        consent.findViewById(R.id.btnSure).performClick();
        // Accepting stores 1 in PrivacyPolicyKeeper, and the popup's dialog is then no longer
        // showing.
        assertEquals(Integer.valueOf(1), PrivacyPolicyKeeper.getOpen());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Clearing Robolectric's dialog record means a null latest dialog after the second launch
        // proves the consent popup was not shown again.
        ShadowDialog.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(null, ShadowDialog.getLatestDialog());
        main.finish();
    }

    @Test
    public void refusingShowsTheExitDialogWhichLeadsBackToTheConsent() {
        LaunchTest.launch();
        popupOf(ShadowDialog.getLatestDialog()).findViewById(R.id.btnCancel).performClick();
        BasePopupView exit = popupOf(ShadowDialog.getLatestDialog());
        assertTrue(exit instanceof PrivacyExitDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // A refusal is stored as 0 while the exit popup is showing.
        assertEquals(Integer.valueOf(0), PrivacyPolicyKeeper.getOpen());

        exit.findViewById(R.id.btnBack).performClick();
        assertTrue(popupOf(ShadowDialog.getLatestDialog()) instanceof PrivacyPolicyDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theConsentLinksOpenTheLegalPages() {
        MainActivity main = LaunchTest.launch();
        TextView text = popupOf(ShadowDialog.getLatestDialog()).findViewById(R.id.tvContent);
        // Collects the ClickableSpans in the order getSpans returns them. The loop expects that
        // order to match the expected array, with the user agreement first.
        ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        String[][] expected = {{"用户协议", "user_license.html"}, {"隐私政策", "user_privacy.html"}};
        for (int i = 0; i < links.length; i++) {
            // Calling onClick directly acts as a tap on the link. Each recorded intent is then
            // built by hand into a UserRuleActivity, which must show the page's name and load the
            // matching asset file.
            links[i].onClick(text);
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(expected[i][0], next.getStringExtra("name"));
            UserRuleActivity page = Robolectric.buildActivity(UserRuleActivity.class, next).setup().get();
            assertEquals(expected[i][0], ((TextView) page.findViewById(R.id.tvLeft)).getText().toString());
            WebView web = page.findViewById(R.id.webView);
            assertEquals("file:///android_asset/" + expected[i][1], shadowOf(web).getLastLoadedUrl());
        }
        // This count is checked after the loop, so fewer than two links fail here. A third link
        // would already have failed on expected[2].
        assertEquals(2, links.length);
    }
}
