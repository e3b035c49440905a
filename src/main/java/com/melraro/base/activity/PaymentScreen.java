/*
 * Shows the deposit amount and starts the chosen payment route. Card taps forward money, method
 * and type extras to BankScreen and finish this screen. The Alipay tap posts a deposit request;
 * doSuccess then takes remark, flow_id and notify_url from the reply and passes them to aliPay.
 * aliPay builds and signs the order string, runs PayTask on a new thread, and posts the raw result
 * to mHandler, which shows a toast and, on success, clears the ScreenManager stack. money is fixed
 * in onCreate and reused by every later step.
 */
package com.melraro.base.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.pay.PayResult;
import com.alipay.sdk.pay.UtilsAlipay;
import com.melraro.base.R;
import com.melraro.base.activity.base.BaseActivity;
import com.melraro.base.application.ServiceConstants;
import com.melraro.base.utils.LogUtil;
import com.melraro.base.utils.NetworkUtil;
import com.melraro.base.utils.ScreenManager;
import com.melraro.base.utils.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PaymentScreen extends BaseActivity {
	private final static String TAG = "PaymentScreen";
	private TextView moneyTextView = null;
	private String money;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.payment);
		money = getIntent().getStringExtra("payment");
		// A missing payment extra is both shown and sent as 0.00.
		if(StringUtil.isEmpty(money)){
			money="0.00";
		}
		moneyTextView = (TextView) findViewById(R.id.payment_money);
		moneyTextView.setText(String.format(getText(R.string.msg_balance)
				.toString(), money));
	}

	public void onClick(View view) {

		Intent intent;
		int id = view.getId();

		if (id == R.id.payment_webchat_layout) {

		} else if (id == R.id.payment_zhifubao_layout) {
			// Only money varies among the request fields; the server reply arrives in doSuccess.
			if(NetworkUtil.isNetworkAvailable(PaymentScreen.this)){	
				Map<String,String> param=new HashMap<String,String>();
				param.put("money", money);
				param.put("pay_method", "1");
				param.put("pay_type", "3");
				param.put("currency", "RMB");
				TimeConsumingTask t = new TimeConsumingTask(
						PaymentScreen.this);
				t.execute(ServiceConstants.BASEURL + ServiceConstants.POST_PAY_DEPOSIT, param, getString(R.string.loading_waiting), "POST");
			}
		} else {
			// Every other view leads to BankScreen: the credit card row sends pay_method 1 and any
			// other row sends 2.
			intent = new Intent(PaymentScreen.this, BankScreen.class);
			if (id == R.id.payment_creditcard_layout) {
				intent.putExtra("pay_method", "1");
			} else {
				intent.putExtra("pay_method", "2");
			}
			intent.putExtra("money", money);
			intent.putExtra("type", "2");
			//1.充值操作
			intent.putExtra("pay_type", "1");
			intent.putExtra("return",getIntent().getStringExtra("return"));
			startActivity(intent);
			finish();
		}
	}

	@Override
	protected void doSuccess(Object obj) {
		super.doSuccess(obj);
		// A null or empty reply stops here without starting Alipay.
		if (obj == null || StringUtil.isEmpty(obj.toString())) {
			return;
		}
		LogUtil.v(TAG, "##-->>获取流水号：" + obj.toString());
		try {
			JSONObject jsonObject = (JSONObject) obj;

			String remark = "";
			String flow_id = "";
			String notify_url = "";
			
			// Absent or null fields fall back to empty strings instead of throwing.
			if (!jsonObject.isNull("remark")) {
				remark = jsonObject.getString("remark");
			}
			if (!jsonObject.isNull("flow_id")) {
				flow_id = jsonObject.getString("flow_id");
			}
			if (!jsonObject.isNull("notify_url")) {
				notify_url = jsonObject.getString("notify_url");
			}
			aliPay(remark,flow_id,notify_url);
		} catch (Exception e) {
			showToast(getString(R.string.server_exception));
		}
	}

	/**
	 * The message code that marks a pay-thread result for mHandler.
	 */
	private static final int SDK_PAY_FLAG = 1;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		@SuppressWarnings("unused")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				PayResult payResult = new PayResult((String) msg.obj);

				// 同步返回需要验证的信息
				String resultInfo = payResult.getResult();

				String resultStatus = payResult.getResultStatus();

				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
				if ("9000".equals(resultStatus)) {
					showToast(getString(R.string.alipay_successful));
					// The detail screen starts only when no return extra was given, and it starts
					// before popAllActivity closes the registered screens such as DepositScreen.
					String ret = getIntent().getStringExtra("return");
					if(StringUtil.isEmpty(ret)){
						Intent intent = new Intent(PaymentScreen.this,AccountDetailScreen.class);
						startActivity(intent);
					}
					
					ScreenManager screenManager = ScreenManager
							.getScreenManager();
					screenManager.popAllActivity();
					finish();
				} else {
					// 判断resultStatus 为非“9000”则代表可能支付失败
					// “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					if ("8000".equals(resultStatus)) {
						showToast(getString(R.string.alipay_in_the_confirmation));

					} else {
						// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
						showToast(getString(R.string.alipay_failure));

					}
				}
				break;
			}
			// Code 2 appends msg.obj to the unknown-result toast.
			case 2: {
				showToast(getString(R.string.alipay_unknown) + msg.obj);
				break;
			}
			default:
				break;
			}
		};
	};

	private void aliPay(String remark,String flow_id,String notify_url) {

		String orderInfo = UtilsAlipay.getOrderInfo(remark, "" , money, flow_id , notify_url);
		// An empty order string or an empty signature aborts with a toast before any payment
		// starts.
		if(StringUtil.isEmpty(orderInfo)){
			showToast(getString(R.string.payment_toast_orderinfo_null));
			return;
		}
		String sign = UtilsAlipay.sign(orderInfo);
		if(StringUtil.isEmpty(sign)){
			showToast(getString(R.string.payment_toast_sign_null));
			return;
		}
		// Only the signature is encoded; for example, '+' becomes %2B and '=' becomes %3D, so it
		// survives inside the quoted sign parameter.
		try {
			// 仅需对sign 做URL编码
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java platform must support, so this catch does not fire and
			// sign is always the encoded form.
			e.printStackTrace();
		}

		// Resulting shape is orderInfo&sign="<encoded sign>"& followed by whatever getSignType
		// returns.
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"&"
				+ UtilsAlipay.getSignType();

		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(PaymentScreen.this);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(payInfo);

				// The raw result string travels to mHandler under SDK_PAY_FLAG, where PayResult
				// parses it into status and result.
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};

		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();

	}
}
