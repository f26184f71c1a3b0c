/*
 * Opens the alarm dialog screen with chosen periodtime3, periodtime2 and setting_alarm values and
 * checks which layout text it shows. It also checks that clicking the close-alarm checkbox stores
 * dateFinish that many minutes ahead. The values are committed before each build so that the
 * activity reads them when it is created.
 */
package com.calviza.kumwellactivation.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calviza.kumwellactivation.R;

import java.text.SimpleDateFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DialogAlarmActivityTest {
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
            .getSharedPreferences("kumwellactivation", Context.MODE_PRIVATE);

    @Test
    public void criticalCloudToCloudDialogSnoozesFifteenMinutesOrOne() throws Exception {
        // periodtime3 3 with setting_alarm 2 is expected to give the 5 km cloud-to-cloud text; the
        // first click must push dateFinish 15 minutes ahead and the second click only 1 minute.
        DialogAlarmActivity activity = open(3, 0, 2);
        assertEquals("Cloud-to-cloud lightning within 5 km", body(activity));

        long before = System.currentTimeMillis();
        activity.findViewById(R.id.chb_close_alarm).performClick();
        assertDateFinish(before, 15);
        before = System.currentTimeMillis();
        activity.findViewById(R.id.chb_close_alarm).performClick();
        assertDateFinish(before, 1);
    }

    @Test
    public void picksTheLayoutByPeriodAndLightningType() {
        assertEquals("Lightning within 5 km", body(open(3, 0, 3)));
        assertEquals("Lightning within 10 km", body(open(0, 2, 1)));
        assertEquals("Cloud-to-cloud lightning within 10 km", body(open(0, 2, 2)));
    }

    private DialogAlarmActivity open(int periodTime3, int periodTime2, int settingAlarm) {
        prefs.edit().putInt("periodtime3", periodTime3).putInt("periodtime2", periodTime2)
                .putInt("setting_alarm", settingAlarm).commit();
        return Robolectric.buildActivity(DialogAlarmActivity.class).setup().get();
    }

    // The body text sits right below the title in every alarm layout.
    private static String body(DialogAlarmActivity activity) {
        ViewGroup root = (ViewGroup) activity.findViewById(R.id.txt_warning_title).getParent();
        return ((TextView) root.getChildAt(1)).getText().toString();
    }

    private void assertDateFinish(long before, int minutes) throws Exception {
        long finish = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(prefs.getString("dateFinish", "")).getTime();
        long shift = minutes * 60000L;
        // For 15 minutes, finish must lie between the pre-click time plus 900000 ms less one
        // second and the current time plus 900000 ms; the second of slack covers dateFinish being
        // parsed to whole seconds.
        assertTrue(finish >= before + shift - 1000 && finish <= System.currentTimeMillis() + shift);
    }
}
