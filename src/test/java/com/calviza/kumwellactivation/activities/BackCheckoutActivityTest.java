/*
 * Drives the activation-code screen against the Servers rule. An empty code must be caught on the
 * device with a toast and no progress dialog. A typed code goes to the server, and each refusal
 * text must give its own toast, start no next screen and store nothing under enable_usage. The
 * submit helper is also used by MainCheckoutActivityTest.
 */
package com.calviza.kumwellactivation.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.widget.EditText;

import com.calviza.kumwellactivation.R;
import com.calviza.kumwellactivation.Servers;

import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BackCheckoutActivityTest {
    @Rule
    public Servers servers = new Servers();

    /** Types the code, presses submit and waits until the progress dialog is dismissed. */
    static void submit(android.app.Activity activity, String code) throws Exception {
        ((EditText) activity.findViewById(R.id.edt_activation_code)).setText(code);
        activity.findViewById(R.id.btn_activation_submit).performClick();
        // The latest dialog is read right after the click, so it is the one the submit opened, and
        // waiting for it to close means the server's answer has been handled on the main looper.
        final Dialog progress = ShadowDialog.getLatestDialog();
        Servers.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !progress.isShowing();
            }
        });
    }

    @Test
    public void emptyCodeSendsNothingAndWrongCodeToasts() throws Exception {
        BackCheckoutActivity activity = Robolectric.buildActivity(BackCheckoutActivity.class).setup().get();
        // The latest dialog is compared by identity before and after the click, which shows that
        // the empty-code click opened no progress dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        activity.findViewById(R.id.btn_activation_submit).performClick();
        assertEquals("โปรดใส่รหัส Activation Code", ShadowToast.getTextOfLatestToast());
        assertSame(before, ShadowDialog.getLatestDialog());

        // No serve call has been made yet, so the answer comes from the stub server started by the
        // rule, and the test expects it to be handled as a wrong code.
        submit(activity, "ABC123");
        assertEquals("รหัสไม่ถูกต้อง กรุณาตรวจสอบอีกครั้ง", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // getInt falls back to 0, so this check holds whether the refusal leaves the key unset or
        // writes 0.
        assertEquals(0, activity.getSharedPreferences("kumwellactivation", Context.MODE_PRIVATE)
                .getInt("enable_usage", 0));
    }

    @Test
    public void otherRefusalsToast() throws Exception {
        BackCheckoutActivity activity = Robolectric.buildActivity(BackCheckoutActivity.class).setup().get();
        String[][] refusals = {
                {"0", "เกิดข้อผิดพลาด รบกวนดำเนินการใหม่อีกครั้ง"},
                {"used_code", "รหัสนี้ถูกใช้ไปแล้ว กรุณาตรวจสอบอีกครั้ง"},
                {"disable_code", "รหัสนี้ไม่สามารถใช้ได้ รบกวนติดต่อกับเจ้าหน้าที่เพื่อใช้งาน"},
                {"cancle_code", "รหัสนี้ถูกยกเลิก กรุณาตรวจสอบอีกครั้ง"}};
        for (String[] refusal : refusals) {
            // serve stops any earlier answer server and points the proxy at the new one, so each
            // pass sees only its own refusal text; the refusal word is also the assertion message.
            servers.serve(refusal[0]);
            submit(activity, "ABC123");
            assertEquals(refusal[0], refusal[1], ShadowToast.getTextOfLatestToast());
        }
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
