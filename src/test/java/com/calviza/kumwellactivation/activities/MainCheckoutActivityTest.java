/*
 * Checks the screen for entering a new activation code from inside the app. With nothing stored,
 * it shows -- as the expiry in its text view and in a toast. An empty code is caught without a
 * progress dialog, a refused code keeps -- and the screen open, and the toolbar home item closes
 * it. BackCheckoutActivityTest.submit is reused to type, send and wait.
 */
package com.calviza.kumwellactivation.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.TextView;

import com.calviza.kumwellactivation.R;
import com.calviza.kumwellactivation.Servers;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainCheckoutActivityTest {
    @Rule
    public Servers servers = new Servers();

    @Test
    public void showsNoExpiryRefusesCodesAndUpCloses() throws Exception {
        MainCheckoutActivity activity = Robolectric.buildActivity(MainCheckoutActivity.class).setup().get();
        assertEquals("--", ((TextView) activity.findViewById(R.id.txt_expired_date)).getText().toString());
        assertEquals("ใช้งานได้จนถึงวันที่ --", ShadowToast.getTextOfLatestToast());

        Dialog before = ShadowDialog.getLatestDialog();
        activity.findViewById(R.id.btn_activation_submit).performClick();
        assertEquals("โปรดใส่รหัส Activation Code", ShadowToast.getTextOfLatestToast());
        assertSame(before, ShadowDialog.getLatestDialog());

        // With no served text, the stub server's own answer is used, and it must count as a wrong
        // code and leave the expiry at --.
        BackCheckoutActivityTest.submit(activity, "ABC123");
        assertEquals("รหัสไม่ถูกต้อง กรุณาตรวจสอบอีกครั้ง", ShadowToast.getTextOfLatestToast());
        assertEquals("--", ((TextView) activity.findViewById(R.id.txt_expired_date)).getText().toString());

        assertFalse(activity.isFinishing());
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void otherRefusalsToast() throws Exception {
        MainCheckoutActivity activity = Robolectric.buildActivity(MainCheckoutActivity.class).setup().get();
        // Some texts here differ from BackCheckoutActivity's: cancle_code has its own wording on
        // this screen, and disable_code is not checked.
        String[][] refusals = {
                {"0", "เกิดข้อผิดพลาด รบกวนดำเนินการใหม่อีกครั้ง"},
                {"used_code", "รหัสนี้ถูกใช้ไปแล้ว กรุณาตรวจสอบอีกครั้ง"},
                {"cancle_code", "รหัสนี้ไม่สามารถใช้ได้ กรุณาตรวจสอบอีกครั้ง"}};
        for (String[] refusal : refusals) {
            // Each serve call replaces the previous answer server, so the same activity is used
            // for all three refusals.
            servers.serve(refusal[0]);
            BackCheckoutActivityTest.submit(activity, "ABC123");
            assertEquals(refusal[0], refusal[1], ShadowToast.getTextOfLatestToast());
        }
    }
}
