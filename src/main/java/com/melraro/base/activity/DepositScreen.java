/*
 * Lets the user pick a deposit amount and hands it to the payment screen. onCreate shows the
 * balance and the starting amount from the intent extras. When the network is up, it also asks the
 * server whether a pay password is set; doSuccess reads the answer and doAlertAction sends the
 * user to set one. Tapping the amount row overlays a price wheel on mainLayout, and
 * onClickWheelButton writes the chosen price back and closes it. While the wheel is open,
 * isClickable is false, so other taps cannot start PaymentScreen.
 */
package com.melraro.base.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melraro.base.R;
import com.melraro.base.activity.base.BaseNavigateActivity;
import com.melraro.base.application.ServiceConstants;
import com.melraro.base.utils.NetworkUtil;
import com.melraro.base.utils.ScreenManager;
import com.melraro.base.utils.StringUtil;

import java.util.Arrays;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

import org.json.JSONException;
import org.json.JSONObject;

public class DepositScreen extends BaseNavigateActivity {

    /**
     * Holds the server's is_set flag, where "0" means no pay password has been set yet.
     */
    private String isSet;
    private RelativeLayout mainLayout = null;
    private View singleWheelView = null;
    private WheelView wheelView = null;
    private TextView balanceTextView = null;
    private TextView amountTextView = null;
    /**
     * Fixed wheel choices; the displayed amount comes from this list unless the caller passed an
     * amount extra.
     */
    private String[] prices = { "100", "300", "500", "800", "1000", "2000","5000" };

    /**
     * Amount passed by the caller; when it is non-empty it locks the amount, because onClick then
     * never opens the wheel.
     */
    private String amount;

    /**
     * Cleared by showWheel and restored by closeWheel, so the pay button is ignored while the
     * overlay is up.
     */
    private boolean isClickable = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.deposit);

        mainLayout = (RelativeLayout) findViewById(R.id.deposit_main_layout);
        balanceTextView = (TextView) findViewById(R.id.deposit_balance);
        amountTextView = (TextView) findViewById(R.id.deposti_amount);

        String balance = getIntent().getStringExtra("balance");
        if (StringUtil.isEmpty(balance)) {
            balance = "0.00";
        }
        balanceTextView
                .setText(String.format(getText(R.string.msg_balance).toString(),
                        balance));

        amount = getIntent().getStringExtra("amount");

        // With no amount extra the screen starts at 100, the first wheel entry, so
        // setWheelViewItem later finds it at index 0.
        if (StringUtil.isNotEmpty(amount)) {
            amountTextView.setText(amount);
        } else {
            amountTextView.setText("100");
        }
        //检测是否设置支付密码
        if (NetworkUtil.isNetworkAvailable(DepositScreen.this)) {
            TimeConsumingTask t = new TimeConsumingTask(
                    DepositScreen.this, false);
            t.execute(ServiceConstants.BASEURL
                            + ServiceConstants.GET_IS_SET_PAY_PASSWORD, null, "",
                    "GET");
        }

        // Registered on the shared stack so that PaymentScreen's popAllActivity can close this
        // screen after a successful payment.
        ScreenManager screenManager = ScreenManager.getScreenManager();
        screenManager.pushActivity(this);

    }

    @Override
    protected void doSuccess(Object obj) {
        JSONObject jsonObject = (JSONObject) obj;
        // Defaulting to "0" means a reply without is_set is treated as unset and still prompts the
        // user.
        isSet = "0";
        try {
            isSet = jsonObject.getString("is_set");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if ("0".equals(isSet)) {
            showAlert(getText(R.string.msg_pay_unset));
        }
    }

    @Override
    protected void doAlertAction() {
        Intent intent = new Intent(DepositScreen.this, PayPasswordScreen.class);
        startActivity(intent);
        // Finishing takes this screen off the back stack, so the user must reopen it after setting
        // the password.
        finish();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.deposit_amount_layout) {
            // The wheel opens only when no amount was supplied; closeWheel runs first so a second
            // tap removes the old overlay instead of stacking two.
            if (!StringUtil.isNotEmpty(amount)) {
                closeWheel();
                showWheel();
            }

        } else {
            // Every other clickable view lands here and forwards the shown amount together with
            // the caller's return extra.
            if (isClickable) {
                Intent intent = new Intent(DepositScreen.this,
                        PaymentScreen.class);
                intent.putExtra("payment", amountTextView.getText()
                        .toString());
                intent.putExtra("return",getIntent().getStringExtra("return"));
                startActivity(intent);
            }
        }
    }

    public void showWheel() {
        LayoutInflater factory = getLayoutInflater();
        singleWheelView = factory.inflate(R.layout.wheel_sigle, null);

        wheelView = (WheelView) singleWheelView.findViewById(R.id.wheel);

        wheelView.setVisibleItems(5);
        wheelView.setWheelBackground(R.drawable.wheel_bg_holo);
        wheelView.setWheelForeground(R.drawable.wheel_val_holo);
        wheelView.setShadowColor(0x88FFFFFF, 0x88FFFFFF, 0x88FFFFFF);

        wheelView.setViewAdapter(new PriceAdapter(this, prices));
        // Preselects the entry that matches the displayed text; for example, "500" selects index
        // 2.
        setWheelViewItem(prices);

        mainLayout.addView(singleWheelView);
        setClickable(false);
    }

    private void setClickable(boolean clickable) {
        this.isClickable = clickable;
    }

    private void setWheelViewItem(String[] prices) {
        String amount = amountTextView.getText().toString();
        // prices is not sorted as strings, so search it linearly
        wheelView.setCurrentItem(Arrays.asList(prices).indexOf(amount));
    }

    public void closeWheel() {
        mainLayout.removeView(singleWheelView);
        setClickable(true);
    }

    public void onClickWheelButton(View view) {
        int id = view.getId();
        if (id == R.id.wheel_yes) {
            // Only the yes button commits the wheel's current price; any other wheel button just
            // closes the overlay.
            amountTextView.setText(prices[wheelView.getCurrentItem()]);
        }
        closeWheel();
    }

    /**
     * Text adapter over a price array; each item inflates wheel_layout and writes the price into
     * its wheel_name text view.
     */
    private class PriceAdapter extends AbstractWheelTextAdapter {

        private String[] prices = null;

        protected PriceAdapter(Context context, String[] priceList) {
            super(context, R.layout.wheel_layout, NO_RESOURCE);
            setItemTextResource(R.id.wheel_name);
            this.prices = priceList;
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            return super.getItem(index, cachedView, parent);
        }

        @Override
        public int getItemsCount() {
            // The wheel's length equals the array length, so indexes 0 to 6 map directly onto
            // prices.
            return prices.length;
        }

        @Override
        protected CharSequence getItemText(int index) {
            return prices[index];
        }

    }

}
