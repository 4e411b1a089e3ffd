/*
 * Drives the report screen against the server that the rule runs. It signs in and opens the screen
 * with the object type and id extras that the plan page's menu sends. A submit without a reason
 * must only show a toast and send nothing. A submit with a reason, confirmed in the dialog, must
 * reach the server and close the screen.
 */
package com.landevia.shmuseum.controller;

import android.content.Intent;
import android.widget.Spinner;

import com.landevia.shmuseum.R;
import com.landevia.shmuseum.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.SocialRecords;

import static com.landevia.shmuseum.ServerRule.waitFor;
import static com.landevia.shmuseum.TestSupport.context;
import static com.landevia.shmuseum.TestSupport.settled;
import static com.landevia.shmuseum.TestSupport.signIn;
import static com.landevia.shmuseum.TestSupport.tapInDialog;
import static com.landevia.shmuseum.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Report a plan, a museum, an event or a user: a reason and a memo. */
@RunWith(RobolectricTestRunner.class)
public class ReportActivityTest {
    @Rule
    public ServerRule rule = new ServerRule();

    @Test
    public void reportWithAReasonAndAMemo() {
        signIn("13800000001", "pass1234");
        // as the plan page's menu sends it
        Intent intent = new Intent(context(), ReportActivity.class).putExtra("object_type", 1).putExtra("object_id", 2);
        ReportActivity a = Robolectric.buildActivity(ReportActivity.class, intent).setup().get();
        type(a, R.id.editMemo, " Not about the exhibition ");

        // no reason chosen: nothing is sent
        a.findViewById(R.id.btnSubmit).performClick();
        // The required-selection message is formatted with the report type label, so the expected
        // toast is built from the same two resources rather than from a literal.
        assertEquals(a.getString(R.string.msg_selection_required, a.getString(R.string.report_type)), ShadowToast.getTextOfLatestToast());
        settled();
        // The check runs after settled(), so a request sent by mistake is not missed by looking
        // too early; null means the server holds no report.
        assertNull(SocialRecords.lastReport(rule.server));

        ((Spinner) a.findViewById(R.id.spinnerType)).setSelection(3);
        a.findViewById(R.id.btnSubmit).performClick();
        tapInDialog(a.getString(R.string.ok));
        waitFor(a::isFinishing);
        // The record reads type/id, then the reason 3 (the spinner position chosen), then the memo
        // with its outer spaces trimmed: " Not about the exhibition " becomes "Not about the
        // exhibition".
        assertEquals("1/2 3 Not about the exhibition", SocialRecords.lastReport(rule.server));
    }
}
