/*
 * Opens the report screen with the extras the share sheet sends, and checks what a report sends to
 * the test server. openReport waits until the eight reasons are in the grid, then runs the clock
 * on by 100 ms before a test clicks their checkboxes.
 */
package com.nornezo.quyue.news;

import static com.nornezo.quyue.Screens.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.nornezo.quyue.R;
import com.nornezo.quyue.ui.activity.ReportActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ReportTest extends NewsTestBase {

    /** The report screen as the share sheet of article 1001 opens it, once its reasons are in. */
    private static ReportActivity openReport() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReportActivity.class)
                .putExtra("contentId", 1001).putExtra("contentType", "article").putExtra("enterpriseId", "1001");
        ReportActivity report = Robolectric.buildActivity(ReportActivity.class, intent).setup().get();
        RecyclerView reasons = report.findViewById(R.id.rv);
        waitFor(() -> reasons.getAdapter().getItemCount() == 8);
        advance(100);
        return report;
    }

    @Test
    public void theTickedReasonsAndTheTextReachTheServer() {
        signIn("1");
        ReportActivity report = openReport();
        RecyclerView reasons = report.findViewById(R.id.rv);
        assertEquals(2, ((GridLayoutManager) reasons.getLayoutManager()).getSpanCount());
        // Reasons 0 and 3 are ticked, and the server must receive their two names joined by a
        // comma.
        reasons.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cbCheck).performClick();
        reasons.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.cbCheck).performClick();
        // the text stops at 200 characters
        ((EditText) report.findViewById(R.id.etReport)).setText("标题党，".repeat(60));
        // Sixty repeats of a four-character string make 240 characters. The field keeps 200 of
        // them, which is fifty repeats, and the counter reads 200/200.
        assertEquals("200/200", ((TextView) report.findViewById(R.id.tvWord)).getText().toString());
        report.findViewById(R.id.btnReport).performClick();
        waitFor(() -> "您已举报成功～".equals(ShadowToast.getTextOfLatestToast()));
        // A successful report finishes the screen as soon as the toast appears.
        assertTrue(report.isFinishing());
        waitFor(() -> server.store().reports.size() == 1);
        JsonObject sent = server.store().reports.get(0);
        assertEquals("色情低俗,虚假谣言", sent.get("report_classify").getAsString());
        assertEquals("标题党，".repeat(50), sent.get("report_content").getAsString());
        assertEquals("1001", sent.get("report_contentId").getAsString());
        assertEquals("article", sent.get("report_contentType").getAsString());
        // userId comes from the signed-in user, 1.
        assertEquals("1", sent.get("userId").getAsString());
    }

    @Test
    public void anEmptyReportIsRefused() {
        ReportActivity report = openReport();
        // With nothing ticked and no text, the click only brings a toast: the screen stays open
        // and the server receives no report.
        report.findViewById(R.id.btnReport).performClick();
        waitFor(() -> "您还未进行选择填写哦～".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(report.isFinishing());
        assertTrue(server.store().reports.isEmpty());
    }
}
