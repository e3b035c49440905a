/*
 * Checks the doctor profile screen against the test server. open starts it from an intent and
 * waits until the name view is filled, because the profile arrives asynchronously. shown joins six
 * text views with '|' so that one assertion covers the whole header. The tests cover following and
 * unfollowing as read back from the server, ordering a package through the wheel down to the order
 * detail intent, and starting without a doctorId extra.
 */
package com.seldelor.patients.activity;

import static com.seldelor.patients.TestSupport.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.melraro.base.activity.LoginScreen;
import com.melraro.base.activity.OrderDetailScreen;
import com.melraro.base.application.ServiceConstants;
import com.seldelor.patients.R;

import kankan.wheel.widget.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DoctorInfoScreenTest {

    private static Intent intent() {
        return new Intent(RuntimeEnvironment.getApplication(), DoctorInfoScreen.class);
    }

    private static DoctorInfoScreen open(Intent i) {
        DoctorInfoScreen a = Robolectric.buildActivity(DoctorInfoScreen.class, i).setup().get();
        // Polls until the name is non-empty. Every later check depends on the profile answer
        // having been applied.
        await(() -> text(a, R.id.doctorinfo_name).length() > 0);
        return a;
    }

    private static String shown(DoctorInfoScreen a) {
        StringBuilder b = new StringBuilder();
        for (int id : new int[] {R.id.doctorinfo_name, R.id.doctorinfo_hospital, R.id.doctorinfo_office,
                R.id.doctorinfo_rank, R.id.doctor_message_price, R.id.doctor_price}) {
            // Each value gets a trailing '|', so the joined string ends with one and an empty view
            // still leaves its separator.
            b.append(text(a, id)).append('|');
        }
        return b.toString();
    }

    private static String follow(String token) throws Exception {
        // Reads the follow flag the server holds for doctor 3001 under this token, so the
        // assertions check stored state and not the button text.
        return call(ServiceConstants.GET_DOCTORINFO_SHOW + "?user_id=3001", null, token).getString("follow");
    }

    /** The profile for a doctorId extra; follow, and unfollow after the confirm dialog, on the server. */
    @Test
    public void profileAndFollow() throws Exception {
        String token = signIn(PATIENT_NO_PAY_PASSWORD);
        DoctorInfoScreen a = open(intent().putExtra("doctorId", "3001"));
        TextView f = a.findViewById(R.id.doctor_info_fav_flag);
        // The follow button text is appended after shown, as a seventh field with no trailing
        // separator.
        assertEquals("李明|北京协和医院|内科 心内科|主任医师|30元/月|20元/15分钟|+关注", shown(a) + f.getText());
        f.performClick();
        await(() -> f.getText().toString().equals("已关注"));
        assertEquals("1", follow(token));
        f.performClick();
        // A second click on a followed doctor only opens the confirm dialog. The server keeps the
        // follow until the positive button is pressed.
        assertEquals("1", follow(token));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> f.getText().toString().equals("+关注"));
        assertEquals("0", follow(token));
    }

    /** The package wheel and submit create the order on the server and open its detail. */
    @Test
    public void packageOrder() throws Exception {
        String token = signIn(PATIENT_NO_PAY_PASSWORD);
        DoctorInfoScreen a = open(intent().putExtra("doctorId", "3001"));
        a.findViewById(R.id.doctorinfo_send).performClick();
        // The package picker appears only after its data loads, so the test waits for the wheel
        // view.
        await(() -> a.findViewById(R.id.wheel) != null);
        WheelView w = a.findViewById(R.id.wheel);
        assertEquals("7.00元 7天\n30.00元 1个月\n90.00元 3个月\n", shownText(w));
        // The wheel starts on item 1, the middle of the three packages.
        assertEquals(1, w.getCurrentItem());
        w.setCurrentItem(2);
        a.findViewById(R.id.order_info_submit).performClick();
        // The screen finishes once the order is created and the detail screen is started.
        await(a::isFinishing);
        Intent i = next(a);
        assertEquals(OrderDetailScreen.class.getName(), i.getComponent().getClassName());
        // The first entry on page 1 of the patient's order list is taken as the order just
        // created, and its id must equal the orderId extra.
        String id = call(ServiceConstants.GET_CONSULT_ORDER_LIST_P + "?page=1", null, token)
                .getJSONArray("list").getJSONObject(0).getString("order_id");
        StringBuilder b = new StringBuilder();
        for (String k : new String[] {"doctor_id", "num", "name", "amount", "orderId", "status"}) {
            b.append(i.getStringExtra(k)).append('|');
        }
        assertEquals("1|3个月|李明 北京协和医院|90.00|" + id + "|0|", b.toString());
        // Issue 21 (8): a doctor with no packages: the picker opens empty and submit sends nothing.
        DoctorInfoScreen none = open(intent().putExtra("doctorId", "3003"));
        none.findViewById(R.id.doctorinfo_send).performClick();
        await(() -> none.findViewById(R.id.wheel) != null);
        none.findViewById(R.id.order_info_submit).performClick();
        assertFalse(none.isFinishing());
    }

    /** Without a doctorId: no token opens LoginScreen and finishes; a doctor link opens that doctor. */
    @Test
    public void withoutDoctorId() throws Exception {
        startServer();
        // The server is started but nobody is signed in, so setup sends the user to LoginScreen
        // and the screen finishes.
        DoctorInfoScreen a = Robolectric.buildActivity(DoctorInfoScreen.class, intent()).setup().get();
        assertTrue(a.isFinishing());
        assertEquals(LoginScreen.class.getName(), next(a).getComponent().getClassName());
        signIn(PATIENT_NO_PAY_PASSWORD);
        // Here the doctor id comes from the last path segment of the link in the intent data, not
        // from an extra.
        a = open(intent().setData(Uri.parse(ServiceConstants.BASEURL + "/wap/doctor/3002")));
        assertEquals("王芳|北京协和医院|内科 消化内科|副主任医师|50元/月|暂未定价|", shown(a));
    }
}
