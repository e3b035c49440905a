/*
 * Robolectric tests. One drives LoginScreen against the local server to check how
 * TimeConsumingTask routes a success, a rejected login and broken answers. The other checks
 * PriceUtil and DatetimeUtil with fixed inputs.
 */
package com.melraro.base.activity.base;

import static com.seldelor.patients.TestSupport.*;
import static org.junit.Assert.*;

import android.widget.EditText;

import com.melraro.base.R;
import com.melraro.base.activity.LoginScreen;
import com.melraro.base.application.ServiceConstants;
import com.melraro.base.utils.DatetimeUtil;
import com.melraro.base.utils.PriceUtil;
import com.seldelor.patients.activity.BottomMenuScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TimeConsumingTaskTest {

    /**
     * Fills in the account and password for PATIENT and submits; the caller waits for the result.
     */
    private static LoginScreen login(String password) {
        LoginScreen a = Robolectric.buildActivity(LoginScreen.class).setup().get();
        ((EditText) a.findViewById(R.id.login_account)).setText(PATIENT);
        ((EditText) a.findViewById(R.id.login_password)).setText(password);
        a.findViewById(R.id.login_submit).performClick();
        return a;
    }

    /** Success to doSuccess, failure to doFailed's toast, no or unreadable answer to doError. */
    @Test
    public void answers() throws Exception {
        startServer();
        LoginScreen ok = login("123456");
        await(ok::isFinishing);
        assertEquals(BottomMenuScreen.class.getName(), next(ok).getComponent().getClassName());
        LoginScreen bad = login("bad");
        await(() -> ShadowToast.shownToastCount() > 0);
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        // The latest dialog must be closed once the failure toast shows.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        for (String path : new String[] { "/nowhere", "/community" }) {
            ShadowToast.reset();
            // Runs a task directly against an unknown path and against one whose answer the task
            // cannot use; both must end in the server exception toast.
            bad.new TimeConsumingTask(bad).execute(ServiceConstants.BASEURL + path, null, "", "GET");
            await(() -> ShadowToast.shownToastCount() > 0);
            assertEquals(bad.getString(R.string.server_exception), ShadowToast.getTextOfLatestToast());
        }
    }

    /** Package text (months or yuan); dates (today, other day, empty, month from 0). */
    @Test
    public void utils() {
        // 90.00 remainder 30 is 0, so 90 / 30 = 3 months.
        assertEquals("3个月", PriceUtil.formatPriceString("90.00", "30"));
        // 11.67 is not a multiple of 50.00, so DecimalFormat rounds it half-even to 12.
        assertEquals("12元", PriceUtil.formatPriceString("11.67", "50.00"));
        // A null monthly price throws inside the second try, so the yuan form is used.
        assertEquals("100元", PriceUtil.formatPriceString("100.00", null));
        // A zero monthly price fails the signum check instead of dividing by zero.
        assertEquals("30元", PriceUtil.formatPriceString("30", "0"));
        assertEquals("08:05", DatetimeUtil.displayDate(DatetimeUtil.now().substring(0, 11) + "08:05:00"));
        assertEquals("2024-03-01", DatetimeUtil.displayDate("2024-03-01 09:00:00"));
        assertEquals("", DatetimeUtil.displayDate(""));
        assertEquals("03-01 09:30", DatetimeUtil.parseDateStr("2024-03-01 09:30:00", "yyyy-MM-dd HH:mm:ss", "MM-dd HH:mm"));
        assertEquals("2024-01-05", DatetimeUtil.format(2024, 0, 5));
    }
}
