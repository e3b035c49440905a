/*
 * Robolectric tests drive the deposit screens against the local server after signIn stores a
 * session. One covers DepositScreen's amount wheel and next button; the other covers
 * PaymentScreen's Alipay, credit card and bank card rows, checking the intent each one starts. The
 * helpers read the next started class, dispatch a touch at a given height and build a
 * PaymentScreen whose payment extra is 100.
 */
package com.melraro.base.activity;

import static com.seldelor.patients.TestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.alipay.sdk.app.PayTask;
import com.melraro.base.R;
import com.melraro.base.application.ServiceConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DepositPaymentTest {

    private static String started(Activity a) {
        return next(a).getComponent().getClassName();
    }

    private static void touch(View v, int action, float y) {
        // Each event has down time and event time 0 and x at 10, so only the action and y vary.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, y, 0));
    }

    private static Activity pay() {
        return Robolectric.buildActivity(PaymentScreen.class, new Intent().putExtra("payment", "100")).setup().get();
    }

    /** DepositScreen: balance; wheel amount to PaymentScreen; no pay password to PayPasswordScreen. */
    @Test
    public void deposit() throws Exception {
        signIn(PATIENT_NO_PAY_PASSWORD);
        Activity a = Robolectric.buildActivity(DepositScreen.class, new Intent().putExtra("balance", "12.50")).setup().get();
        assertEquals(a.getString(R.string.msg_balance, "12.50"), text(a, R.id.deposit_balance));
        a.findViewById(R.id.deposit_amount_layout).performClick();
        View wheel = a.findViewById(R.id.wheel);
        // Measuring with 0 specs lets the wheel take its own height. The drag goes from 300 up by
        // half that height, for example to 300 - 100 = 200 for a 200-pixel wheel, and the test
        // expects this move to select 500.
        wheel.measure(0, 0);
        float y = 300 - wheel.getMeasuredHeight() / 2f;
        touch(wheel, MotionEvent.ACTION_DOWN, 300);
        touch(wheel, MotionEvent.ACTION_MOVE, y);
        touch(wheel, MotionEvent.ACTION_UP, y);
        a.findViewById(R.id.wheel_yes).performClick();
        a.findViewById(R.id.deposit_next).performClick();
        Intent i = next(a);
        assertEquals(PaymentScreen.class.getName() + " 500", i.getComponent().getClassName() + " " + i.getStringExtra("payment"));
        // This account has no pay password, so a dialog appears after the payment intent; its
        // positive button leads on to PayPasswordScreen.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(a::isFinishing);
        assertEquals(PayPasswordScreen.class.getName(), started(a));
    }

    /** PaymentScreen: Alipay records a deposit, unpaid toast or AccountDetailScreen; cards to BankScreen. */
    @Test
    public void payment() throws Exception {
        String token = signIn(PATIENT);
        int flow = call(ServiceConstants.POST_PAY_DEPOSIT, "money=1", token).getInt("flow_id");
        Activity p = pay();
        p.findViewById(R.id.payment_zhifubao_layout).performClick();
        // Before a result status is set, the first Alipay tap ends with the failure toast.
        await(() -> p.getString(R.string.alipay_failure).equals(ShadowToast.getTextOfLatestToast()));
        // Notifies the flow after the one created directly above, and only checks that data came
        // back.
        assertNotNull(call("/account/notify?flow_id=" + (flow + 1), null, null));
        PayTask.setNextResultStatus("9000");
        p.findViewById(R.id.payment_zhifubao_layout).performClick();
        await(p::isFinishing);
        assertEquals(AccountDetailScreen.class.getName(), started(p));
        for (int m = 1; m <= 2; m++) {
            Activity c = pay();
            c.findViewById(m == 1 ? R.id.payment_creditcard_layout : R.id.payment_bankcard_layout).performClick();
            Intent b = next(c);
            // pay_method is joined without a space, so the credit card row expects "BankScreen1
            // 100 2 1" and the bank card row expects "BankScreen2 100 2 1".
            assertEquals(BankScreen.class.getName() + m + " 100 2 1", b.getComponent().getClassName() + b.getStringExtra("pay_method")
                    + " " + b.getStringExtra("money") + " " + b.getStringExtra("type") + " " + b.getStringExtra("pay_type"));
        }
    }
}
